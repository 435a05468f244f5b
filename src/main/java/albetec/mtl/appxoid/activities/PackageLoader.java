/*
 * Loads the database row for the package at position, stores it as the activity's appInfo, posts a
 * menu rebuild to the UI thread and sends a tracker view named after the package.
 */
package albetec.mtl.appxoid.activities;

import android.database.Cursor;

import albetec.mtl.appxoid.database.AppInfo;
import albetec.mtl.appxoid.database.ApplicationDatabase;

final class PackageLoader implements Runnable {
	final DetailsAppActivity activity;
	final int position;
	
	PackageLoader(DetailsAppActivity activity, int position) {
		this.activity = activity;
		this.position = position;
	}

	@Override
	public final void run() {
		// The query and the appInfo assignment run on whatever thread runs this; only the menu
		// refresh is moved to the UI thread.
		Cursor cursor = ApplicationDatabase.getApplication(activity.packageNames.get(position));
		activity.appInfo = new AppInfo(cursor);
		activity.runOnUiThread(new InvalidateMenuRunnable(this));
		activity.tracker.sendView(activity.packageNames.get(position));
	}
}
