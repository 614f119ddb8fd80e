package com.ixvovo.ucam.gif;

/** Told when the grid has laid out its list. */
interface ImageLoadListener {
    /**
     * GridListenerBridge always passes true after a layout change.
     */
    void onImagesLoaded(boolean cursorIsDone);
}
