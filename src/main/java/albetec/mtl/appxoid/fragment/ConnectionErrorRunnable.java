/*
 * Shows the error_connecting alert crouton on the fragment's activity;
 * AppDetailsFragment.onRegisterFailed posts it to the UI thread when registration fails.
 */
package albetec.mtl.appxoid.fragment;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import albetec.mtl.appxoid.R;

final class ConnectionErrorRunnable implements Runnable {
    final AppDetailsFragment fragment;

    ConnectionErrorRunnable(AppDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        Crouton errorMessage = Crouton.makeText(fragment.getActivity(), fragment.getString(R.string.error_connecting),
                Style.ALERT);
        errorMessage.show();
    }
}
