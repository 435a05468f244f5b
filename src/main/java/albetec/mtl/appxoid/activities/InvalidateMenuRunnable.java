/*
 * Posted to the UI thread so the details activity rebuilds its options menu after appInfo has been
 * loaded.
 */
package albetec.mtl.appxoid.activities;

final class InvalidateMenuRunnable implements Runnable {
	final PackageLoader task;
	
	InvalidateMenuRunnable(PackageLoader task) {
		this.task = task;
	}

	@Override
	public final void run() {
		task.activity.supportInvalidateOptionsMenu();
	}
}
