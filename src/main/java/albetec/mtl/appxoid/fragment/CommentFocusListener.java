/*
 * Focus listener that the adapter sets on comment text fields; its handler body is empty, so focus
 * changes do nothing.
 */
package albetec.mtl.appxoid.fragment;

import android.view.View;
import android.view.View.OnFocusChangeListener;

final class CommentFocusListener implements OnFocusChangeListener {
	final CommentsAdapter adapter;

	CommentFocusListener(CommentsAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void onFocusChange(View v, boolean hasFocus) {
	}
}
