/*
 * Negative-button handler for the details dialog; it cancels that dialog and does nothing to the
 * activity.
 */
package albetec.mtl.appxoid.activities;

import android.content.DialogInterface;

final class DetailsCancelListener implements DialogInterface.OnClickListener {
	final DrawerActivity activity;
	
	DetailsCancelListener(DrawerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int id) {
		// If we cancel the details alert
		dialog.cancel();
	}
}
