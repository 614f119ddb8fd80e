/*
 * Checks how ComboPreferences splits values between the app's default shared preferences and a
 * per-camera local store chosen by setLocalId. Before a local id is set, writes land in the
 * default file. After it, a local value hides the global one for that camera only, and another
 * camera id falls back to the global value. The second test shows that a value written through one
 * context is read through another, and that some keys still go to the default file once a local
 * store is chosen.
 */
package com.ixvovo.ucam.settings;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ComboPreferencesTest {
    private static final String FLASH = "pref_camera_flashmode_key";

    @Test
    public void readsGlobalBeforeSetLocalIdAndLocalOverGlobalAfter() {
        Context app = RuntimeEnvironment.getApplication();
        ComboPreferences prefs = ComboPreferences.get(app);
        prefs.edit().putString(FLASH, "auto").commit();
        // With no local id yet, the write lands in the default shared preferences.
        assertEquals("auto", PreferenceManager.getDefaultSharedPreferences(app).getString(FLASH, null));

        // Picks the local store for camera id 0; keys it lacks still read from the global store.
        prefs.setLocalId(app, 0, 1);
        assertEquals("auto", prefs.getString(FLASH, null));
        prefs.edit().putString(FLASH, "on").commit();
        assertEquals("on", prefs.getString(FLASH, null));
        // The global copy keeps auto, because the write went to camera 0's local store.
        assertEquals("auto", prefs.getGlobal().getString(FLASH, null));

        // Camera 1's store has no flash value, so the global auto shows through.
        prefs.setLocalId(app, 1, 1);
        assertEquals("auto", prefs.getString(FLASH, null));
    }

    @Test
    public void valueWrittenOnOneScreenIsReadOnAnother() {
        Activity settings = Robolectric.buildActivity(Activity.class).create().get();
        Activity camera = Robolectric.buildActivity(Activity.class).create().get();
        // Written before any local id is set, so it goes to the shared default file that both
        // activities read.
        ComboPreferences.get(settings).edit().putString("pref_camera_jpegquality_key", "1").commit();

        ComboPreferences cameraPrefs = ComboPreferences.get(camera);
        cameraPrefs.setLocalId(camera, 0, 1);
        // The default 3 is not used, since the global value 1 comes through the camera's combined
        // view.
        assertEquals("1", cameraPrefs.getString("pref_camera_jpegquality_key", "3"));

        // app-wide options land in the default file even once a local store is chosen
        cameraPrefs.edit().putString("sf_pref_ucam_select_path_key", "/sdcard/DCIM").commit();
        assertEquals("/sdcard/DCIM", PreferenceManager.getDefaultSharedPreferences(settings)
                .getString("sf_pref_ucam_select_path_key", null));
    }
}
