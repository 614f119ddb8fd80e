/*
 * Checks that RenderOverlay keeps a single copy of a renderer added twice and lays it out at the
 * overlay's own size. It also checks that onDraw runs only while the grid mode draws something and
 * the renderer is still in the overlay.
 */
package com.ixvovo.ucam.ui.overlay;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RenderOverlayTest {

    @Test
    public void aRendererAddedAgainIsDrawnOnceAtTheOverlaySize() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RenderOverlay overlay = new RenderOverlay(activity, null);
        // A one-element array so that the anonymous subclass can count its draws.
        final int[] draws = new int[1];
        GridRenderer grid = new GridRenderer(activity) {
            @Override
            public void onDraw(Canvas canvas) {
                draws[0]++;
            }
        };
        // The nine-grid mode makes the grid draw; with MODE_NONE the overlay does not call onDraw.
        grid.setMode(GridRenderer.MODE_NINE_GRID);
        // BaseModule.updateSplitline adds the grid renderer on every preference change
        overlay.addRenderer(grid);
        // Adding the same renderer again must not add a second copy; if it did, the count below
        // would reach 2.
        overlay.addRenderer(grid);
        overlay.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        overlay.layout(0, 0, 300, 200);
        // The overlay's 300x200 layout is passed on to the renderer's size.
        assertEquals(300, grid.getWidth());
        assertEquals(200, grid.getHeight());

        Canvas canvas = new Canvas(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888));
        overlay.draw(canvas);
        assertEquals(1, draws[0]);
        grid.setMode(GridRenderer.MODE_NONE);
        overlay.draw(canvas);
        // With MODE_NONE the renderer is skipped, so the count stays at 1.
        assertEquals(1, draws[0]);
        overlay.removeAllRenderers();
        grid.setMode(GridRenderer.MODE_GOLDEN_LINE);
        overlay.draw(canvas);
        // Once removed, the renderer is not drawn even though its mode draws again.
        assertEquals(1, draws[0]);
    }
}
