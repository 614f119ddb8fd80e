package com.ixvovo.ucam.gif;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.ixvovo.ugallery.util.ImageItem;

/** What the GIF frame picker draws on and learns from its thumbnail grid. */
interface GridViewListener {
    /**
     * GridListenerBridge calls this after drawThumbnail, so the badge lies over the thumbnail.
     */
    void drawSelectionBadge(Canvas canvas, ImageItem item, int x, int y, int width, int height);

    void drawThumbnail(Canvas canvas, ImageItem item, Bitmap bitmap, int x, int y, int width, int height);

    void onImageTapped2(int index);

    /**
     * Position is the scroll part, 0..1, passed on from onScrollChanged.
     */
    void setScrollPosition(float position);

    boolean isSelectionMode();
}
