/*
 * Tells the fragment's comments adapter that its data changed; onLoggedIn runs it on the UI
 * thread.
 */
package albetec.mtl.appxoid.fragment;

final class DataChangedRunnable implements Runnable {
    final AppDetailsFragment fragment;

    DataChangedRunnable(AppDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        fragment.adapter.notifyDataSetChanged();
    }
}
