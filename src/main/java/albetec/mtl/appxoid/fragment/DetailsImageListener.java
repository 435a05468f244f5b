package albetec.mtl.appxoid.fragment;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import albetec.mtl.appxoid.R;
import albetec.mtl.appxoid.util.AppUtils;

final class DetailsImageListener implements com.e.a.b.a.d {
    final AppDetailsFragment fragment;
    final ImageView imageView;
    /**
     * The count goes up in a() and decides whether a failed load gets a retry.
     */
    private int loadCount;

    DetailsImageListener(AppDetailsFragment fragment, ImageView imageView) {
        this.fragment = fragment;
        this.imageView = imageView;
        loadCount = 0;
    }

    @Override
    public final void a() {
        loadCount++;
    }

    @Override
    public final void a(View view, com.e.a.b.a.a_2 reason) {
        // Retry loading
        if (loadCount == 1 || reason == null) {
            fragment.imageLoader.a((ImageView) view);
            // The reload reads the fragment's cursor and activity, so it only runs while the
            // fragment is added.
            if (fragment.isAdded()) {
                fragment.imageLoader.a(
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
    public final void a(View v, Bitmap loadedImage) {
        ((ImageView) v).setImageBitmap(loadedImage);
    }

    @Override
    public final void a(View view) {
        // Calling with a null reason always leads to another load attempt.
        a(view, (com.e.a.b.a.a_2) null);

    }
}
