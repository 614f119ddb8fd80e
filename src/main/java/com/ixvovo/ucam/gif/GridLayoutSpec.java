package com.ixvovo.ucam.gif;

import android.util.DisplayMetrics;

/** Cell size, gap and side margin of GridViewSpecial, in pixels (given in dp). */
class GridLayoutSpec {
    int itemWidth;
    int itemHeight;
    int spacing;
    int marginX;

    /**
     * All four values are converted once with these metrics. Other metrics need a new spec.
     */
    GridLayoutSpec(int widthDp, int heightDp, int spacingDp, int marginXDp, DisplayMetrics metrics) {
        itemWidth = GridViewSpecial.dpToPx(widthDp, metrics);
        itemHeight = GridViewSpecial.dpToPx(heightDp, metrics);
        spacing = GridViewSpecial.dpToPx(spacingDp, metrics);
        marginX = GridViewSpecial.dpToPx(marginXDp, metrics);
    }
}
