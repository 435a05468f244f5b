// Stand-in for Crashlytics (not served): logs the exception it is given.
package com.crashlytics.android;

import android.util.Log;

public final class Crashlytics {

	public static void logException(Throwable throwable) {
		Log.w("crashlog", "logged exception", throwable);
	}
}
