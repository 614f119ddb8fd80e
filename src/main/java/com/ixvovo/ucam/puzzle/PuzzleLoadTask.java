/*
 * Decodes each Uri in the background with a power-of-two sample size, so the longer side is at
 * most MAX_SIDE. Then, on the main thread, it adds the decoded bitmaps to the view in Uri order,
 * sets the view's mInitialized flag and reports the count to the optional listener. Pictures that
 * fail to open are skipped, so later pictures move up one place.
 */
package com.ixvovo.ucam.puzzle;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;

import com.ixvovo.ucam.CameraUtil;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes the pictures of a puzzle off the main thread, at most MAX_SIDE pixels on the longer
 * side, then adds them to the view in order and marks it initialized.
 */
public class PuzzleLoadTask extends AsyncTask<Uri, Void, Bitmap[]> {
    private static final int MAX_SIDE = 1024;
    private final PuzzleView mView;
    private final PuzzleLoadListener mListener;
    private final ContentResolver mResolver;

    public PuzzleLoadTask(PuzzleView view, PuzzleLoadListener listener) {
        mView = view;
        mListener = listener;
        mResolver = view.getContext().getContentResolver();
    }

    @Override
    protected Bitmap[] doInBackground(Uri... uris) {
        Bitmap[] bitmaps = new Bitmap[uris.length];
        for (int i = 0; i < uris.length; i++) {
            bitmaps[i] = decode(uris[i]);
        }
        return bitmaps;
    }

    private Bitmap decode(Uri uri) {
        try {
            BitmapFactory.Options options = CameraUtil.createDecodeOptions();
            // The first pass reads only the size. The stream is opened anew for each pass.
            options.inJustDecodeBounds = true;
            decode(uri, options);
            int sample = 1;
            // Halves until the longer side fits: 4000x3000 gives 4000, then 2000, then 1000 at
            // sample 4.
            while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
                sample *= 2;
            }
            // Uses fresh options, since the first pass left inJustDecodeBounds set and would
            // return no pixels.
            options = CameraUtil.createDecodeOptions();
            options.inSampleSize = sample;
            return decode(uri, options);
        } catch (IOException e) {
            return null;
        }
    }

    private Bitmap decode(Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream in = mResolver.openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    @Override
    protected void onPostExecute(Bitmap[] bitmaps) {
        int loaded = 0;
        for (Bitmap bitmap : bitmaps) {
            if (bitmap != null) {
                mView.addImage(bitmap);
                loaded++;
            }
        }
        // Set even when no picture loaded; loaded is then 0.
        mView.mInitialized = true;
        if (mListener != null) {
            mListener.onPuzzleLoaded(mView, loaded);
        }
    }
}
