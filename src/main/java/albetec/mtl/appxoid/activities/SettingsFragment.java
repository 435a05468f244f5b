package albetec.mtl.appxoid.activities;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import albetec.mtl.appxoid.R;
import albetec.mtl.appxoid.notifications.Alarm;

/**
 * The preferences of PreferencesActivityV11, which itself handles only the notification hour. The
 * notification switch schedules or cancels the alarm here, as in PreferencesActivity; changing the
 * transparent interface sets result 500, so the screen that opened the settings restarts.
 */
@TargetApi(11)
public class SettingsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);

		findPreference(getString(R.string.notificationEnabled_key)).setOnPreferenceChangeListener(this);
		findPreference(getString(R.string.interfaceTransparent_key)).setOnPreferenceChangeListener(this);
		if (!getPreferenceManager().getSharedPreferences().getBoolean(getString(R.string.notificationEnabled_key), true)) {
			findPreference(getString(R.string.notificationHour_key)).setEnabled(false);
		}
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		if (preference.getKey().equals(getString(R.string.notificationEnabled_key))) {
			Boolean isEnabled = (Boolean) newValue;
			findPreference(getString(R.string.notificationHour_key)).setEnabled(isEnabled);
			if (isEnabled) {
				Alarm.schedule(getActivity());
			} else {
				Alarm.cancel(getActivity());
			}
		} else {
			getActivity().setResult(500);
		}
		return true;
	}
}
