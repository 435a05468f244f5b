/*
 * Acts on the feedback choice when OK is pressed, branching on feedbackChoice and on whether the
 * activity has appInfo. Each branch builds the same device report from the app version, the build
 * brand, device and product, and the Android release. Some branches send the report straight to a
 * mail chooser; others open a second dialog whose OK listener appends the report after the user's
 * text. Any exception inside is swallowed, and that also skips the dismiss at the end.
 */
package albetec.mtl.appxoid.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import albetec.mtl.appxoid.R;

final class FeedbackOkListener implements DialogInterface.OnClickListener {
	final DrawerActivity activity;

	FeedbackOkListener(DrawerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, int id) {
		try {
			// With appInfo: 0 mails the wrongPrice report, 1 opens the details box, and 2 opens
			// the suggestion dialog. Without appInfo, 0 and 2 both open the suggestion dialog and
			// 1 reaches the case 3 code. A value of 3 sends the general message whatever the state
			// of appInfo.
			switch (activity.feedbackChoice) {
			case 0:
				if (activity.appInfo != null) {
					String txtMsg = activity.getString(R.string.sendApp);
					PackageManager pm = activity.getPackageManager();
					try {
						// If the own package cannot be found, only the version line is left out;
						// the report is still built and sent.
						txtMsg += "\nVersion : " + pm.getPackageInfo(activity.getPackageName(), 0).versionName;
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
					// This branch labels the device line "Device"; the other branches use
					// "Terminal".
					txtMsg = txtMsg.concat("\nDevice : " + Build.BRAND + " " + Build.DEVICE + " (" + Build.PRODUCT + ")");
					txtMsg = txtMsg.concat("\nAndroid : " + Build.VERSION.RELEASE + " (" + Build.DISPLAY + ")");

					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("plain/text");
					intent.putExtra(Intent.EXTRA_EMAIL, new String[] { activity.getString(R.string.mailContact) });
					intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.wrongPrice));
					// The text formatted with the app's title and package name comes first, then
					// the report.
					String txtSend = activity.getString(R.string.txtWrongPrice, activity.appInfo.title, activity.appInfo.packageName);
					intent.putExtra(Intent.EXTRA_TEXT, txtSend + txtMsg);
					activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.sendWith)));
				} else {
					String txtMsg = activity.getString(R.string.sendApp);
					PackageManager pm = activity.getPackageManager();
					try {
						txtMsg += "\nVersion : " + pm.getPackageInfo(activity.getPackageName(), 0).versionName;
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
					txtMsg = txtMsg.concat("\nTerminal : " + Build.BRAND + " " + Build.DEVICE + " (" + Build.PRODUCT + ")");
					txtMsg = txtMsg.concat("\nAndroid : " + Build.VERSION.RELEASE + " (" + Build.DISPLAY + ")");

					// Ouverture de l'activité de suggestion
				    AlertDialog.Builder alert = new AlertDialog.Builder(activity);
				    // The suggestion layout is inflated without a parent, and its appName and
				    // comments fields go to AppSuggestionListener, which reads them only when OK
				    // is pressed.
				    LayoutInflater inflater = LayoutInflater.from(activity);
				    final Intent intent = new Intent(Intent.ACTION_SEND);
				    final View dialogView = inflater.inflate(R.layout.dialog_suggestion, null);
				    final EditText title = (EditText) dialogView.findViewById(R.id.appName);
				    final EditText comments = (EditText) dialogView.findViewById(R.id.comments);
				    final String txtSend = txtMsg;
				    
				    alert.setTitle(activity.getText(R.string.suggestApp));
					alert.setView(dialogView);
					alert.setPositiveButton(activity.getString(R.string.ok), new AppSuggestionListener(activity, intent, title, comments, txtSend));
					alert.setNegativeButton(activity.getString(R.string.cancel), new CancelClickListener(activity)).show();
				}
				break;

			case 1:
				if (activity.appInfo != null) {
					String txtMsg = activity.getString(R.string.sendApp);
					PackageManager pm = activity.getPackageManager();
					try {
						txtMsg += "\nVersion : " + pm.getPackageInfo(activity.getPackageName(), 0).versionName;
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
					txtMsg = txtMsg.concat("\nDevice : " + Build.BRAND + " " + Build.DEVICE + " (" + Build.PRODUCT + ")");
					txtMsg = txtMsg.concat("\nAndroid : " + Build.VERSION.RELEASE + " (" + Build.DISPLAY + ")");

					// Ouverture de l'activité de détails
					AlertDialog.Builder alert = new AlertDialog.Builder(activity);
					alert.setTitle(activity.getText(R.string.details));
					// A plain five-line text box collects the user's details;
					// WrongInformationListener reads it together with appInfo when OK is pressed.
					final EditText input = new EditText(activity);
					alert.setView(input);
					input.setLines(5);
					
					final Intent intent = new Intent(Intent.ACTION_SEND);
					final String txtSend = txtMsg;

					alert.setPositiveButton(activity.getString(R.string.ok), new WrongInformationListener(activity, intent, input, txtSend));
					alert.setNegativeButton(activity.getString(R.string.cancel), new DetailsCancelListener(activity)).show();
					// The break sits inside the if, so when appInfo is null control falls through
					// into the case 3 code below.
					break;
				} // Else we do check the second option in the same case
				
			// Reached by choice 3, and by choice 1 when appInfo is null.
			case 3: // General suggestion
				String txtMsg = activity.getString(R.string.sendApp);
				PackageManager pm = activity.getPackageManager();
				try {
					txtMsg += "\nVersion : " + pm.getPackageInfo(activity.getPackageName(), 0).versionName;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				txtMsg = txtMsg.concat("\nTerminal : " + Build.BRAND + " " + Build.DEVICE + " (" + Build.PRODUCT + ")");
				txtMsg = txtMsg.concat("\nAndroid : " + Build.VERSION.RELEASE + " (" + Build.DISPLAY + ")");

				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(activity.getText(R.string.appName));
				builder.setView(new EditText(activity));
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("plain/text");
				intent.putExtra(Intent.EXTRA_EMAIL, new String[] { activity.getString(R.string.mailContact) });
				intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.appSuggestion));
				
				// Blank lines are placed ahead of the report, so the mail body opens with empty
				// space above it.
				txtMsg = "\n\n\n" + txtMsg;
				intent.putExtra(Intent.EXTRA_TEXT, txtMsg);
				activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.sendWith)));
				break;

			// Opens the same suggestion dialog as choice 0 without appInfo, whatever the state of
			// appInfo.
			case 2:
				String txt = activity.getString(R.string.sendApp);
				PackageManager pkManager = activity.getPackageManager();
				try {
					txt += "\nVersion : " + pkManager.getPackageInfo(activity.getPackageName(), 0).versionName;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				txt = txt.concat("\nTerminal : " + Build.BRAND + " " + Build.DEVICE + " (" + Build.PRODUCT + ")");
				txt = txt.concat("\nAndroid : " + Build.VERSION.RELEASE + " (" + Build.DISPLAY + ")");

				// Ouverture de l'activité de suggestion
			    AlertDialog.Builder alert = new AlertDialog.Builder(activity);
			    LayoutInflater inflater = LayoutInflater.from(activity);
			    final Intent phoneIntent = new Intent(Intent.ACTION_SEND);
			    final View dialogView = inflater.inflate(R.layout.dialog_suggestion, null);
			    final EditText title = (EditText) dialogView.findViewById(R.id.appName);
			    final EditText comments = (EditText) dialogView.findViewById(R.id.comments);
			    final String txtSend = txt;
			    
			    alert.setTitle(activity.getText(R.string.suggestApp));
				alert.setView(dialogView);
				alert.setPositiveButton(activity.getString(R.string.ok), new AppSuggestionListener(activity, phoneIntent, title, comments, txtSend));
				alert.setNegativeButton(activity.getString(R.string.cancel), new CancelClickListener(activity)).show();				
				break;
			}
			// The dismiss happens only when nothing above threw; the follow-up dialogs are
			// separate and stay open.
			dialog.dismiss();
		} catch (Exception e) {}
	}
}
