package com.ixvovo.ucam.gif;

import android.graphics.Bitmap;

/** What the Application hands between the GIF camera and the GIF editor: the frames shot. */
public interface BitMapArrayClass {
    Bitmap[] getBitmaps();

    /**
     * The count is set apart from the array, by setBitmapCount.
     */
    int getBitmapCount();

    void setBitmaps(Bitmap[] bitmaps);

    void setBitmapCount(int count);
}
