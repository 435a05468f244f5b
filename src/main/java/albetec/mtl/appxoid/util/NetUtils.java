package albetec.mtl.appxoid.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.InputStream;
import java.net.URL;

/**
 * Network state and downloads.
 */
public final class NetUtils {

	private NetUtils() {
	}

	public static boolean isOnline(final Context context) {
		final NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * The body of the url as a stream the caller closes, or null when it cannot be opened.
	 */
	public static InputStream openStream(final String url) {
		try {
			return new URL(url).openStream();
		} catch (final Exception e) {
			return null;
		}
	}
}
