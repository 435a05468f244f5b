package albetec.mtl.appxoid.util;

import android.app.Activity;
import android.content.Context;

import albetec.mtl.appxoid.R;

import java.util.Locale;

/**
 * Screen, price and network helpers.
 */
public final class AppUtils {

	private AppUtils() {
	}

	public static boolean isSmartphone(final Context context) {
		return context.getResources().getBoolean(R.bool.is_smartphone);
	}

	public static boolean isTablet(final Context context) {
		return !isSmartphone(context);
	}

	public static int dpToPx(final int dp, final Context context) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	/**
	 * A price as the lists show it, for example 1.99 €.
	 */
	public static String formatPrice(final float price) {
		return String.format(Locale.getDefault(), "%.2f €", price);
	}

	/**
	 * The system status bar height in pixels, 0 when the system has no such dimension.
	 */
	public static int getStatusBarHeight(final Activity activity) {
		final int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
	}

	public static boolean isOnline(final Context context) {
		return NetUtils.isOnline(context);
	}
}
