// Stand-in for the image loader's loading listener (obfuscated name); f_2 hands it Universal
// Image Loader 1.9.5's ImageLoadingListener calls.
package com.e.a.b.a;

import android.graphics.Bitmap;
import android.view.View;

public interface d {

	/** Loading started. */
	void a();

	/** Loading failed. */
	void a(View view, a_2 reason);

	/** Loading complete. */
	void a(View view, Bitmap bitmap);

	/** Loading cancelled. */
	void a(View view);
}
