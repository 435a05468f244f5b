// Stand-in for the image loader's configuration (obfuscated name): holds a Universal Image Loader
// 1.9.5 ImageLoaderConfiguration.
package com.e.a.b;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public final class g {

	final ImageLoaderConfiguration configuration;
	final Context context;

	g(ImageLoaderConfiguration configuration, Context context) {
		this.configuration = configuration;
		this.context = context;
	}
}
