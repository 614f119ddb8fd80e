/*
 * A FrameTask whose edit mirrors one frame through a scaling matrix; FrameTask runs it over each
 * frame and recycles the replaced bitmap.
 */
package com.ixvovo.ucam.gif;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/** Mirrors every frame: -1 left to right, 1 top to bottom. */
class FlipTask extends FrameTask {
    private final int mDirection;

    FlipTask(GIFEditActivity activity, int direction) {
        super(activity);
        mDirection = direction;
    }

    @Override
    Bitmap edit(Bitmap frame) {
        Matrix m = new Matrix();
        // Any direction other than -1 flips vertically.
        if (mDirection == -1) {
            m.setScale(-1, 1);
        } else {
            m.setScale(1, -1);
        }
        return Bitmap.createBitmap(frame, 0, 0, frame.getWidth(), frame.getHeight(), m, true);
    }
}
