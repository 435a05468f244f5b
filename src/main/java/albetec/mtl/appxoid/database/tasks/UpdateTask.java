/*
 * Fetches the apps of one category from AppApi on a background thread. It writes each app into the
 * applications provider and a category link into the categories provider. It then stores the time
 * of the update in the default shared preferences and reports the result to an UpdateCallback on
 * the main thread. The preference key "app_lastUpdate_<category>_<type>" is the same key that
 * ListAppsFragment reads to decide whether data is stale. shouldRefresh is a separate static check
 * that callers use before starting a fetch.
 */
package albetec.mtl.appxoid.database.tasks;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;

import albetec.mtl.appxoid.R;
import albetec.mtl.appxoid.database.AppApi;
import albetec.mtl.appxoid.database.AppInfo;
import albetec.mtl.appxoid.database.KeyValue;
import albetec.mtl.appxoid.util.NetUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public final class UpdateTask extends AsyncTask<Void, Void, Integer> {
	/**
	 * These values must be compile-time constants, because onPostExecute uses successCode as a
	 * switch label; any code other than 0 counts as a failure.
	 */
	private final int successCode = 0;
	 private final int failureCode = 1;
	 private Context context;
	 private final UpdateCallback callback;
	 private final int fullUpdate;
	 private final String category;
	 private final int type;

	 @Override
	 protected final Integer doInBackground(final Void... params) {
	  return updateApps();
	 }

	 @Override
	 protected final void onPostExecute(final Integer resultCode) {
	  super.onPostExecute(resultCode);
	  // A cancelled task reports nothing, so a list that has since switched category or type gets
	  // no stale callback.
	  if (!isCancelled() && callback != null) {
	   switch (resultCode) {
	   case successCode:
	    callback.onUpdateSucceeded(context);
	    break;
	   default:
	    callback.onUpdateFailed(context);
	    break;
	   }
	  }
	 }

	 /**
	  * Every task built here requests a full update of type 0, so a successful run always records
	  * the last-update time.
	  */
	 public UpdateTask(final Context cxt, final UpdateCallback callback, final String parCategory) {
	  this.context = cxt;
	  this.callback = callback;
	  this.fullUpdate = 1;
	  this.category = parCategory;
	  this.type = 0;
	 }

	 private Integer updateApps() {
	  int result = successCode;
	  try {
	   ArrayList<AppInfo> apps = AppApi.fetchApps(fullUpdate, category, type);
	   for (int i = 0; i != apps.size(); i++) {
	    // This goes through ApplicationsContentProvider.insert, which updates an existing row with
	    // the same pname instead of duplicating it.
	    context.getContentResolver().insert(Uri.parse("content://" + context.getString(R.string.applications_provider)), apps.get(i).toContentValues());
	    final ContentResolver cr = context.getContentResolver();
	    final Uri categoriesUri = Uri.parse("content://" + context.getString(R.string.categories_provider));
	    final KeyValue keyValue = new KeyValue(apps.get(i).packageName, category);
	    final ContentValues cv = new ContentValues();
	    // The key/value pair maps package name to category slug, and is stored as pname and
	    // catSlug.
	    cv.put("catSlug", keyValue.value);
	    cv.put("pname", keyValue.key);
	    cr.insert(categoriesUri, cv);
	   }
	   if (fullUpdate == 1) {
	    // SharedPreferences.Editor.apply only exists from API 9, so older devices use the
	    // synchronous commit instead.
	    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.GINGERBREAD) {
	    	PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("app_lastUpdate_"+ category + "_" + type, Calendar.getInstance().getTimeInMillis()).apply();
	    }
	    else {
	    	PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("app_lastUpdate_"+ category + "_" + type, Calendar.getInstance().getTimeInMillis()).commit();
	    }
	   }
	  } catch (final Exception e) {
	   // Any exception, such as a network failure in fetchApps, stops the loop. The rows written
	   // so far are kept, the timestamp is not saved, and the callback receives the failure code.
	   e.printStackTrace();
	   result = failureCode;
	  }
	  return result;
	 }
	 
	 /** True when the newest stored app was published on another day (Paris time) and the device is online. */
	 public static boolean shouldRefresh(final Context ctx, final Cursor cursor) {
		 boolean result = false;
		 Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("Europe/Paris"));
		 int currentDay = cal.get(Calendar.DAY_OF_MONTH);
		 // Reads pub_date from the cursor's current row, so the caller must position the cursor
		 // first, as ListAppsFragment does with moveToFirst.
		 cal.setTimeInMillis(cursor.getLong(cursor.getColumnIndex("pub_date")));
		 // Only the day of month is compared, so a date of 5 March against today 5 April counts as
		 // the same day. A pub_date in hour 0 (Paris time) never triggers a refresh.
		 if (currentDay != cal.get(Calendar.DAY_OF_MONTH) && cal.get(Calendar.HOUR_OF_DAY) > 0 && NetUtils.isOnline(ctx)) {
			 result = true;
		 }
		 return result;
		 }
	}
