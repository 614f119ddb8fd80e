/*
 * Rotates the text drawing about the view centre by the negative of a stored orientation, and
 * redraws only when the normalized angle changes.
 */
package com.ixvovo.ucam.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose text is drawn turned about its centre by the device orientation.
 */
public class MyRotateTextView extends TextView {
    private int mOrientation;

    public MyRotateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOrientation(int orientation) {
        // Normalized to 0..359 so that equal angles compare equal: -90 becomes 270 and 450 becomes
        // 90.
        orientation = ((orientation % 360) + 360) % 360;
        if (mOrientation != orientation) {
            mOrientation = orientation;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int save = canvas.save();
        canvas.rotate(-mOrientation, getWidth() / 2f, getHeight() / 2f);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
