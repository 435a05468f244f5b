/*
 * Reaches the app's three content providers through a ContentResolver, by their authority URIs.
 * The applications provider is checked for insert, sorting, a limit given as a query parameter,
 * update and delete. The categories provider is checked for storing a category and package pair
 * only once. The cachedfile provider is checked to serve files from the cache directory read-only
 * and to refuse names that lead anywhere else.
 */
package albetec.mtl.appxoid.database;

import static org.junit.Assert.*;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The three content providers, as other code reaches them through the resolver. */
@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final ContentResolver resolver = context.getContentResolver();
	private final Uri apps = Uri.parse("content://albetec.mtl.appxoid.applications");
	private final Uri categories = Uri.parse("content://albetec.mtl.appxoid.categories");

	/**
	 * Builds one applications row. pub_date is the sort key the assertions use.
	 */
	private static ContentValues row(String pname, String title, long pubDate) {
		ContentValues cv = new ContentValues();
		cv.put("pname", pname);
		cv.put("title", title);
		cv.put("pub_date", pubDate);
		return cv;
	}

	/**
	 * Joins every title in cursor order and closes the cursor.
	 */
	private String titles(Cursor c) {
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext()) sb.append(c.getString(c.getColumnIndex("title"))).append(' ');
		c.close();
		return sb.toString().trim();
	}

	@Test
	public void applicationsProvider() {
		resolver.insert(apps, row("p.a", "A", 1));
		resolver.insert(apps, row("p.b", "B", 2));
		resolver.insert(apps, row("p.c", "C", 3));
		resolver.insert(apps, row("p.a", "A2", 4)); // same pname: updated, not added
		// Ascending by pub_date: B (2), C (3), then A2 (4), because the fourth insert replaced
		// p.a's title and date.
		assertEquals("B C A2", titles(resolver.query(apps, null, null, null, "pub_date")));
		// The limit goes in the URI as a query parameter. "0,2" means offset 0 and two rows, so
		// sorting descending gives A2 (4) and C (3).
		Uri limited = apps.buildUpon().appendQueryParameter("limit", "0,2").build();
		assertEquals("A2 C", titles(resolver.query(limited, null, null, null, "pub_date DESC")));

		ContentValues title = new ContentValues();
		title.put("title", "B2");
		// Update and delete each report one affected row.
		assertEquals(1, resolver.update(apps, title, "pname = ?", new String[] { "p.b" }));
		assertEquals(1, resolver.delete(apps, "pname = ?", new String[] { "p.c" }));
		assertEquals("B2 A2", titles(resolver.query(apps, null, null, null, "pub_date")));
	}

	@Test
	public void categoriesProvider() {
		ContentValues cv = new ContentValues();
		cv.put("catSlug", "games");
		cv.put("pname", "p.a");
		// The same category and package pair is inserted twice.
		resolver.insert(categories, cv);
		resolver.insert(categories, cv);
		cv.put("catSlug", "news");
		resolver.insert(categories, cv);
		Cursor c = resolver.query(categories, null, "pname = ?", new String[] { "p.a" }, null);
		// Only two rows come back, games and news, so the repeated pair was stored once.
		assertEquals(2, c.getCount());
		c.close();
		assertEquals(1, resolver.delete(categories, "catSlug = ?", new String[] { "news" }));
	}

	@Test
	public void cachedFileServedReadOnlyInsideTheCache() throws Exception {
		// Puts a file named widget_x with the bytes "icon" into the app's cache directory.
		try (FileOutputStream out = new FileOutputStream(new File(context.getCacheDir(), "widget_x"))) {
			out.write("icon".getBytes());
		}
		// The last path segment of the URI names the file inside the cache directory.
		Uri file = Uri.parse("content://albetec.mtl.appxoid.cachedfile/widget_x");
		// Left open: closing a descriptor makes Robolectric reach into java.io, closed to it on Java 17.
		assertEquals("icon", new String(resolver.openInputStream(file).readAllBytes()));
		try {
			// Opening in "rw" mode still gives a descriptor that refuses writes, so the write must
			// throw IOException.
			new FileOutputStream(resolver.openFileDescriptor(file, "rw").getFileDescriptor()).write('x');
			fail("written");
		} catch (IOException expected) {
		}

		// A real file one level above the cache directory, so a name that climbs out of the cache
		// would find something.
		new FileOutputStream(new File(context.getCacheDir().getParentFile(), "secret")).close();
		// "%2F" is an encoded slash, so the first name climbs out of the cache, and the second
		// asks for the file under a subfolder. Both must give FileNotFoundException.
		for (String name : new String[] { "..%2Fsecret", "a/widget_x" }) {
			try {
				resolver.openInputStream(Uri.parse("content://albetec.mtl.appxoid.cachedfile/" + name));
				fail(name);
			} catch (FileNotFoundException expected) {
			}
		}
	}
}
