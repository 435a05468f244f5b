/*
 * Estimates list scroll speed from the time between changes of the first visible item;
 * onScrollStateChanged does nothing.
 */
package albetec.mtl.appxoid.ui;

import android.widget.AbsListView;

public class ScrollSpeedListener implements AbsListView.OnScrollListener {

    private int firstVisibleItem = 0;
    private long scrollTime;
    private long lastScrollTime = 0;
    private long scrollInterval;
    private double scrollSpeed = 0;

    @Override
    public void onScroll(AbsListView view,
            final int firstVisibleItem,
            int visibleItemCount,
            int totalItemCount) {

        // speed is measured in visible-item changes per second
        if (this.firstVisibleItem != firstVisibleItem) {
            this.scrollTime = System.currentTimeMillis();
            this.scrollInterval = this.scrollTime - this.lastScrollTime;
            // A 250 ms interval gives 1 / 250 * 1000 = 4 items per second; the first change
            // measures from time 0, so its speed is near zero.
            this.scrollSpeed = 1.0 / (double) scrollInterval * 1000.0;

            this.firstVisibleItem = firstVisibleItem;
            this.lastScrollTime = this.scrollTime;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
