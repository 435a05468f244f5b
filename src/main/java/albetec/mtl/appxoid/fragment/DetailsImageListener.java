/*
 * Image loader callback for the app icon. It retries a failed or cancelled load by rebuilding the
 * icon URL from the fragment's cursor, and shows the placeholder when it gives up.
 */
package albetec.mtl.appxoid.fragment;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import albetec.mtl.appxoid.R;
import albetec.mtl.appxoid.util.AppUtils;

final class DetailsImageListener implements ImageLoadingListener {
    final AppDetailsFragment fragment;
    final ImageView imageView;
    /**
     * The count goes up in onLoadingStarted and decides whether a failed load gets a retry.
     */
    private int loadCount;

    DetailsImageListener(AppDetailsFragment fragment, ImageView imageView) {
        this.fragment = fragment;
        this.imageView = imageView;
        loadCount = 0;
    }

    @Override
    public final void onLoadingStarted(String imageUri, View view) {
        loadCount++;
    }

    @Override
    public final void onLoadingFailed(String imageUri, View view, FailReason reason) {
        // Retry loading
        if (loadCount == 1 || reason == null) {
            fragment.imageLoader.cancelDisplayTask((ImageView) view);
            if (fragment.isAdded()) {
                fragment.imageLoader.displayImage(
                        fragment.cursor.getString(fragment.cursor.getColumnIndex("icon_url"))
                                .replace("=w124", "=w" + AppUtils.dpToPx(75, fragment.getActivity())),
                        imageView, this);
            }

        } else {
            ((ImageView) view).setImageResource(R.drawable.placeholder);
            return;
        }
    }

    @Override
    public final void onLoadingComplete(String imageUri, View v, Bitmap loadedImage) {
        ((ImageView) v).setImageBitmap(loadedImage);
    }

    @Override
    public final void onLoadingCancelled(String imageUri, View view) {
        // A cancellation is passed on as a failure with a null reason, so it always takes the
        // retry path.
        onLoadingFailed(imageUri, view, null);

    }
}
