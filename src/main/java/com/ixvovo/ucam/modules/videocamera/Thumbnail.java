package com.ixvovo.ucam.modules.videocamera;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.FileDescriptor;

/** Thumbnails of recorded videos. */
public class Thumbnail {

    /** A frame of the video scaled to targetWidth (aspect kept); null when none can be read. */
    public static Bitmap createVideoThumbnailBitmap(FileDescriptor fd, int targetWidth) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(fd);
            // A negative time lets the retriever choose the frame.
            bitmap = retriever.getFrameAtTime(-1);
        } catch (RuntimeException e) {
            // not a video the retriever can read
        } finally {
            // Released in finally so a failed read still frees the retriever.
            try {
                retriever.release();
            } catch (Exception e) {
                // already released
            }
        }
        // A targetWidth of 0 or less means no scaling.
        if (bitmap == null || targetWidth <= 0) {
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Narrower frames are never scaled up. Example: 1920x1080 with targetWidth 480 gives scale
        // 0.25 and 480x270.
        if (width > targetWidth) {
            float scale = (float) targetWidth / width;
            bitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, Math.round(scale * height), true);
        }
        return bitmap;
    }
}
