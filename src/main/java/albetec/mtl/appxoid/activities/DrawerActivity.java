/*
 * Base for the app's screens. initContent sets up analytics, the optional navigation drawer,
 * translucent system bars and the action bar. onOptionsItemSelected routes the drawer toggle,
 * feedback, preferences and about actions. Sign-in runs from signIn through onConnectionFailed,
 * which may launch a resolution, and onActivityResult, which reconnects, to onConnected, which
 * hands profile fields to the stored AccountInfoCallback. appInfo and feedbackChoice are shared
 * with the feedback dialog listeners.
 */
package albetec.mtl.appxoid.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient.ConnectionCallbacks;
import com.google.android.gms.common.GooglePlayServicesClient.OnConnectionFailedListener;
import com.google.android.gms.plus.PlusClient;

import albetec.mtl.appxoid.BaseApplication;
import albetec.mtl.appxoid.R;
import albetec.mtl.appxoid.database.AppInfo;
import albetec.mtl.appxoid.database.ApplicationDatabase;
import albetec.mtl.appxoid.database.RegisterCallback;
import albetec.mtl.appxoid.fragment.AboutFragment;
import albetec.mtl.appxoid.fragment.SlidingMenuFragment;
import albetec.mtl.appxoid.util.AppUtils;

public abstract class DrawerActivity extends SherlockFragmentActivity
		implements ConnectionCallbacks, OnConnectionFailedListener {

	/**
	 * Details of the app being shown, or null; the feedback dialog offers a different choice list
	 * and FeedbackOkListener takes other branches when it is null.
	 */
	public AppInfo appInfo;
	/**
	 * When true, the home press is not passed to the drawer toggle and falls through to the
	 * item-id switch instead.
	 */
	protected boolean optionsLocked;

	public DrawerLayout drawerLayout;
	public PlusClient plusClient;
	/**
	 * Last failed connection result; it is cleared when the resolution screen returns.
	 */
	public ConnectionResult connectionResult;
	/**
	 * signIn creates this dialog without showing it; onConnectionFailed launches a resolution only
	 * while it is showing.
	 */
	public ProgressDialog progressDialog;
	public Tracker tracker;
	public SlidingMenuFragment slidingMenu;
	/**
	 * Index picked in the feedback list. FeedbackChoiceListener writes it and FeedbackOkListener
	 * reads it. Its value carries over between dialogs, so pressing OK without tapping a choice
	 * uses the last tap, or 0 if there was none.
	 */
	int feedbackChoice;

	private GoogleAnalytics analytics;
	private ActionBarDrawerToggle drawerToggle;
	/**
	 * Receiver for profile data on the next onConnected; only signIn sets it.
	 */
	private AccountInfoCallback connectionListener;

	/**
	 * With disableDrawer true, no content view is set here, and drawerLayout, slidingMenu and
	 * drawerToggle stay null; the null checks in onPostCreate, onConfigurationChanged and
	 * onOptionsItemSelected rely on this.
	 */
	public final void initContent(Bundle savedInstanceState, boolean disableDrawer) {
		// The superclass onCreate runs here, so callers use this method instead of calling it
		// themselves.
		super.onCreate(savedInstanceState);
		
		// Google Analytics
		analytics = GoogleAnalytics.getInstance(this);
		tracker = analytics.getTracker("UA-00000000-0");
		
		if (!disableDrawer) {
			setContentView(R.layout.main);
			
			drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
			// Find the sliding menu.
			slidingMenu = (SlidingMenuFragment)getSupportFragmentManager().findFragmentById(R.id.navigationDrawer);

			drawerToggle = new DrawerToggle(this, drawerLayout);

			// Set a listener that will be notified when the drawer is opened or closed.
			drawerLayout.setDrawerListener(drawerToggle);
		}
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Make status and navigation bars translucent
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT &&
				prefs.getBoolean(getString(R.string.interfaceTransparent_key), true)) {
			final Window window = getWindow();
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				window.setFlags(LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			}
			window.setFlags(LayoutParams.FLAG_TRANSLUCENT_STATUS, LayoutParams.FLAG_TRANSLUCENT_STATUS);
			// Translucent bars let content draw underneath them, so this one-shot layout listener
			// pushes the first content child down below the action bar and the status bar.
			getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutListener(this));
		}

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			getSupportActionBar().setBackgroundDrawable(null);
		}
	}
	
	/**
	 * Connects a new client without touching connectionListener or the progress dialog, so
	 * onConnected reports to whatever listener signIn stored earlier, if there is one.
	 */
	public final void connectPlusClient() {
		plusClient = new PlusClient.Builder(this, this, this).build();
        plusClient.connect();
	}

	/**
	 * Each call replaces plusClient with a new client that requests the add and buy activity
	 * types, and keeps the listener for onConnected.
	 */
	public final void signIn(AccountInfoCallback connectionListener) {
		plusClient = new PlusClient.Builder(this, this, this)
				.setVisibleActivities("http://schemas.google.com/AddActivity", "http://schemas.google.com/BuyActivity")
				.build();
		plusClient.connect();
		this.connectionListener = connectionListener;
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Signing in...");
	}

	@Override
	public void onStop() {
		super.onStop();
		// After this disconnect, a new connection has to be started again through
		// connectPlusClient or signIn.
		if (plusClient != null) plusClient.disconnect();
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		if (drawerToggle != null) drawerToggle.syncState();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (drawerToggle != null) drawerToggle.onConfigurationChanged(newConfig);
	}
	
	/**
	 * The cast requires the application object to be a BaseApplication.
	 */
	public final ApplicationDatabase getDatabase() {
		return ((BaseApplication) getApplication()).databaseHelper;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Pass the event to ActionBarDrawerToggle, if it returns
		// true, then it has handled the app icon touch event
		if (drawerToggle != null && !optionsLocked && drawerToggle.onOptionsItemSelected(new MenuItemWrapper(this, item))) {
			return true;
		}

		// Handle your other action bar items...
		switch (item.getItemId()) {
		case R.id.feedback:
			// The list depends on appInfo (feedback when it is set, feedbackEmpty when it is not),
			// and FeedbackOkListener reads feedbackChoice against the same check.
			new AlertDialog.Builder(DrawerActivity.this)
					.setTitle(getString(R.string.feedback))
					.setSingleChoiceItems(
							appInfo != null ? R.array.feedback : R.array.feedbackEmpty, 0,
							new FeedbackChoiceListener(this))
					.setNegativeButton(R.string.cancel,
							new SafeCancelClickListener(this))
					.setPositiveButton(R.string.ok,
							new FeedbackOkListener(this)).create().show();
			return true;

		case R.id.parameters:
			// Below Honeycomb PreferencesActivity is used, otherwise PreferencesActivityV11; its
			// result comes back to onActivityResult with request code 0.
			Intent preferencesIntent =
				new Intent(this, Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ?
						PreferencesActivity.class : PreferencesActivityV11.class);
			startActivityForResult(preferencesIntent, 0);
			return true;
		case R.id.about:
			// Smartphones get a full about screen; other devices get a dialog fragment.
			if (AppUtils.isSmartphone(this)) {
				startActivity(new Intent(this, AboutActivity.class));
			} else {
				AboutFragment dialog = new AboutFragment();
				dialog.show(getSupportFragmentManager(), "about");
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onConnected() {
		try {
			// If any profile read throws, the listener hears of the failure instead; the client
			// stays connected, so signing in again starts a new attempt.
			if (connectionListener != null) connectionListener.onAccountInfo(
					plusClient.getAccountName(),
					plusClient.getCurrentPerson().getDisplayName(),
					plusClient.getCurrentPerson().getName().getGivenName(),
					plusClient.getCurrentPerson().getName().getFamilyName(),
					plusClient.getCurrentPerson().getUrl(),
					plusClient.getCurrentPerson().getLanguage(),
					plusClient.getCurrentPerson().getImage().getUrl());
		} catch (Exception e) {
			// Only a listener that also implements RegisterCallback is told about the failure; any
			// other listener hears nothing.
			if (connectionListener instanceof RegisterCallback) ((RegisterCallback) connectionListener).onRegisterFailed();
		}
	}

	@Override
	public void onDisconnected() {
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// A resolution is launched only while the sign-in progress dialog is showing and the
		// result offers one; otherwise the failure is only stored. Request code 9000 links this
		// launch to the matching branch in onActivityResult.
		if (progressDialog != null && progressDialog.isShowing() && result.hasResolution()) {
			try {
				result.startResolutionForResult(this, 9000);
			} catch (IntentSender.SendIntentException e) {
				// If the resolution intent cannot be sent, the client simply tries to connect
				// again.
				plusClient.connect();
			}
		}
		connectionResult = result;
	}

	@Override
	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
		// Whatever response the resolution screen gives, the stored failure is dropped and the
		// client reconnects.
		if (requestCode == 9000) {
			connectionResult = null;
			plusClient.connect();
		} else {
			// Restart the activity when the result code asks for it
			if (responseCode == 500) {
				// The code is passed back to this activity's caller before it finishes, and then a
				// new instance starts from the same intent.
				setResult(responseCode);
				finish();
				startActivity(getIntent());
			}
		}
	}
}
