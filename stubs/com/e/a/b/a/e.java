// Stand-in for the image loader's scale type (obfuscated name); named as Universal Image Loader
// 1.9.5's ImageScaleType.
package com.e.a.b.a;

public enum e {
	EXACTLY
}
