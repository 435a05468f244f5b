package albetec.mtl.appxoid;

import android.app.Application;
import android.content.Context;

import com.e.a.b.a.e;
import com.e.a.b.d_2;
import com.e.a.b.e_2;
import com.e.a.b.f_2;
import com.e.a.b.g;
import com.e.a.b.h;

import albetec.mtl.appxoid.database.ApplicationDatabase;

import java.io.File;

/**
 * Application subclass holding the shared database helper and image cache; screens reach it
 * through getInstance.
 */
public class BaseApplication extends Application {

	public ApplicationDatabase databaseHelper;
	private uk.co.senab.bitmapcache.a_2 imageCache;

	@Override
	public void onCreate() {
		super.onCreate();

        // Init Database
		if(databaseHelper == null) {
			databaseHelper = new ApplicationDatabase(this);
		}

		// Init image cache
        File cacheDir = new File(getCacheDir(), "smoothie");
        // The return value is ignored, so a directory that already exists is not an error.
        cacheDir.mkdirs();
        uk.co.senab.bitmapcache.c builder = new uk.co.senab.bitmapcache.c();
        builder.c().d();
        builder.b().a(cacheDir);
        imageCache = builder.a();

        // Image loader
        e_2 options1;
        options1 = new e_2();
        options1.h = true;
        options1.i = true;
        options1.j = e.EXACTLY;
        d_2 defaultOptions = options1.a();
        g config = new h(this)
            .a()
            .b()
            .a(defaultOptions)
            .c()
            .a(com.e.a.b.a.j.LIFO)
            .d();
        f_2.a().a(config);

        // Delete old applications in database when online
		(new Thread(new StartupTask(this))).start();
	}

	public final uk.co.senab.bitmapcache.a_2 getImageCache() {
		return imageCache;
	}

	/**
	 * Precondition: the manifest must name this class as the application, otherwise the cast
	 * throws ClassCastException.
	 */
	public static BaseApplication getInstance(Context context) {
		return (BaseApplication) context.getApplicationContext();
	}

}
