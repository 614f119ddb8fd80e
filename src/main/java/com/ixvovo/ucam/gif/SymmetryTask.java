package com.ixvovo.ucam.gif;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

/**
 * Copies a part (x, y, width, height) of every frame, mirrored, to a destination origin: direction
 * -1 mirrors left to right, 1 top to bottom.
 */
class SymmetryTask extends FrameTask {
    private final int mX, mY, mWidth, mHeight, mDestX, mDestY, mDirection;

    SymmetryTask(GIFEditActivity activity, int x, int y, int width, int height, int destX, int destY,
            int direction) {
        super(activity);
        mX = x;
        mY = y;
        mWidth = width;
        mHeight = height;
        mDestX = destX;
        mDestY = destY;
        mDirection = direction;
    }

    @Override
    Bitmap edit(Bitmap frame) {
        int w = Math.min(mWidth, frame.getWidth() - mX);
        int h = Math.min(mHeight, frame.getHeight() - mY);
        if (w <= 0 || h <= 0) {
            return frame;
        }
        Matrix m = new Matrix();
        m.setScale(mDirection == -1 ? -1 : 1, mDirection == -1 ? 1 : -1);
        Bitmap half = Bitmap.createBitmap(frame, mX, mY, w, h, m, false);
        Bitmap out = frame.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(out).drawBitmap(half, mDestX, mDestY, null);
        half.recycle();
        return out;
    }
}
