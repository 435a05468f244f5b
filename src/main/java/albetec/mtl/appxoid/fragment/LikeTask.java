/*
 * Sends a vote for the fragment's app in the background, updates the stored like count and reloads
 * the fragment's app cursor. onPostExecute then flips the like view. On success it adjusts the
 * counter text; on failure it shows an error notice. In both cases it rebuilds the list.
 */
package albetec.mtl.appxoid.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;
import android.widget.ViewFlipper;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import albetec.mtl.appxoid.BaseApplication;
import albetec.mtl.appxoid.R;
import albetec.mtl.appxoid.activities.DrawerActivity;
import albetec.mtl.appxoid.database.AppApi;
import albetec.mtl.appxoid.database.ApplicationDatabase;
import albetec.mtl.appxoid.ui.fonts.RobotoTextView;
import albetec.mtl.appxoid.util.AppUtils;

final class LikeTask extends AsyncTask {
	final AppDetailsFragment fragment;
	/**
	 * 2 is sent as -1 and -2 as 1; every other value is sent unchanged.
	 */
	private short vote;
	private ViewFlipper flipper;
	private RobotoTextView likeCounter;

	private final short successCode;
	private final short errorCode;

	public LikeTask(AppDetailsFragment myFragment, short _vote,
			ViewFlipper likeFlipper, RobotoTextView likeCounter) {
		super();
		successCode = 0;
		errorCode = 1;
		fragment = myFragment;
		this.vote = _vote;
		this.flipper = likeFlipper;
		this.likeCounter = likeCounter;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		return sendVote();
	}

	@Override
	public final void onPostExecute(Object result) {
		Short res = (Short) result;

		short vote = this.vote;
		flipper.showNext();
		// On success the counter moves by one: down for vote 2 or -2 and up for any other. For
		// example, "12" with vote 2 becomes "11".
		if (res.shortValue() == successCode) {
			likeCounter.setText(String
					.valueOf(Integer
							.parseInt(likeCounter.getText().toString())
							+ (vote == 2 || vote == -2 ? -1 : 1)));
		} else {
			// Earlier notices are cancelled first. The new notice needs an attached fragment for
			// getString, and it reads as a server error when the device is online, otherwise as no
			// connection.
			Crouton.cancelAllCroutons();
			if (fragment.isAdded()) {
				Crouton crouton = Crouton.makeText(
						fragment.getActivity(),
						fragment.getString(AppUtils.isOnline(fragment
								.getActivity()) ? R.string.serverError
								: R.string.noConnection), Style.ALERT);
				crouton.show();
			}
		}
		CommentsAdapter adapter = (CommentsAdapter) fragment.listView
				.getAdapter();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Update the like or dislike in the database
	 * */
	private Short sendVote() {
		try {
			Context context = fragment.getActivity();
			// The request carries the package name, the translated vote and the device's Android
			// ID. If it fails, the database update is skipped.
			AppApi.download("http://social.appcatalog.example/json/add_like"
							+ "?pname="
							+ fragment.packageName
							+ "&value="
							+ (vote == 2 ? -1 : (vote == -2 ? 1 : vote))
							+ "&android_id="
							+ Settings.Secure.getString(context.getContentResolver(),
									Settings.Secure.ANDROID_ID));

			ApplicationDatabase databaseHelper = ((BaseApplication) fragment
					.getActivity().getApplication()).databaseHelper;
			databaseHelper.updateLikes(fragment.packageName, fragment.appType, vote);
		} catch (final Exception e) {
			// On failure the app cursor is still reloaded, with any error there ignored, before
			// the error code is returned.
			try {
				e.printStackTrace();
				ApplicationDatabase databaseHelper = ((DrawerActivity) fragment
						.getActivity()).getDatabase();
				fragment.cursor = databaseHelper
						.getApplication(fragment.packageName);
				fragment.cursor.moveToFirst();
			} catch (final Exception e2) {

			}
			return errorCode;
		}
		// Reload the application
		ApplicationDatabase databaseHelper = ((DrawerActivity) fragment.getActivity())
				.getDatabase();
		// The fresh cursor is moved to its first row so the fragment can read it directly.
		fragment.cursor = databaseHelper
				.getApplication(fragment.packageName);
		fragment.cursor.moveToFirst();
		return successCode;
	}
}
