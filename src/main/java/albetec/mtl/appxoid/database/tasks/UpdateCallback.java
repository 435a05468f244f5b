/*
 * Lets UpdateTask report success or failure, passing its context.
 */
package albetec.mtl.appxoid.database.tasks;

import android.content.Context;

public interface UpdateCallback {
	public void onUpdateSucceeded(final Context context);

	public void onUpdateFailed(final Context context);
}
