/*
 * Sets up process-wide state once per app start. It creates the database helper, builds a bitmap
 * cache with memory and disk tiers under the cache directory, and configures the global image
 * loader singleton. It then starts a background thread that prunes old database rows when the
 * device is online. Other code reaches the cache through getImageCache and this object through
 * getInstance, which casts the application context.
 */
package albetec.mtl.appxoid;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import albetec.mtl.appxoid.database.ApplicationDatabase;

import java.io.File;

import uk.co.senab.bitmapcache.BitmapLruCache;

public class BaseApplication extends Application {

	/**
	 * Public and created only when still null, so it is set before any activity's onCreate runs.
	 */
	public ApplicationDatabase databaseHelper;
	/**
	 * Built in onCreate and returned by getImageCache.
	 */
	private BitmapLruCache imageCache;

	@Override
	public void onCreate() {
		super.onCreate();

        // Init Database
		if(databaseHelper == null) {
			databaseHelper = new ApplicationDatabase(this);
		}

		// Init image cache
        File cacheDir = new File(getCacheDir(), "smoothie");
        // The mkdirs result is ignored; if the folder exists or cannot be created, the builder
        // still receives this path.
        cacheDir.mkdirs();
        BitmapLruCache.Builder builder = new BitmapLruCache.Builder();
        // The library sizes the memory tier from the available heap rather than from a fixed byte
        // count.
        builder.setMemoryCacheEnabled(true).setMemoryCacheMaxSizeUsingHeapSize();
        builder.setDiskCacheEnabled(true).setDiskCacheLocation(cacheDir);
        imageCache = builder.build();

        // Image loader
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .build();
        // Loader threads run two steps below normal priority, and only one size of each image is
        // kept in memory. Disk file names are MD5 hashes of the URI, and LIFO order loads the most
        // recently requested images first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
            .threadPriority(Thread.NORM_PRIORITY - 2)
            .denyCacheImageMultipleSizesInMemory()
            .defaultDisplayImageOptions(defaultOptions)
            .diskCacheFileNameGenerator(new Md5FileNameGenerator())
            .tasksProcessingOrder(QueueProcessingType.LIFO)
            .build();
        // Initialises the process-wide ImageLoader singleton; GalleryActivity also calls init with
        // its own configuration.
        ImageLoader.getInstance().init(config);

        // Delete old applications in database when online
		(new Thread(new StartupTask(this))).start();
	}

	/**
	 * Returns the cache built in onCreate, or null if called before onCreate.
	 */
	public final BitmapLruCache getImageCache() {
		return imageCache;
	}

	/**
	 * The cast throws ClassCastException if the application context is not a BaseApplication.
	 */
	public static BaseApplication getInstance(Context context) {
		return (BaseApplication) context.getApplicationContext();
	}

}
