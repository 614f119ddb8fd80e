/*
 * Starts LauncherService when a broadcast arrives, but only if the build switch is on and the
 * stored setting equals "on"; a missing setting reads as "off".
 */
package com.ixvovo.ucam.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ixvovo.ucam.variant.Build;
import com.ixvovo.ucam.variant.LauncherService;

public class UcamRebootReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences mSharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // Both conditions must hold; for example, the switch on with the setting "off" starts
        // nothing.
        if (Build.SHAKE.isOn() && mSharedPref.getString("sf_pref_kddi_shake_onoff_key", "off").equals("on")) {
            Intent i = new Intent(context, LauncherService.class);
            context.startService(i);
        }
    }
}
