/*
 * Full-screen image pager fed by up to five URLs passed as intent extras img1Url through img5Url.
 * Each URL has its =h height parameter rewritten to 1000, and absent extras are skipped. The
 * activity sets fallback images, initialises the image loader and attaches a GalleryPagerAdapter.
 * It keeps every page alive offscreen and opens at the index given by currentItem.
 */
package albetec.mtl.appxoid.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import albetec.mtl.appxoid.R;
import albetec.mtl.appxoid.util.AppUtils;

import java.util.ArrayList;

public class GalleryActivity extends Activity {

	/**
	 * Filled in onCreate in extra order; its size sets the offscreen page limit.
	 */
	ArrayList<String> imageUrls;
	DisplayImageOptions displayOptions;
	ImageLoader imageLoader;
	private ViewPager pager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery);

		pager = (ViewPager) findViewById(R.id.pager);
		imageUrls = new ArrayList<String>();
		try {
			// An absent extra makes replaceAll throw NullPointerException, which the empty catch
			// swallows, so only present URLs are added. Example: a URL ending in =h240 becomes
			// =h1000.
			String url = getIntent().getStringExtra("img1Url").replaceAll("=h[0-9]*", "=h1000");
			if (url != null) {
				imageUrls.add(url);
			}
		} catch (Exception e) {
		}
		try {
			String url = getIntent().getStringExtra("img2Url").replaceAll("=h[0-9]*", "=h1000");
			if (url != null) {
				imageUrls.add(url);
			}
		} catch (Exception e) {
		}
		try {
			String url = getIntent().getStringExtra("img3Url").replaceAll("=h[0-9]*", "=h1000");
			if (url != null) {
				imageUrls.add(url);
			}
		} catch (Exception e) {
		}
		try {
			String url = getIntent().getStringExtra("img4Url").replaceAll("=h[0-9]*", "=h1000");
			if (url != null) {
				imageUrls.add(url);
			}
		} catch (Exception e) {
		}
		try {
			String url = getIntent().getStringExtra("img5Url").replaceAll("=h[0-9]*", "=h1000");
			if (url != null) {
				imageUrls.add(url);
			}
		} catch (Exception e) {
		}
		
		DisplayImageOptions.Builder options = new DisplayImageOptions.Builder();
		// Empty or failing URIs show the launcher icon instead.
		options.showImageForEmptyUri(R.drawable.ic_launcher);
		options.showImageOnFail(R.drawable.ic_launcher);
		this.displayOptions = options.build();
		
		this.imageLoader = ImageLoader.getInstance();
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(this);
		this.imageLoader.init(config.build());

		pager.setAdapter(new GalleryPagerAdapter(this));
		// Keeps every page loaded, so swiping back does not rebuild a page.
		pager.setOffscreenPageLimit(imageUrls.size());
		// Puts a 5 dp gap between pages, converted to pixels for the screen density.
		pager.setPageMargin(AppUtils.dpToPx(5, this.getApplicationContext()));		
		// Falls back to the first page when currentItem is absent.
		pager.setCurrentItem(getIntent().getIntExtra("currentItem", 0));
		
		// Applies the grow and reduce animations to the transition into this screen.
		overridePendingTransition(R.anim.like_grow, R.anim.like_reduce);
	}
}
