/*
 * Negative-button handler for the feedback dialog that cancels it and ignores any exception that
 * cancel throws.
 */
package albetec.mtl.appxoid.activities;

import android.content.DialogInterface;

final class SafeCancelClickListener implements DialogInterface.OnClickListener {
	final DrawerActivity activity;
	
	SafeCancelClickListener(DrawerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int id) {
		try {
			// If we cancel, we just close alert
			dialog.cancel();
		} catch (Exception e) {}
	}
}
