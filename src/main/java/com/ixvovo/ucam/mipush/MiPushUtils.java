/*
 * Thin static wrappers over the push SDK's client and constants, plus setLogger, which routes the
 * SDK's log output to LogUtils.debug under this class's tag.
 */
package com.ixvovo.ucam.mipush;

import android.content.Context;

import com.ixvovo.ucam.utils.LogUtils;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Constants;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

public class MiPushUtils {
    private static final String TAG = "MiPushUtils";

    /**
     * Selects the SDK's official environment through Constants; useSandbox below selects the
     * sandbox one.
     */
    public static void useOfficial() {
        Constants.useOfficial();
    }

    public static void useSandbox() {
        Constants.useSandbox();
    }

    public static void setAlias(Context context, String alias, String category) {
        MiPushClient.setAlias(context, alias, category);
    }

    public static void registerPush(Context context, String appId, String appKey) {
        MiPushClient.registerPush(context, appId, appKey);
    }

    public static void unregisterPush(Context context) {
        MiPushClient.unregisterPush(context);
    }

    public static void setLogger(Context context) {
        // The adapter ignores tags passed by the SDK, so every message is logged under this
        // class's own TAG, with the throwable when one is given.
        LoggerInterface newLogger = new LoggerInterface() {
            @Override
            public void setTag(String tag) {
            }

            @Override
            public void log(String content, Throwable t) {
                LogUtils.debug(TAG, content, t);
            }

            @Override
            public void log(String content) {
                LogUtils.debug(TAG, content);
            }
        };
        Logger.setLogger(context, newLogger);
    }
}
