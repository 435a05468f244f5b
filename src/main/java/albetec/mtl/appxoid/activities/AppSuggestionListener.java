/*
 * Fills a send intent with the contact address and the appSuggestion subject, builds the body from
 * the dialog's name and comments fields plus a prepared device report, and opens a mail chooser
 * with it.
 */
package albetec.mtl.appxoid.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import albetec.mtl.appxoid.R;

final class AppSuggestionListener implements DialogInterface.OnClickListener {
	final DrawerActivity activity;
	final Intent intent;
	final EditText titleText;
	final EditText commentsText;
	final String text;
	
	AppSuggestionListener(DrawerActivity activity, Intent intent, EditText title, EditText comments, String text) {
		this.activity = activity;
		this.intent = intent;
		titleText = title;
		commentsText = comments;
		this.text = text;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {
		intent.setType("plain/text");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { activity.getString(R.string.mailContact) });
		intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.appSuggestion));
		// The fields are read when OK is pressed, so whatever the user typed by then is used; the
		// formatted text comes first and the report in text is appended after it.
		String info = activity.getString(R.string.txtAppSuggestion, titleText.getText().toString(), commentsText.getText().toString());
		intent.putExtra(Intent.EXTRA_TEXT, info + text);
		activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.sendWith)));
	}
}
