/*
 * On each broadcast, subscribes to the topic named by the mipush_tag string resource and
 * unsubscribes the stored previous topic when it differs, saving the new one in AppConfig.
 */
package com.ixvovo.ucam.mipush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixvovo.ucam.AppConfig;
import com.ixvovo.ucam.R;
import com.ixvovo.ucam.utils.UiUtils;
import com.xiaomi.mipush.sdk.MiPushClient;

public class LocalChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // On the CHL_GPLAY channel, three fixed topics are unsubscribed on every broadcast,
            // before the tag check.
            if (UiUtils.sChannelName().equals("CHL_GPLAY")) {
                MiPushClient.unsubscribe(context, "alluser", null);
                MiPushClient.unsubscribe(context, "MobogenieBr", null);
                MiPushClient.unsubscribe(context, "CHL_GPLAY", null);
            }

            String cur_region = context.getResources().getString(R.string.mipush_tag);
            String lastMiPushTag = AppConfig.getInstance().getLastMiPushTag();

            // Example: stored tag A with resource value B unsubscribes A, subscribes B and stores
            // B; equal tags do nothing; no stored tag just subscribes and stores.
            if (lastMiPushTag == null || (lastMiPushTag != null && !lastMiPushTag.equals(cur_region))) {
                if (lastMiPushTag != null) {
                    MiPushClient.unsubscribe(context, lastMiPushTag, null);
                }
                MiPushClient.subscribe(context, cur_region, null);
                AppConfig.getInstance().setLastMiPushTag(cur_region);
            }
        } catch (Exception e) {
        }
    }
}
