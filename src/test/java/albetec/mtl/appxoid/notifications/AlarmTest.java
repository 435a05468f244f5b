/*
 * Checks with Robolectric that Alarm.schedule leaves exactly one RTC_WAKEUP alarm that repeats
 * every day, at the hour string stored in the default shared preferences. It also checks that
 * firing the alarm posts notification 42, whose tap opens AppListActivity. The private
 * schedule(String) helper writes the preference, schedules, and checks the alarm's type and
 * interval; assertRings and schedule(Calendar) then read its trigger time. The notification test
 * starts the stub server and polls, sleeping and idling the main looper, because the fetch and the
 * list load finish asynchronously.
 */
package albetec.mtl.appxoid.notifications;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import albetec.mtl.appxoid.R;
import albetec.mtl.appxoid.activities.AppListActivity;
import stubserver.StubServer;

/** The daily alarm, its notification and the screen the notification opens. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

	/**
	 * The preference is written with commit, which is synchronous, so Alarm.schedule sees the new
	 * hour; the size check after every call requires that scheduling again replaces the earlier
	 * alarm rather than adding a second one.
	 */
	private ScheduledAlarm schedule(String hour) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(context.getString(R.string.notificationHour_key), hour).commit();
		Alarm.schedule(context);
		assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
		ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		// One day: 24 × 3600 × 1000 = 86,400,000 ms.
		assertEquals(24 * 3600 * 1000L, alarm.interval);
		return alarm;
	}

	/** The alarm's hour and minute, and that it rings within the next day. */
	private void assertRings(String hour, int h, int m) {
		long now = Calendar.getInstance().getTimeInMillis();
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(schedule(hour).triggerAtTime);
		assertEquals(h + ":" + m, at.get(Calendar.HOUR_OF_DAY) + ":" + at.get(Calendar.MINUTE));
		// The trigger may be up to a minute before now and no more than one day after it.
		assertTrue(at.getTimeInMillis() > now - 60000 && at.getTimeInMillis() <= now + 24 * 3600 * 1000L);
	}

	/** Truncated to the minute; the alarm keeps the milliseconds of the moment it was set. */
	private long schedule(Calendar time) {
		long at = schedule(new SimpleDateFormat("HH:mm").format(time.getTime())).triggerAtTime;
		// Drops the milliseconds past the whole minute, e.g. 125,400 ms becomes 120,000.
		return at - at % 60000;
	}

	@Test
	public void hourPreferenceAndNextDay() {
		// No value, "-" and "half past" all give the 11:30 default; the minute is compared
		// unpadded, so "07:05" reads as 7:5.
		assertRings(null, 11, 30);
		assertRings("-", 11, 30);
		assertRings("half past", 11, 30);
		assertRings("07:05", 7, 5);
		// Now cut to the minute plus two, e.g. 09:14:37 becoming 09:16:00, is still ahead today,
		// so the alarm must ring at exactly that minute.
		Calendar time = Calendar.getInstance();
		time.set(Calendar.SECOND, 0);
		time.set(Calendar.MILLISECOND, 0);
		time.add(Calendar.MINUTE, 2);
		assertEquals(time.getTimeInMillis(), schedule(time));
		// the current minute has passed: tomorrow
		time.add(Calendar.MINUTE, -2);
		long at = schedule(time);
		time.add(Calendar.DAY_OF_MONTH, 1);
		assertEquals(time.getTimeInMillis(), at);
	}

	@Test
	public void alarmPostsTodaysAppsAndOpensRefreshingList() throws Exception {
		StubServer.start();
		Alarm.schedule(context);
		// Fires the alarm's PendingIntent as the AlarmManager would at trigger time.
		shadowOf(alarms).getNextScheduledAlarm().operation.send();
		NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Waits up to 100 × 100 ms = 10 s: sleeping lets background work run, and idling runs what
		// that work posted to the main thread.
		for (int i = 0; i < 100 && shadowOf(notifications).getNotification(42) == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Notification notification = shadowOf(notifications).getNotification(42);
		// EXTRA_TEXT_LINES holds one line per app, and one of them must be "Echo HD".
		assertTrue(Arrays.asList(notification.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)).contains("Echo HD"));

		// The intent wrapped by the notification's content PendingIntent, which is what a tap
		// would start.
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(AppListActivity.class.getName(), open.getComponent().getClassName());
		// the alarm stored a full first page of today: only forceRefresh makes the list load again
		AppListActivity list = Robolectric.buildActivity(AppListActivity.class, open).setup().get();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Waits up to 5 s for the list's load to store its page timestamp under
		// "app_lastUpdate__0".
		for (int i = 0; i < 50 && !prefs.contains("app_lastUpdate__0"); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(prefs.contains("app_lastUpdate__0"));
		assertFalse(list.getIntent().hasExtra("forceRefresh"));
	}
}
