/*
 * Posts pname, event and the device's ANDROID_ID to the tracking path on a background thread. No
 * caller waits for the result or hears it.
 */
package albetec.mtl.appxoid.database;

import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Sends one event about an app to the server: execute(pname, event). Failures are only logged.
 */
public final class TrackingTask extends AsyncTask<String, Void, Void> {
	private final Context context;

	public TrackingTask(final Context context) {
		this.context = context;
	}

	@Override
	protected Void doInBackground(final String... params) {
		// Every exception is caught here. Params with fewer than two entries, or a failed post,
		// only print a stack trace.
		try {
			final List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("pname", params[0]));
			pairs.add(new BasicNameValuePair("event", params[1]));
			pairs.add(new BasicNameValuePair("android_id",
					Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)));
			AppApi.post("tracking", pairs);
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
