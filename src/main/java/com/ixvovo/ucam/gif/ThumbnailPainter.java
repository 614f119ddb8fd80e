package com.ixvovo.ucam.gif;

import android.graphics.Canvas;

import com.ixvovo.ugallery.util.ImageItem;

/** Draws one cell of GridViewSpecial. */
interface ThumbnailPainter {
    boolean canDraw();

    void drawItem(Canvas canvas, ImageItem item, int x, int y, int width, int height);
}
