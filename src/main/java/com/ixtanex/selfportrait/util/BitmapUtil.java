package com.ixtanex.selfportrait.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapUtil {
    private static final String TAG = "BitmapUtil";
    private static final int JPEG_QUALITY = 90;

    /** Decodes a drawable from its raw stream, with no density scaling. */
    public static Bitmap decodeBmpUseRes(Context context, int resId) {
        InputStream is = context.getResources().openRawResource(resId);
        try {
            return BitmapFactory.decodeStream(is);
        } finally {
            // The stream is closed even when decoding throws.
            Util.closeSilently(is);
        }
    }

    /** Decodes a resource in RGB_565, half the memory of ARGB_8888. */
    public static Bitmap decodeResourceUse565(Resources res, int resId) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // RGB_565 has no alpha channel, so transparent areas lose their transparency.
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeResource(res, resId, opts);
    }

    /** Downloads and decodes an image; null when the request or the decoding fails. */
    public static Bitmap decodeBitmapHttp(String uri, BitmapFactory.Options opts) {
        HttpURLConnection conn = null;
        InputStream is = null;
        try {
            conn = (HttpURLConnection) new URL(uri).openConnection();
            // Each limit is 15 s; a stalled server ends in an IOException and a null result.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // Any status other than 200 gives null before the body is read.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            is = conn.getInputStream();
            return BitmapFactory.decodeStream(is, null, opts);
        } catch (IOException e) {
            Log.w(TAG, "cannot load " + uri, e);
            return null;
        } finally {
            Util.closeSilently(is);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** Decodes JPEG/PNG bytes to fit within maxWidth x maxHeight. */
    public static Bitmap getBitmap(byte[] data, int maxWidth, int maxHeight) {
        return getBitmap(data, maxWidth, maxHeight, true);
    }

    /**
     * Decodes JPEG/PNG bytes subsampled by the largest power of two that keeps the image at
     * least as large as its size fitted within the bounds. With scaleToFit the result is then
     * scaled down to fit within the bounds.
     * Returns null for missing or undecodable data.
     */
    public static Bitmap getBitmap(byte[] data, int maxWidth, int maxHeight, boolean scaleToFit) {
        if (data == null || data.length == 0) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first pass reads only the header for the size; no pixels are allocated.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        // Undecodable data leaves the size at -1.
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            return null;
        }
        // For example, 4000x3000 into 1000x1000: halves of 2000 and 1000 still reach the bounds,
        // but 500x375 would not, so the sample is 4 and the decode is 1000x750.
        opts.inSampleSize = sampleSize(opts.outWidth, opts.outHeight, maxWidth, maxHeight);
        opts.inJustDecodeBounds = false;
        Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        // fitIn may recycle bmp and return a new bitmap.
        return scaleToFit ? fitIn(bmp, maxWidth, maxHeight) : bmp;
    }

    public static Bitmap getBitmap(String path, int maxWidth, int maxHeight) {
        return getBitmap(readFile(path), maxWidth, maxHeight);
    }

    public static Bitmap getBitmap(InputStream is, int maxWidth, int maxHeight) {
        return getBitmap(readAll(is), maxWidth, maxHeight);
    }

    public static Bitmap getBitmap(Uri uri, Context context, int maxWidth, int maxHeight) {
        InputStream is = null;
        try {
            is = context.getContentResolver().openInputStream(uri);
            // The whole stream is read into memory before decoding.
            return getBitmap(is, maxWidth, maxHeight);
        } catch (IOException e) {
            Log.w(TAG, "cannot open " + uri, e);
            return null;
        } finally {
            Util.closeSilently(is);
        }
    }

    public static Bitmap decodeBitmapFromAsset(InputStream is, int maxWidth, int maxHeight,
            boolean scaleToFit) {
        return getBitmap(readAll(is), maxWidth, maxHeight, scaleToFit);
    }

    /** Like getBitmap of the file, turned upright by the file's EXIF orientation. */
    public static Bitmap getThumbnail(String path, int maxWidth, int maxHeight,
            boolean scaleToFit) {
        Bitmap bmp = getBitmap(readFile(path), maxWidth, maxHeight, scaleToFit);
        // rotate recycles bmp when it makes a rotated copy.
        return bmp == null ? null : rotate(bmp, ExifUtil.getOrientation(path));
    }

    /**
     * Rotates clockwise by degrees. When a new bitmap is made, the source is recycled. A null
     * bitmap or a multiple of 360 returns the source.
     */
    public static Bitmap rotate(Bitmap b, int degrees) {
        // This also covers -360, 720 and so on.
        if (b == null || degrees % 360 == 0) {
            return b;
        }
        Matrix m = new Matrix();
        m.setRotate(degrees);
        return transform(b, m, true);
    }

    /**
     * Mirrors left to right, then rotates clockwise by degrees. With recycle the source is
     * recycled once the new bitmap is made.
     */
    public static Bitmap MirrorConvert(Bitmap b, int degrees, boolean recycle) {
        if (b == null) {
            return null;
        }
        Matrix m = new Matrix();
        m.setScale(-1, 1);
        m.postRotate(degrees);
        return transform(b, m, recycle);
    }

    /** Encodes the bitmap (JPEG at quality 90, or PNG/WEBP) to bytes. */
    public static byte[] SaveBitmapToMemory(Bitmap b, Bitmap.CompressFormat format) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG ignores the quality value; it affects only JPEG and WEBP.
        b.compress(format, JPEG_QUALITY, out);
        return out.toByteArray();
    }

    /**
     * Encodes the bitmap as JPEG carrying the EXIF segment (APP1) of the source JPEG exifSrc,
     * placed right after the start marker. Without one in exifSrc it is a plain JPEG.
     */
    public static byte[] SaveBitmapToMemoryWidthExif(Bitmap b, byte[] exifSrc) {
        byte[] jpeg = SaveBitmapToMemory(b, Bitmap.CompressFormat.JPEG);
        int[] app1 = findExifSegment(exifSrc);
        if (app1 == null) {
            return jpeg;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(jpeg.length + app1[1]);
        // The SOI (FF D8) comes first, then the Exif segment, then the rest of the encoder's
        // output.
        out.write(jpeg, 0, 2);
        out.write(exifSrc, app1[0], app1[1]);
        out.write(jpeg, 2, jpeg.length - 2);
        return out.toByteArray();
    }

    /** Offset and length of the Exif APP1 segment (marker included), or null. */
    private static int[] findExifSegment(byte[] jpeg) {
        // Only input starting with SOI (FF D8) is searched.
        if (jpeg == null || jpeg.length < 4 || (jpeg[0] & 0xff) != 0xff || (jpeg[1] & 0xff) != 0xd8) {
            return null;
        }
        int pos = 2;
        while (pos + 4 <= jpeg.length && (jpeg[pos] & 0xff) == 0xff) {
            int marker = jpeg[pos + 1] & 0xff;
            // SOS starts image data that has no segment lengths, and EOI ends the file, so the
            // walk stops at either.
            if (marker == 0xda || marker == 0xd9) {
                break;
            }
            // The big-endian length counts its own two bytes but not the marker: FF E1 00 10 spans
            // 2 + 16 = 18 bytes.
            int len = ((jpeg[pos + 2] & 0xff) << 8) | (jpeg[pos + 3] & 0xff);
            // There must be room for the marker, the length and the 6-byte identifier before the
            // identifier is read.
            if (marker == 0xe1 && pos + 10 <= jpeg.length && jpeg[pos + 4] == 'E'
                    && jpeg[pos + 5] == 'x' && jpeg[pos + 6] == 'i' && jpeg[pos + 7] == 'f') {
                // A segment running past the end is treated as absent.
                return pos + 2 + len <= jpeg.length ? new int[] {pos, len + 2} : null;
            }
            // Jumps to the next marker; a byte other than FF there ends the search.
            pos += 2 + len;
        }
        return null;
    }

    private static Bitmap transform(Bitmap b, Matrix m, boolean recycle) {
        // createBitmap may return b itself, and it is then not recycled.
        Bitmap out = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
        if (recycle && out != b) {
            b.recycle();
        }
        return out;
    }

    private static int sampleSize(int width, int height, int maxWidth, int maxHeight) {
        int sample = 1;
        // Doubles while the next halving still reaches either bound, so the decode stays at least
        // as large as the fitted size.
        while (width / (sample * 2) >= maxWidth || height / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        return sample;
    }

    private static Bitmap fitIn(Bitmap b, int maxWidth, int maxHeight) {
        if (b == null || (b.getWidth() <= maxWidth && b.getHeight() <= maxHeight)) {
            return b;
        }
        // For example, 1000x750 into 800x800: the scale is min(0.8, 1.07) = 0.8, giving 800x600.
        float scale = Math.min((float) maxWidth / b.getWidth(), (float) maxHeight / b.getHeight());
        // At least 1 pixel, so a very thin image doesn't scale to 0.
        int w = Math.max(1, Math.round(b.getWidth() * scale));
        int h = Math.max(1, Math.round(b.getHeight() * scale));
        Bitmap out = Bitmap.createScaledBitmap(b, w, h, true);
        if (out != b) {
            b.recycle();
        }
        return out;
    }

    private static byte[] readFile(String path) {
        // A null path or no such regular file gives null, with no exception.
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        try {
            // readAll closes the file stream.
            return readAll(new FileInputStream(path));
        } catch (IOException e) {
            return null;
        }
    }

    /** Reads the stream to its end and closes it; null on error. */
    private static byte[] readAll(InputStream is) {
        if (is == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[16 * 1024];
            int n;
            // read returns -1 at the end of the stream.
            while ((n = is.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            Util.closeSilently(is);
        }
    }
}
