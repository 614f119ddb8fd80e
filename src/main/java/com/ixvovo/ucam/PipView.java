/*
 * ImageView that hands drawing, touches, bitmap and region changes to a PipRenderer once one is
 * set. Without a renderer, drawing, getBitmap, setBitmap and release do nothing, and touches go to
 * ImageView. A callback reaches the renderer only if setCallback is called before setRenderer.
 */
package com.ixvovo.ucam;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.ixvovo.ucam.pip.PipCallback;
import com.ixvovo.ucam.pip.PipRenderer;

public class PipView extends ImageView {
    PipRenderer renderer = null;
    protected PipCallback callback = null;

    public PipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRenderer(PipRenderer renderer) {
        this.renderer = renderer;
        // A callback set after this point is stored but not forwarded to the current renderer.
        if (callback != null)
            this.renderer.setCallback(callback);
    }

    public void setCallback(PipCallback callback) {
        this.callback = callback;
    }

    public Bitmap getBitmap() {
        if (renderer != null) {
            return renderer.getBitmap();
        } else {
            return null;
        }
    }

    public void release() {
        if (renderer != null)
            renderer.release();
    }

    public void setRegion(int x, int y, int w, int h) {
        if (renderer != null)
            renderer.setRegion(x, y, w, h);
        // Invalidates even when there is no renderer.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw is not called, so the ImageView's own drawable is never drawn.
        if (renderer != null)
            renderer.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret = false;

        // While Camera.touchInFrame is set, every touch is reported as not handled.
        if (Camera.touchInFrame)
            return ret;

        float x = event.getX();
        float y = event.getY();

        if (renderer != null) {
            ret = renderer.onTouchEvent(event);
            // Redraws after each touch so that renderer changes appear right away.
            invalidate();
        } else {
            ret = super.onTouchEvent(event);
        }

        return ret;
    }

    public void setBitmap(Bitmap bitmap) {
        if (renderer != null) {
            renderer.setBitmap(bitmap);
            // Without a renderer the bitmap is dropped and no redraw happens.
            invalidate();
        }
    }
}
