/*
 * Fills home-screen widgets with up to three recent apps read from a content provider, choosing
 * per widget a message, loading or full layout. A static refreshing flag, set by startAppsLoad and
 * cleared by the two UpdateCallback methods, keeps the loading layout up while an UpdateTask runs.
 * Load completion and the REFRESH and IMAGE_LOADED broadcasts all redraw through
 * refreshAllWidgets, which calls onUpdate again.
 */
package albetec.mtl.appxoid.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.RemoteViews;

import albetec.mtl.appxoid.R;
import albetec.mtl.appxoid.activities.AppListActivity;
import albetec.mtl.appxoid.activities.DetailsAppActivity;
import albetec.mtl.appxoid.database.tasks.UpdateCallback;
import albetec.mtl.appxoid.database.tasks.UpdateTask;
import albetec.mtl.appxoid.util.AppUtils;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public class WidgetProvider extends AppWidgetProvider implements
		UpdateCallback {

	/**
	 * Static, so it is shared by every instance of this class; it is true from startAppsLoad until
	 * onUpdateSucceeded or onUpdateFailed.
	 */
	private static boolean refreshing = false;
	
	private UpdateTask appsLoadTask;
	
	/**
	 * One download thread per slot, so a new download for a slot interrupts the one this instance
	 * last started for it.
	 */
	private Thread thumbnailThread1;
	private Thread thumbnailThread2;
	private Thread thumbnailThread3;

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		// A refresh starts a new load first, so the redraw that follows sees refreshing set and
		// shows the loading layout, or the message layout when offline.
		if (intent.getAction().equals("albetec.mtl.appxoid.widget.REFRESH")) {
			startAppsLoad(context);
			refreshAllWidgets(context);
		} else if (intent.getAction().equals("albetec.mtl.appxoid.widget.IMAGE_LOADED")) {
			refreshAllWidgets(context);
		}
	}
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		Uri apps = Uri.parse("content://" + context.getString(R.string.applications_provider))
				.buildUpon().appendQueryParameter("limit", "0,3").build();
		Cursor cursor = context.getContentResolver().query(apps, null, null, null,
				"pub_date DESC");
		
		ComponentName widgetComponent = new ComponentName(context, WidgetProvider.class);
		int[] allWidgetIds = appWidgetManager.getAppWidgetIds(widgetComponent);
		final int[] PRICES_IDS = new int[] { R.id.price1, R.id.price2, R.id.price3 };
		final int[] TITLES_IDS = new int[] { R.id.title1, R.id.title2, R.id.title3 };
		final int[] TYPES_IDS = new int[] { R.id.type1, R.id.type2, R.id.type3 };
		final int[] THUMBNAILES_IDS = new int[] { R.id.thumbnail1, R.id.thumbnail2, R.id.thumbnail3 };
		final int[] BACKGROUNDS_IDS = new int[] { R.id.background1, R.id.background2, R.id.background3 };
		// expected app type for each of the three widget slots
		final int[] TYPES = new int[] { 1, 2, 3 };

        for (int widgetId : allWidgetIds) {
        	RemoteViews remoteViews;
	        // With a load running or no rows, only the offline message or the loading layout is
	        // shown; the first widget's startAppsLoad sets refreshing, so later widgets in this
	        // loop start no second load.
	        if (refreshing || cursor.getCount() <= 0) {
	        	if (!AppUtils.isOnline(context)) {
	            	remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_message);
	            } else {
	            	if (!refreshing) startAppsLoad(context);
		            remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_loading);
	            }
	        } else {
	        	cursor.moveToFirst();
		        remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget);
		        // Outdated rows are still drawn, with a changed title, while a new load runs in
		        // the background.
		        if (UpdateTask.shouldRefresh(context, cursor)) {
		        	startAppsLoad(context);
		        	remoteViews.setTextViewText(R.id.today, context.getString(R.string.widget_title_outdated));
		        }
		        int i = 0;
		        ArrayList<String> package_names = new ArrayList<String>();
		        // Row i fills slot i; the loop relies on at most three rows, as the three-element
		        // id arrays are indexed by i.
		        do {
		        	// A row whose type differs from its slot's expected type hides that slot and
		        	// adds no package name; for example, types 1, 3, 3 fill slots 1 and 3 and hide
		        	// slot 2.
		        	if (cursor.getInt(cursor.getColumnIndex("type")) == TYPES[i]) {
		        		String priceStr = cursor.getFloat(cursor.getColumnIndex("new_price")) == 0.0 ? context.getString(R.string.free) : AppUtils.formatPrice(cursor.getFloat(cursor.getColumnIndex("new_price")));
		        		remoteViews.setTextViewText(PRICES_IDS[i], priceStr);
		        		remoteViews.setTextViewText(TITLES_IDS[i], cursor.getString(cursor.getColumnIndex("title")));
		        		remoteViews.setTextViewText(TYPES_IDS[i], cursor.getString(cursor.getColumnIndex("category_name")));
		        		package_names.add(cursor.getString(cursor.getColumnIndex("pname")));
		        		
		        		// Hashing the icon URL gives each icon a stable cache file name, so the
		        		// same icon is found again on the next redraw.
		        		String fileName = "widget_" + md5Hex(cursor.getString(cursor.getColumnIndex("icon_url")));
		        		Uri uri = Uri.parse("content://" + context.getString(R.string.cached_file_provider) + "/" + fileName);
		        		File cacheFile = new File(context.getCacheDir(), fileName);
		        		if (cacheFile.exists()) {
		        			try {
		        				// Decoding the bitmap first checks that the cached file can be
		        				// read through the provider; on failure the thumbnail is left as
		        				// the layout has it.
		        				MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
		        				remoteViews.setImageViewUri(THUMBNAILES_IDS[i], uri);
		        			} catch (Exception e) {
		        				// cached image could not be read
		        			}
		        		} else {
		        			Thread thumbnailThread = null;
		        			switch (i) {
		        				case 0:
		        					thumbnailThread = thumbnailThread1;
		        					break;
		        				case 1:
		        					thumbnailThread = thumbnailThread2;
		        					break;
		        				default:
		        					thumbnailThread = thumbnailThread3;
		        					break;
		        			}
		        			if (thumbnailThread != null) thumbnailThread.interrupt();
		        			String imageUrl = cursor.getString(cursor.getColumnIndex("icon_url"));
		        			// The download broadcasts IMAGE_LOADED once the file is stored, which
		        			// reruns onUpdate.
		        			thumbnailThread = new Thread(new ImageDownloader(this, context, fileName, imageUrl));
		        			thumbnailThread.start();
		        			// Remembered per slot so the next onUpdate on this instance can
		        			// interrupt it.
		        			if (i == 0) thumbnailThread1 = thumbnailThread; else if (i == 1) thumbnailThread2 = thumbnailThread; else thumbnailThread3 = thumbnailThread;
		        		}
		        	} else {
		        		remoteViews.setViewVisibility(BACKGROUNDS_IDS[i], View.INVISIBLE);
		        	}
		        	i++;
		        } while (cursor.moveToNext());
		        Intent intent1 = new Intent(context, DetailsAppActivity.class);
		        intent1.putExtra("cursorPosition", 0);
		        intent1.putExtra("listApps", package_names);
		        // Request codes 0, 1 and 2 keep the three slot PendingIntents distinct, so each
		        // opens the details screen at its own position.
		        PendingIntent pendingIntent1 = PendingIntent.getActivity(context, 0, intent1, Intent.FLAG_ACTIVITY_NEW_TASK);
		        remoteViews.setOnClickPendingIntent(R.id.background1, pendingIntent1);
		        
		        Intent intent2 = new Intent(context, DetailsAppActivity.class);
		        intent2.putExtra("cursorPosition", 1);
		        intent2.putExtra("listApps", package_names);
		        PendingIntent pendingIntent2 = PendingIntent.getActivity(context, 1, intent2, Intent.FLAG_ACTIVITY_NEW_TASK);
		        remoteViews.setOnClickPendingIntent(R.id.background2, pendingIntent2);
		        
		        Intent intent3 = new Intent(context, DetailsAppActivity.class);
		        intent3.putExtra("cursorPosition", 2);
		        intent3.putExtra("listApps", package_names);
		        PendingIntent pendingIntent3 = PendingIntent.getActivity(context, 2, intent3, Intent.FLAG_ACTIVITY_NEW_TASK);
		        remoteViews.setOnClickPendingIntent(R.id.background3, pendingIntent3);
		        
		        Intent intentRefresh = new Intent(context, WidgetProvider.class);
		        intentRefresh.setAction("albetec.mtl.appxoid.widget.REFRESH");
		        intentRefresh.putExtra("toast", true);
		        PendingIntent pendingIntentRefresh = PendingIntent.getBroadcast(context, widgetId, intentRefresh, PendingIntent.FLAG_UPDATE_CURRENT);
		        remoteViews.setOnClickPendingIntent(R.id.refresh, pendingIntentRefresh);
	        }

	        // Runs for every layout; in the full layout it replaces the refresh click set just
	        // above, and with the same request code and FLAG_UPDATE_CURRENT the pending intent's
	        // extras become this intent's, without the toast extra.
	        Intent intentRefresh = new Intent(context, WidgetProvider.class);
	        intentRefresh.setAction("albetec.mtl.appxoid.widget.REFRESH");
	        PendingIntent pendingIntentRefresh = PendingIntent.getBroadcast(context, widgetId, intentRefresh, PendingIntent.FLAG_UPDATE_CURRENT);
	        remoteViews.setOnClickPendingIntent(R.id.refresh, pendingIntentRefresh);
	        
	        Intent intent4 = new Intent(context, AppListActivity.class);
	        PendingIntent pendingIntent4 = PendingIntent.getActivity(context, widgetId, intent4, PendingIntent.FLAG_UPDATE_CURRENT);
	        remoteViews.setOnClickPendingIntent(R.id.logo, pendingIntent4);
        	
            appWidgetManager.updateAppWidget(widgetId, remoteViews);
        }
        cursor.close();
	}
	
	private static String md5Hex(String thumbnailUrl) {
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("MD5");
			md.update(thumbnailUrl.getBytes());
			// Signum 1 makes the digest a positive number, and %032x pads it with leading zeros to
			// 32 hex digits, so a digest starting with byte 0x0f still yields "0f...".
			return String.format("%1$032x", new BigInteger(1, md.digest()));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Errors are printed and swallowed, so a failed redraw does not escape from onReceive or the
	 * update callbacks.
	 */
	private void refreshAllWidgets(Context context) {
		try {
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			ComponentName widgetComponent = new ComponentName(context, WidgetProvider.class);
			int[] appWidgetIds = appWidgetManager.getAppWidgetIds(widgetComponent);
			onUpdate(context, appWidgetManager, appWidgetIds);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void startAppsLoad(Context context) {
		// Set before the task starts, so any redraw in between shows the loading layout.
		refreshing = true;
		if (appsLoadTask != null) appsLoadTask.cancel(true);
		appsLoadTask = new UpdateTask(context, this, "");
		appsLoadTask.execute();
	}

	@Override
	public final void onUpdateSucceeded(Context context) {
		// Cleared before the redraw so onUpdate shows the rows; after a failure that leaves no
		// rows, the redraw starts another load when online.
		refreshing = false;
		refreshAllWidgets(context);
	}

	@Override
	public final void onUpdateFailed(Context context) {
		refreshing = false;
		refreshAllWidgets(context);
	}
}
