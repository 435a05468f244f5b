/*
 * Fetches one page of apps from AppApi in the background, saves each one to the application
 * database, then updates the list on the UI thread. On the UI thread it re-queries the database
 * for every page loaded so far. The task reads and writes ListAppsFragment's fields directly
 * (currentPage, category, currentType, cursor, adapter, selection, loading). loading is set in
 * loadApps and cleared at the end of onPostExecute, but not when onPostExecute returns early
 * because the task was cancelled or the fragment was detached. loadApps reports its outcome as the
 * Integer SUCCESS (0) or FAILURE (1).
 */
package albetec.mtl.appxoid.fragment;

import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.View;

import com.crashlytics.android.Crashlytics;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import albetec.mtl.appxoid.BaseApplication;
import albetec.mtl.appxoid.R;
import albetec.mtl.appxoid.database.AppApi;
import albetec.mtl.appxoid.database.AppInfo;
import albetec.mtl.appxoid.database.ApplicationDatabase;
import albetec.mtl.appxoid.ui.fonts.RobotoTextView;
import albetec.mtl.appxoid.util.AppUtils;

import java.util.ArrayList;
import java.util.Calendar;

final class LoadAppsTask extends AsyncTask {

    final ListAppsFragment fragment;
    private int SUCCESS = 0;
    private int FAILURE = 1;

    LoadAppsTask(ListAppsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected final Object doInBackground(Object[] objects) {
        return loadApps();
    }

    @Override
    protected final void onPostExecute(Object result) {
        Integer success = (Integer)result;
        super.onPostExecute(success);

        // A detached fragment has no activity, so every later step would fail; returning here
        // leaves loading as it was.
        if(isCancelled() || !fragment.isAdded()) {
            return;
        }

        try {

            fragment.refreshLayout.setRefreshing(false);

            // Requests currentPage * 21 rows starting at 0, e.g. "0,63" on page 3, so the cursor
            // covers all pages so far rather than just the new one.
            fragment.cursor = ((BaseApplication)fragment.getActivity().getApplication()).databaseHelper.queryApplicationsByCategory("0," + fragment.currentPage * 21, fragment.category, fragment.currentType);


            // The error is shown only when the fetch failed and the database does not already hold
            // a full set of rows. For example, on page 2 a failed fetch that still finds 42 cached
            // rows refreshes the list normally.
            if(fragment.cursor.getCount() != fragment.currentPage * 21 &&
                    success == FAILURE) {

                Crouton.cancelAllCroutons();
                Crouton alert = Crouton.makeText(fragment.getActivity(), fragment.getString(AppUtils.isOnline(fragment.getActivity()) ? R.string.serverError : R.string.noConnection), Style.ALERT);
                alert.show();
                // After a failed later page, the page counter steps back so the next scroll to the
                // end asks for the same page again; a failed first page shows the retry button
                // instead.
                if(fragment.currentPage > 1) {
                    fragment.currentPage--;
                }
                else {
                    final View view = fragment.emptyView.findViewById(R.id.retry);
                    view.setVisibility(View.VISIBLE);

                    view.setOnClickListener(new RetryClickListener(this, view));
                }
            }
            else {
                // An existing adapter just swaps data; the first successful load builds the list
                // and sets up the long-loading empty view.
                if(fragment.adapter != null)
                    fragment.adapter.updateData(fragment.buildSections(), fragment.cursor);
                else {
                    fragment.setupList();
                    ((RobotoTextView)fragment.emptyView.findViewById(R.id.txt)).setText(R.string.long_loading);
                    fragment.showLongLoading();
                }

                // With a listener present, the row at selection is checked and the package name
                // behind it is reported.
                if(fragment.listener != null) {
                    // Row 0 is the Today header, so with nothing chosen yet the first app row is 1.
                    if(fragment.selection == 0)
                        fragment.selection = 1;
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                        fragment.listView.setItemChecked(fragment.selection, true);

                    // adapter.rows maps a list row to its entries; the first entry's position is
                    // the cursor row to read pname from.
                    final int position = fragment.adapter.rows.get(fragment.selection)[0].position;
                    fragment.cursor.moveToPosition(position);
                    fragment.listener.onPackageSelected(fragment.cursor.getString(fragment.cursor.getColumnIndex("pname")));
                }
            }
        }
        catch(Exception e) {
            // Any exception here is logged and swallowed, so loading is still cleared below.
            Crashlytics.logException(e);
        }
        fragment.loading = false;
    }

    /**
     * Saves every fetched app under the fragment's category; an exception partway leaves earlier
     * saves in place and returns FAILURE. A successful first page stores the time in the key
     * "app_lastUpdate_<category>_<type>".
     */
    private Integer loadApps() {
        // Returns before loading is set, so an unattached fragment is never marked as loading.
        if(!fragment.isAdded())
            return FAILURE;

        fragment.loading = true;
        final ArrayList<AppInfo> listApps;


        try {
            listApps = AppApi.fetchApps(fragment.currentPage, fragment.category, fragment.currentType);

            for(int i = 0; i != listApps.size(); i++) {
                ApplicationDatabase databaseHelper = ((BaseApplication) fragment.getActivity().getApplication()).databaseHelper;
                databaseHelper.saveApplication(listApps.get(i), fragment.category);
            }
            if(fragment.currentPage == 1) {
                // apply() only exists from API 9, so older devices use commit().
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
                    PreferenceManager.getDefaultSharedPreferences(fragment.getActivity()).edit().putLong("app_lastUpdate_" + fragment.category + "_" + fragment.currentType, Calendar.getInstance().getTimeInMillis()).apply();
                else
                    PreferenceManager.getDefaultSharedPreferences(fragment.getActivity()).edit().putLong("app_lastUpdate_" + fragment.category + "_" + fragment.currentType, Calendar.getInstance().getTimeInMillis()).commit();
            }
        }

        catch (Exception e) {
            return FAILURE;
        }
        return SUCCESS;
    }
}
