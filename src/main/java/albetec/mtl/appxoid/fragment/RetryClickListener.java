/*
 * Click handler for the retry button after a failed first page: it hides the button, then asks the
 * task's fragment to load again.
 */
package albetec.mtl.appxoid.fragment;

import android.view.View;

final class RetryClickListener implements View.OnClickListener {

    final LoadAppsTask task;
    final View view;

    RetryClickListener(LoadAppsTask task, View view) {
        this.task = task;
        this.view = view;
    }

    @Override
    public final void onClick(View v) {
        this.view.setVisibility(View.INVISIBLE);
        task.fragment.loadPage(false);
    }
}
