/*
 * Shows the quick-share settings from XML, fills in their stored values and keeps the default-path
 * checkbox's summary showing the selected path. onCreate registers this activity on the screen's
 * shared preferences, so onSharedPreferenceChanged runs whenever a value there changes.
 */
package com.ixvovo.ucam.quickshare;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.ixvovo.ugallery.util.ImageManager;
import com.ixvovo.ucam.R;
import com.ixvovo.ucam.quickshare.preference.MyPathPreference;

public final class PreferencesActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	private CheckBoxPreference defaultPathPreference;
	private MyPathPreference selectPathPreference;
	private ListPreference contentsTextPreference;
	private ListPreference internalAddrPreference;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate( savedInstanceState );
		addPreferencesFromResource(R.xml.quickshare_preferences);
		PreferenceScreen scr = getPreferenceScreen();
		scr.getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		defaultPathPreference = (CheckBoxPreference)scr.findPreference("pref_qr_default_path_key");
		selectPathPreference = (MyPathPreference)scr.findPreference("pref_qr_select_path_key");
		contentsTextPreference = (ListPreference)scr.findPreference("pref_qr_contents_text_key");
		internalAddrPreference = (ListPreference)scr.findPreference("pref_qr_internal_addr_key");
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The stored path, or the storage root plus "/UShare" when none is stored, becomes the
		// summary of both path preferences.
		String path = prefs.getString("pref_qr_select_path_key",
				ImageManager.getStorageRoot() + "/UShare");
		String selectedText = prefs.getString(
				"pref_qr_contents_text_key",
				getString(R.string.text_preference_default_value));
		String selectedInternal = prefs.getString(
				"pref_qr_internal_addr_key", "openurl");
		defaultPathPreference.setSummary(path);
		selectPathPreference.setSummary(path);
		// The lists default to a string resource and "openurl" when nothing is stored.
		contentsTextPreference.setValue(selectedText);
		internalAddrPreference.setValue(selectedInternal);
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		// Other keys are ignored. The new path goes into the summary of the preference it depends
		// on, only when that dependency is a checkbox; with no dependency nothing changes.
		if ("pref_qr_select_path_key".equals(key)) {
			String value = selectPathPreference.getValue();
			String dependency = selectPathPreference.getDependency();
			if (dependency != null) {
				Preference findPreference = selectPathPreference.getPreferenceManager().findPreference(dependency);
		        if (findPreference instanceof CheckBoxPreference) {
		        	((CheckBoxPreference)findPreference).setSummary(value);
		        }
			}
		}
	}
}
