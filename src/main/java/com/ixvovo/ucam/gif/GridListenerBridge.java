/*
 * Adapts a GridViewListener to GridViewSpecial's GridCallback and ThumbnailPainter. Each item is
 * drawn as the listener's thumbnail followed by its selection badge. Scroll and tap events are
 * passed on, and a layout change is reported to the grid's imageLoadListener when one is set.
 */
package com.ixvovo.ucam.gif;

import android.graphics.Canvas;

import com.ixvovo.ugallery.util.ImageItem;

/** Serves GridViewSpecial's callback and painter from a GridViewListener. */
class GridListenerBridge implements GridCallback, ThumbnailPainter {
    private final GridViewSpecial mGrid;
    private final GridViewListener mListener;

    GridListenerBridge(GridViewSpecial grid, GridViewListener listener) {
        mGrid = grid;
        mListener = listener;
    }

    @Override
    public boolean canDraw() {
        return true;
    }

    @Override
    public void drawItem(Canvas canvas, ImageItem item, int x, int y, int width, int height) {
        // The bitmap comes from the grid's thumbnail lookup; the badge is drawn second so it sits
        // on top of the thumbnail.
        mListener.drawThumbnail(canvas, item, mGrid.getThumbnail(item), x, y, width, height);
        mListener.drawSelectionBadge(canvas, item, x, y, width, height);
    }

    @Override
    public void onLayoutChanged(boolean changed) {
        if (mGrid.imageLoadListener != null) {
            // Always reports true, whatever the changed flag says.
            mGrid.imageLoadListener.onImagesLoaded(true);
        }
    }

    @Override
    public void onScrollChanged(float ratio) {
        mListener.setScrollPosition(ratio);
    }

    @Override
    public void onItemTapped(int index) {
        mListener.onImageTapped2(index);
    }

    /**
     * Long presses are ignored.
     */
    @Override
    public void onItemLongPressed(int index) {
    }
}
