/*
 * Stores the index tapped in the feedback list in the activity, where FeedbackOkListener reads it
 * on OK.
 */
package albetec.mtl.appxoid.activities;

import android.content.DialogInterface;

final class FeedbackChoiceListener implements DialogInterface.OnClickListener {
	final DrawerActivity activity;
	
	FeedbackChoiceListener(DrawerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int id) {
		activity.feedbackChoice = id;
	}
}
