package com.ixvovo.ucam.mipush;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ixvovo.ucam.AppConfig;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

/** The push service's broadcasts reach the app's MessageReceiver through its manifest filter. */
@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {
    @Test
    public void registrationBroadcastSubscribesTheAppsTag() {
        Context app = RuntimeEnvironment.getApplication();
        // Starts unregistered, so the register command below does the subscribing.
        MiPushClient.unregisterPush(app);
        // A stored tag of "old" differs from "en", so the receiver has to subscribe and store the
        // new tag.
        AppConfig.getInstance().setLastMiPushTag("old");
        // Limited to this package; the manifest filter routes it to MessageReceiver.
        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE)
                .setPackage(app.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_COMMAND, "register")
                .putStringArrayListExtra(PushMessageReceiver.EXTRA_COMMAND_ARGUMENTS,
                        new ArrayList<String>(Collections.singletonList("reg-1"))));
        // Idling delivers the broadcast.
        shadowOf(Looper.getMainLooper()).idle();
        // Only "en" ends up subscribed; "old" is not among the topics.
        assertEquals(Collections.singletonList("en"), MiPushClient.getTopics());
        assertEquals("en", AppConfig.getInstance().getLastMiPushTag());
    }
}
