/*
 * Shows the GIF-mode camera settings as a preference screen. The screen is inflated from XML, and
 * each entry is then filled with the choices, value and title of the list preference that
 * CameraPreferences holds under the same key. Entries that have fewer than two choices are
 * removed. When the user picks a value, onPreferenceChange writes it back into that list
 * preference and updates the summary. A CameraPreferences instance from getInstance is reused;
 * otherwise a new one is built and set up before its list preferences are inflated.
 */
package com.ixvovo.ucam.gif;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.Window;

import com.ixvovo.ucam.AppComponents;
import com.ixvovo.ucam.CameraConfigHelper;
import com.ixvovo.ucam.CameraPreferences;
import com.ixvovo.ucam.ListPreference;
import com.ixvovo.ucam.MyListPreference;
import com.ixvovo.ucam.R;

public class GifModeSettingsActivity extends PreferenceActivity
        implements Preference.OnPreferenceChangeListener {

    private PreferenceScreen preferenceScreen;
    private CameraPreferences settingsHolder;

    // Returns true when the preference had no choices and was removed from the screen.
    private boolean bindPreference(Preference pf, ListPreference lp) {
        boolean removed = false;
        // A null match, missing entries or a single entry leaves nothing to choose, so the row is
        // removed instead of shown.
        if (lp == null || lp.getEntries() == null || lp.getEntries().length <= 1) {
            preferenceScreen.removePreference(pf);
            removed = true;
        } else {
            // The cast expects every entry that finds a match to be a MyListPreference; any other
            // Preference type here throws ClassCastException.
            MyListPreference mlp = ((MyListPreference)pf);
            mlp.setEntries(lp.getEntries());
            mlp.setEntryValues(lp.getEntryValues());
            mlp.setValue(lp.getValue());
            mlp.setDialogTitle(lp.getTitle());
            pf.setSummary(lp.getCurrentEntry());
            pf.setTitle(lp.getTitle());
            // Only entries that reach this branch route later choices to onPreferenceChange.
            pf.setOnPreferenceChangeListener(this);
        }
        return removed;
    }

    private void bindAllPreferences() {
        // The count is read again on each pass because removals shrink the screen while the loop
        // runs.
        for (int i = 0; i < preferenceScreen.getPreferenceCount(); i++) {
            Preference pf = preferenceScreen.getPreference(i);
            ListPreference lp = settingsHolder.listPreferences.findListPreference(pf.getKey());
            // A removal shifts the next preference into slot i, so i steps back to visit it:
            // removing index 2 of 5 moves the old index 3 to index 2.
            if (bindPreference(pf, lp)) {
                i--;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes before
        // super.onCreate and the preference inflation.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.gif_mode_preferences_display);
        getListView().setBackgroundResource(R.color.screen_background_white);
        getListView().setScrollingCacheEnabled(false);
        getListView().setVerticalFadingEdgeEnabled(false);
        // Any Throwable from this call, including a linkage error, is printed, and the list keeps
        // its default over-scroll behaviour.
        try {
            getListView().setOverScrollMode(View.OVER_SCROLL_NEVER);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }

        preferenceScreen = getPreferenceScreen();
        settingsHolder = CameraPreferences.getInstance(8);
        if (settingsHolder == null) {
            settingsHolder = new CameraPreferences(this,
                    8);
            // A new holder is set up in this order: defaults, then mode resolution, then init for
            // that camera index, then overrides.
            CameraConfigHelper.applyDefaults(settingsHolder.getDefaults());
            int cameraIndex = CameraConfigHelper.resolveMode(settingsHolder);

            settingsHolder.init(this, cameraIndex);
            CameraConfigHelper.applyOverrides(settingsHolder.getOverrides());
        }
        // A new helper and a new list-preference set are built on every create, even when the
        // holder was reused, so binding and change handling read the set inflated here.
        settingsHolder.configHelper = new CameraConfigHelper(
                GifModeSettingsActivity.this,
                AppComponents.getInstance().getContext());
        settingsHolder.listPreferences = settingsHolder.configHelper
                .inflate(R.xml.gif_mode_preferences);

        bindAllPreferences();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // lp is not checked for null: the listener is set only on entries whose key matched a list
        // preference in bindPreference.
        ListPreference lp = settingsHolder.listPreferences.findListPreference(preference.getKey());
        lp.setValue((String) newValue);
        MyListPreference ml = (MyListPreference) preference;
        ml.setSummary(lp.getCurrentEntry());
        // Returning true lets the framework accept the new value as well.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
