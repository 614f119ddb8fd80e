package com.ixvovo.ucam.puzzle.grid;

import android.content.Context;

import com.ixvovo.ucam.puzzle.PuzzleItem;

/**
 * A picture filling one cell of the grid puzzle.
 */
public class GridPuzzleItem extends PuzzleItem {
    /**
     * Adds nothing to PuzzleItem's outline and hit test.
     */
    public GridPuzzleItem(Context context) {
        super(context);
    }
}
