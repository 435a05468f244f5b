// Stand-in for the image loader's configuration builder (obfuscated name); hands on to Universal
// Image Loader 1.9.5's ImageLoaderConfiguration.Builder.
package com.e.a.b;

import android.content.Context;

import com.e.a.b.a.j;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public final class h {

	private final ImageLoaderConfiguration.Builder builder;
	private final Context context;

	public h(Context context) {
		this.context = context.getApplicationContext();
		builder = new ImageLoaderConfiguration.Builder(context);
	}

	/** Loader threads run below normal priority. */
	public h a() {
		builder.threadPriority(Thread.NORM_PRIORITY - 2);
		return this;
	}

	/** Memory cache: one size of each image. */
	public h b() {
		builder.denyCacheImageMultipleSizesInMemory();
		return this;
	}

	/** Disc cache: files named by the MD5 of the URL. */
	public h c() {
		builder.diskCacheFileNameGenerator(new Md5FileNameGenerator());
		return this;
	}

	/** Default display options. */
	public h a(d_2 options) {
		builder.defaultDisplayImageOptions(options.options);
		return this;
	}

	/** Tasks processing order. */
	public h a(j order) {
		builder.tasksProcessingOrder(QueueProcessingType.valueOf(order.name()));
		return this;
	}

	public g d() {
		return new g(builder.build(), context);
	}
}
