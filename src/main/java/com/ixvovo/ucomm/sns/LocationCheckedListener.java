/*
 * Stores the location checkbox's state in the default shared preferences whenever the user toggles
 * it.
 */
package com.ixvovo.ucomm.sns;

import android.preference.PreferenceManager;
import android.widget.CompoundButton;

/** Remembers whether the picture's location goes with the post. */
class LocationCheckedListener implements CompoundButton.OnCheckedChangeListener {
    static final String KEY_SHARE_LOCATION = "sns_share_location";
    private final ShareActivity mActivity;

    LocationCheckedListener(ShareActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // apply() writes in the background, so toggling does not block the UI thread.
        PreferenceManager.getDefaultSharedPreferences(mActivity).edit().putBoolean(KEY_SHARE_LOCATION, checked).apply();
    }
}
