/*
 * Gives other apps read-only access to files in this app's cache directory, addressed by the last
 * path segment of a content URI under the authority in R.string.cached_file_provider. Only
 * openFile does any work; query, insert, update, delete and getType return null or 0. onCreate
 * must build the matcher before openFile can accept any URI.
 */
package albetec.mtl.appxoid.database.contentproviders;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import albetec.mtl.appxoid.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class CachedFileProvider extends ContentProvider {

	private UriMatcher uriMatcher;

	@Override
	public boolean onCreate() {
		int code = 1;
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		// Matches the provider's authority followed by exactly one path segment of any text and
		// maps it to code 1, which is the only case openFile serves.
		uriMatcher.addURI(getContext().getString(R.string.cached_file_provider), "*", code);
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode)
			throws FileNotFoundException {	

			switch (uriMatcher.match(uri)) {
			case 1:
				File cacheDir = getContext().getCacheDir();
				// The file name comes straight from the URI, so a segment such as ".." could point
				// outside the cache directory; the check below rejects that.
				String path = cacheDir+File.separator+uri.getLastPathSegment();
				File f = new File(path);
				if (!isInside(cacheDir, f)) {
					throw new FileNotFoundException("Unsupported uri: "
							+ uri.toString());
				}
				// The file is opened read-only whatever mode the caller asked for.
				return ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY);
			default:
				throw new FileNotFoundException("Unsupported uri: "
						+ uri.toString());
			}

	}

	private static boolean isInside(File base, File file) {
		try {
			String basePath = base.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			// Canonical paths resolve ".." and symlinks first. The added separator keeps a sibling
			// such as /cacheX from passing as being inside /cache, and the cache directory itself
			// never passes.
			return filePath.startsWith(basePath + File.separator);
		} catch (IOException e) {
			// A path that cannot be resolved is treated as outside, so openFile refuses it.
			return false;
		}
	}

}
