package com.ixvovo.ucam.jni;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the missing native panorama library behind PanoramaEngine's natives. A plain
 * panorama: each preview frame fed is tracked by its shift from the one before (best match of the
 * column and row brightness profiles); a frame is kept each time the view has moved two thirds of a
 * frame, and Work joins the kept frames at their offsets into one JPEG. The thumbnail returned while
 * tracking is the kept frames joined so far, an eighth of their size. For the selfie panorama the
 * shots set (centre, left, right) are joined side by side, left to right as shown.
 */
final class PanoramaEngineStandIn {
    private static final int THUMB_SCALE = 8;

    private static final class Session {
        int w;
        int h;
        byte[] last;
        int dx;
        int dy;
        int keptX;
        int keptY;
        final ArrayList<int[]> frames = new ArrayList<int[]>();
        final ArrayList<int[]> positions = new ArrayList<int[]>();
        final ArrayList<byte[]> shots = new ArrayList<byte[]>();
    }

    private static final Map<Integer, Session> sSessions = new HashMap<Integer, Session>();
    private static int sNextHandle = 1;

    private PanoramaEngineStandIn() {
    }

    static synchronized int init(int previewW, int previewH, int picW, int picH) {
        Session s = new Session();
        s.w = previewW;
        s.h = previewH;
        int handle = sNextHandle++;
        sSessions.put(handle, s);
        return handle;
    }

    static synchronized void uninit(int handle) {
        sSessions.remove(handle);
    }

    static synchronized Bitmap tracking(int handle, byte[] nv21, int w, int h, PanoramaTrackInfo info) {
        Session s = sSessions.get(handle);
        if (s == null || !track(s, nv21, w, h)) {
            return null;
        }
        if (s.frames.isEmpty() || Math.abs(s.dx) >= w * 2 / 3 || Math.abs(s.dy) >= h * 2 / 3) {
            s.keptX += s.dx;
            s.keptY += s.dy;
            s.dx = 0;
            s.dy = 0;
            s.frames.add(ImageProcessJni.Yuv2RGB888(nv21, w, h));
            s.positions.add(new int[] { s.keptX, s.keptY });
        }
        if (info != null) {
            info.x = s.dx;
            info.y = s.dy;
            info.framecount = s.frames.size();
        }
        return join(s, THUMB_SCALE);
    }

    static synchronized void trackingSelf(int handle, byte[] nv21, int w, int h, PanoramaTrackInfo info) {
        Session s = sSessions.get(handle);
        if (s == null || !track(s, nv21, w, h)) {
            return;
        }
        if (info != null) {
            info.x = s.dx;
            info.y = s.dy;
            info.framecount = s.shots.size();
        }
    }

    static synchronized byte[] work(int handle, int rotation) {
        Session s = sSessions.get(handle);
        if (s == null || s.frames.isEmpty()) {
            return null;
        }
        return ImageProcessJni.SetJpegOrientation(compress(join(s, 1)), rotation % 360);
    }

    static synchronized void setImage(int handle, byte[] jpg) {
        Session s = sSessions.get(handle);
        if (s != null && jpg != null) {
            s.shots.add(jpg.clone());
            restartTracking(s);
        }
    }

    static synchronized void resetDirection(int handle) {
        Session s = sSessions.get(handle);
        if (s != null) {
            restartTracking(s);
        }
    }

    /**
     * Joins the shots side by side as shown (the stored pictures turned by jpegRotation): the
     * second shot (left) first, then the first (centre), then the rest. The result keeps the
     * orientation tag.
     */
    static synchronized byte[] workImage(int handle, int jpegRotation) {
        Session s = sSessions.get(handle);
        if (s == null || s.shots.isEmpty()) {
            return null;
        }
        ArrayList<Bitmap> shown = new ArrayList<Bitmap>();
        for (byte[] jpg : s.shots) {
            Bitmap b = BitmapFactory.decodeByteArray(jpg, 0, jpg.length);
            if (b != null) {
                shown.add(b);
            }
        }
        if (shown.isEmpty()) {
            return null;
        }
        if (shown.size() > 1) {
            shown.add(0, shown.remove(1));
        }
        int w = Integer.MAX_VALUE;
        int h = Integer.MAX_VALUE;
        for (Bitmap b : shown) {
            w = Math.min(w, b.getWidth());
            h = Math.min(h, b.getHeight());
        }
        int n = shown.size();
        int rot = ((jpegRotation % 360) + 360) % 360;
        boolean stacked = rot == 90 || rot == 270;
        Bitmap out = Bitmap.createBitmap(stacked ? w : w * n, stacked ? h * n : h, Bitmap.Config.ARGB_8888);
        int[] px = new int[w * h];
        for (int i = 0; i < n; i++) {
            // place of the i-th picture from the left as shown, in stored pixels
            int slot = (rot == 180 || rot == 90) ? n - 1 - i : i;
            shown.get(i).getPixels(px, 0, w, 0, 0, w, h);
            out.setPixels(px, 0, w, stacked ? 0 : slot * w, stacked ? slot * h : 0, w, h);
            shown.get(i).recycle();
        }
        return ImageProcessJni.SetJpegOrientation(compress(out), rot);
    }

    private static void restartTracking(Session s) {
        s.last = null;
        s.dx = 0;
        s.dy = 0;
    }

    /** Adds the frame's shift from the previous one to (dx, dy); false for a frame of no use. */
    private static boolean track(Session s, byte[] nv21, int w, int h) {
        if (nv21 == null || w <= 0 || h <= 0 || nv21.length < w * h || w != s.w || h != s.h) {
            return false;
        }
        if (s.last != null) {
            s.dx += bestShift(profile(s.last, w, h, true), profile(nv21, w, h, true), w / 4);
            s.dy += bestShift(profile(s.last, w, h, false), profile(nv21, w, h, false), h / 4);
        }
        s.last = nv21.clone();
        return true;
    }

    /** The kept frames drawn at their offsets, each pixel of the result the mean of scale x scale. */
    private static Bitmap join(Session s, int scale) {
        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int maxY = Integer.MIN_VALUE;
        for (int[] p : s.positions) {
            minX = Math.min(minX, p[0]);
            minY = Math.min(minY, p[1]);
            maxX = Math.max(maxX, p[0] + s.w);
            maxY = Math.max(maxY, p[1] + s.h);
        }
        int ow = Math.max(1, (maxX - minX) / scale);
        int oh = Math.max(1, (maxY - minY) / scale);
        int[] out = new int[ow * oh];
        for (int i = 0; i < s.frames.size(); i++) {
            int[] f = s.frames.get(i);
            int[] p = s.positions.get(i);
            for (int y = 0; y + scale <= s.h; y += scale) {
                int oy = (p[1] - minY + y) / scale;
                for (int x = 0; x + scale <= s.w; x += scale) {
                    int ox = (p[0] - minX + x) / scale;
                    if (ox < ow && oy < oh) {
                        out[oy * ow + ox] = scale == 1 ? f[y * s.w + x] : mean(f, s.w, x, y, scale);
                    }
                }
            }
        }
        return Bitmap.createBitmap(out, ow, oh, Bitmap.Config.ARGB_8888);
    }

    private static int mean(int[] f, int w, int x0, int y0, int scale) {
        int r = 0;
        int g = 0;
        int b = 0;
        for (int y = y0; y < y0 + scale; y++) {
            for (int x = x0; x < x0 + scale; x++) {
                int c = f[y * w + x];
                r += (c >> 16) & 0xff;
                g += (c >> 8) & 0xff;
                b += c & 0xff;
            }
        }
        int n = scale * scale;
        return 0xff000000 | ((r / n) << 16) | ((g / n) << 8) | (b / n);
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

    /** Shift d (|d| <= max) for which next[i] best matches last[i + d]: how far the view moved. */
    private static int bestShift(long[] last, long[] next, int max) {
        int best = 0;
        double bestCost = Double.MAX_VALUE;
        // nearest shifts first, so a flat profile (every shift alike) gives no move
        for (int k = 0; k <= 2 * max; k++) {
            int d = (k % 2 == 0) ? k / 2 : -(k + 1) / 2;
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

    private static byte[] compress(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        bitmap.recycle();
        return out.toByteArray();
    }
}
