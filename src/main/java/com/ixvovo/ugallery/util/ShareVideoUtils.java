package com.ixvovo.ugallery.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * Shares a video. The variant decides whether other apps' share targets are offered for videos
 * (setOtherVideoSns); without them a video goes to the system's share sheet restricted to apps
 * that take "video/*".
 */
public class ShareVideoUtils {
    private static boolean sOtherVideoSns = false;

    private ShareVideoUtils() {
    }

    public static void setOtherVideoSns(boolean on) {
        sOtherVideoSns = on;
    }

    public static boolean isOtherVideoSns() {
        return sOtherVideoSns;
    }

    public static boolean shareVideo(Activity activity, Uri uri, String mimeType, CharSequence title) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType(sOtherVideoSns || mimeType == null ? "video/*" : mimeType);
        send.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the receiving app read a content Uri it has no permission of its own for.
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(Intent.createChooser(send, title));
            return true;
        } catch (ActivityNotFoundException e) {
            // False only when no activity can take the chooser.
            return false;
        }
    }
}
