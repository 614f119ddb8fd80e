/*
 * Handles Xiaomi push callbacks by storing the latest message, alias, topic, registration id,
 * accept-time window and command result in instance fields; within this class, those fields are
 * read only by log calls. After a "register" command with one argument, it also adjusts topic
 * subscriptions. Google Play channel builds drop three fixed topics. The resource-configured tag
 * is subscribed when it differs from the tag last saved in AppConfig, with the old tag
 * unsubscribed first.
 */
package com.ixvovo.ucam.mipush;

import android.content.Context;
import android.text.TextUtils;

import com.ixvovo.ucam.AppConfig;
import com.ixvovo.ucam.R;
import com.ixvovo.ucam.utils.LogUtils;
import com.ixvovo.ucam.utils.UiUtils;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class MessageReceiver extends PushMessageReceiver {
    private static final String TAG = "MessageReceiver";
    private String mAlias;
    private String mCommand;
    private String mEndTime;
    private String mMessage;
    private String mReason;
    private long mResultCode = -1;
    private String mStartTime;
    private String mTopic;
    private String mRegId;

    public static final String ALL_USER_ALIAS = "alluser";
    public static final String MobogenieBr = "MobogenieBr";
    public static final String OLD_VERSION_ALIAS = "oldversion";
    public static final String NEW_VERSION_ALIAS = "newversion";

    @Override
    public void onReceiveMessage(Context context, MiPushMessage miPushMessage) {
        this.mMessage = miPushMessage.getContent();
        // A topic takes precedence: the alias is recorded only when the message has no topic, so a
        // message carrying both leaves mAlias unchanged.
        if (!TextUtils.isEmpty(miPushMessage.getTopic())) {
            this.mTopic = miPushMessage.getTopic();
        } else if (!TextUtils.isEmpty(miPushMessage.getAlias())) {
            this.mAlias = miPushMessage.getAlias();
        }

        String content = miPushMessage.getContent();
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        String command = miPushCommandMessage.getCommand();
        List<String> arguments = miPushCommandMessage.getCommandArguments();
        // With a null argument list, all per-command handling is skipped, but the result code and
        // reason below are still recorded.
        if (arguments != null) {
            if ("register".equals(command) && arguments.size() == 1) {
                mRegId = arguments.get(0);
                // Any exception in this block is swallowed, so the registration id is still logged
                // afterwards.
                try {
                    if(UiUtils.sChannelName().equals("CHL_GPLAY")){
                        MiPushClient.unsubscribe(context, ALL_USER_ALIAS, null);
                        MiPushClient.unsubscribe(context, MobogenieBr, null);
                        MiPushClient.unsubscribe(context, "CHL_GPLAY", null);
                    }
                    String tag = context.getResources().getString(R.string.mipush_tag);

                    // Re-subscribe only when the configured tag differs from the last one stored
                    String localTag = AppConfig.getInstance().getLastMiPushTag();
                    // Stored "a" and resource "b" unsubscribes "a", subscribes "b" and stores "b";
                    // on first run the stored tag is null, so only the subscribe happens; stored
                    // "b" does nothing.
                    if (localTag == null || localTag != null && !localTag.equals(tag)) {
                        if(localTag != null){
                            MiPushClient.unsubscribe(context, localTag, null);
                        }
                        MiPushClient.subscribe(context, tag, null);
                        // Saving the tag means a later registration with the same resource tag
                        // skips subscribing again.
                        AppConfig.getInstance().setLastMiPushTag(tag);
                    }
                } catch (Exception e) {

                }
                LogUtils.error(TAG, "mRegId= " + mRegId);
            } else if (("set-alias".equals(command) || "unset-alias".equals(command))
                    && arguments.size() == 1) {
                // Set and unset both store the argument, so after an unset mAlias still holds the
                // removed alias.
                mAlias = arguments.get(0);
                LogUtils.error(TAG, "mAlias :" + mAlias);
            } else if ((MiPushClient.COMMAND_SUBSCRIBE_TOPIC.equals(command) || MiPushClient.COMMAND_UNSUBSCRIBE_TOPIC.equals(command))
                    && arguments.size() == 1) {
                mTopic = arguments.get(0);
                LogUtils.error(TAG, "mTopic= " + mTopic);
            } else if ("accept-time".equals(command) && arguments.size() == 2) {
                // Accept-time arguments arrive as exactly two entries, start first, then end.
                mStartTime = arguments.get(0);
                mEndTime = arguments.get(1);
            }
        }

        // Recorded for every command, including ones whose argument count matched no branch.
        this.mResultCode = miPushCommandMessage.getResultCode();
        this.mReason = miPushCommandMessage.getReason();
    }
}
