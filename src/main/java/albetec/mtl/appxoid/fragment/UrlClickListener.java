/*
 * Opens a comment author's profile URL with ACTION_VIEW when the avatar is clicked. A null or
 * empty URL does nothing, and a failed launch, for example when no app handles the URL, is
 * ignored.
 */
package albetec.mtl.appxoid.fragment;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;

final class UrlClickListener implements OnClickListener {
	final String url;
	final CommentsAdapter adapter;

	UrlClickListener(CommentsAdapter commentsAdapter, String userUrl) {
		adapter = commentsAdapter;
		url = userUrl;
	}

	@Override
	public final void onClick(View v) {
		if (!TextUtils.isEmpty(url)) {
			try {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				adapter.detailsFragment.startActivity(i);
			} catch (Exception e) {
			}
		}
	}
}
