// Stand-in for the image loader's queue order (obfuscated name); named as Universal Image Loader
// 1.9.5's QueueProcessingType.
package com.e.a.b.a;

public enum j {
	LIFO
}
