/*
 * A focus indicator whose background drawable shows focusing, focused or failed, or nothing after
 * clear, and which setPosition centres on a given point.
 */
package com.ixvovo.ucam;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A view that indicates the auto focus is in progress, has succeeded, or has
 * failed.
 */
class FocusRectangle extends View {
    /**
     * -1 means no position has been set yet, since setPosition ignores negative input.
     */
    private int focusX = -1;
    private int focusY = -1;

    public FocusRectangle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    private void setDrawableRes(int resid) {
    	setBackgroundDrawable(getResources().getDrawable(resid));
    }

    public void clear() {
    	setBackgroundDrawable(null);
    }

    public void showFocusing() {
        setDrawableRes(R.drawable.focus_focusing);
    }

    public void showFocused() {
        setDrawableRes(R.drawable.focus_focused);
    }

    public void showFocusFailed() {
        setDrawableRes(R.drawable.focus_focus_failed);
    }

    public int getFocusX() {
        return focusX;
    }

    public int getFocusY() {
        return focusY;
    }

    public void setPosition(int x, int y) {
        if (x < 0 || y < 0) return;
        focusX = x;
        focusY = y;
        // Makes a square of side 2r centred on the point; e.g. width 81 at (100, 50) gives r 40
        // and bounds 60,10 to 140,90.
        int r = getWidth() / 2;
        layout(x - r, y - r, x + r, y + r);
    }
}
