// Stand-in for the bitmap cache's builder (obfuscated name); builds a_2 on Android-BitmapCache
// 2.3's BitmapLruCache.
package uk.co.senab.bitmapcache;

import java.io.File;

public final class c {

	private boolean memoryEnabled;
	private int memorySize = 3 * 1024 * 1024;
	private boolean diskEnabled;
	private File diskLocation;

	/** Memory cache on. */
	public c c() {
		memoryEnabled = true;
		return this;
	}

	/** Memory cache size: an eighth of the heap. */
	public c d() {
		memorySize = Math.round(Runtime.getRuntime().maxMemory() / 8f);
		return this;
	}

	/** Disk cache on. */
	public c b() {
		diskEnabled = true;
		return this;
	}

	/** Disk cache directory. */
	public c a(File location) {
		diskLocation = location;
		return this;
	}

	public a_2 a() {
		return new a_2(memoryEnabled ? memorySize : 0, diskEnabled ? diskLocation : null);
	}
}
