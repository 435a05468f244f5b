/*
 * Negative-button handler that only cancels the dialog it is attached to; the stored activity is
 * not read.
 */
package albetec.mtl.appxoid.activities;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
	final DrawerActivity activity;
	
	CancelClickListener(DrawerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int id) {
		// If we cancel, we just close alert
		dialog.cancel();
	}
}
