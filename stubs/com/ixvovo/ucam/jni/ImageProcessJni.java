package com.ixvovo.ucam.jni;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.media.ExifInterface;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Stand-in for the missing native image library (libImageProcessJni): the same static API done in
 * plain Java. JPEG orientation is written with ExifInterface, the time stamp is drawn on the
 * picture, burst frames (NV21) are encoded to {@code <prefix>_NNN.jpg}, and the panorama joins the
 * strips that each fed frame adds. encrypt encodes the text (Base64, no padding) so that it can travel
 * as a camera parameter, which refuses '=' and ';'; decrypt passes the bundled (plain) text through.
 */
public class ImageProcessJni {

    /** Told the result (0 = good) and the index of the last burst file written. */
    public interface CallBackJNI {
        void updateJniStatus(int result, int number);
    }

    private static CallBackJNI sBurstListener;
    private static int sEffectWidth;

    // burst state
    private static String sBurstDir;
    private static String sBurstPrefix;
    private static int sBurstWidth;
    private static int sBurstHeight;
    private static int sBurstOrientation;
    private static int sBurstCount;

    // panorama state
    private static int sPanoWidth;
    private static int sPanoHeight;
    private static byte[] sPanoLastFrame;
    private static double sPanoX;
    private static double sPanoY;
    private static int sPanoLow;
    private static int sPanoHigh;
    private static final ArrayList<int[]> sPanoStrips = new ArrayList<int[]>();
    private static volatile int sPanoProgress;
    private static volatile boolean sPanoCancelled;

    public static void setBurstListener(CallBackJNI listener) {
        sBurstListener = listener;
    }

    public static void SetMultiBmpEffectWidth(int width) {
        sEffectWidth = width;
    }

    public static String encrypt(String text) {
        return Base64.encodeToString(text.getBytes(), Base64.NO_PADDING | Base64.NO_WRAP);
    }

    public static String decrypt(String text) {
        return text;
    }

    /** Returns the JPEG with its EXIF orientation set to degrees (0, 90, 180, 270). */
    public static byte[] SetJpegOrientation(byte[] jpeg, int degrees) {
        if (jpeg == null || jpeg.length == 0) {
            return jpeg;
        }
        File tmp = null;
        try {
            tmp = File.createTempFile("orient", ".jpg");
            writeFile(tmp, jpeg);
            ExifInterface exif = new ExifInterface(tmp.getAbsolutePath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(exifOrientation(degrees)));
            exif.saveAttributes();
            return readFile(tmp);
        } catch (IOException e) {
            return jpeg;
        } finally {
            if (tmp != null) {
                tmp.delete();
            }
        }
    }

    /** Draws text at the bottom right of the picture as it is shown, keeping its orientation. */
    public static byte[] ImageTimeStamp(byte[] jpeg, int length, String text) {
        if (jpeg == null || length <= 0 || text == null) {
            return jpeg;
        }
        Bitmap src = BitmapFactory.decodeByteArray(jpeg, 0, length);
        if (src == null) {
            return jpeg;
        }
        int degrees = 0;
        try {
            degrees = exifDegrees(new ExifInterface(new ByteArrayInputStream(jpeg, 0, length)));
        } catch (IOException e) {
            degrees = 0;
        }
        Bitmap bitmap = src.copy(Bitmap.Config.ARGB_8888, true);
        src.recycle();
        drawStamp(bitmap, degrees, text);
        byte[] out = compress(bitmap);
        bitmap.recycle();
        return degrees == 0 ? out : SetJpegOrientation(out, degrees);
    }

    /** NV21 to ARGB pixels. */
    public static int[] Yuv2RGB888(byte[] nv21, int width, int height) {
        int[] argb = new int[width * height];
        int frame = width * height;
        for (int y = 0; y < height; y++) {
            int uv = frame + (y >> 1) * width;
            for (int x = 0; x < width; x++) {
                int yy = Math.max((nv21[y * width + x] & 0xff) - 16, 0);
                int i = uv + (x & ~1);
                int v = i < nv21.length ? (nv21[i] & 0xff) - 128 : 0;
                int u = i + 1 < nv21.length ? (nv21[i + 1] & 0xff) - 128 : 0;
                int y1192 = 1192 * yy;
                int r = clamp((y1192 + 1634 * v) >> 10);
                int g = clamp((y1192 - 833 * v - 400 * u) >> 10);
                int b = clamp((y1192 + 2066 * u) >> 10);
                argb[y * width + x] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return argb;
    }

    // ---- burst ("CMM") ----

    public static synchronized void initCMM(String dir, String prefix, int yuvSize, int width,
            int height, int orientation, boolean magic) {
        sBurstDir = dir;
        sBurstPrefix = prefix;
        sBurstWidth = width;
        sBurstHeight = height;
        sBurstOrientation = orientation;
        sBurstCount = 0;
    }

    /**
     * Encodes one NV21 frame to the next burst file and returns the number of files written so
     * far, or 0 when the frame could not be written (the listener then gets a non-zero result).
     */
    public static synchronized int addToCMM(byte[] nv21, String timeStamp, int length) {
        if (sBurstDir == null || nv21 == null || length < sBurstWidth * sBurstHeight * 3 / 2) {
            report(-1, sBurstCount - 1);
            return 0;
        }
        byte[] jpeg = nv21ToJpeg(nv21, sBurstWidth, sBurstHeight);
        if (jpeg == null) {
            report(-1, sBurstCount - 1);
            return 0;
        }
        jpeg = SetJpegOrientation(jpeg, sBurstOrientation);
        if (timeStamp != null) {
            jpeg = ImageTimeStamp(jpeg, jpeg.length, timeStamp);
        }
        File file = new File(sBurstDir,
                String.format(Locale.US, "%s_%03d.jpg", sBurstPrefix, sBurstCount));
        try {
            writeFile(file, jpeg);
        } catch (IOException e) {
            report(-1, sBurstCount - 1);
            return 0;
        }
        report(0, sBurstCount);
        return ++sBurstCount;
    }

    public static synchronized void stopCMM() {
        sBurstDir = null;
    }

    private static void report(int result, int number) {
        CallBackJNI listener = sBurstListener;
        if (listener != null) {
            listener.updateJniStatus(result, number);
        }
    }

    // ---- panorama ----

    public static synchronized void PanoramaInit(int width, int height) {
        sPanoWidth = width;
        sPanoHeight = height;
        sPanoLastFrame = null;
        sPanoX = 0;
        sPanoY = 0;
        sPanoStrips.clear();
        sPanoProgress = 0;
        sPanoCancelled = false;
    }

    /**
     * Takes one NV21 preview frame, finds how far it moved from the previous one (best match of
     * the column and row brightness profiles) and keeps the columns it adds to the view. Returns
     * the position so far, {x, y} in preview pixels.
     */
    public static synchronized double[] PanoramaFeedData(byte[] nv21) {
        int w = sPanoWidth;
        int h = sPanoHeight;
        if (nv21 == null || w <= 0 || h <= 0 || nv21.length < w * h) {
            return null;
        }
        if (sPanoLastFrame == null) {
            sPanoStrips.add(strip(nv21, w, h, 0, w, 0));
            sPanoLow = 0;
            sPanoHigh = w;
        } else {
            sPanoX += bestShift(profile(sPanoLastFrame, w, h, true), profile(nv21, w, h, true), w / 4);
            sPanoY += bestShift(profile(sPanoLastFrame, w, h, false), profile(nv21, w, h, false), h / 4);
            int x = (int) sPanoX;
            if (x + w > sPanoHigh) {
                sPanoStrips.add(strip(nv21, w, h, sPanoHigh - x, x + w - sPanoHigh, sPanoHigh));
                sPanoHigh = x + w;
            }
            if (x < sPanoLow) {
                sPanoStrips.add(strip(nv21, w, h, 0, sPanoLow - x, x));
                sPanoLow = x;
            }
        }
        sPanoLastFrame = nv21.clone();
        return new double[] { sPanoX, sPanoY };
    }

    /** Joins the kept columns into one JPEG at path; 0 when written, -1 otherwise. */
    public static int PanoramaFinish(String path, int orientation, String timeStamp) {
        ArrayList<int[]> strips;
        int low;
        int high;
        int h;
        synchronized (ImageProcessJni.class) {
            strips = new ArrayList<int[]>(sPanoStrips);
            low = sPanoLow;
            high = sPanoHigh;
            h = sPanoHeight;
        }
        if (strips.isEmpty() || h <= 0 || high <= low) {
            return -1;
        }
        Bitmap out = Bitmap.createBitmap(high - low, h, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < strips.size(); i++) {
            if (sPanoCancelled) {
                return -1;
            }
            int[] s = strips.get(i);
            int width = (s.length - 1) / h;
            out.setPixels(s, 0, width, s[s.length - 1] - low, 0, width, h);
            sPanoProgress = 80 * (i + 1) / strips.size();
        }
        byte[] jpeg = compress(out);
        out.recycle();
        if (orientation != 0) {
            jpeg = SetJpegOrientation(jpeg, orientation);
        }
        if (timeStamp != null) {
            jpeg = ImageTimeStamp(jpeg, jpeg.length, timeStamp);
        }
        try {
            writeFile(new File(path), jpeg);
        } catch (IOException e) {
            return -1;
        }
        sPanoProgress = 100;
        return 0;
    }

    public static int PanoramaGetProgress() {
        return sPanoProgress;
    }

    public static void PanoramaCancel() {
        sPanoCancelled = true;
    }

    public static synchronized void PanoramaRelease() {
        sPanoStrips.clear();
        sPanoLastFrame = null;
    }

    // ---- helpers ----

    /** Columns [from, from + width) of the frame as ARGB, the last cell holding worldX. */
    private static int[] strip(byte[] nv21, int w, int h, int from, int width, int worldX) {
        int[] argb = Yuv2RGB888(nv21, w, h);
        int[] strip = new int[width * h + 1];
        for (int y = 0; y < h; y++) {
            System.arraycopy(argb, y * w + from, strip, y * width, width);
        }
        strip[strip.length - 1] = worldX;
        return strip;
    }

    private static long[] profile(byte[] nv21, int w, int h, boolean columns) {
        long[] p = new long[columns ? w : h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                p[columns ? x : y] += nv21[y * w + x] & 0xff;
            }
        }
        return p;
    }

    /** Shift d (|d| <= max) for which next[i] best matches last[i + d]. */
    private static int bestShift(long[] last, long[] next, int max) {
        int best = 0;
        double bestCost = Double.MAX_VALUE;
        for (int d = -max; d <= max; d++) {
            long sum = 0;
            int n = 0;
            for (int i = Math.max(0, -d); i < next.length && i + d < last.length; i++) {
                sum += Math.abs(next[i] - last[i + d]);
                n++;
            }
            if (n > 0 && (double) sum / n < bestCost) {
                bestCost = (double) sum / n;
                best = d;
            }
        }
        return best;
    }

    private static void drawStamp(Bitmap bitmap, int degrees, String text) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        boolean swap = degrees == 90 || degrees == 270;
        int shownW = swap ? h : w;
        int shownH = swap ? w : h;
        Canvas canvas = new Canvas(bitmap);
        // map the picture as shown onto the stored pixels
        if (degrees == 90) {
            canvas.translate(0, h);
        } else if (degrees == 180) {
            canvas.translate(w, h);
        } else if (degrees == 270) {
            canvas.translate(w, 0);
        }
        canvas.rotate(-degrees);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(255, 160, 0));
        paint.setTextSize(Math.max(12, Math.min(shownW, shownH) / 20));
        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setShadowLayer(2, 1, 1, Color.BLACK);
        float margin = paint.getTextSize() / 2;
        canvas.drawText(text, shownW - margin, shownH - margin, paint);
    }

    private static byte[] nv21ToJpeg(byte[] nv21, int w, int h) {
        YuvImage image = new YuvImage(nv21, ImageFormat.NV21, w, h, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (image.compressToJpeg(new Rect(0, 0, w, h), 90, out)) {
            return out.toByteArray();
        }
        // a host without the YuvImage encoder: through a bitmap
        return compress(Bitmap.createBitmap(Yuv2RGB888(nv21, w, h), w, h, Bitmap.Config.ARGB_8888));
    }

    private static byte[] compress(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private static int exifOrientation(int degrees) {
        switch (((degrees % 360) + 360) % 360) {
            case 90:
                return ExifInterface.ORIENTATION_ROTATE_90;
            case 180:
                return ExifInterface.ORIENTATION_ROTATE_180;
            case 270:
                return ExifInterface.ORIENTATION_ROTATE_270;
            default:
                return ExifInterface.ORIENTATION_NORMAL;
        }
    }

    private static int exifDegrees(ExifInterface exif) {
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    private static int clamp(int c) {
        return c < 0 ? 0 : (c > 255 ? 255 : c);
    }

    private static void writeFile(File file, byte[] data) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    private static byte[] readFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
