package com.ixvovo.ucomm.sns;

/** Limits for ImageLoader: largest width and height, largest decoded size, JPEG quality for upload. */
public class ImageLoaderOptions {
    final int maxWidth;
    final int maxHeight;
    /**
     * Compared with width times height times 4 of the decoded picture, in bytes.
     */
    final int maxBytes;
    final int quality;

    public ImageLoaderOptions(int maxWidth, int maxHeight, int maxBytes, int quality) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.maxBytes = maxBytes;
        this.quality = quality;
    }
}
