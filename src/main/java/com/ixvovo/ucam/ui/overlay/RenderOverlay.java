/*
 * Draws a list of OverlayRenderers through one child view that fills the overlay. Renderers are
 * sized to that child when added after layout and on every layout. They are drawn in the order
 * added on each pass, and redrawn through update, which posts an invalidate.
 */
package com.ixvovo.ucam.ui.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The view over the preview that draws every OverlayRenderer added to it, each laid out to the
 * overlay's full size.
 */
public class RenderOverlay extends FrameLayout {
    /**
     * Order of addition is drawing order, so later renderers paint over earlier ones.
     */
    private final List<OverlayRenderer> mRenderers = new ArrayList<OverlayRenderer>();
    private final RenderView mRenderView;

    public RenderOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRenderView = new RenderView(context);
        addView(mRenderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setWillNotDraw(false);
    }

    /** Adds the renderer once; adding it again changes nothing. */
    public void addRenderer(OverlayRenderer renderer) {
        if (renderer == null || mRenderers.contains(renderer)) {
            return;
        }
        mRenderers.add(renderer);
        renderer.setOverlay(this);
        // Before the first layout the width is 0, and the renderer is sized later in
        // RenderView.onLayout.
        if (mRenderView.getWidth() > 0) {
            renderer.layout(0, 0, mRenderView.getWidth(), mRenderView.getHeight());
        }
        update();
    }

    public void remove(OverlayRenderer renderer) {
        if (renderer != null && mRenderers.remove(renderer)) {
            // Detaching stops the renderer's update calls from reaching this overlay.
            renderer.setOverlay(null);
            update();
        }
    }

    public void removeAllRenderers() {
        for (OverlayRenderer renderer : mRenderers) {
            renderer.setOverlay(null);
        }
        mRenderers.clear();
        update();
    }

    public void update() {
        // postInvalidate can be called off the UI thread, which OverlayRenderer.update relies on.
        mRenderView.postInvalidate();
    }

    private class RenderView extends View {

        RenderView(Context context) {
            super(context);
            setWillNotDraw(false);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            for (OverlayRenderer renderer : mRenderers) {
                // Bounds are relative to the child view, so every renderer starts at 0, 0.
                renderer.layout(0, 0, right - left, bottom - top);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            for (OverlayRenderer renderer : mRenderers) {
                renderer.draw(canvas);
            }
        }
    }
}
