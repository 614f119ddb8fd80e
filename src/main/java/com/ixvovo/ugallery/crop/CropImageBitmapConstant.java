package com.ixvovo.ugallery.crop;

import android.graphics.Bitmap;

/**
 * Hands a cropped bitmap from one screen to the next (the ID-photo module to the smart cut).
 */
public class CropImageBitmapConstant {
    /**
     * This holds one bitmap at a time. Each set replaces the last, and it stays referenced until
     * clear() or the next set.
     */
    private static Bitmap sCropBitmap;

    private CropImageBitmapConstant() {
    }

    public static synchronized void setCropBitmap(Bitmap bitmap) {
        sCropBitmap = bitmap;
    }

    public static synchronized Bitmap getCropBitmap() {
        return sCropBitmap;
    }

    public static synchronized void clear() {
        sCropBitmap = null;
    }
}
