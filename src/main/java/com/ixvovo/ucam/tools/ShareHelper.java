package com.ixvovo.ucam.tools;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/** Hands one picture to the apps that accept a shared image. */
public class ShareHelper {

    public static void shareImage(Activity activity, Uri uri) {
        Intent share = new Intent(Intent.ACTION_SEND);
        // Any app that accepts images can offer itself. The picture goes as the stream extra.
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_STREAM, uri);
        activity.startActivity(share);
    }
}
