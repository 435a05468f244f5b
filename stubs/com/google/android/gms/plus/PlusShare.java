// Stand-in for Google Play services' PlusShare (not served): builds a plain text share intent.
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class PlusShare {

	private PlusShare() {
	}

	public static final class Builder {

		/**
		 * This stub's intent names no app package, unlike Google Play services' builder, so any
		 * text share target can take it.
		 */
		private final Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain");

		public Builder(Activity activity, PlusClient client) {
		}

		public Builder addCallToAction(String label, Uri uri, String deepLinkId) {
			intent.putExtra("callToAction", label + " " + uri);
			return this;
		}

		public Builder setContentUrl(Uri uri) {
			intent.putExtra("contentUrl", uri.toString());
			return this;
		}

		public Builder setText(CharSequence text) {
			intent.putExtra(Intent.EXTRA_TEXT, text);
			return this;
		}

		public Intent getIntent() {
			return intent;
		}
	}
}
