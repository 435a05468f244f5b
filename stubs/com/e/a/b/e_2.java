// Stand-in for the image loader's display options builder (obfuscated name, public fields);
// builds Universal Image Loader 1.9.5's DisplayImageOptions.
package com.e.a.b;

import com.e.a.b.a.e;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public final class e_2 {

	/** Image shown for an empty URI. */
	public int b;
	/** Image shown when loading fails. */
	public int c;
	/** Cache in memory. */
	public boolean h;
	/** Cache on disc. */
	public boolean i;
	/** Scale type; null keeps the library's default. */
	public e j;

	public d_2 a() {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(b)
				.showImageOnFail(c)
				.cacheInMemory(h)
				.cacheOnDisk(i);
		if (j != null) {
			builder.imageScaleType(ImageScaleType.valueOf(j.name()));
		}
		return new d_2(builder.build());
	}
}
