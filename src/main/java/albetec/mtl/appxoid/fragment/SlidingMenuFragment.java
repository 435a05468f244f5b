/*
 * Shows the category menu: a header row, then one row per category, built from the categories_name
 * and categories_slugs arrays and a fixed icon list. A click on a category row passes that row's
 * slug to the PackageSelectedListener. A click on the header, or any click while no listener is
 * set, does nothing.
 */
package albetec.mtl.appxoid.fragment;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import albetec.mtl.appxoid.R;
import albetec.mtl.appxoid.util.AppUtils;

public class SlidingMenuFragment extends ListFragment implements
		AdapterView.OnItemClickListener {

	private SlidingMenuAdapter menuAdapter;
	private PackageSelectedListener listener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.sliding_menu_layout, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Names, slugs and the nine icons are matched by index, so the two arrays must keep this
		// same order.
		menuAdapter = new SlidingMenuAdapter(this, getActivity(), getResources().getStringArray(R.array.categories_name), getResources().getStringArray(R.array.categories_slugs), new int[] {
				R.drawable.cat_all, R.drawable.cat_games,
				R.drawable.cat_audio, R.drawable.cat_loisirs,
				R.drawable.cat_news, R.drawable.cat_utile,
				R.drawable.cat_personnalisation, R.drawable.cat_social,
				R.drawable.cat_trends });
		// The header is added before setListAdapter, which older Android versions require, and it
		// shifts every category down to position 1.
		getListView().addHeaderView(
				getLayoutInflater(savedInstanceState).inflate(
						R.layout.slidingmenu_item_header, null));
		getListView().setHeaderDividersEnabled(false);
		setListAdapter(menuAdapter);
		// The 1dp divider is converted to pixels for the screen density.
		getListView().setDividerHeight(AppUtils.dpToPx(1, getActivity()));
		getListView().setSelector(R.drawable.slidingmenu_list_selector);
		getListView().setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is the header view
		if (position != 0 && listener != null) {
			// The slug comes from the row's tag, not from the position.
			listener.onItemSelected(((MenuItemHolder) view.getTag()).slug);
		}
	}

	/**
	 * Until this is called, category clicks are ignored.
	 */
	public final void setListener(PackageSelectedListener listener) {
		this.listener = listener;
	}
}
