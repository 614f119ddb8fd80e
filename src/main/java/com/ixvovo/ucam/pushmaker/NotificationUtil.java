/*
 * Posts a status-bar notification that opens CameraActivity, optionally with a url extra. The app
 * name is the title and the message is the text.
 */
package com.ixvovo.ucam.pushmaker;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.ixvovo.ucam.CameraActivity;
import com.ixvovo.ucam.R;

public class NotificationUtil {

    public static final int NOTIFICATION_REQUEST_CODE = 100;
    public static final int NOTIFICATION_REQUEST_CODE_ERR = 101;

    /**
     * Every call posts under the same id, so a new notification replaces the one still shown
     * instead of stacking. soundName is not read.
     */
    public static void showNotification(Context context, String msg,
            String soundName, String url) {
        // get the NotificationManager
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // create the Notification
        Notification notification = new Notification(R.drawable.ic_camera, msg,
                System.currentTimeMillis());

        Intent startupIntent = new Intent(context, CameraActivity.class);
        if (url != null) {
            startupIntent.putExtra("url", url);
        }
        // FLAG_CANCEL_CURRENT with the fixed request code cancels any earlier pending intent, so
        // the extras of the latest call are the ones delivered.
        PendingIntent intent = PendingIntent.getActivity(context,
                NOTIFICATION_REQUEST_CODE, startupIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        // set the Notification intent
        notification.setLatestEventInfo(context,
                context.getString(R.string.ucam_app_name), msg, intent);

        // play the vibrator
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        // flash the led
        notification.defaults |= Notification.DEFAULT_LIGHTS;
        // auto cancel
        notification.flags = Notification.FLAG_AUTO_CANCEL
                | Notification.FLAG_SHOW_LIGHTS;

        // The flags assignment above replaces any earlier flags rather than adding to them;
        // auto-cancel removes the notification once it is tapped.
        notificationManager.notify(NOTIFICATION_REQUEST_CODE, notification);
    }
}
