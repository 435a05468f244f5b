package albetec.mtl.appxoid.fragment;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.e.a.b.a.k;

final class Image1Listener extends k {
	final CommentsAdapter adapter;
	
	Image1Listener(CommentsAdapter commentsAdapter) {
		super();
		adapter = commentsAdapter;
	}

	/**
	 * Puts the loaded bitmap on the target view, which must be an ImageView.
	 */
	@Override
	public final void a(View arg0, Bitmap arg1) {
		((ImageView) arg0).setImageBitmap(arg1);
	}
}
