/*
 * Loads the chosen overlay from the assets for the current tab: the texture folder in mode 5, the
 * photo-frame folder otherwise. It then resets each edited frame to a mutable ARGB_8888 copy of
 * its original and hands over to the superclass run. edit stretches the overlay over the whole
 * frame, with alpha 128 for a texture and 255 for a frame.
 */
package com.ixvovo.ucam.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * Draws the chosen photo frame (tab 4) or texture (tab 5) from the assets over every original
 * frame. A texture is laid over at half strength.
 */
class OverlayTask extends FrameTask {
    private Bitmap mOverlay;
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    OverlayTask(GIFEditActivity activity) {
        super(activity);
    }

    @Override
    public void run() {
        boolean texture = mActivity.mCurrentMode == 5;
        String[] names = texture ? mActivity.mTextureUrl : mActivity.mFrameUrl;
        // selectedEffect must be a valid index into the name list of the current tab.
        String name = names[mActivity.selectedEffect];
        try {
            InputStream in = mActivity.getAssets().open((texture ? "texture/" : "photoframe/") + name);
            mOverlay = BitmapFactory.decodeStream(in);
            in.close();
        } catch (IOException e) {
            // When the asset is missing, mOverlay keeps its earlier value, which is null on a new
            // task, and edit then returns frames unchanged.
            Log.e("OverlayTask", "no theme " + name, e);
        }
        mPaint.setAlpha(texture ? 128 : 255);
        Bitmap[] originals = mActivity.mBitmaps;
        for (int i = 0; i < mActivity.mNewFrames.length; i++) {
            if (mActivity.mNewFrames[i] != null) {
                mActivity.mNewFrames[i].recycle();
            }
            // The copy must be mutable because edit draws on it through a Canvas, and starting
            // from the originals keeps overlays from piling up.
            mActivity.mNewFrames[i] = originals[i].copy(Bitmap.Config.ARGB_8888, true);
        }
        super.run();
    }

    @Override
    Bitmap edit(Bitmap frame) {
        if (mOverlay != null) {
            // A null source rectangle with this destination scales the whole overlay to the
            // frame's bounds, whatever its own size.
            new Canvas(frame).drawBitmap(mOverlay, null,
                    new Rect(0, 0, frame.getWidth(), frame.getHeight()), mPaint);
        }
        return frame;
    }
}
