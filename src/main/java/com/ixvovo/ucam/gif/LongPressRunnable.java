package com.ixvovo.ucam.gif;

/** The centre key held on the selected item. */
class LongPressRunnable implements Runnable {
    private final GridViewSpecial mGrid;

    LongPressRunnable(GridViewSpecial grid) {
        mGrid = grid;
    }

    @Override
    public void run() {
        // Clears flag 2 of pressState and redraws before the press is reported.
        mGrid.pressState &= ~2;
        mGrid.invalidate();
        mGrid.callback.onItemLongPressed(mGrid.getSelectedItem());
    }
}
