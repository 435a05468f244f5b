/*
 * Serves the "applications" table of the shared ApplicationDatabase through the standard
 * ContentProvider calls. Insert works as an upsert keyed on the "pname" column: a row with the
 * same pname is rewritten, and otherwise a new row is added. getType always returns null.
 */
package albetec.mtl.appxoid.database.contentproviders;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import albetec.mtl.appxoid.database.ApplicationDatabase;

public class ApplicationsContentProvider extends ContentProvider {

	private ApplicationDatabase db;
	
	@Override
	public boolean onCreate() {
		db = ApplicationDatabase.getInstance(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		return db.getDatabase().query("applications", projection, selection, selectionArgs, null, null, sortOrder, uri.getQueryParameter("limit"));
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id;
		String[] pnameArgs = new String[] {String.valueOf(values.getAsString("pname"))};
		// Looks up the package through this provider's own query, so the same table and limit
		// handling apply to the existence check.
		Cursor c = query(uri, new String[] {"pname", "type"}, "pname = ?", pnameArgs, null);
		if (c.getCount() == 0) {
			id = db.getDatabase().insert("applications", null, values);			
		}
		else {
			// An existing pname is updated in place, which keeps one row per package across
			// repeated fetches.
			id = db.getDatabase().update("applications", values, "pname = ?", pnameArgs);
		}
		c.close();
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.getDatabase().delete("applications", selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return db.getDatabase().update("applications", values, selection, selectionArgs);
	}	
}
