/*
 * Checks the ApplicationDatabase rules through Robolectric: saving an app with its category link,
 * applying like and dislike votes, listing by category and type with a limit, and the clean-up
 * that the application's onCreate starts on a background thread. The app helper writes each
 * fixture row plus one comment. The column, count and pnames helpers read rows back and close
 * their cursors. The start-up test runs the clean-up twice, once offline and once online while the
 * main thread holds a database transaction.
 */
package albetec.mtl.appxoid.database;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The database rules the jobs rest on, and the start-up clean-up. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationDatabaseTest {
	/**
	 * The L on the last factor makes the product a long: 24 * 3600 = 86400 still fits an int, and
	 * 86400 * 1000L gives 86,400,000 ms.
	 */
	private static final long DAY = 24 * 3600 * 1000L;

	/**
	 * Stores an app with likes 5 and dislikes 2, published age ms ago, under the given category.
	 * It also adds one comment by "u1", so the clean-up test can check that comments go with their
	 * app. The AppInfo is returned so a test can change it and save it again.
	 */
	private static AppInfo app(String pname, int type, long age, String category) {
		AppInfo app = new AppInfo();
		app.packageName = pname;
		app.title = pname;
		app.listCategory = type;
		app.likes = 5;
		app.dislikes = 2;
		// The publication time is now minus age, so an age of 0 means published just now.
		app.pubDate = new Date(new Date().getTime() - age);
		ApplicationDatabase.saveApplication(app, category);
		Comment comment = new Comment();
		comment.appPname = pname;
		comment.userId = "u1";
		ApplicationDatabase.insertComment(comment);
		return app;
	}

	/**
	 * Gives the named column of the app's row as a string, or null when no row matches.
	 */
	private static String column(String pname, String column) {
		Cursor c = ApplicationDatabase.getApplication(pname);
		String value = c.moveToFirst() ? c.getString(c.getColumnIndex(column)) : null;
		c.close();
		return value;
	}

	/**
	 * Counts the rows of any table whose pname column matches, with the name bound as an argument.
	 * The same helper serves the applications, categories and comments tables.
	 */
	private static int count(String table, String pname) {
		Cursor c = ApplicationDatabase.getDatabase().query(table, null, "pname = ?", new String[] { pname }, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	/**
	 * Joins the pname of every row in cursor order, space separated, and closes the cursor. The
	 * assertions depend on that order.
	 */
	private static String pnames(Cursor c) {
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext()) sb.append(c.getString(c.getColumnIndex("pname"))).append(' ');
		c.close();
		return sb.toString().trim();
	}

	@Test
	public void saveAndLikes() {
		// Votes start from likes 5 and dislikes 2; the asserts below show 1 as liked, 2 as
		// disliked and 0 as no vote.
		AppInfo app = app("p.a", 2, 0, "games");
		// A like from no vote: likes 5 → 6 and the stored vote becomes 1.
		ApplicationDatabase.updateLikes("p.a", 2, 1);
		assertEquals("6 1", column("p.a", "likes") + " " + ApplicationDatabase.getAlreadyLiked("p.a", 2));
		app.title = "New title";
		// Saving again returns 1 here. The server's count of 5 replaces the local 6, but the
		// stored vote of 1 stays.
		assertEquals(1, ApplicationDatabase.saveApplication(app, "games"));
		// saved again from the server: new values, the vote kept, no second category link
		assertEquals("New title 5 1", column("p.a", "title") + " " + column("p.a", "likes") + " " + ApplicationDatabase.getAlreadyLiked("p.a", 2));
		assertEquals(1, count("categories", "p.a"));
		// Liking again from a vote of 1 undoes it: likes 5 → 4 and the vote goes back to 0.
		ApplicationDatabase.updateLikes("p.a", 2, 2);
		assertEquals("4 0", column("p.a", "likes") + " " + ApplicationDatabase.getAlreadyLiked("p.a", 2));
		// A dislike moves dislikes 2 → 3 and sets the vote to 2; the -2 that follows undoes it,
		// back to 2 and 0.
		ApplicationDatabase.updateLikes("p.a", 2, -1);
		assertEquals("3 2", column("p.a", "dislikes") + " " + ApplicationDatabase.getAlreadyLiked("p.a", 2));
		ApplicationDatabase.updateLikes("p.a", 2, -2);
		assertEquals("2 0", column("p.a", "dislikes") + " " + ApplicationDatabase.getAlreadyLiked("p.a", 2));
		// listed again under another type: stored with that type
		app.listCategory = 3;
		assertEquals(1, ApplicationDatabase.saveApplication(app, "games"));
		// The query arguments are the limit, the category slug and the type; with type 3 the app
		// is found under its new type.
		assertEquals("p.a", pnames(ApplicationDatabase.queryApplicationsByCategory("0,10", "games", 3)));
	}

	@Test
	public void applicationsByCategory() {
		// Two typed games one and two days old, one game stored with type 0, and one app in
		// another category.
		app("p.old", 1, 2 * DAY, "games");
		app("p.new", 2, DAY, "games");
		app("p.none", 0, 0, "games");
		app("p.news", 3, 0, "news");
		// Type 0 returns both typed games, newest first, and leaves out the app stored with type 0
		// and the news app.
		assertEquals("p.new p.old", pnames(ApplicationDatabase.queryApplicationsByCategory("0,10", "games", 0)));
		// A limit of "0,1" keeps only the first row, the newest.
		assertEquals("p.new", pnames(ApplicationDatabase.queryApplicationsByCategory("0,1", "games", 0)));
		assertEquals("p.old", pnames(ApplicationDatabase.queryApplicationsByCategory("0,10", "games", 1)));
	}

	/** Waits for the clean-up thread that BaseApplication.onCreate starts. */
	private static void awaitStartup() throws InterruptedException {
		// Joins every thread whose name begins with "Thread-", the default name of an unnamed Java
		// thread, for up to 5 s each. Other unnamed threads are waited for as well.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().startsWith("Thread-")) thread.join(5000);
		}
	}

	@Test
	public void startupRemovesOldAppsWhenOnline() throws InterruptedException {
		Context context = RuntimeEnvironment.getApplication();
		// Waits for the clean-up that started when Robolectric created the application, so it
		// cannot race the inserts below.
		awaitStartup();
		// Both p.old and p.kept are 16 days old, but p.kept has type 4; p.recent is only 14 days
		// old.
		app("p.old", 1, 16 * DAY, "games");
		app("p.kept", 4, 16 * DAY, "games");
		app("p.recent", 1, 14 * DAY, "games");
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the network can be restored after the offline run.
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		RuntimeEnvironment.getApplication().onCreate();
		awaitStartup();
		// With no active network the clean-up removes nothing.
		assertEquals(1, count("applications", "p.old"));

		shadowOf(connectivity).setActiveNetworkInfo(network);
		// The clean-up does not hold up the start: it waits while the main thread holds the database.
		ApplicationDatabase.getDatabase().beginTransaction();
		RuntimeEnvironment.getApplication().onCreate();
		// onCreate has returned, yet p.old is still there; the count runs on the main thread
		// inside its own transaction.
		assertEquals(1, count("applications", "p.old"));
		ApplicationDatabase.getDatabase().setTransactionSuccessful();
		ApplicationDatabase.getDatabase().endTransaction();
		awaitStartup();
		// Once the transaction ends, the old type 1 app is gone from all three tables. The type 4
		// app of the same age, and the app 14 days old, stay.
		assertEquals("0 0 0", count("applications", "p.old") + " " + count("categories", "p.old") + " " + count("comments", "p.old"));
		assertEquals("1 1 1", count("applications", "p.kept") + " " + count("categories", "p.kept") + " " + count("comments", "p.kept"));
		assertEquals(1, count("applications", "p.recent"));
	}
}
