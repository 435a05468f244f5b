/*
 * Drives the details screen under Robolectric against StubServer. setUp starts the server and
 * launches AppListActivity, whose load stores the listed apps in ApplicationDatabase. open then
 * starts DetailsAppActivity for a list of package names, page finds the fragment of one app, and
 * row scrolls its details list to a position. settle alternates real sleeps with idling the main
 * looper, so background tasks and their callbacks can finish. The http, server and count helpers
 * read the server directly, to check what the app sent.
 */
package albetec.mtl.appxoid.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import albetec.mtl.appxoid.R;
import albetec.mtl.appxoid.activities.AppListActivity;
import albetec.mtl.appxoid.activities.DetailsAppActivity;
import albetec.mtl.appxoid.activities.GalleryActivity;
import albetec.mtl.appxoid.database.ApplicationDatabase;
import stubserver.StubServer;

/** The details screen, opened from the list the launcher loads from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DetailsJobsTest {
	/**
	 * Base address for the requests the test makes itself; each helper appends an endpoint path.
	 */
	private static final String SERVER = "http://social.appcatalog.example/json/";
	private final Application app = RuntimeEnvironment.getApplication();
	private AppListActivity list;

	@Before
	public void setUp() {
		// The server must be up before the list launches, because launching starts the first load.
		StubServer.start();
		list = Robolectric.buildActivity(AppListActivity.class).setup().visible().get();
	}

	@Test
	@Config(qualifiers = "w360dp-h1500dp")
	public void j7TapOnAppRowShowsDetailsAndSwipeShowsNeighbour() {
		// Waits for the row text to appear, since the list fills in after its background load.
		settle(() -> shown(list.getWindow().getDecorView(), "Clock Classic") != null);
		View row = shown(list.getWindow().getDecorView(), "Clock Classic");
		while (!row.hasOnClickListeners()) row = (View) row.getParent();
		row.performClick();
		// The details activity is built from the intent the list tried to start, so the extras are
		// the list's own.
		DetailsAppActivity details = Robolectric.buildActivity(DetailsAppActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().visible().get();
		AppDetailsFragment page = page(details, "example.personnalisation.clockclassic");
		View v = page.getView();
		assertEquals("Clock Classic", text(v, R.id.appName));
		assertEquals("Quiet Fox Studio", text(v, R.id.editor));
		Spanned price = (Spanned) ((TextView) v.findViewById(R.id.price)).getText();
		// Two lines, the current price and then the old one; the strike span starts at 5, just
		// after "Free\n", so only the old price is struck.
		assertEquals("Free\n1.99 €", price.toString());
		StrikethroughSpan strike = price.getSpans(0, price.length(), StrikethroughSpan.class)[0];
		assertEquals(5, price.getSpanStart(strike));
		assertEquals("36", text(v, R.id.like));
		assertEquals("0", text(v, R.id.dislike));
		assertEquals(View.VISIBLE, v.findViewById(R.id.expiredOffer).getVisibility());
		assertTrue(text(row(page, 0), R.id.additionalContent).startsWith("Clock Classic by Quiet Fox Studio."));
		// appInfo on the activity follows the page on screen; the swipe below checks that it moves
		// on to the neighbour.
		settle(() -> details.appInfo != null && details.appInfo.packageName.equals("example.personnalisation.clockclassic"));

		((ViewPager) details.findViewById(R.id.pager)).setCurrentItem(
				((ViewPager) details.findViewById(R.id.pager)).getCurrentItem() + 1);
		settle(() -> details.appInfo.packageName.equals("example.social.meetuppocket"));
		v = page(details, "example.social.meetuppocket").getView();
		assertTrue(v.isShown());
		assertEquals("Meetup Pocket", text(v, R.id.appName));
		assertEquals("0.99 €\n1.99 €", text(v, R.id.price));
		// This app has no expired offer, so the marker is hidden.
		assertEquals(View.GONE, v.findViewById(R.id.expiredOffer).getVisibility());
	}

	@Test
	public void j8TapOnHeaderOpensDirectUrlElseStoreAndTracks() throws Exception {
		// Two apps, so the pager has a second page to move to.
		DetailsAppActivity details = open("example.news.headlinepro", "example.audio.echohd");
		page(details, "example.news.headlinepro").getView().findViewById(R.id.header).performClick();
		// The first app's header opens its direct address.
		assertEquals("https://www.example.com/get/example.news.headlinepro",
				shadowOf(details).getNextStartedActivity().getDataString());

		// The server's tracking count before the tap, read over HTTP.
		int before = count("example.audio.echohd");
		((ViewPager) details.findViewById(R.id.pager)).setCurrentItem(1);
		settle(() -> page(details, "example.audio.echohd").getView().isShown());
		page(details, "example.audio.echohd").getView().findViewById(R.id.header).performClick();
		// The second app has no direct address, so its header opens the store page instead.
		Intent store = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=example.audio.echohd", store.getDataString());
		// The tracking request runs in the background, so the test waits until the server has
		// counted exactly one more.
		settle(() -> count("example.audio.echohd") == before + 1);
	}

	@Test
	public void j9TapOnScreenshotOpensGalleryAtIt() {
		DetailsAppActivity details = open("example.social.meetuppocket");
		// img3 in details row 2 is the third screenshot.
		row(page(details, "example.social.meetuppocket"), 2).findViewById(R.id.img3).performClick();
		Intent intent = shadowOf(details).getNextStartedActivity();
		assertEquals(GalleryActivity.class.getName(), intent.getComponent().getClassName());
		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
		ViewPager pager = (ViewPager) gallery.findViewById(R.id.pager);
		// The gallery pages through all five screenshots and opens at index 2, the third one,
		// counted from zero.
		assertEquals(5, pager.getAdapter().getCount());
		assertEquals(2, pager.getCurrentItem());
		assertEquals("http://social.appcatalog.example/img/shot/example.social.meetuppocket-3.png",
				intent.getStringExtra("img3Url"));
	}

	@Test
	public void j10LikeThenLikeAgainThenDislikeThenLike() throws Exception {
		final String pname = "example.loisirs.recipeclassic";
		// The like count as the server lists it, before any vote.
		int likes = server(pname, "loisirs", 3).getInt("likes");
		View v = page(open(pname), pname).getView();
		TextView like = (TextView) v.findViewById(R.id.like);
		int shown = Integer.parseInt(like.getText().toString());

		// A first like: vote 1 stored, and the shown count and the server count each rise by one.
		like.performClick();
		settle(() -> ApplicationDatabase.getAlreadyLiked(pname, 3) == 1 && like.isShown());
		assertEquals(String.valueOf(shown + 1), like.getText().toString());
		assertEquals(likes + 1, server(pname, "loisirs", 3).getInt("likes"));

		// Liking again undoes the vote: vote 0, and both counts return to where they started.
		like.performClick();
		settle(() -> ApplicationDatabase.getAlreadyLiked(pname, 3) == 0 && like.isShown());
		assertEquals(String.valueOf(shown), like.getText().toString());
		assertEquals(likes, server(pname, "loisirs", 3).getInt("likes"));

		TextView dislike = (TextView) v.findViewById(R.id.dislike);
		// The expected text is worked out before the tap changes it.
		String disliked = String.valueOf(Integer.parseInt(dislike.getText().toString()) + 1);
		dislike.performClick();
		settle(() -> ApplicationDatabase.getAlreadyLiked(pname, 3) == 2 && dislike.isShown());
		assertEquals(disliked, dislike.getText().toString());

		// A like while the app is disliked shows the already-liked message and leaves the stored
		// vote at 2.
		like.performClick();
		settle(() -> shown(v.getRootView(), app.getString(R.string.app_already_liked)) != null);
		assertEquals(2, ApplicationDatabase.getAlreadyLiked(pname, 3));
	}

	@Test
	public void likeTaskSendsUndoVotesAsTheServerCountsThem() throws Exception {
		final String pname = "example.utile.timermaster";
		int dislikes = server(pname, "utile", 2).getInt("dislikes");
		TextView dislike = (TextView) page(open(pname), pname).getView().findViewById(R.id.dislike);
		// The first tap dislikes, and the second undoes it. The server's dislike count goes up by
		// one and then back, so the undo reaches it as a decrement.
		dislike.performClick();
		settle(() -> ApplicationDatabase.getAlreadyLiked(pname, 2) == 2 && dislike.isShown());
		assertEquals(dislikes + 1, server(pname, "utile", 2).getInt("dislikes"));
		dislike.performClick();
		settle(() -> ApplicationDatabase.getAlreadyLiked(pname, 2) == 0 && dislike.isShown());
		assertEquals(dislikes, server(pname, "utile", 2).getInt("dislikes"));
	}

	@Test
	public void likeWhileServerIsDownShowsServerErrorAndKeepsCount() {
		final String pname = "example.audio.chordclassic";
		TextView like = (TextView) page(open(pname), pname).getView().findViewById(R.id.like);
		String before = like.getText().toString();
		// Stopped only for this tap, and restarted in finally so the server is back for whatever
		// runs next.
		StubServer.stop();
		try {
			like.performClick();
			settle(() -> shown(like.getRootView(), app.getString(R.string.serverError)) != null);
		} finally {
			StubServer.start();
		}
		// The failed like changes neither the shown count nor the stored vote.
		assertEquals(before, like.getText().toString());
		assertEquals(0, ApplicationDatabase.getAlreadyLiked(pname, 3));
	}

	@Test
	@Config(qualifiers = "w800dp-h1280dp-large-port")
	public void j11CommentsNewestFirstCachedFifteenMinutes() throws Exception {
		final String pname = "example.audio.echohd";
		// A comment posted straight to the server before the details open, so the first load
		// fetches it.
		http("post_comment", "pname=" + pname + "&user_id=2&comment=Newer+one");
		AppDetailsFragment page = page(open(pname), pname);
		// Rows from 5 hold comments, newest first, with the older one below.
		assertEquals("Newer one", text(row(page, 5), R.id.commentNew));
		assertTrue(text(row(page, 5), R.id.author).startsWith("Emma, "));
		assertEquals("Crashes sometimes on my tablet.", text(row(page, 6), R.id.commentNew));

		http("post_comment", "pname=" + pname + "&user_id=3&comment=Newest+one");
		// Opened again within 15 minutes, the page still shows the earlier comment rather than the
		// one just posted.
		page = page(open(pname), pname);
		assertEquals("Newer one", text(row(page, 5), R.id.commentNew));
		// Backdates the time stored under "likes_" plus the package name to 16 minutes ago. That
		// makes the cache too old, so the next open fetches the comments again.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putLong("likes_" + pname, Calendar.getInstance().getTimeInMillis() - 16 * 60000).commit();
		page = page(open(pname), pname);
		assertEquals("Newest one", text(row(page, 5), R.id.commentNew));
	}

	@Test
	public void j12TapOnSignInRegistersAndOffersNewComment() {
		final String pname = "example.trends.snapdeluxe";
		AppDetailsFragment page = page(open(pname), pname);
		// With no user id stored, the new-comment button is hidden.
		assertEquals(View.GONE, row(page, 4).findViewById(R.id.new_comment).getVisibility());
		// An account of type "com.google" for the sign-in to find.
		shadowOf(AccountManager.get(app)).addAccount(new Account("jane.doe@example.com", "com.google"));
		row(page, 4).findViewById(R.id.sign_in_button).performClick();
		// Sign-in stores a user id from the server; the assertion below checks that it is a
		// positive number.
		settle(() -> !PreferenceManager.getDefaultSharedPreferences(app).getString("user_id", "").isEmpty());
		assertTrue(Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(app).getString("user_id", "")) > 0);
		settle(() -> row(page, 4).findViewById(R.id.new_comment).getVisibility() == View.VISIBLE);
		// The sign-in button becomes invisible rather than gone, so it still takes its place in
		// the row.
		assertEquals(View.INVISIBLE, row(page, 4).findViewById(R.id.sign_in_button).getVisibility());
	}

	@Test
	public void j13PostCommentSkipsBlankAndSharesWhenAsked() throws Exception {
		final String pname = "example.loisirs.hikestudio";
		shadowOf(AccountManager.get(app)).addAccount(new Account("john.roe@example.com", "com.google"));
		AppDetailsFragment page = page(open(pname), pname);
		settle(() -> row(page, 4).findViewById(R.id.new_comment).isShown());
		// Opens the comment form in row 5.
		row(page, 4).findViewById(R.id.new_comment).performClick();
		EditText field = (EditText) row(page, 5).findViewById(R.id.commentNew);
		// Only spaces: an animation is set on the field, the field stays enabled, and the server
		// still has no comments for the app.
		field.setText("   ");
		row(page, 5).findViewById(R.id.send).performClick();
		assertNotNull(field.getAnimation());
		assertTrue(field.isEnabled());
		assertEquals("[]", http("comments?pname=" + pname, null));

		field.setText(" Worth a look ");
		// A post that fails gives the form back with its text.
		StubServer.stop();
		try {
			row(page, 5).findViewById(R.id.send).performClick();
			assertFalse(field.isEnabled());
			settle(field::isEnabled);
		} finally {
			StubServer.start();
		}
		assertEquals(View.GONE, row(page, 5).findViewById(R.id.progressBar).getVisibility());
		assertEquals(" Worth a look ", field.getText().toString());
		((CheckBox) row(page, 5).findViewById(R.id.postOnGPlus)).setChecked(true);
		row(page, 5).findViewById(R.id.send).performClick();
		Intent share = shadowOf(page.getActivity()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Worth a look\nhttp://www.appcatalog.example/apps/" + pname, share.getStringExtra(Intent.EXTRA_TEXT));
		// The reload after posting brings back one comment and closes the form.
		settle(() -> page.likesCursor != null && page.likesCursor.getCount() == 1 && !page.addNewComment);
		assertTrue(http("comments?pname=" + pname, null).contains("\"comment\":\"Worth a look\""));
		settle(() -> "Worth a look".equals(text(row(page, 5), R.id.commentNew)));
	}

	@Test
	public void j14PlusOneConnectsFirstThenStartsIntent() {
		final String pname = "example.games.questpro";
		// A stored user id, so the details offer the +1 button without signing in.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("user_id", "1").commit();
		open(pname);
		// Opened again within 15 minutes: the comments come from the cache.
		AppDetailsFragment page = page(open(pname), pname);
		View plusOne = page.getView().findViewById(R.id.plusOne);
		assertTrue(plusOne.isShown());
		// With no account on the device, the tap starts nothing.
		plusOne.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(page.getActivity()).getNextStartedActivity());
		shadowOf(AccountManager.get(app)).addAccount(new Account("jane.doe@example.com", "com.google"));
		// With an account present, the second tap still starts nothing, and only the third one
		// opens the app's page.
		plusOne.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(page.getActivity()).getNextStartedActivity());
		plusOne.performClick();
		assertEquals("http://www.apps.example/apps/" + pname,
				shadowOf(page.getActivity()).getNextStartedActivity().getDataString());
	}

	/** The details of the given apps (stored by the list first), opened at the first. */
	private DetailsAppActivity open(String... pnames) {
		// Waits until the list has stored every requested app, because the details read them from
		// the database.
		settle(() -> Arrays.stream(pnames).allMatch(p -> ApplicationDatabase.getApplication(p).getCount() > 0));
		// listApps is the list of package names the pager pages through, and cursorPosition 0
		// opens it at the first.
		Intent intent = new Intent(app, DetailsAppActivity.class)
				.putExtra("listApps", new ArrayList<>(Arrays.asList(pnames))).putExtra("cursorPosition", 0);
		DetailsAppActivity details = Robolectric.buildActivity(DetailsAppActivity.class, intent).setup().visible().get();
		AppDetailsFragment page = page(details, pnames[0]);
		// The comments must be loaded and the list view must have taken in every adapter row
		// before rows can be read by position.
		settle(() -> page.likesCursor != null);
		settle(() -> page.listView.getCount() == page.adapter.getCount());
		return details;
	}

	/** The page of the app, once its view is built. */
	private AppDetailsFragment page(DetailsAppActivity details, String pname) {
		// A one-element array, because the lambda can only capture effectively final locals and
		// still has to hand back the fragment.
		AppDetailsFragment[] found = new AppDetailsFragment[1];
		settle(() -> {
			for (Fragment f : details.getSupportFragmentManager().getFragments()) {
				// Only a fragment for this package whose view exists counts.
				if (f instanceof AppDetailsFragment && pname.equals(((AppDetailsFragment) f).packageName) && f.getView() != null) {
					found[0] = (AppDetailsFragment) f;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** The row the details list shows at that position, scrolled to. */
	private static View row(AppDetailsFragment page, int position) {
		ListView list = page.listView;
		// Scrolls the details list so the position gets a child view.
		list.setSelection(position);
		// Waits until layout has run and the position falls inside the visible range.
		settle(() -> !list.isLayoutRequested() && list.getFirstVisiblePosition() <= position && position <= list.getLastVisiblePosition());
		// Children are indexed from the first visible row: position 5 with row 3 first on screen
		// is child 2.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static View shown(View view, String text) {
		// Depth-first search for the first shown TextView whose text matches exactly; null when
		// none does.
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) return view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = shown(((ViewGroup) view).getChildAt(i), text);
			if (found != null) return found;
		}
		return null;
	}

	/** Lets the app's threads and the main looper run until the condition holds. */
	private static void settle(BooleanSupplier done) {
		// Up to 400 rounds of a 25 ms sleep, which lets background threads run, plus 25 ms of
		// looper time. That is about 10 s in all, and the loop ends at once when the condition
		// already holds.
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
		}
		// Fails the test when the condition never came true.
		assertTrue(done.getAsBoolean());
	}

	private static int count(String pname) {
		try {
			// Asks the tracking endpoint for the event "vedette" and reads its "count". Checked
			// exceptions become AssertionError so the helper can be called inside a settle lambda.
			return new JSONObject(http("tracking?pname=" + pname + "&event=vedette", null)).getInt("count");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The app as the server lists it. */
	private static JSONObject server(String pname, String slug, int type) throws Exception {
		// Only page 1 of that category and type is searched, and the test fails when the app is
		// not on it.
		JSONArray apps = new JSONArray(http("apps?page=1&category=" + slug + "&type=" + type, null));
		for (int i = 0; i < apps.length(); i++) {
			if (apps.getJSONObject(i).getString("pname").equals(pname)) return apps.getJSONObject(i);
		}
		throw new AssertionError(pname);
	}

	private static String http(String path, String form) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(SERVER + path).openConnection();
		// A non-null form turns the request into a POST, because writing a body to
		// HttpURLConnection switches it from GET.
		if (form != null) {
			c.setDoOutput(true);
			c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		}
		// Reads the whole reply as UTF-8 text.
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}
}
