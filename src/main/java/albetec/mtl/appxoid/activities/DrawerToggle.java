/*
 * Drawer toggle with the ic_drawer icon and open and close descriptions. Once the drawer has fully
 * opened or closed, it asks the activity to rebuild its options menu, so the menu items can
 * reflect the drawer state.
 */
package albetec.mtl.appxoid.activities;

import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import albetec.mtl.appxoid.R;

final class DrawerToggle extends ActionBarDrawerToggle {
	final DrawerActivity activity;

	DrawerToggle(DrawerActivity activity, DrawerLayout drawerLayout) {
		super(activity, drawerLayout, R.drawable.ic_drawer, R.string.drawer_open,
				R.string.drawer_close);
		this.activity = activity;
	}

	@Override
	public final void onDrawerClosed(View view) {
		super.onDrawerClosed(view);
		activity.supportInvalidateOptionsMenu();
	}

	@Override
	public final void onDrawerOpened(View drawerView) {
		super.onDrawerOpened(drawerView);
		activity.supportInvalidateOptionsMenu();
	}
}
