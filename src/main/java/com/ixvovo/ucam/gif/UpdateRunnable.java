package com.ixvovo.ucam.gif;

/** Redraws the grid once a thumbnail has come in. */
class UpdateRunnable implements Runnable {
    private final GridViewSpecial mGrid;

    UpdateRunnable(GridViewSpecial grid) {
        mGrid = grid;
    }

    @Override
    public void run() {
        mGrid.invalidate();
    }
}
