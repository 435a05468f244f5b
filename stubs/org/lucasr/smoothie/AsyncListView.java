// Stand-in for Smoothie's AsyncListView (org.lucasr.smoothie, not served): a ListView whose
// ItemManager loads the visible rows' parts after each layout and scroll.
package org.lucasr.smoothie;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class AsyncListView extends ListView {

	private ItemManager itemManager;

	public AsyncListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setItemManager(ItemManager itemManager) {
		this.itemManager = itemManager;
		requestLayout();
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		if (itemManager != null) {
			itemManager.update(this);
		}
	}

	/** AbsListView calls this on every item scroll. */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (itemManager != null) {
			itemManager.update(this);
		}
	}
}
