// Stand-in for the image loader the app calls under an obfuscated name; Universal Image Loader
// 1.9.5 (ImageLoader) does the work.
package com.e.a.b;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.e.a.b.a.a_2;
import com.e.a.b.a.d;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public final class f_2 {

	private static f_2 instance;
	private final ImageLoader loader = ImageLoader.getInstance();
	private Context configuredFor;

	public static synchronized f_2 a() {
		if (instance == null) {
			instance = new f_2();
		}
		return instance;
	}

	/**
	 * Init; a later call for the same application is ignored, as the library does. One process
	 * may host several applications in turn (tests), so a new application's call starts over.
	 */
	public synchronized void a(g config) {
		if (loader.isInited() && configuredFor != config.context) {
			loader.destroy();
		}
		configuredFor = config.context;
		loader.init(config.configuration);
	}

	/** Display with the default options. */
	public void a(String uri, ImageView view, final d listener) {
		loader.displayImage(uri, view, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View v) {
				listener.a();
			}

			@Override
			public void onLoadingFailed(String imageUri, View v, FailReason reason) {
				listener.a(v, new a_2());
			}

			@Override
			public void onLoadingComplete(String imageUri, View v, Bitmap bitmap) {
				listener.a(v, bitmap);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View v) {
				listener.a(v);
			}
		});
	}

	/** Display with the given options (the gallery pages). */
	public void a(String uri, ImageView view, d_2 options) {
		loader.displayImage(uri, view, options.options);
	}

	/** Cancels the view's pending display. */
	public void a(ImageView view) {
		loader.cancelDisplayTask(view);
	}
}
