/*
 * Image loader callback for comment avatars: once loading completes, the bitmap is set on the
 * target ImageView, which getView clears beforehand. Other loading events keep the library's empty
 * defaults.
 */
package albetec.mtl.appxoid.fragment;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

final class AvatarImageListener extends SimpleImageLoadingListener {
	final CommentsAdapter adapter;
	
	AvatarImageListener(CommentsAdapter commentsAdapter) {
		super();
		adapter = commentsAdapter;
	}

	@Override
	public final void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		((ImageView) view).setImageBitmap(loadedImage);
	}
}
