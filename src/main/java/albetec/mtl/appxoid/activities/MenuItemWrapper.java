/*
 * Adapts an ActionBarSherlock menu item to the platform MenuItem interface so it can be passed to
 * ActionBarDrawerToggle.onOptionsItemSelected. getItemId is the only method that forwards to the
 * wrapped item. Each other getter returns a fixed null, 0 or false, except isEnabled, which
 * returns true. Each setter ignores its argument and returns null, so chaining a call off any
 * setter throws a NullPointerException.
 */
package albetec.mtl.appxoid.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

@SuppressWarnings("deprecation")
final class MenuItemWrapper implements MenuItem {
	final DrawerActivity activity;
	final com.actionbarsherlock.view.MenuItem item;
	
	MenuItemWrapper(DrawerActivity activity, com.actionbarsherlock.view.MenuItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final boolean collapseActionView() {
		return false;
	}

	@Override
	public final boolean expandActionView() {
		return false;
	}

	@Override
	public final ActionProvider getActionProvider() {
		return null;
	}

	@Override
	public final View getActionView() {
		return null;
	}

	@Override
	public final char getAlphabeticShortcut() {
		return 0;
	}

	@Override
	public final int getGroupId() {
		return 0;
	}

	@Override
	public final Drawable getIcon() {
		return null;
	}

	@Override
	public final Intent getIntent() {
		return null;
	}

	/**
	 * The drawer toggle compares this id with the home id to decide whether it handles the press,
	 * so this is the one value that must match the real item.
	 */
	@Override
	public final int getItemId() {
		return item.getItemId();
	}

	@Override
	public final ContextMenu.ContextMenuInfo getMenuInfo() {
		return null;
	}

	@Override
	public final char getNumericShortcut() {
		return 0;
	}

	@Override
	public final int getOrder() {
		return 0;
	}

	@Override
	public final SubMenu getSubMenu() {
		return null;
	}

	@Override
	public final CharSequence getTitle() {
		return null;
	}

	@Override
	public final CharSequence getTitleCondensed() {
		return null;
	}

	@Override
	public final boolean hasSubMenu() {
		return false;
	}

	@Override
	public final boolean isActionViewExpanded() {
		return false;
	}

	@Override
	public final boolean isCheckable() {
		return false;
	}

	@Override
	public final boolean isChecked() {
		return false;
	}

	/**
	 * Always reports enabled, while isVisible always reports false; neither value reflects the
	 * wrapped item's state.
	 */
	@Override
	public final boolean isEnabled() {
		return true;
	}

	@Override
	public final boolean isVisible() {
		return false;
	}

	/**
	 * From here on each setter returns null rather than this, and nothing is passed on to the
	 * wrapped item.
	 */
	@Override
	public final MenuItem setActionProvider(ActionProvider pr) {
		return null;
	}

	@Override
	public final MenuItem setActionView(View view) {
		return null;
	}

	@Override
	public final MenuItem setActionView(int resId) {
		return null;
	}

	@Override
	public final MenuItem setAlphabeticShortcut(char alphaChar) {
		return null;
	}

	@Override
	public final MenuItem setCheckable(boolean checkable) {
		return null;
	}

	@Override
	public final MenuItem setChecked(boolean checked) {
		return null;
	}

	@Override
	public final MenuItem setEnabled(boolean enabled) {
		return null;
	}

	@Override
	public final MenuItem setIcon(Drawable icon) {
		return null;
	}

	@Override
	public final MenuItem setIcon(int iconRes) {
		return null;
	}

	@Override
	public final MenuItem setIntent(Intent intent) {
		return null;
	}

	@Override
	public final MenuItem setNumericShortcut(char numericChar) {
		return null;
	}

	@Override
	public final MenuItem setOnActionExpandListener(MenuItem.OnActionExpandListener listener) {
		return null;
	}

	@Override
	public final MenuItem setOnMenuItemClickListener(MenuItem.OnMenuItemClickListener menuItemClickListener) {
		return null;
	}

	@Override
	public final MenuItem setShortcut(char numericChar, char alphaChar) {
		return null;
	}

	/**
	 * The interface declares this method void, so the override simply does nothing.
	 */
	@Override
	public final void setShowAsAction(int actionEnum) {
	}

	@Override
	public final MenuItem setShowAsActionFlags(int actionEnum) {
		return null;
	}

	@Override
	public final MenuItem setTitle(CharSequence title) {
		return null;
	}

	@Override
	public final MenuItem setTitle(int title) {
		return null;
	}

	@Override
	public final MenuItem setTitleCondensed(CharSequence title) {
		return null;
	}

	@Override
	public final MenuItem setVisible(boolean visible) {
		return null;
	}
}
