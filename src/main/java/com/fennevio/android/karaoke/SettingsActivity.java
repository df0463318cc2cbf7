/*
 * Keeps the API connection settings in step while this screen is visible. The listener is attached
 * from onResume to onPause. Choosing an environment writes the URL preference, and that write
 * fires the listener again under the URL key, which is where the API client gets cleared.
 */
package com.fennevio.android.karaoke;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.fennevio.android.command.FenneVioApi;

/**
 * The preference screen of R.xml.settings. Choosing an environment copies its URL into the API URL
 * preference; a changed URL or key drops the API client, so the next request uses them.
 */
public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered here and removed in onPause, so preference changes made while the screen is
		// hidden don't reach this activity.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause() {
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onPause();
	}

	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		// The environment's stored value is itself the URL, and default_api_url is used when it is
		// missing. Either write below notifies this listener again under the URL key, so a new URL
		// also reaches the branch that clears the client.
		if (getString(R.string.prefEnvironment).equals(key)) {
			String url = prefs.getString(key, getString(R.string.default_api_url));
			Preference urlPreference = findPreference(getString(R.string.prefV2ApiUrl));
			// Through the preference, so its dialog shows the new URL too.
			if (urlPreference instanceof EditTextPreference) {
				((EditTextPreference) urlPreference).setText(url);
			} else {
				prefs.edit().putString(getString(R.string.prefV2ApiUrl), url).commit();
			}
		} else if (getString(R.string.prefV2ApiUrl).equals(key) || getString(R.string.prefV2ApiKey).equals(key)) {
			FenneVioApi.clear();
		}
	}
}
