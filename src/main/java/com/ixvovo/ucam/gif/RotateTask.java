/*
 * Rotates each frame by mDegrees through a Matrix, with filtering on.
 */
package com.ixvovo.ucam.gif;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/** Turns every frame by the given degrees (-90 left, 90 right). */
class RotateTask extends FrameTask {
    private final int mDegrees;

    RotateTask(GIFEditActivity activity, int degrees) {
        super(activity);
        mDegrees = degrees;
    }

    @Override
    Bitmap edit(Bitmap frame) {
        Matrix m = new Matrix();
        m.setRotate(mDegrees);
        // The rotated result is a bitmap whose width and height are swapped for ±90 degrees.
        return Bitmap.createBitmap(frame, 0, 0, frame.getWidth(), frame.getHeight(), m, true);
    }
}
