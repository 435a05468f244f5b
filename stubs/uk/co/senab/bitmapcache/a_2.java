// Stand-in for the bitmap cache (obfuscated name): Android-BitmapCache 2.3's BitmapLruCache with
// a memory and a disk cache, answering with k drawables.
package uk.co.senab.bitmapcache;

import android.util.Log;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public final class a_2 extends BitmapLruCache {

	private static final long DISK_CACHE_SIZE = 10 * 1024 * 1024;

	a_2(int memorySize, File diskLocation) {
		super(null);
		if (memorySize > 0) {
			setMemoryCache(new BitmapMemoryLruCache(memorySize, RecyclePolicy.PRE_HONEYCOMB_ONLY));
		}
		if (diskLocation != null) {
			try {
				setDiskCache(DiskLruCache.open(diskLocation, 0, 1, DISK_CACHE_SIZE));
			} catch (IOException e) {
				Log.w("bitmapcache", "no disk cache in " + diskLocation, e);
			}
		}
	}

	/** From memory, or null. */
	public k b(String url) {
		return k.of(getFromMemoryCache(url));
	}

	/** From disk (not on the main thread), or null. */
	public k a(String url) {
		return k.of(getFromDiskCache(url, null));
	}

	/** Stores the stream's image (not on the main thread, closes the stream) and returns it. */
	public k a(String url, InputStream in) {
		return k.of(put(url, in));
	}
}
