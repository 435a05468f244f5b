/*
 * Pages through one AppDetailsFragment for each entry in the activity's packageNames list, passing
 * the package name as the "pname" argument. Each created fragment is recorded in fragments under
 * its position and removed when the pager destroys that page, so the map holds only pages that are
 * still alive.
 */
package albetec.mtl.appxoid.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.HashMap;

import albetec.mtl.appxoid.fragment.AppDetailsFragment;

final class DetailsPagerAdapter extends FragmentStatePagerAdapter {
	final DetailsAppActivity activity;
	public HashMap<Integer, AppDetailsFragment> fragments;
	
	public DetailsPagerAdapter(DetailsAppActivity activity) {
		super(activity.getSupportFragmentManager());
		fragments = new HashMap<Integer, AppDetailsFragment>();
		this.activity = activity;
	}

	@Override
	public final Fragment getItem(int i) {
		AppDetailsFragment fragment = new AppDetailsFragment();
		Bundle args = new Bundle();
		args.putString("pname", activity.packageNames.get(i));
		fragment.setArguments(args);
		// A position created again after being destroyed simply overwrites its entry with the new
		// fragment.
		fragments.put(i, fragment);
		return fragment;
	}
	
	@Override
	public final void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
		fragments.remove(position);
	}

	@Override
	public final int getCount() {
		// The count follows packageNames directly; the pager only learns that the list changed
		// after notifyDataSetChanged is called on this adapter.
		return activity.packageNames.size();
	}
}
