/*
 * Settings screen hosting a preference fragment from R.xml.pref, whose verTime entry reschedules
 * the daily reminder when it changes.
 */
package jewish.bible.worshippedbriers;

import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import jewish.bible.BaseActivity;
import jewish.bible.R;

/**
 * Settings: the daily reminder's time. A new time reschedules the reminder.
 */
public class TheseThem extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Tracker.INSTANCE.trackScreen(this, "Settings");

		// On recreation the fragment manager restores the fragment, so adding it again would stack
		// a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commitNow();
		}
	}

	public static class SettingsFragment extends PreferenceFragmentCompat {

		@Override
		public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
			setPreferencesFromResource(R.xml.pref, rootKey);
			// findPreference returns null if R.xml.pref lacks a verTime entry.
			findPreference("verTime").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// Request code 1 and type 1 each time, so the new alarm replaces the old and
					// its notification uses id 1.
					AppHelper.INSTANCE.scheduleReminder(1, (String) newValue, getContext(), "day", "theirshall.HanamelHands", 1, "verTime");
					// Returning true lets the preference store the new value.
					return true;
				}

			});
		}

	}

}
