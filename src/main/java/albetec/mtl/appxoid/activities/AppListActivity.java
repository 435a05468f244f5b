package albetec.mtl.appxoid.activities;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

import albetec.mtl.appxoid.R;
import albetec.mtl.appxoid.fragment.AppDetailsFragment;
import albetec.mtl.appxoid.fragment.AppListCallback;
import albetec.mtl.appxoid.fragment.ListAppsFragment;
import albetec.mtl.appxoid.fragment.PackageSelectedListener;
import albetec.mtl.appxoid.notifications.Alarm;

/**
 * Launcher screen: the list of apps, with the categories in the drawer and the type filter in the
 * options menu. With the two-pane layout it shows the chosen app beside the list.
 */
public class AppListActivity extends DrawerActivity implements PackageSelectedListener, AppListCallback {

	/**
	 * Menu item ids 0 to 3 are the types ListAppsFragment.setType takes; the filter's own item
	 * gets the next id.
	 */
	private static final int TYPE_FILTER = 4;

	private ListAppsFragment listFragment;
	private AppDetailsFragment detailsFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.initContent(savedInstanceState, false);
		slidingMenu.setListener(this);

		// After a recreation the fragment manager has already restored both fragments.
		listFragment = (ListAppsFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);
		if (listFragment == null) {
			listFragment = new ListAppsFragment();
			getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, listFragment).commit();
		}
		// Only the large-screen layout has a details pane.
		if (findViewById(R.id.details_frame) != null) {
			detailsFragment = (AppDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.details_frame);
			listFragment.setListener(this);
		}

		// Nothing else schedules the daily alarm until the settings change.
		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString(R.string.notificationEnabled_key), true)) {
			Alarm.schedule(this);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The notification opens this screen with forceRefresh; the extra is dropped so that
		// later resumes do not refresh again.
		if (getIntent().getBooleanExtra("forceRefresh", false)) {
			getIntent().removeExtra("forceRefresh");
			listFragment.onRefresh();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.main, menu);
		SubMenu typeMenu = menu.addSubMenu(Menu.NONE, TYPE_FILTER, Menu.NONE, R.string.type_filter);
		typeMenu.add(Menu.NONE, 0, 0, R.string.type_all);
		typeMenu.add(Menu.NONE, 1, 1, R.string.type_featured);
		typeMenu.add(Menu.NONE, 2, 2, R.string.type_free);
		typeMenu.add(Menu.NONE, 3, 3, R.string.type_discounted);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() >= 0 && item.getItemId() < TYPE_FILTER) {
			listFragment.setType(item.getItemId());
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onItemSelected(String slug) {
		// The sliding menu passes the category slug.
		listFragment.setCategory(slug);
		drawerLayout.closeDrawers();
	}

	@Override
	public void onPackageSelected(String pname) {
		// A details fragment still waiting to be added has no activity yet, so it is replaced.
		if (detailsFragment != null && detailsFragment.isAdded()) {
			detailsFragment.loadPackage(pname);
		} else {
			detailsFragment = new AppDetailsFragment();
			Bundle args = new Bundle();
			args.putString("pname", pname);
			detailsFragment.setArguments(args);
			getSupportFragmentManager().beginTransaction().replace(R.id.details_frame, detailsFragment).commit();
		}
	}

	@Override
	public void onReset() {
		if (detailsFragment != null) {
			getSupportFragmentManager().beginTransaction().remove(detailsFragment).commit();
			detailsFragment = null;
		}
	}
}
