/*
 * Broadcast receiver scheduled daily through AlarmManager; on each broadcast it posts a
 * notification listing today's apps. schedule first cancels the matching alarm, then sets a
 * repeating RTC_WAKEUP alarm at the preferred HH:mm, or 11:30 by default. showNotification and
 * AlarmLoadTask call each other: when the database has no apps for today, the task fetches page 1
 * and calls back, raising attempt on failure. When attempt reaches 3, nothing is posted. The
 * inbox-style list and the fetch happen only on API 15 and above.
 */
package albetec.mtl.appxoid.notifications;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import albetec.mtl.appxoid.R;
import albetec.mtl.appxoid.activities.AppListActivity;
import albetec.mtl.appxoid.database.AppInfo;
import albetec.mtl.appxoid.database.ApplicationDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class Alarm extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");

        // The wake lock covers only the synchronous part of showNotification; an AlarmLoadTask it
        // starts runs after the lock is released.
        wl.acquire();

        // A null apps list and attempt 0 start the fetch-and-retry cycle.
        showNotification(context, new ApplicationDatabase(context.getApplicationContext()), null, 0);

        wl.release();
    }

    public static void schedule(Context context) {

        // Both methods build the same explicit Alarm intent with request code 0, so the
        // PendingIntents match and only one alarm stays scheduled.
        cancel(context);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, Alarm.class);

        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);

        final String hour = PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.notificationHour_key), "-");

        Calendar calendar = Calendar.getInstance();

        // "-" is the default returned when the preference is unset, and it selects 11:30.
        if(hour.equals("-")) {
            calendar.set(Calendar.HOUR_OF_DAY, 11);
            calendar.set(Calendar.MINUTE, 30);
        }
        else {

            SimpleDateFormat formatterShort = new SimpleDateFormat("HH:mm");
            Calendar hcalendar = Calendar.getInstance();

            try {
                // Parsing "HH:mm" yields a time on the epoch day, so only its hour and minute are
                // copied onto today, e.g. "07:45" becomes today at 07:45. Parse errors fall back
                // to 11:30.
                hcalendar.setTimeInMillis(formatterShort.parse(hour).getTime());
                calendar.set(Calendar.HOUR_OF_DAY, hcalendar.get(Calendar.HOUR_OF_DAY));
                calendar.set(Calendar.MINUTE, hcalendar.get(Calendar.MINUTE));
            }
            catch(Exception e) {
                e.printStackTrace();
                calendar.set(Calendar.HOUR_OF_DAY, 11);
                calendar.set(Calendar.MINUTE, 30);
            }
        }

        final Calendar now = Calendar.getInstance();
        // Now is pushed to the end of its minute, so a target in the current minute counts as
        // past. At 11:30:20 a target of 11:30 still carries 20 seconds, which is at or before
        // 11:30:59.999, so it moves to tomorrow at 11:30:00.
        now.set(Calendar.SECOND, 59);
        now.set(Calendar.MILLISECOND, 999);

        if(calendar.getTimeInMillis() <= now.getTimeInMillis())
            calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + 1);

        calendar.set(Calendar.SECOND, 0);

        // Repeats every day.
        am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pi);
    }

    public static void cancel(Context context) {
        Intent intent = new Intent(context, Alarm.class);

        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
    }

    /**
     * databaseHelper may be null and is then created here. A null apps means no fetch has run yet;
     * attempt counts failed fetches.
     */
    final void showNotification(final Context context, ApplicationDatabase databaseHelper, final ArrayList<AppInfo> apps, final int attempt) {

        try {

            // Notifications are on unless the preference was turned off.
            final boolean notificationEnabled = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.notificationEnabled_key), true);

            if(notificationEnabled) {

                // Tapping the notification brings an existing AppListActivity forward with
                // forceRefresh set, rather than stacking a new one.
                Intent notIntent = new Intent(context, AppListActivity.class);
                notIntent.putExtra("forceRefresh", true);
                notIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                notIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);

                NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle(mBuilder);
                final String notifText = context.getString(R.string.notif_text);
                final String notifTicker = context.getString(R.string.notif_ticker);
                final String notifTitle = context.getString(R.string.notif_title);
                inboxStyle.setBigContentTitle(notifTitle);

                // Below API 15 the notification shows only the title and text, without a list or a
                // fetch.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {

                    if(databaseHelper == null)
                        databaseHelper = new ApplicationDatabase(context);

                    final Cursor oneDayAppsCursor = ApplicationDatabase.getTodayApplications();

                    // The third failed fetch ends the cycle without posting anything.
                    if(attempt == 3) {
                        oneDayAppsCursor.close();
                        return;
                    }

                    // Only the first pass with no rows for today hands off to AlarmLoadTask, which
                    // calls back here with apps set.
                    if(apps == null && oneDayAppsCursor.getCount() == 0) {
                        oneDayAppsCursor.close();
                        new AlarmLoadTask(this, databaseHelper, context, attempt).execute(new Integer[0]);
                        return;
                    }

                    inboxStyle.addLine(context.getString(R.string.notif_text_expanded) + " :");
                    inboxStyle.addLine(" ");

                    if(apps != null) {
                        for(int i = 0; i != apps.size(); i++)
                            inboxStyle.addLine(apps.get(i).title);
                    }

                    oneDayAppsCursor.moveToFirst();

                    // The do-while reads the first row before testing, so the cursor must hold at
                    // least one row. With none, the exception is caught below and nothing is
                    // posted.
                    do {
                        inboxStyle.addLine(oneDayAppsCursor.getString(oneDayAppsCursor.getColumnIndex("title")));
                    } while (oneDayAppsCursor.moveToNext());
                    oneDayAppsCursor.close();

                    mBuilder.setStyle(inboxStyle);

                    inboxStyle.setSummaryText(context.getString(R.string.notif_summary));
                }

                final NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

                mBuilder.setContentIntent(PendingIntent.getActivity(context, 0, notIntent, 0))
                    .setSmallIcon(R.drawable.ic_stat_notification).setTicker(notifTicker)
                    .setWhen(System.currentTimeMillis()).setAutoCancel(true).setPriority(Notification.PRIORITY_DEFAULT).setContentTitle(notifTitle)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                    .setContentText(notifText);

                Notification notification = mBuilder.build();
                notification.flags |= Notification.FLAG_SHOW_LIGHTS;
                notification.ledARGB = 0xff00ff00;
                notification.ledOnMS = 300;
                notification.ledOffMS = 1000;
                // A fixed id means each new post replaces the previous notification.
                notificationManager.notify(42, notification);
            }

        } catch(Exception e) {
            e.printStackTrace();
        }

    }
}
