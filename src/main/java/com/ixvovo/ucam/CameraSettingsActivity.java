/*
 * Builds the camera settings screen. onCreate loads the displayed preference layout, gets or
 * creates the CameraManager for Camera.cameraId and inflates its preferenceGroup of
 * ListPreferences. initPreferences then walks the screen and, for each widget, either copies the
 * entries, value and title of the ListPreference with the same key or removes the widget.
 * onPreferenceChange writes user edits back into that paired ListPreference, turning checkbox
 * booleans into on/off strings, and shutter sound changes also play the chosen sound.
 */
package com.ixvovo.ucam;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.view.View;

/**
 * An Activity for Camera's preferences. The Activity inflates the initial
 * preferences with the preferences from the various Preference classes.
 *
 */
public class CameraSettingsActivity extends PreferenceActivity implements
        Preference.OnPreferenceChangeListener {
    /**
     * Per-camera settings; its preferenceGroup is set in onCreate and read by configurePreference
     * and onPreferenceChange, so onCreate must run first.
     */
    private CameraManager settings;
    /**
     * Created on the first shutter sound that is not off, then reused.
     */
    private ShutterSoundPlayer soundPlayer = null;
    /**
     * Last shutter sound value seen, so a repeated value plays nothing.
     */
    private String lastShutterSound = null;
    private PreferenceScreen screen;
    /**
     * Returns true only when the widget was removed from the screen, which tells initPreferences
     * to read the same index again. Category and reset entries are left as they are, and the path
     * and brightness entries are filled from stored settings.
     */
    private boolean configurePreference(Preference preference, ListPreference listPref) {
        boolean removed = false;

        if (preference instanceof PreferenceCategory
                || preference.getKey().equals("sf_pref_reset_settings_key")) {
            return removed;
        }

        if (preference.getKey().equals("sf_pref_ucam_select_path_key")) {
        	// The ImageManager path is only the default when no path has been saved.
        	String photoPath = ImageManager.getStoragePath("");
            preference.setSummary(settings.getString("sf_pref_ucam_select_path_key", photoPath));
            return removed;
        }

        if (preference.getKey().equals("sf_pref_camera_screen_brightness_key")) {
            MySeekBarPreference preBrightness = (MySeekBarPreference) preference;
            // Brightness is stored as a string with "1.0" as the default, and the same string is
            // both value and summary.
            String selectBrightness = settings.getString("sf_pref_camera_screen_brightness_key", "1.0");
            preBrightness.setValue(selectBrightness);
            preBrightness.setSummary(selectBrightness);
            
            // The listener gets the window brightness as it is now, before the seek bar changes
            // anything.
            float screenBrightness = getWindow().getAttributes().screenBrightness;
            preBrightness.setListener(new BrightnessChangeListener(this, screenBrightness));
            return removed;
        }

        // This check runs before the key-specific ones, so the split-line, anti-vibrate and
        // delay-capture entries also need at least two choices to stay.
        if (listPref == null || listPref.getEntries() == null
                || listPref.getEntries().length <= 1) {
            removed = true;
            screen.removePreference(preference);
            return removed;
        }

        if (preference.getKey().equals("sf_pref_camera_splitline_key")) {
        	 // split-line is only shown for camera 1 with white balance, picture size and scene mode
        	if ((Camera.cameraId != 1
                 || settings.preferenceGroup.findPreference("pref_camera_whitebalance_key") == null
                 || settings.preferenceGroup.findPreference("pref_camera_picturesize_key") == null
                 || settings.preferenceGroup.findPreference("pref_camera_scenemode_key") == null)) {
             removed = true;
             screen.removePreference(preference);
             return removed;
        	}
        }

        if (preference.getKey().equals("sf_pref_camera_antivibrate_key")
                || preference.getKey().equals("sf_pref_camera_delaycapture_key")) {
        	// only cameras 3 and 4 keep these preferences
        	if (Camera.cameraId != 3 
        			&& Camera.cameraId != 4) {
        		removed = true;
        		screen.removePreference(preference);
        		return removed;
        	}
        }

        // The widget type decides what is mirrored: list-style widgets copy entries, values,
        // current value and dialog title, while a checkbox only maps its value.
        if (preference instanceof MyListPreference) {
            MyListPreference myListPref = (MyListPreference) preference;
            myListPref.setEntries(listPref.getEntries());
            myListPref.setEntryValues(listPref.getEntryValues());
            myListPref.setValue(listPref.getValue());
            myListPref.setDialogTitle(listPref.getTitle());
        } else if( preference instanceof CheckBoxPreference) {
        	String perference_value = listPref.getValue();
        	CheckBoxPreference checkPref = (CheckBoxPreference)preference;
        	// Both plain and touch- variants set the check state; any other value leaves the
        	// checkbox unchanged.
        	if (perference_value.equals("on") || perference_value.equals("touch-on")) {
        		checkPref.setChecked(true);
        	} else if (perference_value.equals("off") || perference_value.equals("touch-off")) {
        		checkPref.setChecked(false);
        	}
        } else if( preference instanceof MyNormalPreference) {
        	MyNormalPreference myNormalPref = (MyNormalPreference) preference;
            myNormalPref.setEntries(listPref.getEntries());
            myNormalPref.setEntryValues(listPref.getEntryValues());
            myNormalPref.setValue(listPref.getValue());
            myNormalPref.setDialogTitle(listPref.getTitle());
        }
        // The summary shows the entry label for the current value, not the raw value.
        preference.setSummary(listPref.getEntry());
        preference.setTitle(listPref.getTitle());

        // Only widgets that reach this point get the change listener, so removed and special
        // entries never call onPreferenceChange.
        preference.setOnPreferenceChangeListener(this);
        
        return removed;
    }
    
    /**
     * Plays the newly chosen shutter sound unless the sound is forced. Example: "a" plays, a
     * second "a" returns early, "off" is recorded but plays nothing, then "a" plays again.
     */
    private void updateShutterSound(String newState) {
        if (Compatible.getInstance().getSoundForced()) {
            return;
        }

        // Return early if the sound hasn't changed.
        if (lastShutterSound == null) {
            lastShutterSound = newState;
        } else if (!lastShutterSound.equals(newState)) {
            lastShutterSound = newState;
        } else {
            return;
        }

        // Perform the setting.
        if (newState.equals("off")) {
            return;
        } else {
            if (soundPlayer == null) {
                soundPlayer = new ShutterSoundPlayer(this);
            }
            soundPlayer.setSoundType(newState);
            soundPlayer.play();
        }
    }
    
    /**
     * When configurePreference removes a widget, the next one moves into that index and the
     * do-while fetches it again. If the removed widget was the last one, the index now equals the
     * count and both loops stop.
     */
    private void initPreferences() {
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            Preference preference;
            // a removed preference moves the next one to the same index
            do {
                preference = screen.getPreference(i);
            } while (configurePreference(preference, settings.preferenceGroup.findPreference(preference.getKey()))
                    && i < screen.getPreferenceCount());
        }
    }

    /**
     * The display layout must be added before getPreferenceScreen, and preferenceGroup must be
     * inflated before initPreferences looks up each key in it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.camera_preferences_display);
 		getListView().setBackgroundResource(R.color.screen_background_white);
 		getListView().setScrollingCacheEnabled(false);
 		getListView().setVerticalFadingEdgeEnabled(false);
        // Any Throwable from setOverScrollMode is only logged, so the screen still builds without
        // it.
        try {
        	getListView().setOverScrollMode(View.OVER_SCROLL_NEVER);
        }catch(Throwable e) {
        	e.printStackTrace();
        }
        
        screen = getPreferenceScreen();
        settings = CameraManager.getInstance(Camera.cameraId);
        // A new CameraManager upgrades stored global settings, applies the saved orientation, then
        // upgrades local settings, in that order.
        if (settings == null) {
            settings = new CameraManager(this, Camera.cameraId);
            
            SettingsUtils.upgradeGlobal(settings.getGlobal());
            int orientation = SettingsUtils.readOrientation(settings);
            settings.applyOrientation(this, orientation);
            SettingsUtils.upgradeLocal(settings.getLocal());
        }
        settings.inflater = new SettingsUtils(this, AppComponents.getInstance().getParameters());
        settings.preferenceGroup = settings.inflater.inflate(R.xml.camera_preferences);
        initPreferences();
    }

    /**
     * Returns false, rejecting the change, when no ListPreference has the key. A Boolean keeps a
     * "touch-" prefix if the current value has one, e.g. current "touch-off" with true gives
     * "touch-on". Returning true lets the framework accept the value.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        boolean okey = false;
        ListPreference pref = settings.preferenceGroup.findPreference(preference.getKey());
        
        if (pref == null) {
            return okey;
        }
        if (!(newValue instanceof Boolean)) {
            pref.setValue((String)newValue);
        } else {
            // Other checkbox keys keep their value family (on/off or touch-on/touch-off).
            if (preference.getKey().equals("sf_pref_camera_update_key")) {
            	if (newValue.toString().equals("true")) {
            		pref.setValue("on");
            	} else {
            		pref.setValue("off");
            	}
            } else {
            	String prefix = (pref.getValue() != null && pref.getValue().startsWith("touch-")) ? "touch-" : "";
            	pref.setValue(prefix + (newValue.toString().equals("true") ? "on" : "off"));
            }
        }
        if(preference instanceof CheckBoxPreference) {
        	((CheckBoxPreference)preference).setChecked(true);
        }
        // The summary is read back after setValue, so it shows the label for the value just
        // stored.
        preference.setSummary(pref.getEntry());
        
        if (preference.getKey().equals("sf_pref_camera_shuttersoundselect_key")) {
        	// newValue is cast to String, so this key must come from a non-checkbox widget.
        	updateShutterSound((String)newValue);
        }

        okey = true;
        return okey;
    }

    @Override
    protected void onResume() {
        // Window settings are applied again on every resume.
        super.onResume();
        CameraUtils.applyWindowSettings(this);
    }

}
