package com.ixvovo.ucam.puzzle;

import android.graphics.Rect;

/**
 * Cells of a puzzle in layout units: the bounds give the whole area and each index one cell.
 * Views scale these units to pixels.
 */
public class PuzzleLayout {
    private final Rect mBounds;
    private final Rect[] mItems;

    /**
     * The rects are kept as given, so changing them later changes the layout.
     */
    public PuzzleLayout(Rect bounds, Rect[] items) {
        mBounds = bounds;
        mItems = items;
    }

    public Rect getBounds() {
        return mBounds;
    }

    public int length() {
        return mItems.length;
    }

    public int getLeft(int i) {
        return mItems[i].left;
    }

    public int getTop(int i) {
        return mItems[i].top;
    }

    public int getRight(int i) {
        return mItems[i].right;
    }

    public int getBottom(int i) {
        return mItems[i].bottom;
    }

    public int getItemWidth(int i) {
        // In layout units, not pixels.
        return mItems[i].width();
    }

    public int getItemHeight(int i) {
        return mItems[i].height();
    }
}
