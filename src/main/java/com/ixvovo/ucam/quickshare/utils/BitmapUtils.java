package com.ixvovo.ucam.quickshare.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Bitmap helpers of the album and thumbnail grids.
 */
public class BitmapUtils {
    private BitmapUtils() {
    }

    /**
     * Scales the source with scaler so that it covers targetWidth x targetHeight (never up unless
     * scaleUp) and keeps its centre part of that size. The source is recycled when recycle is set
     * and a new bitmap was made.
     */
    public static Bitmap fitBitmap(Matrix scaler, Bitmap source, int targetWidth,
            int targetHeight, boolean scaleUp, boolean recycle) {
        int w = source.getWidth();
        int h = source.getHeight();
        // The larger ratio makes both sides cover the target. Example: 800x600 to 200x200 gives
        // scale 0.333, a 600x600 crop from x 100, then 200x200.
        float scale = Math.max((float) targetWidth / w, (float) targetHeight / h);
        if (scale > 1f && !scaleUp) {
            scale = 1f;
        }
        scaler.setScale(scale, scale);
        // The crop is in source pixels, at least 1 and at most the source size.
        int cropW = Math.max(1, Math.min(w, Math.round(targetWidth / scale)));
        int cropH = Math.max(1, Math.min(h, Math.round(targetHeight / scale)));
        Bitmap b = Bitmap.createBitmap(source, (w - cropW) / 2, (h - cropH) / 2, cropW, cropH,
                scaler, true);
        // createBitmap can return the source itself, so only a different bitmap lets the source be
        // recycled.
        if (recycle && b != source) {
            source.recycle();
        }
        return b;
    }

    public static void checkState(boolean expression) {
        if (!expression) {
            // Thrown without a message.
            throw new IllegalStateException();
        }
    }
}
