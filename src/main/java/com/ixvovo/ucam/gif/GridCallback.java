package com.ixvovo.ucam.gif;

/** Events of GridViewSpecial. */
interface GridCallback {
    void onLayoutChanged(boolean changed);

    /** The scroll offset as a part (0..1) of the range. */
    void onScrollChanged(float ratio);

    void onItemTapped(int index);

    /**
     * The index is the selected item when the centre key is held (see LongPressRunnable).
     */
    void onItemLongPressed(int index);
}
