package digi.intel.ultimate;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

/**
 * Main screen: turns the ongoing notification on or off through the "enabled" preference.
 */
public class Settings extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
		findPreference(Notifier.ENABLED_KEY).setOnPreferenceChangeListener(this);
		// Shows the notification on first launch, without waiting for a reboot.
		startNotifier();
	}

	/**
	 * Notifier runs after this returns true, so it reads the value just saved.
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		startNotifier();
		return true;
	}

	private void startNotifier() {
		startService(new Intent(this, Notifier.class));
	}
}
