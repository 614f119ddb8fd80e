package com.ixvovo.ucam.tools;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;

/** Helpers of the GIF editor: a job run behind a loading dialog, GIF sharing, frame bytes. */
public class Tools {

    /**
     * Only the most recent dialog is tracked.
     */
    private static ProgressDialog sLoading;

    /**
     * Shows a loading dialog with the message, runs the job on a worker thread named after tag,
     * then closes the dialog through the handler (on the handler's thread).
     */
    public static void runWithLoading(Activity activity, String tag, String message, final Runnable job,
            final Handler handler) {
        // Indeterminate and not cancelable, so back cannot close it while the job runs.
        final ProgressDialog dialog = ProgressDialog.show(activity, null, message, true, false);
        sLoading = dialog;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    job.run();
                } finally {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            // Clears the field only if it still holds this dialog; a later
                            // runWithLoading may have replaced it.
                            if (sLoading == dialog) {
                                sLoading = null;
                            }
                        }
                    });
                }
            }
        }, tag).start();
    }

    public static boolean isLoading() {
        return sLoading != null && sLoading.isShowing();
    }

    public static void dismissLoading() {
        if (sLoading != null) {
            sLoading.dismiss();
            sLoading = null;
        }
    }

    public static void shareGif(Activity activity, Uri uri) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/gif");
        share.putExtra(Intent.EXTRA_STREAM, uri);
        activity.startActivity(share);
    }

    /** The frame's pixels as packed RGB bytes, 3 per pixel, row by row (what GifEncoder takes). */
    public static byte[] toBytes(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        byte[] rgb = new byte[pixels.length * 3];
        for (int i = 0; i < pixels.length; i++) {
            // Pixels are ARGB ints and alpha is dropped: 0xFF336699 gives 0x33, 0x66, 0x99. A
            // 100x100 frame takes 30000 bytes.
            rgb[i * 3] = (byte) (pixels[i] >> 16);
            rgb[i * 3 + 1] = (byte) (pixels[i] >> 8);
            rgb[i * 3 + 2] = (byte) pixels[i];
        }
        return rgb;
    }
}
