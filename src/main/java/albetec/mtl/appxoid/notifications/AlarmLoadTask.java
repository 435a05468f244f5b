/*
 * Background fetch for Alarm.showNotification: it downloads page 1 with an empty category and type
 * 0, and saves each app under an empty category. On the UI thread it then calls showNotification
 * again. On failure it passes null apps and attempt + 1, so showNotification starts a new task
 * until attempt reaches 3. On success it passes its still-empty list, whose non-null value stops
 * further fetching.
 */
package albetec.mtl.appxoid.notifications;

import android.content.Context;
import android.os.AsyncTask;

import albetec.mtl.appxoid.database.AppApi;
import albetec.mtl.appxoid.database.AppInfo;
import albetec.mtl.appxoid.database.ApplicationDatabase;

import java.util.ArrayList;

final class AlarmLoadTask extends AsyncTask {

    final Alarm alarm;
    final private int SUCCESS;
    final private int FAILURE;
    private ApplicationDatabase database;
    private Context context;
    private ArrayList<AppInfo> apps;
    private int attempt;

    @Override
    protected final Object doInBackground(Object[] args) {
        return fetchApps();
    }

    @Override
    protected final void onPostExecute(Object result) {

        // result is the boxed Integer from fetchApps, and FAILURE is boxed for the comparison.
        if(result.equals(FAILURE)) {
            apps = null;
            attempt++;
        }

        alarm.showNotification(context, database, apps, attempt);
    }

    public AlarmLoadTask(final Alarm alarm, ApplicationDatabase database, Context context, int attempt){

        this.FAILURE = 1;
        this.SUCCESS = 0;
        this.alarm = alarm;
        this.database = database;
        this.context = context;
        // This list is never filled; being non-null is what tells showNotification that the fetch
        // succeeded.
        this.apps = new ArrayList<AppInfo>();
        this.attempt = attempt;
    }

    private Integer fetchApps() {
        try {
            final ArrayList<AppInfo> listApps = AppApi.fetchApps(1, "", 0);

            for(int i = 0; i != listApps.size(); i++)
                database.saveApplication(listApps.get(i), "");

            return SUCCESS;
        }
        catch(Exception e) {

            return FAILURE;
        }
    }
}
