/*
 * Camera frames and decoded pictures pass through these static passes, which share no state beyond
 * two constants. Decoding first reads only the picture's bounds to pick a power-of-two sample,
 * then decodes at that sample. The NV21 passes work on the Y plane that starts each frame, with
 * the V/U pairs after it. bitmapToNV21 builds such a frame, and ucamebeautify blurs a copy of its
 * Y plane with lowDimSmooth and blends it back. The GL read-back methods copy the bound
 * framebuffer into a direct buffer, may stretch its brightness with autoLight, and then fill a
 * bitmap or encode a JPEG.
 */
package com.ixvovo.ucam.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.Uri;
import android.opengl.GLES20;

import com.ixvovo.ucam.CameraHolder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Bitmap and frame work: decoding, turning, fitting, NV21 conversion and the image passes of the
 * magic lens (down-sample, smoothing, skin mask, beautify, GL read-back).
 */
public class BitmapUtils {
    private static final String TAG = "BitmapUtils";
    private static final int JPEG_QUALITY = 95;

    // ---- decoding ----

    private static int computeSampleSize(int width, int height, int maxNumOfPixels) {
        int sample = 1;
        if (maxNumOfPixels > 0) {
            while ((long) (width / (sample * 2)) * (height / (sample * 2)) >= maxNumOfPixels) {
                sample *= 2;
            }
            if ((long) (width / sample) * (height / sample) > maxNumOfPixels) {
                sample *= 2;
            }
        }
        return sample;
    }

    /** The JPEG decoded at a power-of-two sample within maxNumOfPixels; null for no picture. */
    public static Bitmap makeBitmap(byte[] jpegData, int maxNumOfPixels) {
        if (jpegData == null || jpegData.length == 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Bounds-only decode: it allocates no pixels and fills outWidth/outHeight, which stay at
        // zero or below when the bytes are not a picture.
        BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inSampleSize = computeSampleSize(options.outWidth, options.outHeight, maxNumOfPixels);
        options.inJustDecodeBounds = false;
        try {
            return BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, options);
        } catch (OutOfMemoryError ex) {
            LogUtils.error(TAG, "Got oom exception ", ex);
            return null;
        }
    }

    /** The picture at uri decoded at about width x height (sampled, never below); null on failure. */
    public static Bitmap createBitmap(Context context, Uri uri, int width, int height) {
        InputStream in = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            // The bounds decode has consumed the stream, so it is closed and the picture is opened
            // again for the real decode; the finally block closes that second stream.
            CommentUtils.closeSilently(in);
            int sample = 1;
            // Halves only while both sides stay at or above the request: 4000x3000 asked at
            // 1000x700 yields sample 4 (1000x750).
            while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
            options.inSampleSize = sample;
            options.inJustDecodeBounds = false;
            in = context.getContentResolver().openInputStream(uri);
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | SecurityException e) {
            LogUtils.error(TAG, "cannot decode " + uri, e);
            return null;
        } finally {
            CommentUtils.closeSilently(in);
        }
    }

    /**
     * RGB_565 stores two bytes per pixel and no alpha, half the memory of ARGB_8888.
     */
    public static Bitmap decodeBitmapResource(Context context, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeResource(context.getResources(), resId, options);
    }

    // ---- turning and fitting ----

    public static Bitmap rotate(Bitmap b, int degrees) {
        return CommentUtils.rotate(b, degrees);
    }

    /** Turned clockwise by degrees and, when mirror, flipped left-right; the source is recycled. */
    public static Bitmap rotateAndMirror(Bitmap b, int degrees, boolean mirror) {
        if ((degrees != 0 || mirror) && b != null) {
            Matrix m = new Matrix();
            if (mirror) {
                // The flip about x=0 moves the picture to negative x, and the translation brings
                // it back. Degrees are normalised first, so -90 becomes 270; with mirror on, a
                // value that is not a multiple of 90 throws.
                m.postScale(-1, 1);
                degrees = (degrees + 360) % 360;
                if (degrees == 0 || degrees == 180) {
                    m.postTranslate(b.getWidth(), 0);
                } else if (degrees == 90 || degrees == 270) {
                    m.postTranslate(b.getHeight(), 0);
                } else {
                    throw new IllegalArgumentException("Invalid degrees=" + degrees);
                }
            }
            if (degrees != 0) {
                m.postRotate(degrees, (float) b.getWidth() / 2, (float) b.getHeight() / 2);
            }
            try {
                Bitmap b2 = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
                if (b != b2) {
                    b.recycle();
                    b = b2;
                }
            } catch (OutOfMemoryError ex) {
                // keep the source
            }
        }
        return b;
    }

    /**
     * A camera frame turned as the preview of cameraId shows on the activity (plus degrees), a
     * front camera's mirrored.
     */
    public static Bitmap rotateBmpToDisplay(Activity activity, Bitmap b, int degrees, int cameraId) {
        int rotation = (CommentUtils.getPreviewDisplayOrientation(activity, cameraId) + degrees) % 360;
        return rotateAndMirror(b, rotation, CameraHolder.instance().isFrontCamera(cameraId));
    }

    // ---- frames ----

    /** The bitmap as an NV21 frame (full Y plane, then V/U interleaved at half resolution). */
    public static byte[] bitmapToNV21(Bitmap bmp) {
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        int[] argb = new int[w * h];
        bmp.getPixels(argb, 0, w, 0, 0, w, h);
        // One V/U pair for each 2x2 block, rounded up, so odd sides still get a pair for their
        // last row or column.
        byte[] nv21 = new byte[w * h + 2 * ((w + 1) / 2) * ((h + 1) / 2)];
        int uv = w * h;
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                int c = argb[j * w + i];
                int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
                // Integer BT.601 studio-range weights, scaled by 256 with rounding: Y falls in
                // 16..235 and V/U centre on 128.
                int y = ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16;
                nv21[j * w + i] = (byte) clamp(y);
                // Chroma is taken from the top-left pixel of each 2x2 block and written V first,
                // as NV21 orders it.
                if ((j & 1) == 0 && (i & 1) == 0) {
                    int v = ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;
                    int u = ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128;
                    nv21[uv++] = (byte) clamp(v);
                    nv21[uv++] = (byte) clamp(u);
                }
            }
        }
        return nv21;
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }

    /**
     * The Y plane of an NV21 frame reduced by 2^shift in each direction (block averages) into dst
     * rows of dstStride bytes.
     */
    public static void nv21DownSample(byte[] src, int width, int height, int srcStride, int shift,
            byte[] dst, int dstStride) {
        // With shift 2 each output byte averages a 4x4 block (area 16), so 640x480 becomes
        // 160x120; leftover rows and columns below a full block are dropped. dst must hold dh rows
        // of dstStride bytes.
        int block = 1 << shift;
        int dw = width >> shift;
        int dh = height >> shift;
        int area = block * block;
        for (int y = 0; y < dh; y++) {
            for (int x = 0; x < dw; x++) {
                int sum = 0;
                for (int by = 0; by < block; by++) {
                    int row = (y * block + by) * srcStride + x * block;
                    for (int bx = 0; bx < block; bx++) {
                        sum += src[row + bx] & 0xff;
                    }
                }
                dst[y * dstStride + x] = (byte) (sum / area);
            }
        }
    }

    /** A box blur of the given radius over a one-byte-per-pixel image, in place. */
    public static void lowDimSmooth(byte[] buf, int width, int height, int stride, int radius) {
        if (width <= 0 || height <= 0) {
            return;
        }
        // One scratch line, long enough for a row or a column, serves both the horizontal and the
        // vertical pass.
        int[] line = new int[Math.max(width, height)];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) line[x] = buf[y * stride + x] & 0xff;
            boxLine(line, width, radius);
            for (int x = 0; x < width; x++) buf[y * stride + x] = (byte) line[x];
        }
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) line[y] = buf[y * stride + x] & 0xff;
            boxLine(line, height, radius);
            for (int y = 0; y < height; y++) buf[y * stride + x] = (byte) line[y];
        }
    }

    /**
     * Prefix sums give each window sum in constant time. At the edges the window is clipped and
     * divided by its true count: with radius 2, index 0 averages entries 0..2.
     */
    private static void boxLine(int[] line, int n, int radius) {
        int[] prefix = new int[n + 1];
        for (int i = 0; i < n; i++) prefix[i + 1] = prefix[i] + line[i];
        for (int i = 0; i < n; i++) {
            int a = Math.max(0, i - radius);
            int b = Math.min(n - 1, i + radius);
            line[i] = (prefix[b + 1] - prefix[a]) / (b - a + 1);
        }
    }

    /**
     * A skin map of the NV21 frame on a grid as large as mask allows (square side
     * sqrt(mask.length)): 255 where the chroma is skin-like, 0 elsewhere. size receives the grid.
     */
    public static void getSkinMask(byte[] nv21, int width, int height, byte[] mask, Point size) {
        // Only the largest square fits: a mask of 4096 bytes gives a 64x64 grid, and extra bytes
        // stay untouched.
        int side = (int) Math.sqrt(mask.length);
        size.set(side, side);
        int uvBase = width * height;
        for (int gy = 0; gy < side; gy++) {
            int y = Math.min(height - 1, gy * height / side);
            for (int gx = 0; gx < side; gx++) {
                int x = Math.min(width - 1, gx * width / side);
                // Points at the V/U pair shared by the 2x2 block holding (x, y); in NV21 V (Cr)
                // comes first, then U (Cb).
                int uv = uvBase + (y >> 1) * width + (x & ~1);
                int cr = nv21[uv] & 0xff;
                int cb = nv21[uv + 1] & 0xff;
                boolean skin = cb >= 77 && cb <= 127 && cr >= 133 && cr <= 173;
                mask[gy * side + gx] = (byte) (skin ? 255 : 0);
            }
        }
    }

    /** Smooths the NV21 frame's brightness in place, level 0 (none) to 100 (full blur). */
    public static void ucamebeautify(byte[] nv21, int width, int height, int level) {
        if (level <= 0) {
            return;
        }
        int n = width * height;
        // Only the first width*height bytes, the Y plane, are copied and blended, so the chroma
        // stays as it was.
        byte[] blurred = new byte[n];
        System.arraycopy(nv21, 0, blurred, 0, n);
        // The radius is one percent of the short side and at least 1: for 1280x720 it is 7.
        lowDimSmooth(blurred, width, height, width, Math.max(1, Math.min(width, height) / 100));
        int k = Math.min(level, 100);
        for (int i = 0; i < n; i++) {
            int o = nv21[i] & 0xff;
            int s = blurred[i] & 0xff;
            // Linear blend toward the blur: at level 50 an original 100 with a blurred 140 becomes
            // 120. Levels above 100 act as 100.
            nv21[i] = (byte) (o + (s - o) * k / 100);
        }
    }

    // ---- GL read-back ----

    private static ByteBuffer readPixels(int width, int height) {
        ByteBuffer buffer = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        // Rewinds to position 0 so the copy into a bitmap or the brightness pass reads from the
        // first pixel.
        buffer.rewind();
        return buffer;
    }

    /**
     * Stretches the RGBA pixels so the darkest and brightest 1% of brightness reach black and
     * white.
     */
    private static void autoLight(ByteBuffer rgba, int count) {
        int[] hist = new int[256];
        for (int i = 0; i < count; i++) {
            int p = i * 4;
            int r = rgba.get(p) & 0xff, g = rgba.get(p + 1) & 0xff, b = rgba.get(p + 2) & 0xff;
            // The weights 77+150+29 sum to 256, so the shifted luma stays within 0..255.
            hist[(r * 77 + g * 150 + b * 29) >> 8]++;
        }
        // With 10,000 pixels the cut is 100: lo moves up while the darkest levels hold 100 pixels
        // or fewer in total, and hi moves down the same way from the top.
        int cut = count / 100;
        int lo = 0, hi = 255, acc = 0;
        while (lo < 255 && (acc += hist[lo]) <= cut) lo++;
        acc = 0;
        while (hi > 0 && (acc += hist[hi]) <= cut) hi--;
        // A flat picture, whose limits meet or cross, is left unchanged; this also avoids dividing
        // by zero.
        if (hi <= lo) {
            return;
        }
        int[] map = new int[256];
        // Levels at or below lo map to 0 and those at or above hi map to 255, through a lookup
        // table built once. Only RGB is changed and alpha keeps its value.
        for (int v = 0; v < 256; v++) map[v] = clamp((v - lo) * 255 / (hi - lo));
        for (int i = 0; i < count; i++) {
            int p = i * 4;
            for (int c = 0; c < 3; c++) {
                rgba.put(p + c, (byte) map[rgba.get(p + c) & 0xff]);
            }
        }
        rgba.rewind();
    }

    /** Fills bmp (ARGB_8888, mutable) with the pixels of the bound framebuffer. */
    public static void glReadPixelsToBitmap(Bitmap bmp) {
        // ARGB_8888 pixels lie in memory as R, G, B, A bytes, so the RGBA read-back copies
        // straight across; a buffer smaller than the bitmap makes the copy throw.
        bmp.copyPixelsFromBuffer(readPixels(bmp.getWidth(), bmp.getHeight()));
    }

    public static void glReadPixelsToBitmapWithAutoLight(Bitmap bmp) {
        ByteBuffer buffer = readPixels(bmp.getWidth(), bmp.getHeight());
        autoLight(buffer, bmp.getWidth() * bmp.getHeight());
        bmp.copyPixelsFromBuffer(buffer);
    }

    private static byte[] toJpeg(ByteBuffer pixels, int width, int height) {
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmp.copyPixelsFromBuffer(pixels);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        // The temporary bitmap is freed as soon as it has been encoded.
        bmp.recycle();
        return out.toByteArray();
    }

    /** The bound framebuffer as JPEG bytes; input is the captured JPEG it was drawn from. */
    public static byte[] glReadPixelsToJpeg(int width, int height, byte[] input) {
        return toJpeg(readPixels(width, height), width, height);
    }

    public static byte[] glReadPixelsToJpegWithAutoLight(int width, int height, byte[] input) {
        ByteBuffer buffer = readPixels(width, height);
        autoLight(buffer, width * height);
        return toJpeg(buffer, width, height);
    }
}
