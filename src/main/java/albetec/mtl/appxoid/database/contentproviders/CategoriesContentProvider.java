/*
 * Serves the "categories" table of the shared ApplicationDatabase through the standard
 * ContentProvider calls. UpdateTask uses it to store one link row per package, with catSlug and
 * pname columns. Unlike the applications provider, insert always adds a new row.
 */
package albetec.mtl.appxoid.database.contentproviders;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import albetec.mtl.appxoid.database.ApplicationDatabase;

public class CategoriesContentProvider extends ContentProvider {

	private ApplicationDatabase db;
	
	@Override
	public boolean onCreate() {
		db = ApplicationDatabase.getInstance(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// The optional "limit" query parameter is passed as the SQL LIMIT; when it is missing, no
		// limit applies.
		return db.getDatabase().query("categories", projection, selection, selectionArgs, null, null, sortOrder, uri.getQueryParameter("limit"));
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// SQLiteDatabase.insert returns -1 on failure, and that value is then appended to the
		// returned URI.
		long id = db.getDatabase().insert("categories", null, values);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.getDatabase().delete("categories", selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return db.getDatabase().update("categories", values, selection, selectionArgs);
	}	
}
