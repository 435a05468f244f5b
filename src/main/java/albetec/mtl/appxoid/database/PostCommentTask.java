/*
 * Sends pname, comment and user_id as form fields to post_comment on a background thread. It then
 * calls one of the listener's two methods with the outcome.
 */
package albetec.mtl.appxoid.database;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Posts a comment: execute(pname, comment, userId). The listener hears the outcome on the main
 * thread.
 */
public final class PostCommentTask extends AsyncTask<String, Void, Boolean> {
	private final CommentListener listener;

	public PostCommentTask(final CommentListener listener) {
		this.listener = listener;
	}

	@Override
	protected Boolean doInBackground(final String... params) {
		// Any exception ends as false. This covers fewer than three params and a status of 300 or
		// above from AppApi.post. The response body is ignored.
		try {
			final List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("pname", params[0]));
			pairs.add(new BasicNameValuePair("comment", params[1]));
			pairs.add(new BasicNameValuePair("user_id", params[2]));
			AppApi.post("post_comment", pairs);
			return true;
		} catch (final Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	protected void onPostExecute(final Boolean sent) {
		if (sent) listener.onSuccess();
		else listener.onError();
	}
}
