package com.ixvovo.ucam;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.ixvovo.ucam.utils.CommentUtils;

/**
 * Base of the app's screens: applies the user's own screen brightness and keeps the
 * first-start-after-screen-on flag that camera module switches reset.
 */
public class ActivityBase extends Activity {

    /**
     * Static, so all screens of the process share it rather than each activity keeping its own.
     */
    private static boolean sFirstStartAfterScreenOn = true;

    /** The next screen start counts as the first one after the screen came on. */
    public static void resetFirstStartAfterScreenOn() {
        sFirstStartAfterScreenOn = true;
    }

    /** The screen on top is the one classes without a context of their own show their dialogs on. */
    @Override
    protected void onResume() {
        super.onResume();
        AppConfig.getInstance().topActivity = this;
    }

    /**
     * Applies the user's own brightness only when "as system brightness" is turned off; otherwise
     * the window keeps the system level.
     */
    protected void setScreenBrightness() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        int systemProgress = 0;
        try {
            // A missing setting leaves 0, the dimmest level.
            systemProgress = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        // System brightness runs 0..255 and is rounded to one decimal.
        float screen = systemProgress / 255.0f;
        // For example, 200 / 255 = 0.784; times 10 rounds to 8, so 0.8.
        screen = (float) Math.round(screen * 10) / 10;
        // Defaults to true, so with no stored choice the system level stays.
        if (!pref.getBoolean("sf_pref_camera_screen_assystembrightness_key", true)) {
            // Falls back to the rounded system level when no value is stored, and writes it back.
            String screenBrightness = pref.getString("sf_pref_camera_screen_brightness_key", String.valueOf(screen));
            // commit() writes synchronously, before the value is applied.
            pref.edit().putString("sf_pref_camera_screen_brightness_key", screenBrightness).commit();
            CommentUtils.setScreenBrightness(this, Float.parseFloat(screenBrightness));
        }
    }
}
