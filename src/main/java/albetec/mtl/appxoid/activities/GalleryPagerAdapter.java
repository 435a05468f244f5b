/*
 * Pages the gallery of a GalleryActivity. Each page is a new ImageView that the activity's image
 * loader fills from one URL with the activity's display options. Pages are added to the pager's
 * container when created and removed from it when destroyed.
 */
package albetec.mtl.appxoid.activities;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * One page per image URL of the gallery, each loaded through the activity's image loader with its
 * display options.
 */
final class GalleryPagerAdapter extends PagerAdapter {
	final GalleryActivity activity;

	GalleryPagerAdapter(GalleryActivity activity) {
		this.activity = activity;
	}

	@Override
	public final int getCount() {
		// The count is read from the activity's list on every call, so it follows the list's
		// current size.
		return activity.imageUrls.size();
	}

	@Override
	public final Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(activity);
		activity.imageLoader.displayImage(activity.imageUrls.get(position), imageView, activity.displayOptions);
		container.addView(imageView);
		return imageView;
	}

	@Override
	public final void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public final boolean isViewFromObject(View view, Object object) {
		// This holds because instantiateItem returns the ImageView itself as the page's key
		// object.
		return view == object;
	}
}
