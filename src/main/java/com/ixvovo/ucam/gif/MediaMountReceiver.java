package com.ixvovo.ucam.gif;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Reloads the frame picker when storage comes or goes or the media scanner starts or ends. */
class MediaMountReceiver extends BroadcastReceiver {
    private final ImageGifGallery mGallery;

    MediaMountReceiver(ImageGifGallery gallery) {
        mGallery = gallery;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The second argument is true only for a scanner-start broadcast.
        mGallery.reloadImages(false, Intent.ACTION_MEDIA_SCANNER_STARTED.equals(intent.getAction()));
    }
}
