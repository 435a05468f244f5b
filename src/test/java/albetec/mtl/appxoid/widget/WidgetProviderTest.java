/*
 * Checks with Robolectric the home-screen widget of WidgetProvider and the freshness rule of
 * UpdateTask.shouldRefresh. The first test takes one widget from offline through a refresh tap,
 * the loaded rows with their cached thumbnails, and the logo's launch of AppListActivity. It then
 * makes a thumbnail fetch fail while the stub server is stopped and succeed after the server
 * restarts. Its loops sleep and idle the main looper until the asynchronous result shows, giving
 * up after a fixed number of tries. The second test builds one-row cursors of pub_date and checks
 * the answer against the date and the network state.
 */
package albetec.mtl.appxoid.widget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import albetec.mtl.appxoid.R;
import albetec.mtl.appxoid.activities.AppListActivity;
import albetec.mtl.appxoid.database.tasks.UpdateTask;
import stubserver.StubServer;

/** The home-screen widget. */
@RunWith(RobolectricTestRunner.class)
public class WidgetProviderTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

	private static String text(View widget, int id) {
		return ((TextView) widget.findViewById(id)).getText().toString();
	}

	@Test
	public void offlineThenRefreshShowsNewestApps() throws Exception {
		StubServer.start();
		// Kept so the real network can be restored after the offline check.
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		// createWidget inflates R.layout.widget and runs the provider's update for the new id.
		int id = shadowOf(manager).createWidget(WidgetProvider.class, R.layout.widget);
		View widget = shadowOf(manager).getViewFor(id);
		// The root's second child is the status view: the no-connection text here, and a
		// ProgressBar during a refresh.
		assertEquals(context.getString(R.string.noConnection), ((TextView) ((ViewGroup) widget).getChildAt(1)).getText());

		shadowOf(connectivity).setActiveNetworkInfo(network);
		widget.findViewById(R.id.refresh).performClick();
		// Up to the REFRESH broadcast, not yet the load's end (the image cache may post first).
		for (int i = 0; i < 3 && !(((ViewGroup) shadowOf(manager).getViewFor(id)).getChildAt(1) instanceof ProgressBar); i++) {
			// Runs one main-looper task at a time, at most three, so the loop can stop while the
			// progress bar shows and before the load's result replaces it.
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertTrue(((ViewGroup) shadowOf(manager).getViewFor(id)).getChildAt(1) instanceof ProgressBar);

		ImageView thumbnail = null;
		// Waits up to 10 s until the first thumbnail's private mUri field, read by reflection,
		// holds an image URI; the view is looked up again on each pass because updates replace it.
		for (int i = 0; i < 100 && (thumbnail == null || ReflectionHelpers.getField(thumbnail, "mUri") == null); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			thumbnail = (ImageView) shadowOf(manager).getViewFor(id).findViewById(R.id.thumbnail1);
		}
		widget = shadowOf(manager).getViewFor(id);
		assertEquals("Echo HD", text(widget, R.id.title1));
		assertEquals("Audio", text(widget, R.id.type1));
		assertEquals("Free", text(widget, R.id.price1));
		assertEquals("Quest Pro", text(widget, R.id.title2));
		assertEquals("Recipe Classic", text(widget, R.id.title3));
		// Only the ends are checked, so "0,74 €" and "0.74 €" both pass whatever the locale's
		// decimal separator.
		assertTrue(text(widget, R.id.price3).startsWith("0") && text(widget, R.id.price3).endsWith("74 €"));
		// Thumbnails are served through the app's cachedfile content provider and named like the
		// widget_ files in the cache directory.
		assertTrue(ReflectionHelpers.getField(thumbnail, "mUri").toString().startsWith("content://albetec.mtl.appxoid.cachedfile/widget_"));

		widget.findViewById(R.id.logo).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent list = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AppListActivity.class.getName(), list.getComponent().getClassName());

		// A thumbnail whose download failed is fetched again on a later redraw.
		for (File file : context.getCacheDir().listFiles()) {
			if (file.getName().startsWith("widget_")) file.delete();
		}
		// With the server stopped, the redraw triggered by IMAGE_LOADED cannot get the images, and
		// the sleep gives that failed fetch time to end; the finally block restarts the server
		// even if a step throws.
		StubServer.stop();
		try {
			context.sendBroadcast(new Intent("albetec.mtl.appxoid.widget.IMAGE_LOADED"));
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(1000);
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			StubServer.start();
		}
		context.sendBroadcast(new Intent("albetec.mtl.appxoid.widget.IMAGE_LOADED"));
		// The second redraw, with the server back, must end within 10 s with all three thumbnail
		// files holding data.
		for (int i = 0; i < 100 && cachedThumbnails() < 3; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(3, cachedThumbnails());
	}

	/** The widget's thumbnail files in the cache that hold an image. */
	private int cachedThumbnails() {
		int n = 0;
		for (File file : context.getCacheDir().listFiles()) {
			// Files of length zero are not counted.
			if (file.getName().startsWith("widget_") && file.length() > 0) n++;
		}
		return n;
	}

	@Test
	public void shouldRefreshWhenNewestAppIsFromAnotherDay() {
		// Dates are built in Europe/Paris time; a pub_date of this very moment counts as today, so
		// no refresh is due.
		Calendar paris = Calendar.getInstance(TimeZone.getTimeZone("Europe/Paris"));
		MatrixCursor today = new MatrixCursor(new String[] { "pub_date" });
		today.addRow(new Object[] { paris.getTimeInMillis() });
		today.moveToFirst();
		assertFalse(UpdateTask.shouldRefresh(context, today));
		// Yesterday at 10 o'clock Paris time, keeping the current minutes and seconds, is another
		// day, so a refresh is due.
		paris.add(Calendar.DAY_OF_MONTH, -1);
		paris.set(Calendar.HOUR_OF_DAY, 10);
		MatrixCursor yesterday = new MatrixCursor(new String[] { "pub_date" });
		yesterday.addRow(new Object[] { paris.getTimeInMillis() });
		yesterday.moveToFirst();
		assertTrue(UpdateTask.shouldRefresh(context, yesterday));
		// Without an active network, shouldRefresh gives false even though the newest app is from
		// yesterday.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertFalse(UpdateTask.shouldRefresh(context, yesterday));
	}
}
