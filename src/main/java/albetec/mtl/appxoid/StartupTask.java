/*
 * Runnable that asks ApplicationDatabase to delete old applications only when NetUtils reports the
 * application online; otherwise it does nothing.
 */
package albetec.mtl.appxoid;

import albetec.mtl.appxoid.database.ApplicationDatabase;
import albetec.mtl.appxoid.util.NetUtils;

final class StartupTask implements Runnable {
	
	final BaseApplication application;

	StartupTask(BaseApplication application) {
		this.application = application;
	}

	@Override
	public final void run() {
		if (NetUtils.isOnline(application)) {
			ApplicationDatabase.deleteOldApplications();
		}
	}
}
