/*
 * Settings screen for the spy camera mode: it shows the display preference XML and fills it from a
 * shared CameraPreferences store. onCreate gets or builds that store, then inflates a second
 * preference tree through CameraConfigHelper as the source of list entries. It then walks the
 * visible tree and binds each item. Changes come back through onPreferenceChange, which updates
 * the matching list preference and the summary. The "use preview" checkbox enables or disables the
 * picture-size list in whichever order the two are met.
 */
package com.ixvovo.ucam;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.view.View;

public class SpyCamSettingsActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {
    private PreferenceScreen preferenceScreen;

    private CameraPreferences settingsStore;
    private boolean pictureSizeEnabled;
    private Preference pictureSizePreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.spycam_preferences_display);
        getListView().setBackgroundResource(R.color.screen_background_white);
        getListView().setScrollingCacheEnabled(false);
        getListView().setVerticalFadingEdgeEnabled(false);
        try {
            // Older platforms lack setOverScrollMode; catching Throwable, a NoSuchMethodError
            // included, lets the screen still open.
            getListView().setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        catch (Throwable tr) {
            tr.printStackTrace();
        }
        preferenceScreen = this.getPreferenceScreen();

        settingsStore = CameraPreferences.get(Camera.prefsKey);
        // The store is shared under Camera.prefsKey. When none exists yet, it is built here in a
        // fixed order: global values, then the camera id read from the store, then local values.
        if (settingsStore == null) {
            settingsStore = new CameraPreferences(this, Camera.prefsKey);
            CameraConfigHelper.initGlobal(settingsStore.getGlobal());

            int cameraId = CameraConfigHelper.readCameraId(settingsStore);
            settingsStore.setCameraId(this, cameraId);

            CameraConfigHelper.initLocal(settingsStore.getLocal());
        }
        // A fresh helper is made on every create, and its inflated group replaces any earlier one,
        // so lookups use the current camera parameters.
        settingsStore.configHelper = new CameraConfigHelper(this, AppComponents.getInstance().getCameraParameters());
        settingsStore.preferenceGroup = settingsStore.configHelper.inflate(R.xml.spycam_preferences);

        applyPreferenceGroup(preferenceScreen);
    }

    private void applyPreferenceGroup(PreferenceGroup preferenceGroup) {
        // Nested groups are bound recursively and then bound themselves as well. bindPreference
        // returns false for every preference, so the inner loop makes one pass per index.
        for (int i = 0; i < preferenceGroup.getPreferenceCount(); ++i) {
            while (true) {
                Preference preference = preferenceGroup.getPreference(i);
                if (preference instanceof PreferenceGroup) {
                    applyPreferenceGroup((PreferenceGroup) preference);
                }
                ListPreference listPref = settingsStore.preferenceGroup.findPreference(preference.getKey());
                if (!bindPreference(preference, listPref)) {
                    break;
                }

                if (i < preferenceGroup.getPreferenceCount()) {
                    continue;
                }
                else {
                    break;
                }
            }
        }
    }

    private boolean bindPreference(Preference preference, ListPreference listPref) {
        // Every preference, categories included, gets this activity as its change listener before
        // any early return.
        preference.setOnPreferenceChangeListener(this);

        if (preference instanceof PreferenceCategory) {
            return false;
        }

        // These keys need no further binding and return straight away.
        if (preference.getKey().equals("sf_pref_spycam_enable_toast_key")) {
            return false;
        }
        if (preference.getKey().equals("sf_pref_spycam_low_power_check_key")) {
            return false;
        }

        if (preference.getKey().equals("sf_pref_spycam_timestamp_key")) {
            return false;
        }

        if (preference.getKey().equals("sf_pref_spycam_volume_capture_key")) {
            return false;
        }

        if (preference.getKey().equals("sf_pref_spycam_video_mute_key")) {
            return false;
        }

        if (preference.getKey().equals("sf_pref_spycam_select_path_key")) {
            // The summary shows the saved folder, or the default storage path ending in "/USpyCam"
            // when none is saved.
            String defaultSaveDir = ImageManager.getStoragePath("/USpyCam");
            preference.setSummary(settingsStore.getString("sf_pref_spycam_select_path_key", defaultSaveDir));
            return false;
        }
        if (preference.getKey().equals("sf_pref_spycam_brightness_adjust_key")) {
            // The stored value wins; SpyCamera supplies the default when none is stored.
            boolean brightnessChecked = settingsStore.getBoolean("sf_pref_spycam_brightness_adjust_key", SpyCamera.isBrightnessAdjustDefault());
            CheckBoxPreference brightnessPref = (CheckBoxPreference) preference;
            brightnessPref.setChecked(brightnessChecked);
        }

        if (preference.getKey().equals("sf_pref_spycam_photo_use_preview_key")) {
            // When this box is checked, the picture-size list is disabled. If that list was bound
            // first it is updated here; otherwise the flag is applied when the list is reached
            // below.
            CheckBoxPreference useLowQualityPref = (CheckBoxPreference) preference;
            pictureSizeEnabled = !useLowQualityPref.isChecked();
            if (pictureSizePreference != null) {
                pictureSizePreference.setEnabled(pictureSizeEnabled);
            }
        }

        if (preference instanceof MyEditTextPreference) {
            String defaultText = ((MyEditTextPreference) preference).getDefaultText();
            // The stored text, or the preference's own default text, becomes both the value and
            // the summary.
            String set = settingsStore.getString(preference.getKey(), defaultText);
            preference.setSummary(set);
            ((MyEditTextPreference) preference).setValue(set);
        }

        if (preference instanceof MyListPreference) {
            // Each MyListPreference needs a list preference with the same key in the inflated
            // group, because listPref is used without a null check. Entries, values, current
            // value, titles and summary are all copied from it.
            if (preference.getKey().equals("pref_camera_picturesize_key")) {
                pictureSizePreference = preference;
                pictureSizePreference.setEnabled(pictureSizeEnabled);
            }
            MyListPreference listPreference = (MyListPreference) preference;
            listPreference.setEntries(listPref.getEntries());
            listPreference.setEntryValues(listPref.getEntryValues());
            listPreference.setValue(listPref.getValue());
            listPreference.setDialogTitle(listPref.getTitle());

            preference.setSummary(listPref.getEntry());
            preference.setTitle(listPref.getTitle());
        }
        return false;
    }

    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Booleans matter only for the preview-quality key. Every other value is taken as a String
        // for the matching list preference, whose entry becomes the summary; with no match the
        // summary stays unchanged. Returning true lets the new value be stored.
        ListPreference listPreference = settingsStore.preferenceGroup.findPreference(preference.getKey());
        if (newValue instanceof Boolean) {
            if (preference.getKey().equals("sf_pref_spycam_photo_use_preview_key")) {
                boolean useLowQuality = (Boolean) newValue;
                pictureSizeEnabled = !useLowQuality;
                if (pictureSizePreference != null) {
                    pictureSizePreference.setEnabled(pictureSizeEnabled);
                }
            }
        } else {
            if (listPreference != null) {
                listPreference.setValue((String) newValue);
                preference.setSummary(listPreference.getEntry());
            }
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        CameraUtil.onActivityResume(this);
    }

}
