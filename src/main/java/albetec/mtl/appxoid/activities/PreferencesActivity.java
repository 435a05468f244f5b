/*
 * Preference screen built from the preferences XML that keeps notification alarms in step with two
 * settings. Toggling notifications enables or disables the hour setting and schedules or cancels
 * the alarm. Changing the hour reschedules the alarm. On versions before Ice Cream Sandwich it
 * also clears the action-bar background.
 */
package albetec.mtl.appxoid.activities;

import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;

import albetec.mtl.appxoid.R;
import albetec.mtl.appxoid.notifications.Alarm;

public class PreferencesActivity extends SherlockPreferenceActivity implements Preference.OnPreferenceChangeListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		addPreferencesFromResource(R.xml.preferences);
		
		findPreference(getString(R.string.notificationEnabled_key)).setOnPreferenceChangeListener(this);
		findPreference(getString(R.string.notificationHour_key)).setOnPreferenceChangeListener(this);
		// If notifications are stored as off, the hour picker starts disabled; a missing key
		// counts as on.
		if (!getPreferenceManager().getSharedPreferences().getBoolean(getString(R.string.notificationEnabled_key), true)) {
			findPreference(getString(R.string.notificationHour_key)).setEnabled(false);
		}
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			getSupportActionBar().setBackgroundDrawable(null);
		}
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
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// This callback runs before the new value is saved, and returning true lets it be stored.
		if (preference.getKey().equals(getString(R.string.notificationEnabled_key))) {
			// The cast requires a Boolean value; any other type throws ClassCastException.
			Boolean isEnabled = (Boolean) newValue;
			findPreference(getString(R.string.notificationHour_key)).setEnabled(isEnabled);
			if (!isEnabled) {
				Alarm.cancel(this);
			} else {
				Alarm.schedule(this);
			}
			return true;
		} else if (preference.getKey().equals(getString(R.string.notificationHour_key))) {
			Alarm.schedule(this);
			return true;
		}
		// Returning false for any other key rejects the change, so it is not saved.
		return false;
	}

}
