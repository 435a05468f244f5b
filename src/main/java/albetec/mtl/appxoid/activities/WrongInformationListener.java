/*
 * On OK, fills the given send intent with the contact address, the wrongInformation subject and a
 * body made of the app details and the typed text, followed by the device report, then opens a
 * mail chooser.
 */
package albetec.mtl.appxoid.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import albetec.mtl.appxoid.R;

final class WrongInformationListener implements DialogInterface.OnClickListener {
	final DrawerActivity activity;
	final Intent intent;
	final EditText editText;
	final String text;
	
	WrongInformationListener(DrawerActivity activity, Intent intent, EditText editText, String text) {
		this.activity = activity;
		this.intent = intent;
		this.editText = editText;
		this.text = text;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {
		intent.setType("plain/text");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { activity.getString(R.string.mailContact) });
		intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.wrongInformation));
		// appInfo is read when OK is pressed, so it must still be non-null then;
		// FeedbackOkListener creates this listener only in the branch where appInfo is set.
		String info = activity.getString(R.string.txtWrongInformation, activity.appInfo.title, activity.appInfo.packageName, editText.getText().toString());
		intent.putExtra(Intent.EXTRA_TEXT, info + text);
		activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.sendWith)));
	}
}
