// Stand-in for the crash reporter (obfuscated name): logs the exception it is given.
package com.a.a;

import android.util.Log;

public final class d {

	public static void a(Throwable throwable) {
		Log.w("crashlog", "logged exception", throwable);
	}
}
