/*
 * Drives the options menu of the list and details screens through Robolectric. It covers the
 * feedback dialogs and the mail chooser they start, the settings screen with its alarm and result
 * code, and the about screen as either an activity or a dialog. Each test starts StubServer before
 * building a screen. Because work from background threads reaches the main looper, tests alternate
 * sleeping with running the looper while they wait for loads.
 */
package albetec.mtl.appxoid.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import albetec.mtl.appxoid.R;
import albetec.mtl.appxoid.database.AppInfo;
import albetec.mtl.appxoid.database.ApplicationDatabase;
import albetec.mtl.appxoid.fragment.AboutFragment;
import stubserver.StubServer;

/** Feedback, settings and about: the options menu of the list and details screens. */
@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {

	/**
	 * Runs the tasks now due on the main looper, such as the effects of dialog clicks and the
	 * results posted by background loads.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Menu feedback, row choice, OK; returns the dialog the choice opened, if any. */
	private static AlertDialog feedback(DrawerActivity activity, int choice) {
		shadowOf(activity).clickMenuItem(R.id.feedback);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// With no app loaded the dialog offers two rows, suggestion and other. With an app loaded
		// it also offers wrong price and wrong information ahead of them.
		assertEquals(activity.appInfo == null ? 2 : 4, dialog.getListView().getCount());
		shadowOf(dialog).clickOnItem(choice);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		AlertDialog next = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// A choice that mails at once leaves no new dialog showing, so null means the chooser was
		// started directly.
		return next != dialog && next.isShowing() ? next : null;
	}

	/** The e-mail inside the next chooser the activity started: {subject, text}. */
	private static String[] mail(DrawerActivity activity) {
		// Each call consumes one started activity, so calls must follow the order in which the
		// mails were started.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "contact@dealsapp.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		return new String[] { mail.getStringExtra(Intent.EXTRA_SUBJECT), mail.getStringExtra(Intent.EXTRA_TEXT) };
	}

	private static void suggest(DrawerActivity activity, AlertDialog dialog) {
		((EditText) dialog.findViewById(R.id.appName)).setText("Star Map");
		((EditText) dialog.findViewById(R.id.comments)).setText("Nice sky");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		String[] mail = mail(activity);
		assertEquals("App suggestion", mail[0]);
		// startsWith leaves room for further text after the typed comment.
		assertTrue(mail[1], mail[1].startsWith("I suggest this app: Star Map\nNice sky"));
	}

	@Test
	public void feedbackWithoutAppOffersSuggestions() {
		StubServer.start();
		AppListActivity activity = Robolectric.buildActivity(AppListActivity.class).setup().get();
		suggest(activity, feedback(activity, 0));
		assertNull(feedback(activity, 1));
		String[] other = mail(activity);
		assertEquals("App suggestion", other[0]);
		// The other choice starts the body with three empty lines, and the version line appears
		// somewhere after them.
		assertTrue(other[1].startsWith("\n\n\n") && other[1].contains("Version : 1.0"));
	}

	@Test
	public void feedbackOnDetailsScreen() throws Exception {
		StubServer.start();
		AppInfo app = new AppInfo();
		app.packageName = "example.test.feedback";
		app.title = "Feedback Test";
		app.listCategory = 1;
		app.pubDate = new Date();
		// Stored first so that the details screen, opened on this one package at position 0, has
		// an app to load.
		ApplicationDatabase.saveApplication(app, "");
		ArrayList<String> names = new ArrayList<String>();
		names.add(app.packageName);
		Intent intent = new Intent().putExtra("listApps", names).putExtra("cursorPosition", 0);
		DetailsAppActivity activity = Robolectric.buildActivity(DetailsAppActivity.class, intent).setup().get();
		// Waits up to 50 rounds of 100 ms, about 5 seconds, for the loader thread started in
		// onCreate to set appInfo.
		for (int i = 0; i < 50 && activity.appInfo == null; i++) {
			Thread.sleep(100);
			idle();
		}
		// Wrong price opens no dialog; its mail names the title and the package straight away.
		assertNull(feedback(activity, 0));
		String[] price = mail(activity);
		assertEquals("Wrong price", price[0]);
		assertTrue(price[1].startsWith("The price shown for Feedback Test (example.test.feedback) is wrong."));

		// Wrong information opens a dialog whose view is a single EditText for the user's text.
		AlertDialog details = feedback(activity, 1);
		((EditText) shadowOf(details).getView()).setText("Not free");
		details.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		String[] info = mail(activity);
		assertEquals("Wrong information", info[0]);
		assertTrue(info[1].startsWith("Some information about Feedback Test (example.test.feedback) is wrong:\nNot free"));

		// With an app loaded, suggestion and other move down to rows 2 and 3.
		suggest(activity, feedback(activity, 2));
		assertNull(feedback(activity, 3));
		assertEquals("App suggestion", mail(activity)[0]);
	}

	@Test
	public void settingsToggleAlarmAndRestartList() {
		StubServer.start();
		AppListActivity list = Robolectric.buildActivity(AppListActivity.class).setup().get();
		AlarmManager alarms = (AlarmManager) list.getSystemService(Context.ALARM_SERVICE);
		// Creating the list schedules the daily alarm, because the notification preference
		// defaults to true.
		assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
		shadowOf(list).clickMenuItem(R.id.parameters);
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(PreferencesActivityV11.class.getName(), intent.getComponent().getClassName());
		PreferencesActivityV11 settings = Robolectric.buildActivity(PreferencesActivityV11.class, intent).setup().get();
		ListView prefs = (ListView) settings.getFragmentManager().findFragmentById(android.R.id.content)
				.getView().findViewById(android.R.id.list);
		prefs.performItemClick(null, 0, 0); // notification switch off
		// Turning notifications off cancels the alarm and disables the hour row at position 1.
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
		assertFalse(prefs.getAdapter().getView(1, null, prefs).isEnabled());
		prefs.performItemClick(null, 0, 0); // and on again
		// 86400000 ms is 24 hours, so the alarm repeats daily.
		assertEquals(86400000L, shadowOf(alarms).getNextScheduledAlarm().getIntervalMs());
		prefs.performItemClick(null, 1, 1); // notification hour
		AlertDialog hour = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		TimePicker picker = (TimePicker) shadowOf(hour).getView();
		picker.setHour(7);
		picker.setMinute(5);
		hour.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(shadowOf(alarms).getNextScheduledAlarm().getTriggerAtMs());
		// The time is read in the default time zone; HOUR_OF_DAY and MINUTE carry no zero padding,
		// hence 7:5.
		assertEquals("7:5", at.get(Calendar.HOUR_OF_DAY) + ":" + at.get(Calendar.MINUTE));
		prefs.performItemClick(null, 2, 2); // transparent interface
		assertEquals(500, shadowOf(settings).getResultCode());
		// Delivering result 500 back to the list makes it finish and start a new AppListActivity.
		shadowOf(list).receiveResult(intent, 500, null);
		assertTrue(list.isFinishing());
		assertEquals(AppListActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aboutActivityOnPhones() throws Exception {
		StubServer.start();
		AppListActivity list = Robolectric.buildActivity(AppListActivity.class).setup().get();
		shadowOf(list).clickMenuItem(R.id.about);
		Intent intent = shadowOf(list).getNextStartedActivity();
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
		ViewGroup content = (ViewGroup) about.findViewById(android.R.id.content);
		// On the default screen the about menu opens an activity whose first content child is a
		// WebView showing the bundled page.
		assertEquals("file:///android_asset/about.html", shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl());
		// Also checks that the asset exists and is not empty.
		assertTrue(about.getAssets().open("about.html").read() > 0);
	}

	@Test
	@Config(qualifiers = "w1280dp-h800dp-large-land")
	public void aboutDialogOnLargeScreens() {
		StubServer.start();
		AppListActivity list = Robolectric.buildActivity(AppListActivity.class).setup().get();
		shadowOf(list).clickMenuItem(R.id.about);
		idle();
		assertNull(shadowOf(list).getNextStartedActivity());
		AboutFragment about = (AboutFragment) list.getSupportFragmentManager().findFragmentByTag("about");
		assertTrue(about.getDialog().isShowing());
		assertEquals("file:///android_asset/about.html",
				shadowOf((WebView) about.getView().findViewById(R.id.webview)).getLastLoadedUrl());
		// The closeRate button dismisses the dialog, after which getDialog returns null.
		about.getView().findViewById(R.id.closeRate).performClick();
		idle();
		assertNull(about.getDialog());
	}
}
