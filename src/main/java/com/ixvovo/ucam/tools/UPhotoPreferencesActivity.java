/*
 * Shows the picture size and custom save path preferences from a preference XML, each with its
 * stored value as the summary. The activity registers itself for shared-preference changes, so a
 * new picture size updates that preference's summary and value while the screen is open.
 */
package com.ixvovo.ucam.tools;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.ixvovo.ugallery.util.ImageManager;
import com.ixvovo.ucam.R;
import com.ixvovo.ucam.quickshare.preference.MyPathPreference;

/**
 * Activity for user to change the setting preferences
 */
public class UPhotoPreferencesActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    private ListPreference pictureSizePref;
    private CheckBoxPreference originalSavePathPref;
    private MyPathPreference customSavePathPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.uphoto_preferences);
        
        PreferenceScreen preferenceScreen = getPreferenceScreen();
        SharedPreferences sharedPreferences = preferenceScreen.getSharedPreferences();
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
        
        
        // get widget of picture size, original save path, custom save path
        pictureSizePref = (ListPreference) preferenceScreen.findPreference("pref_uphoto_picture_size_key");
        originalSavePathPref = (CheckBoxPreference) preferenceScreen.findPreference("pref_uphoto_original_save_path_key");
        customSavePathPref = (MyPathPreference) preferenceScreen.findPreference("pref_uphoto_custom_save_path_key");
        
      //get persist value and set it into widgets
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Stored values come from the default shared preferences, with fallbacks of the string
        // resource for size and the path built from "/UPhoto" for the save path. The casts assume
        // the XML declares these keys with matching preference types.
        String pictureSizeValue = prefs.getString("pref_uphoto_picture_size_key", getString(R.string.text_uphoto_picture_size_default_value));
        pictureSizePref.setSummary(pictureSizeValue);
        pictureSizePref.setValue(pictureSizeValue);
        
        String customSavePathValue = prefs.getString("pref_uphoto_custom_save_path_key", ImageManager.buildSavePath("/UPhoto"));
        customSavePathPref.setSummary(customSavePathValue);
        customSavePathPref.setValue(customSavePathValue);
    }
    
    @Override
    public void onSharedPreferenceChanged(
            SharedPreferences sharedPreferences, String key) {
        // Only two keys are handled. A picture size change updates its summary and value; a custom
        // save path change, matched ignoring case, clears the summary of the original save path
        // checkbox and does not touch the path preference.
        if ("pref_uphoto_picture_size_key".equals(key)) {
            String pictureSizePrefValue = sharedPreferences.getString(key, getString(R.string.text_uphoto_picture_size_default_value));
            pictureSizePref.setSummary(pictureSizePrefValue);
            pictureSizePref.setValue(pictureSizePrefValue);
        } else if ("pref_uphoto_custom_save_path_key".equalsIgnoreCase(key)) {
            originalSavePathPref.setSummary(null);
        }
    }
}
