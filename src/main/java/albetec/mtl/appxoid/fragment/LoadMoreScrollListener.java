/*
 * Asks the fragment for the next page once the list is scrolled to within one row of its end;
 * scroll state changes are ignored.
 */
package albetec.mtl.appxoid.fragment;

import android.widget.AbsListView;

import albetec.mtl.appxoid.ui.ScrollSpeedListener;

final class LoadMoreScrollListener extends ScrollSpeedListener {

    final ListAppsFragment fragment;

    LoadMoreScrollListener(ListAppsFragment fragment){

        this.fragment = fragment;
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {}

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount){

        // Si le dernier item affiché à l'écran atteint la fin de la liste
        if(firstVisibleItem + visibleItemCount >= totalItemCount -1 && totalItemCount > 0){

            // With 21 rows, the first visible at 15 and 5 visible, 20 >= 20 triggers; the test
            // stays true on each callback at the end, so this can run repeatedly.
            fragment.loadPage(true);
        }
    }
}
