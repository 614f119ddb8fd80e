package com.ixvovo.ucam.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Mode hint text drawn turned to the device orientation: the root RotateTextView with the calls
 * the panorama hint makes.
 */
public class RotateTextView extends com.ixvovo.ucam.RotateTextView {

    public RotateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Orientation in degrees, text anchor (x, y) and the size the view takes.
     */
    public void setDegree(int orientation, int x, int y, int width, int height) {
        configure(orientation, x, y, width, height);
        // The view's size may change along with the angle, so a layout is requested as well as a
        // redraw.
        requestLayout();
        invalidate();
    }

    public void setRotateText(String text) {
        setDisplayText(text);
        // Only the text changes, so a redraw follows.
        invalidate();
    }
}
