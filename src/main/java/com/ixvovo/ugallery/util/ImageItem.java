/*
 * Holds one media store row (id, path, MIME type, date added, orientation, and whether it is a
 * video and from the internal volume). From these it derives the row's content Uri, a file Uri, a
 * title and bitmaps of several sizes. A photo's pixel size is read lazily from the file header
 * once and cached in mWidth and mHeight, which getWidth, getHeight and getBitmap share. Videos
 * skip that and take a frame from ThumbnailUtils instead.
 */
package com.ixvovo.ugallery.util;

import android.content.ContentUris;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * One photo or video of an {@link ImageCursor}: a media store row with its file.
 */
public class ImageItem {
    private final long mId;
    private final String mPath;
    private final String mMimeType;
    private final long mDateAdded;
    private final boolean mVideo;
    private final boolean mInternal;
    /**
     * -1 means the bounds are not read yet; after readBounds the value is 0 or more, with 0 when
     * the file can't be decoded. Videos keep -1, and the getters clamp it to 0.
     */
    private int mWidth = -1;
    private int mHeight = -1;
    private final int mOrientation;

    ImageItem(long id, String path, String mimeType, long dateAdded, int orientation,
            boolean video, boolean internal) {
        mId = id;
        mPath = path;
        mMimeType = mimeType;
        mDateAdded = dateAdded;
        mOrientation = orientation;
        mVideo = video;
        mInternal = internal;
    }

    public long getId() {
        return mId;
    }

    public String getFilePath() {
        return mPath;
    }

    public String getMimeType() {
        return mMimeType;
    }

    public long getDateAdded() {
        return mDateAdded;
    }

    public int getOrientation() {
        return mOrientation;
    }

    public boolean isVideo() {
        return mVideo;
    }

    public String getTitle() {
        String name = new File(mPath).getName();
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps names such as ".nomedia" whole, while "IMG_1.jpg" gives "IMG_1".
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** The media store Uri of the row (content://media/...). */
    public Uri getFullSizeImageUri() {
        Uri base;
        if (mVideo) {
            base = mInternal ? MediaStore.Video.Media.INTERNAL_CONTENT_URI
                    : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else {
            base = mInternal ? MediaStore.Images.Media.INTERNAL_CONTENT_URI
                    : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }
        return ContentUris.withAppendedId(base, mId);
    }

    public Uri getFileUri() {
        return Uri.fromFile(new File(mPath));
    }

    private void readBounds() {
        // A width of 0 or more means the bounds were already read, so the file header is decoded
        // at most once per item.
        if (mWidth >= 0 || mVideo) {
            return;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mPath, opts);
        // On failure the decoder reports -1; clamping to 0 marks the item as read, so a broken
        // file isn't decoded again.
        mWidth = Math.max(opts.outWidth, 0);
        mHeight = Math.max(opts.outHeight, 0);
    }

    public int getWidth() {
        readBounds();
        return Math.max(mWidth, 0);
    }

    public int getHeight() {
        readBounds();
        return Math.max(mHeight, 0);
    }

    /** The picture (or a video frame) within maxSide pixels, or null when it can't be read. */
    public Bitmap getBitmap(int maxSide) {
        if (mVideo) {
            return ThumbnailUtils.createVideoThumbnail(mPath, MediaStore.Video.Thumbnails.MINI_KIND);
        }
        readBounds();
        BitmapFactory.Options opts = new BitmapFactory.Options();
        int sample = 1;
        // The sample doubles while halving once more would still leave a side at or above maxSide.
        // For 4000x3000 and maxSide 320 it goes 1, 2, 4, 8; at 8 the next halves would be 250 and
        // 187, so it stops and decodes about 500x375. With bounds of 0 the sample stays 1 and the
        // decode returns null.
        while (mWidth / (sample * 2) >= maxSide || mHeight / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(mPath, opts);
    }

    /** A thumbnail about 320 pixels wide; a square crop when asked. */
    public Bitmap getThumbnail(boolean square) {
        Bitmap b = getBitmap(320);
        if (b != null && square) {
            int side = Math.min(b.getWidth(), b.getHeight());
            // This crops the centred square of the shorter side, and the uncropped input is
            // recycled.
            b = ThumbnailUtils.extractThumbnail(b, side, side, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }
        return b;
    }

    /** A 96 pixel square thumbnail. */
    public Bitmap getMiniThumbnail() {
        Bitmap b = getBitmap(96);
        return b == null ? null
                : ThumbnailUtils.extractThumbnail(b, 96, 96, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }
}
