/*
 * View holder cached in a menu row's tag: the row's title view and the slug bound to it.
 */
package albetec.mtl.appxoid.fragment;

import albetec.mtl.appxoid.ui.fonts.RobotoTextView;

public final class MenuItemHolder {

    public RobotoTextView title;
    public String slug;
    final SlidingMenuFragment fragment;

    public MenuItemHolder(SlidingMenuFragment fragment){

        this.fragment = fragment;
    }
}
