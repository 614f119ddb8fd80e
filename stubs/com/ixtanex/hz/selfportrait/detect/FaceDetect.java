package com.ixtanex.hz.selfportrait.detect;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import java.util.ArrayDeque;

/**
 * Stand-in for the missing native face detector, in plain Java: it marks skin-coloured samples
 * (YCbCr: Cb 77..127, Cr 133..173) on a grid of about 80 cells a side and takes the largest
 * connected skin patch of face-like proportions as the face. Works on a Bitmap
 * (dectectFeatures) or an NV21 preview frame (detect).
 */
public class FaceDetect implements PreviewDetect {
    private static final int GRID = 80;

    /** Nothing to set up in Java. */
    public void initialize() {
    }

    public void uninitialize() {
    }

    public Rect[] detect(byte[] data, int width, int height) {
        int step = Math.max(1, Math.max(width, height) / GRID);
        int gw = width / step;
        int gh = height / step;
        boolean[] skin = new boolean[gw * gh];
        for (int gy = 0; gy < gh; gy++) {
            for (int gx = 0; gx < gw; gx++) {
                int x = gx * step;
                int y = gy * step;
                int lum = data[y * width + x] & 0xff;
                int uv = width * height + (y / 2) * width + (x & ~1);
                int cr = data[uv] & 0xff;
                int cb = data[uv + 1] & 0xff;
                skin[gy * gw + gx] = isSkin(lum, cb, cr);
            }
        }
        Rect face = largestFace(skin, gw, gh, step, width, height);
        return face == null ? new Rect[0] : new Rect[] {face};
    }

    public FaceInfo[] dectectFeatures(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int step = Math.max(1, Math.max(width, height) / GRID);
        int gw = width / step;
        int gh = height / step;
        boolean[] skin = new boolean[gw * gh];
        for (int gy = 0; gy < gh; gy++) {
            for (int gx = 0; gx < gw; gx++) {
                int c = bitmap.getPixel(gx * step, gy * step);
                int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
                int lum = (299 * r + 587 * g + 114 * b) / 1000;
                int cb = 128 + (-169 * r - 331 * g + 500 * b) / 1000;
                int cr = 128 + (500 * r - 419 * g - 81 * b) / 1000;
                skin[gy * gw + gx] = isSkin(lum, cb, cr);
            }
        }
        Rect face = largestFace(skin, gw, gh, step, width, height);
        return face == null ? new FaceInfo[0] : new FaceInfo[] {new FaceInfo(face)};
    }

    private static boolean isSkin(int lum, int cb, int cr) {
        return lum > 40 && cb >= 77 && cb <= 127 && cr >= 133 && cr <= 173;
    }

    /**
     * Box of the largest 8-connected skin patch, if it covers at least 1% of the grid (and 4
     * cells) and is between 0.6 and 2.5 times as tall as wide; null otherwise.
     */
    private static Rect largestFace(boolean[] skin, int gw, int gh, int step, int width, int height) {
        boolean[] seen = new boolean[skin.length];
        int bestCount = 0;
        Rect best = null;
        for (int start = 0; start < skin.length; start++) {
            if (!skin[start] || seen[start]) {
                continue;
            }
            int count = 0;
            int minX = gw, minY = gh, maxX = -1, maxY = -1;
            ArrayDeque<Integer> queue = new ArrayDeque<Integer>();
            seen[start] = true;
            queue.add(start);
            while (!queue.isEmpty()) {
                int p = queue.poll();
                int x = p % gw, y = p / gw;
                count++;
                minX = Math.min(minX, x);
                maxX = Math.max(maxX, x);
                minY = Math.min(minY, y);
                maxY = Math.max(maxY, y);
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dx = -1; dx <= 1; dx++) {
                        int nx = x + dx, ny = y + dy;
                        if (nx >= 0 && ny >= 0 && nx < gw && ny < gh && skin[ny * gw + nx] && !seen[ny * gw + nx]) {
                            seen[ny * gw + nx] = true;
                            queue.add(ny * gw + nx);
                        }
                    }
                }
            }
            float ratio = (float) (maxY - minY + 1) / (maxX - minX + 1);
            if (count > bestCount && ratio >= 0.6f && ratio <= 2.5f) {
                bestCount = count;
                best = new Rect(minX * step, minY * step, Math.min(width, (maxX + 1) * step),
                        Math.min(height, (maxY + 1) * step));
            }
        }
        if (best == null || bestCount < Math.max(4, skin.length / 100)) {
            return null;
        }
        return best;
    }
}
