package com.ixvovo.ucam.puzzle;

import android.graphics.Rect;

/**
 * A puzzle arrangement for a number of pictures: the grid cells (rows of up to three, the last
 * row's cells widened to fill it) and, for the free puzzle, where each picture starts.
 */
public class Puzzle {
    /** Size of the square layout area in units; divisible by every row and column count used. */
    private static final int SIZE = 360;

    public enum Type { GRID, FREE }

    /** No cells: what a view holds before its count is set. */
    public static final Puzzle EMPTY = new Puzzle(Type.GRID, 0);

    /**
     * Where a free-puzzle picture starts: its centre as fractions of the view, its longer side as
     * a fraction of the view's shorter side, and its turn in degrees.
     */
    public static class ItemInfo {
        public float centerX;
        public float centerY;
        public float size;
        public float degrees;
    }

    private final Type mType;
    private final PuzzleLayout mLayout;
    private final ItemInfo[] mItemInfo;

    private Puzzle(Type type, int count) {
        mType = type;
        Rect[] cells = new Rect[count];
        // Example: 5 pictures give 3 columns and 2 rows of height 180; the first row has three
        // cells 120 wide, the second two cells 180 wide.
        int cols = (int) Math.ceil(Math.sqrt(count));
        // With no pictures one row is assumed so SIZE is never divided by zero.
        int rows = count == 0 ? 1 : (count + cols - 1) / cols;
        int rowHeight = SIZE / rows;
        for (int i = 0; i < count; i++) {
            int row = i / cols;
            // Cells in this row; only the last row can hold fewer than cols.
            int inRow = Math.min(cols, count - row * cols);
            int cellWidth = SIZE / inRow;
            int col = i % cols;
            cells[i] = new Rect(col * cellWidth, row * rowHeight, (col + 1) * cellWidth, (row + 1) * rowHeight);
        }
        mLayout = new PuzzleLayout(new Rect(0, 0, SIZE, SIZE), cells);
        // Entries stay null until prepare fills them.
        mItemInfo = new ItemInfo[count];
    }

    public static Puzzle create(Type type, int count) {
        return new Puzzle(type, count);
    }

    /**
     * Puts every free-puzzle picture back at its starting place: on its grid cell's centre, a
     * little larger than the cell, turned alternately left and right.
     */
    public Puzzle prepare() {
        for (int i = 0; i < mItemInfo.length; i++) {
            ItemInfo info = new ItemInfo();
            // Fractions of SIZE, 0 to 1. Example: cell (0,0,120,180) gives centre (0.167, 0.25)
            // and size 180 * 1.1 / 360 = 0.55.
            info.centerX = (mLayout.getLeft(i) + mLayout.getItemWidth(i) / 2f) / SIZE;
            info.centerY = (mLayout.getTop(i) + mLayout.getItemHeight(i) / 2f) / SIZE;
            info.size = Math.max(mLayout.getItemWidth(i), mLayout.getItemHeight(i)) * 1.1f / SIZE;
            // Grid pictures are never turned.
            info.degrees = mType == Type.FREE ? (i % 2 == 0 ? -8 : 8) : 0;
            mItemInfo[i] = info;
        }
        return this;
    }

    public PuzzleLayout getLayout() {
        return mLayout;
    }

    public ItemInfo getItemInfo(int index) {
        return mItemInfo[index];
    }
}
