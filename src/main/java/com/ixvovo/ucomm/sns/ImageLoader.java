/*
 * Decodes a picture from a content uri in two passes. The first pass reads only its size. From
 * that size a power-of-two subsample is chosen that fits the options' side and byte limits. The
 * second pass decodes the picture at that subsample.
 */
package com.ixvovo.ucomm.sns;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/** Decodes a picture by its uri, subsampled to fit the options' size limits. */
public class ImageLoader {
    private final ImageLoaderOptions mOptions;

    private ImageLoader(ImageLoaderOptions options) {
        mOptions = options;
    }

    public static ImageLoader create(ImageLoaderOptions options) {
        return new ImageLoader(options);
    }

    public Bitmap load(Context context, Uri uri) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // With inJustDecodeBounds, only outWidth and outHeight are filled and no bitmap is
        // returned.
        decode(context, uri, bounds);
        // A stream that cannot be decoded leaves the size at zero or below.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("not an image: " + uri);
        }
        // The smallest power of two that brings the long and short sides within the limits and
        // the ARGB size within maxBytes.
        int sample = 1;
        int longLimit = Math.max(mOptions.maxWidth, mOptions.maxHeight);
        int shortLimit = Math.min(mOptions.maxWidth, mOptions.maxHeight);
        int longSide = Math.max(bounds.outWidth, bounds.outHeight);
        int shortSide = Math.min(bounds.outWidth, bounds.outHeight);
        // Example: 4000x3000 with limits 1920x1080 and maxBytes 8000000. At sample 2 the long side
        // is 2000 > 1920. At sample 4 the sides are 1000 and 750, and 1000*750*4 = 3000000 fits,
        // so the sample is 4. The long cast keeps the byte product from overflowing int.
        while (longSide / sample > longLimit || shortSide / sample > shortLimit
                || (long) (bounds.outWidth / sample) * (bounds.outHeight / sample) * 4 > mOptions.maxBytes) {
            sample *= 2;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        return decode(context, uri, opts);
    }

    private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options opts) throws IOException {
        // Each pass opens its own stream, because the bounds pass has already consumed the first
        // one.
        InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, opts);
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }
}
