/*
 * Preference screen that places a SettingsFragment in the content area through the platform
 * fragment manager. For the activity's lifetime it listens to the default shared preferences. When
 * the notification hour key changes, it reschedules the alarm, and the home item closes the
 * screen.
 */
package albetec.mtl.appxoid.activities;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

import albetec.mtl.appxoid.R;
import albetec.mtl.appxoid.notifications.Alarm;

public class PreferencesActivityV11 extends SherlockFragmentActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	@Override
	@TargetApi(11)
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		android.app.FragmentManager mFragmentManager = getFragmentManager();
		android.app.FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
		SettingsFragment mSettingFragment = new SettingsFragment();
		// Replacing android.R.id.content puts the fragment in place of any existing content; this
		// runs on every onCreate.
		mFragmentTransaction.replace(android.R.id.content, mSettingFragment).commit();
		
		// Registered here and unregistered in onDestroy, so the listener does not outlive the
		// activity. It is called after a value has been stored.
		PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Only the hour key reacts here; toggling notifications causes no alarm change in this
		// activity.
		if (key.equals(getString(R.string.notificationHour_key))) {
			Alarm.schedule(this);
		}
	}
	
}
