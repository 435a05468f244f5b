// Stand-in for the list animation adapter (obfuscated name): ListViewAnimations 2.6.0's
// SwingBottomInAnimationAdapter.
package com.b.a.a.a;

import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;

public final class a_2 extends SwingBottomInAnimationAdapter {

	public a_2(BaseAdapter adapter) {
		super(adapter);
	}

	/** The list whose rows are animated; call before setting the adapter on it. */
	public void a(AbsListView list) {
		setAbsListView(list);
	}
}
