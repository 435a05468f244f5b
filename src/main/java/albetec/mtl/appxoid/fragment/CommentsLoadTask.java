/*
 * Reloads an app's comments in the background. It fetches them from the server API, replaces the
 * stored copies in the database, points the fragment's comments cursor at the new rows and records
 * the refresh time. The background step returns 0 on success and 1 on any exception. onPostExecute
 * refreshes the adapter and the details only on success, and always stops the refresh spinner.
 */
package albetec.mtl.appxoid.fragment;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import albetec.mtl.appxoid.BaseApplication;
import albetec.mtl.appxoid.database.AppApi;
import albetec.mtl.appxoid.database.ApplicationDatabase;
import albetec.mtl.appxoid.database.Comment;

import java.util.Calendar;

final class CommentsLoadTask extends AsyncTask {
	private final short errorCode;
	final AppDetailsFragment fragment;
	private final short successCode;

	@Override
	protected final Object doInBackground(Object[] params) {
		return loadComments();
	}

	@Override
	protected final void onPostExecute(Object result) {
		Short res = (Short) result;
		super.onPostExecute(res);
		if (res.equals(Short.valueOf(successCode))) {
			fragment.adapter.notifyDataSetChanged();
			fragment.bindDetails();
		}
		fragment.refreshLayout.setRefreshing(false);
	}

	/**
	 * Loads the comments
	 * */
	private Short loadComments() {
		try {
			// The fetch runs before the delete, so a failed fetch leaves the stored comments in
			// place. A failure during the inserts keeps only the comments already written.
			final Comment comment[] = AppApi.fetchComments(fragment.packageName);
			ApplicationDatabase databaseHelper = ((BaseApplication) fragment
					.getActivity().getApplication()).databaseHelper;
			// Delete old comments
			databaseHelper.deleteComments(fragment.packageName);
			// Store the comments
			for (Comment comment1 : comment) {
				databaseHelper = ((BaseApplication) fragment.getActivity()
						.getApplication()).databaseHelper;
				databaseHelper.insertComment(comment1);
			}

			databaseHelper = ((BaseApplication) fragment.getActivity()
					.getApplication()).databaseHelper;
			fragment.likesCursor = databaseHelper
					.getComments(fragment.packageName);

			// Set the refresh date
			final SharedPreferences sharedPreferences = PreferenceManager
					.getDefaultSharedPreferences(fragment.getActivity());
			final Editor editor = sharedPreferences.edit();
			// The time is stored in milliseconds under "likes_" plus the package name.
			editor.putLong("likes_" + fragment.packageName, Calendar
					.getInstance().getTimeInMillis());
			editor.commit();

			return successCode;
		} catch (final Exception e) {
			e.printStackTrace();
			return errorCode;
		}
	}

	CommentsLoadTask(AppDetailsFragment myFragment) {
		super();
		successCode = 0;
		errorCode = 1;
		fragment = myFragment;
	}
}
