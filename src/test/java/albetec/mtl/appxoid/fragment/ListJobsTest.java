/*
 * Launches AppListActivity against StubServer through an ActivityController and checks the list
 * fragment's jobs. rows renders every adapter row but the last into text: "# header", or
 * "title/category/price" per app, with " + " joining the two apps of a paired row. The tests
 * compare those strings. launch and list set the controller and activity fields, which recreate
 * replaces. waitFor and settleDrawer advance real time and the main looper. Several tests stop the
 * server part way through, so restartServer starts it again after each test.
 */
package albetec.mtl.appxoid.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.GravityCompat;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import albetec.mtl.appxoid.R;
import albetec.mtl.appxoid.activities.AppListActivity;
import albetec.mtl.appxoid.adapters.ListEntry;
import albetec.mtl.appxoid.database.ApplicationDatabase;
import albetec.mtl.appxoid.util.AppUtils;
import stubserver.StubServer;

/**
 * The list jobs (browse, refresh, load more, errors, category, type, two panes, translucent bars),
 * from the launcher screen against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ListJobsTest {

	private ActivityController<AppListActivity> controller;
	private AppListActivity activity;

	/**
	 * Runs after every test, so a test that stopped the server and then failed does not leave it
	 * down for the next one.
	 */
	@After
	public void restartServer() {
		StubServer.start();
	}

	@Test
	public void browseShowsFirstPageUnderDayHeaders() throws Exception {
		ListAppsFragment list = launch();
		// The first load stored 21 apps; an empty category with type 0 lists them all.
		assertEquals(21, ApplicationDatabase.queryApplicationsByCategory("0,100", "", 0).getCount());
		List<String> rows = rows(list);
		assertEquals("# Today", rows.get(0));
		assertEquals("Echo HD/Audio/Free", rows.get(1));
		assertEquals("Quest Pro/Games/Free", rows.get(2));
		assertEquals("Recipe Classic/Leisure/0.74 €", rows.get(3));
		// One app per row (no two-column rows), each under the header of its publication day.
		assertFalse(String.join("\n", rows).contains(" + "));
		assertEquals(21, checkDays(list, rows));
		assertTrue(rows.contains("# Yesterday"));
		// Price colour by type: featured, free for a while, discounted.
		assertEquals(color(R.color.priceLastRelease), priceColor(list, 1));
		assertEquals(color(R.color.priceFree), priceColor(list, 2));
		assertEquals(color(R.color.priceDiscounted), priceColor(list, 3));
		// The icon of the first row on screen arrives through the item loader and the cache.
		waitFor(() -> ((ImageView) list.listView.getChildAt(1).findViewById(R.id.appIcon)).getDrawable() != null);
	}

	@Test
	@Config(qualifiers = "w800dp-h1280dp-large-port")
	public void largePortPairsTheAppsOfEachDay() throws Exception {
		ListAppsFragment list = launch();
		List<String> rows = rows(list);
		assertEquals("# Today", rows.get(0));
		// On a large portrait screen, each row pairs two apps of the same day.
		assertEquals("Echo HD/Audio/Free + Quest Pro/Games/Free", rows.get(1));
		assertEquals(21, checkDays(list, rows));
		// A row keeps its second place empty only when a new day or the end follows.
		for (int i = 0; i < rows.size(); i++) {
			// An empty second place renders as "//", the three empty texts joined by slashes.
			if (rows.get(i).endsWith(" + //")) {
				assertTrue(i + 1 == rows.size() || rows.get(i + 1).startsWith("# "));
			}
		}
	}

	@Test
	public void swipeRefreshFetchesFirstPageAgain() throws Exception {
		launch();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		// The time stored under app_lastUpdate__0 by the first load; it must be set already.
		long before = prefs.getLong("app_lastUpdate__0", 0);
		assertTrue(before > 0);
		// A stale stored title, shown from the database after a rotation.
		ApplicationDatabase.getDatabase().execSQL("UPDATE applications SET title = 'Old' WHERE pname = 'example.audio.echohd'");
		controller.recreate();
		activity = controller.get();
		ListAppsFragment list = list();
		// After the rotation the list fills from the database, so it shows the stale title.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Old", firstTitle(list));
		// Waits 5 ms so the refresh's timestamp is strictly later than the old one, which the
		// check below needs.
		Thread.sleep(5);
		swipeDown(list.refreshLayout);
		assertTrue(list.refreshLayout.isRefreshing());
		// The refresh is finished once the stored time has moved on and the spinner has stopped.
		waitFor(() -> prefs.getLong("app_lastUpdate__0", 0) > before && !list.refreshLayout.isRefreshing());
		assertEquals("Echo HD", firstTitle(list));
	}

	@Test
	public void scrollingToTheEndAppendsPageTwo() throws Exception {
		ListAppsFragment list = launch();
		// The retry button lives in the empty view, which stays hidden while the list has rows.
		View retry = list.emptyView.findViewById(R.id.retry);
		// With the server down, page 2 fails: a message, and the next scroll asks for page 2 again.
		StubServer.stop();
		// Scrolling to the last row asks for page 2.
		list.listView.setSelection(list.adapter.getCount() - 1);
		waitFor(() -> shows(activity.getWindow().getDecorView(), activity.getString(R.string.serverError)));
		// The failed load leaves the page number at 1, so the next request is page 2 again.
		assertEquals(1, list.currentPage);
		assertFalse(retry.isShown());
		StubServer.start();
		// Scrolling near the end again, now with the server up, asks for page 2 once more.
		list.listView.setSelection(list.adapter.getCount() - 2);
		waitFor(() -> list.cursor.getCount() > 21 && !list.loading);
		List<String> rows = rows(list);
		List<String> apps = new ArrayList<>();
		for (String row : rows) {
			if (!row.startsWith("# ")) apps.add(row.substring(0, row.indexOf('/')));
		}
		// Both pages hold 21 apps each, so index 21 is the first app of page 2.
		assertEquals(42, apps.size());
		assertEquals("Echo HD", apps.get(0));
		assertEquals("Share Pro", apps.get(21));
		assertEquals(2, list.currentPage);
	}

	@Test
	public void offlineLoadShowsMessageAndRetry() throws Exception {
		StubServer.stop();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// No active network, so the app reports no connection before it tries the server.
		shadowOf(cm).setActiveNetworkInfo(null);
		controller = Robolectric.buildActivity(AppListActivity.class).setup().visible();
		activity = controller.get();
		ListAppsFragment list = list();
		View retry = list.emptyView.findViewById(R.id.retry);
		waitFor(() -> retry.isShown());
		assertTrue(shows(activity.getWindow().getDecorView(), activity.getString(R.string.noConnection)));
		// Back online, the server still down.
		shadowOf(cm).setActiveNetworkInfo(network);
		retry.performClick();
		// The tap hides the retry button while the load runs.
		assertFalse(retry.isShown());
		// Online now, but with the server still down the load fails again and shows the server
		// error.
		waitFor(() -> retry.isShown());
		assertTrue(shows(activity.getWindow().getDecorView(), activity.getString(R.string.serverError)));
		StubServer.start();
		retry.performClick();
		// With the server up, the retry loads the first page of 21 apps and hides the button.
		waitFor(() -> list.adapter != null);
		assertEquals(21, list.cursor.getCount());
		assertFalse(retry.isShown());
	}

	@Test
	public void drawerCategoryShowsItsAppsOnly() throws Exception {
		ListAppsFragment list = launch();
		activity.drawerLayout.openDrawer(GravityCompat.START);
		settleDrawer();
		ListView menu = activity.slidingMenu.getListView();
		// Row 0 is the drawer's header; row 2 is categories_slugs[1], games.
		assertEquals("Games", ((TextView) menu.getChildAt(2).findViewById(R.id.txt)).getText().toString());
		// The Games row as the list shows it when it reuses the view of another row.
		View recycled = menu.getAdapter().getView(2, menu.getAdapter().getView(8, null, menu), menu);
		menu.performItemClick(recycled, 2, 0);
		// Picking a category closes the drawer and reloads the list with that category's apps.
		waitFor(() -> list.adapter != null && !list.loading);
		settleDrawer();
		assertFalse(activity.drawerLayout.isDrawerOpen(GravityCompat.START));
		int apps = 0;
		for (String row : rows(list)) {
			if (!row.startsWith("# ")) {
				// Each app row's middle field, its category, must be Games; 7 apps in all.
				assertEquals(row, "Games", row.split("/")[1]);
				apps++;
			}
		}
		assertEquals(7, apps);
	}

	@Test
	public void typeMenuShowsThatTypeOnly() throws Exception {
		ListAppsFragment list = launch();
		// Menu item 2 lists only apps shown as free: every price reads Free, and each has the free
		// colour.
		shadowOf(activity).clickMenuItem(2);
		waitFor(() -> !list.refreshLayout.isRefreshing() && !list.loading);
		int apps = 0;
		// Header rows render as a bare TextView, and every other row is an app.
		for (int i = 0; i < list.adapter.getCount() - 1; i++) {
			View row = list.adapter.getView(i, null, list.listView);
			if (!(row instanceof TextView)) {
				assertEquals(activity.getString(R.string.free), ((TextView) row.findViewById(R.id.appPrice)).getText().toString());
				assertEquals(color(R.color.priceFree), ((ColorDrawable) row.findViewById(R.id.appPrice).getBackground()).getColor());
				apps++;
			}
		}
		assertEquals(16, apps);
		// Personalization has no discounted app: the list keeps just the Today header.
		activity.drawerLayout.openDrawer(GravityCompat.START);
		settleDrawer();
		ListView menu = activity.slidingMenu.getListView();
		assertEquals("Personalization", ((TextView) menu.getChildAt(7).findViewById(R.id.txt)).getText().toString());
		// Row 7 of the drawer is Personalization; menu item 3 then asks for the discounted type in
		// that category.
		menu.performItemClick(menu.getChildAt(7), 7, 0);
		waitFor(() -> list.adapter != null && !list.refreshLayout.isRefreshing() && !list.loading);
		shadowOf(activity).clickMenuItem(3);
		waitFor(() -> list.adapter != null && !list.loading);
		assertEquals(List.of("# Today"), rows(list));
	}

	@Test
	@Config(qualifiers = "w1280dp-h800dp-large-land")
	public void largeLandShowsTappedAppBesideTheList() throws Exception {
		ListAppsFragment list = launch();
		View details = activity.findViewById(R.id.details_frame);
		// On a large landscape screen the first app fills the details pane beside the list.
		waitFor(() -> shows(details, "Echo HD"));
		// Child 2 is the second app, below the day header and the first app.
		View second = list.listView.getChildAt(2);
		assertEquals("Quest Pro", ((TextView) second.findViewById(R.id.appName)).getText().toString());
		second.performClick();
		waitFor(() -> shows(details, "Quest Pro"));
		// The tapped row stays checked in the list.
		assertEquals(2, list.listView.getCheckedItemPosition());
		// Recreated with nothing stored for the list and the server down, the list resets the
		// details pane.
		ApplicationDatabase.getDatabase().execSQL("DELETE FROM categories");
		StubServer.stop();
		controller.recreate();
		activity = controller.get();
		waitFor(() -> list().emptyView.findViewById(R.id.retry).isShown());
		// The recreated list, with nothing stored and the server down, leaves no details fragment
		// in the pane and keeps the activity open.
		assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.details_frame));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void translucentBarsAndHomeButtonDrawer() throws Exception {
		launch();
		TypedValue value = new TypedValue();
		assertTrue(activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true));
		int actionBar = TypedValue.complexToDimensionPixelSize(value.data, activity.getResources().getDisplayMetrics());
		// The content sits below both the action bar and the status bar when translucent bars are
		// on.
		assertEquals(actionBar + AppUtils.getStatusBarHeight(activity), topMargin());
		assertTrue(shadowOf(activity.getWindow()).getFlag(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS));
		// The home button opens the drawer, then closes it; each time the menu is built again.
		int[] built = {0};
		Window.Callback window = activity.getWindow().getCallback();
		// Wraps the window callback in a proxy that counts each onCreatePanelMenu call and then
		// forwards every call to the original callback.
		activity.getWindow().setCallback((Window.Callback) Proxy.newProxyInstance(Window.Callback.class.getClassLoader(), new Class<?>[] {Window.Callback.class}, (proxy, method, args) -> {
			if (method.getName().equals("onCreatePanelMenu")) built[0]++;
			return method.invoke(window, args);
		}));
		shadowOf(activity).clickMenuItem(android.R.id.home);
		settleDrawer();
		assertTrue(activity.drawerLayout.isDrawerOpen(GravityCompat.START));
		// Opening the drawer builds the menu once, and closing it builds it a second time.
		assertEquals(1, built[0]);
		shadowOf(activity).clickMenuItem(android.R.id.home);
		settleDrawer();
		assertFalse(activity.drawerLayout.isDrawerOpen(GravityCompat.START));
		assertEquals(2, built[0]);
		// Without the preference the content keeps its place.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean(activity.getString(R.string.interfaceTransparent_key), false).commit();
		// A fresh launch picks up the preference, now off.
		launch();
		assertEquals(0, topMargin());
	}

	private ListAppsFragment launch() throws InterruptedException {
		// Starts the server first, because building the activity starts the first load.
		StubServer.start();
		controller = Robolectric.buildActivity(AppListActivity.class).setup().visible();
		activity = controller.get();
		ListAppsFragment list = list();
		// The list is ready once its adapter exists and no load is running.
		waitFor(() -> list.adapter != null && !list.loading);
		return list;
	}

	private ListAppsFragment list() {
		// The list fragment is the one in the activity's content frame.
		return (ListAppsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/**
	 * Checks that every app after the first sits under the header of its publication day; returns
	 * the number of apps.
	 */
	private static int checkDays(ListAppsFragment list, List<String> rows) {
		// header holds the text of the last header seen, without its "# " mark.
		String header = null;
		int apps = 0;
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).startsWith("# ")) {
				header = rows.get(i).substring(2);
				continue;
			}
			// The adapter's entries for row i: one app, or two on paired rows, where null marks an
			// empty second place.
			for (ListEntry app : list.adapter.rows.get(i)) {
				if (app != null) {
					// Moves the shared cursor to the app's position to read its publication time.
					list.cursor.moveToPosition(app.position);
					// The post-increment counts the first app but checks only the apps after it.
					if (apps++ > 0) {
						assertEquals(rows.get(i), day(list.cursor.getLong(list.cursor.getColumnIndex("pub_date"))), header);
					}
				}
			}
		}
		return apps;
	}

	private int priceColor(ListAppsFragment list, int row) {
		// Renders the row afresh, with no reused view, and reads its price background colour.
		return ((ColorDrawable) list.adapter.getView(row, null, list.listView).findViewById(R.id.appPrice).getBackground()).getColor();
	}

	private static String firstTitle(ListAppsFragment list) {
		// Child 0 is the day header, so child 1 holds the first app.
		return ((TextView) list.listView.getChildAt(1).findViewById(R.id.appName)).getText().toString();
	}

	private int topMargin() {
		// The first child of the content frame is the view whose top margin the translucent bars
		// move.
		View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		return ((ViewGroup.MarginLayoutParams) content.getLayoutParams()).topMargin;
	}

	private int color(int id) {
		return activity.getResources().getColor(id);
	}

	/** Each row as the adapter draws it: "# header" or "title/category/price" per app. */
	private static List<String> rows(ListAppsFragment list) {
		List<String> rows = new ArrayList<>();
		// Stops one short of the adapter's count, so its last position is left out.
		for (int i = 0; i < list.adapter.getCount() - 1; i++) {
			View row = list.adapter.getView(i, null, list.listView);
			// Day headers are plain TextViews.
			if (row instanceof TextView) {
				rows.add("# " + ((TextView) row).getText());
			} else if (row.findViewById(R.id.app1) == null) {
				rows.add(card(row));
			} else {
				rows.add(card(row.findViewById(R.id.app1)) + " + " + card(row.findViewById(R.id.app2)));
			}
		}
		return rows;
	}

	private static String card(View app) {
		return ((TextView) app.findViewById(R.id.appName)).getText() + "/" + ((TextView) app.findViewById(R.id.appCategory)).getText()
				+ "/" + ((TextView) app.findViewById(R.id.appPrice)).getText();
	}

	/** The header the list gives a day: Today, Yesterday or "dd MMMM". */
	private static String day(long time) {
		Calendar date = Calendar.getInstance();
		date.setTimeInMillis(time);
		// day starts at the current time and steps back one day per name, so the first match picks
		// Today, then Yesterday.
		Calendar day = Calendar.getInstance();
		for (String name : new String[] {"Today", "Yesterday"}) {
			// Compares year and day of the year, so any time within the calendar day matches, not
			// just the last 24 hours.
			if (day.get(Calendar.YEAR) == date.get(Calendar.YEAR) && day.get(Calendar.DAY_OF_YEAR) == date.get(Calendar.DAY_OF_YEAR)) {
				return name;
			}
			day.add(Calendar.DAY_OF_YEAR, -1);
		}
		// Any older day formats as a two-digit day and the full month name, in the default locale.
		return new SimpleDateFormat("dd MMMM").format(date.getTime());
	}

	private static boolean shows(View view, String text) {
		// True when any shown TextView in the subtree has exactly this text.
		if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
			}
		}
		return false;
	}

	private static void swipeDown(ViewGroup view) {
		// Every event carries the same time: a press at y 10, moves in 50 px steps to 600, and a
		// release there, a 590 px pull.
		long time = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 50; y <= 600; y += 50) {
			view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 100, 600, 0));
		// Robolectric draws no frames: start the spinner's settle animation long ago, then draw
		// twice (its last frame, then its end, which reaches the layout's listener).
		for (int i = 0; i < view.getChildCount(); i++) {
			Animation settle = view.getChildAt(i).getAnimation();
			if (settle != null) {
				settle.getTransformation(-100000, new Transformation());
			}
		}
		// A bitmap the size of the view, only so draw has a canvas to run on.
		Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
		view.draw(canvas);
		view.draw(canvas);
	}

	/** Lets the drawer slide as the frames would, until it rests. */
	private void settleDrawer() {
		// Fifty 20 ms steps, one second of looper time; computeScroll moves the drawer on after
		// each step, as a drawn frame would.
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			activity.drawerLayout.computeScroll();
		}
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Up to 200 rounds of a 100 ms sleep and a looper idle, so at most 20 s. The condition is
		// checked only after each round, so even a condition that already holds waits one round.
		for (int i = 0; i < 200; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) return;
		}
		fail("timed out");
	}
}
