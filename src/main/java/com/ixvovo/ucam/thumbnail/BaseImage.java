package com.ixvovo.ucam.thumbnail;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * One picture or video of the media store: its uri and a small bitmap of it, turned upright.
 */
public class BaseImage {
    private final Uri mUri;
    private final String mPath;
    private final int mOrientation;
    private final boolean mIsVideo;

    BaseImage(Uri uri, String path, int orientation, boolean isVideo) {
        mUri = uri;
        mPath = path;
        mOrientation = orientation;
        mIsVideo = isVideo;
    }

    public Uri getUri() {
        return mUri;
    }

    /**
     * A mini thumbnail of the file, or null when it can't be read.
     */
    public Bitmap getBitmap() {
        if (mPath == null) {
            return null;
        }
        Bitmap b = mIsVideo
                ? ThumbnailUtils.createVideoThumbnail(mPath, MediaStore.Images.Thumbnails.MINI_KIND)
                : ThumbnailUtils.createImageThumbnail(mPath, MediaStore.Images.Thumbnails.MINI_KIND);
        // Skips the rotation for 0, 360, -360 and the like, so an upright thumbnail costs no
        // second bitmap.
        if (b == null || mOrientation % 360 == 0) {
            return b;
        }
        Matrix m = new Matrix();
        m.setRotate(mOrientation);
        Bitmap rotated = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
        // The source is recycled only when a new bitmap came back; recycling the returned bitmap
        // would leave the caller a freed one.
        if (rotated != b) {
            b.recycle();
        }
        return rotated;
    }
}
