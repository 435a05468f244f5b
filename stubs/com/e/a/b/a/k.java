// Stand-in for the image loader's empty loading listener (obfuscated name).
package com.e.a.b.a;

import android.graphics.Bitmap;
import android.view.View;

public class k implements d {

	@Override
	public void a() {
	}

	@Override
	public void a(View view, a_2 reason) {
	}

	@Override
	public void a(View view, Bitmap bitmap) {
	}

	@Override
	public void a(View view) {
	}
}
