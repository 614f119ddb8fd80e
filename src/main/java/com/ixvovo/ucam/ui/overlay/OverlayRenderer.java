package com.ixvovo.ucam.ui.overlay;

import android.graphics.Canvas;

/**
 * One layer drawn by a RenderOverlay (focus ring, zoom bar, grid lines). It is laid out to the
 * overlay's bounds and drawn only while visible.
 */
public abstract class OverlayRenderer {
    protected RenderOverlay mOverlay;
    protected int mLeft, mTop, mRight, mBottom;
    protected boolean mVisible = true;

    public void setVisible(boolean visible) {
        mVisible = visible;
        // The overlay is redrawn so the change shows at once; nothing happens until the renderer
        // is on an overlay.
        update();
    }

    public boolean isVisible() {
        return mVisible;
    }

    /** Whether the renderer takes touches meant for the preview. */
    public boolean handlesTouch() {
        return false;
    }

    public abstract void onDraw(Canvas canvas);

    public void draw(Canvas canvas) {
        // A hidden renderer keeps its bounds and is still laid out, so it draws at the right size
        // when shown again.
        if (mVisible) {
            onDraw(canvas);
        }
    }

    public void setOverlay(RenderOverlay overlay) {
        mOverlay = overlay;
    }

    public void layout(int left, int top, int right, int bottom) {
        mLeft = left;
        mTop = top;
        mRight = right;
        mBottom = bottom;
    }

    /** Redraws the overlay; safe from any thread. */
    public void update() {
        if (mOverlay != null) {
            mOverlay.update();
        }
    }

    /**
     * Width and height are 0 until the first layout.
     */
    public int getWidth() {
        return mRight - mLeft;
    }

    public int getHeight() {
        return mBottom - mTop;
    }
}
