// Stand-in for the bitmap cache's drawable (obfuscated name): an Android-BitmapCache 2.3
// CacheableBitmapDrawable sharing the cached entry's bitmap. It never recycles that bitmap, which
// stays the cache's.
package uk.co.senab.bitmapcache;

public final class k extends CacheableBitmapDrawable {

	private k(CacheableBitmapDrawable cached) {
		super(cached.getUrl(), null, cached.getBitmap(), BitmapLruCache.RecyclePolicy.DISABLED, cached.getSource());
	}

	static k of(CacheableBitmapDrawable cached) {
		return cached == null ? null : new k(cached);
	}
}
