package albetec.mtl.appxoid.activities;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import albetec.mtl.appxoid.R;
import albetec.mtl.appxoid.fragment.AppDetailsFragment;

import java.util.ArrayList;

/**
 * Pager over the details of the apps passed in the extra listApps, opened at the extra
 * cursorPosition. The shown page decides appInfo and what the tracker reports.
 */
public class DetailsAppActivity extends DrawerActivity implements ViewPager.OnPageChangeListener {

	ArrayList<String> packageNames;
	private DetailsPagerAdapter pagerAdapter;

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.initContent(savedInstanceState, false);

		packageNames = (ArrayList<String>) getIntent().getSerializableExtra("listApps");
		ViewPager pager = new ViewPager(this);
		pager.setId(R.id.pager);
		pagerAdapter = new DetailsPagerAdapter(this);
		pager.setAdapter(pagerAdapter);
		((ViewGroup) findViewById(R.id.content_frame)).addView(pager);

		int position = getIntent().getIntExtra("cursorPosition", 0);
		pager.setCurrentItem(position);
		// Set after the first page is chosen, so the first load is started here.
		pager.setOnPageChangeListener(this);
		new Thread(new PackageLoader(this, position)).start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The action bar home button closes this screen instead of opening the drawer.
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Called once the user is registered: every page still alive now shows the signed-in state.
	 */
	public final void onUserRegistered() {
		for (AppDetailsFragment fragment : pagerAdapter.fragments.values()) {
			fragment.onLoggedIn();
		}
	}

	@Override
	public void onPageSelected(int position) {
		new Thread(new PackageLoader(this, position)).start();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
