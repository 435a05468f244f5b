package albetec.mtl.appxoid.fragment;

import albetec.mtl.appxoid.R;

/**
 * Uses the fragment's activity, so it has to run while the fragment is attached.
 */
final class ConnectionErrorRunnable implements Runnable {
    final AppDetailsFragment fragment;

    ConnectionErrorRunnable(AppDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        a.a.a.a.a.c errorMessage = a.a.a.a.a.c.a(fragment.getActivity(), fragment.getString(R.string.error_connecting),
                a.a.a.a.a.h.a);
        a.a.a.a.a.f.a().a(errorMessage);
    }
}
