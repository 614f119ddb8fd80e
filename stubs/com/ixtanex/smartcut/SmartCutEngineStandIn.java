package com.ixtanex.smartcut;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the missing native smart-cut library (SmartCutEngine's natives). Each handle keeps
 * an image and a foreground map at the hint mask's size (a quarter of the image). A cut grows
 * regions by colour from the strokes in the mask (opaque strokes mark foreground, half-transparent
 * ones background): ADD grows from the foreground strokes and joins the region to the foreground,
 * REMOVE grows from the background strokes inside the foreground and takes the region out. It
 * answers the outline of each foreground part as x,y pairs in image pixels.
 */
final class SmartCutEngineStandIn {
    private static final int[] DX = {1, 1, 0, -1, -1, -1, 0, 1};
    private static final int[] DY = {0, 1, 1, 1, 0, -1, -1, -1};

    private static final class State {
        Bitmap image;
        int width;
        int height;
        int[] pixels;
        boolean[] foreground;
    }

    private static final Map<Integer, State> sStates = new HashMap<Integer, State>();
    private static int sNextHandle = 1;

    private SmartCutEngineStandIn() {
    }

    static synchronized int init(Bitmap bmp) {
        State state = new State();
        state.image = bmp;
        int handle = sNextHandle++;
        sStates.put(handle, state);
        return handle;
    }

    static synchronized void reset(int handle, Bitmap bmp) {
        State state = sStates.get(handle);
        if (state != null) {
            state.image = bmp;
            state.foreground = null;
        }
    }

    static synchronized void uninit(int handle) {
        sStates.remove(handle);
    }

    static int[][] doSmartCut(int handle, Bitmap mask, Bitmap image, int isFirst, int type, boolean multithread) {
        State state;
        synchronized (SmartCutEngineStandIn.class) {
            state = sStates.get(handle);
        }
        if (state == null || mask == null || image == null) {
            return null;
        }
        int w = mask.getWidth();
        int h = mask.getHeight();
        if (isFirst == 0 || state.foreground == null || state.width != w || state.height != h) {
            state.image = image;
            state.width = w;
            state.height = h;
            state.foreground = new boolean[w * h];
            state.pixels = new int[w * h];
            Bitmap small = Bitmap.createScaledBitmap(image, w, h, true);
            small.getPixels(state.pixels, 0, w, 0, 0, w, h);
        }
        int[] hint = new int[w * h];
        mask.getPixels(hint, 0, w, 0, 0, w, h);
        boolean[] add = new boolean[w * h];
        boolean[] remove = new boolean[w * h];
        for (int i = 0; i < hint.length; i++) {
            int alpha = Color.alpha(hint[i]);
            add[i] = alpha >= 192;
            remove[i] = alpha >= 64 && alpha < 192;
        }
        boolean[] fg = state.foreground;
        if (type == 0) {
            boolean[] region = grow(state.pixels, w, h, add, remove, null);
            for (int i = 0; i < fg.length; i++) {
                fg[i] |= region[i];
            }
        } else {
            boolean[] region = grow(state.pixels, w, h, remove, add, fg);
            for (int i = 0; i < fg.length; i++) {
                fg[i] &= !region[i];
            }
        }
        return contours(fg, w, h, (float) image.getWidth() / w, (float) image.getHeight() / h);
    }

    /**
     * The seeds and every pixel reachable from them through neighbours of like colour (close to
     * the seeds' mean and to the pixel it is reached from), never through a barrier and, when
     * given, only within allowed.
     */
    private static boolean[] grow(int[] pixels, int w, int h, boolean[] seeds, boolean[] barrier, boolean[] allowed) {
        boolean[] region = new boolean[w * h];
        ArrayDeque<Integer> queue = new ArrayDeque<Integer>();
        long r = 0, g = 0, b = 0;
        int n = 0;
        for (int i = 0; i < seeds.length; i++) {
            if (seeds[i] && (allowed == null || allowed[i])) {
                region[i] = true;
                queue.add(i);
                r += Color.red(pixels[i]);
                g += Color.green(pixels[i]);
                b += Color.blue(pixels[i]);
                n++;
            }
        }
        if (n == 0) {
            return region;
        }
        int mean = Color.rgb((int) (r / n), (int) (g / n), (int) (b / n));
        double spread = 0;
        for (int i = 0; i < seeds.length; i++) {
            if (region[i]) {
                spread += distance(pixels[i], mean);
            }
        }
        double limit = Math.max(24, Math.min(96, 2 * spread / n + 24));
        while (!queue.isEmpty()) {
            int p = queue.poll();
            int x = p % w;
            int y = p / w;
            for (int d = 0; d < 8; d += 2) {
                int nx = x + DX[d];
                int ny = y + DY[d];
                if (nx < 0 || ny < 0 || nx >= w || ny >= h) {
                    continue;
                }
                int q = ny * w + nx;
                if (region[q] || barrier[q] || (allowed != null && !allowed[q])) {
                    continue;
                }
                if (distance(pixels[q], mean) < limit && distance(pixels[q], pixels[p]) < limit / 2) {
                    region[q] = true;
                    queue.add(q);
                }
            }
        }
        return region;
    }

    private static double distance(int c1, int c2) {
        int dr = Color.red(c1) - Color.red(c2);
        int dg = Color.green(c1) - Color.green(c2);
        int db = Color.blue(c1) - Color.blue(c2);
        return Math.sqrt(dr * dr + dg * dg + db * db);
    }

    /** The outer outline of each 8-connected foreground part, traced clockwise, scaled to image pixels. */
    private static int[][] contours(boolean[] fg, int w, int h, float sx, float sy) {
        int[] label = new int[w * h];
        List<int[]> result = new ArrayList<int[]>();
        int next = 0;
        for (int start = 0; start < fg.length; start++) {
            if (!fg[start] || label[start] != 0) {
                continue;
            }
            next++;
            ArrayDeque<Integer> queue = new ArrayDeque<Integer>();
            label[start] = next;
            queue.add(start);
            while (!queue.isEmpty()) {
                int p = queue.poll();
                for (int d = 0; d < 8; d++) {
                    int nx = p % w + DX[d];
                    int ny = p / w + DY[d];
                    if (nx >= 0 && ny >= 0 && nx < w && ny < h && fg[ny * w + nx] && label[ny * w + nx] == 0) {
                        label[ny * w + nx] = next;
                        queue.add(ny * w + nx);
                    }
                }
            }
            result.add(trace(label, next, start % w, start / w, w, h, sx, sy));
        }
        return result.toArray(new int[result.size()][]);
    }

    /** Moore-neighbour tracing from the part's first pixel in raster order (its left is outside). */
    private static int[] trace(int[] label, int id, int sx0, int sy0, int w, int h, float sx, float sy) {
        List<Integer> points = new ArrayList<Integer>();
        int x = sx0, y = sy0, back = 4;
        int limit = 4 * w * h;
        do {
            points.add(Math.round(x * sx));
            points.add(Math.round(y * sy));
            boolean moved = false;
            for (int k = 1; k <= 8; k++) {
                int d = (back + k) % 8;
                int nx = x + DX[d];
                int ny = y + DY[d];
                if (nx >= 0 && ny >= 0 && nx < w && ny < h && label[ny * w + nx] == id) {
                    int prev = (back + k - 1) % 8;
                    int bx = x + DX[prev] - nx;
                    int by = y + DY[prev] - ny;
                    for (int e = 0; e < 8; e++) {
                        if (DX[e] == bx && DY[e] == by) {
                            back = e;
                        }
                    }
                    x = nx;
                    y = ny;
                    moved = true;
                    break;
                }
            }
            if (!moved) {
                break;
            }
        } while ((x != sx0 || y != sy0) && --limit > 0);
        int[] out = new int[points.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = points.get(i);
        }
        return out;
    }

    /**
     * Writes the image over outBmp where the cut holds; elsewhere outBmp keeps its pixels
     * (EFFECT_BACKGROUND), turns black, grey (mono), blurred or a mosaic of the image.
     */
    static void save(int handle, Bitmap outBmp, int type) {
        State state;
        synchronized (SmartCutEngineStandIn.class) {
            state = sStates.get(handle);
        }
        if (state == null || state.image == null) {
            return;
        }
        int ow = outBmp.getWidth();
        int oh = outBmp.getHeight();
        int[] out = new int[ow * oh];
        outBmp.getPixels(out, 0, ow, 0, 0, ow, oh);
        int[] image = pixelsAt(state.image, ow, oh, true);
        int[] back = null;
        if (type == SmartCutEngine.EFFECT_BLUR || type == SmartCutEngine.EFFECT_MOSAIC) {
            int block = type == SmartCutEngine.EFFECT_BLUR ? 8 : 16;
            Bitmap small = Bitmap.createScaledBitmap(state.image, Math.max(1, ow / block), Math.max(1, oh / block), true);
            back = pixelsAt(small, ow, oh, type == SmartCutEngine.EFFECT_BLUR);
        }
        boolean[] fg = state.foreground;
        for (int y = 0; y < oh; y++) {
            for (int x = 0; x < ow; x++) {
                int i = y * ow + x;
                boolean in = fg != null && fg[Math.min(state.height - 1, y * state.height / oh) * state.width
                        + Math.min(state.width - 1, x * state.width / ow)];
                if (in) {
                    out[i] = image[i];
                } else if (type == SmartCutEngine.EFFECT_BLACK) {
                    out[i] = Color.BLACK;
                } else if (type == SmartCutEngine.EFFECT_MONO) {
                    int c = image[i];
                    int grey = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
                    out[i] = Color.rgb(grey, grey, grey);
                } else if (back != null) {
                    out[i] = back[i];
                }
            }
        }
        outBmp.setPixels(out, 0, ow, 0, 0, ow, oh);
    }

    private static int[] pixelsAt(Bitmap bmp, int w, int h, boolean filter) {
        Bitmap sized = bmp.getWidth() == w && bmp.getHeight() == h ? bmp : Bitmap.createScaledBitmap(bmp, w, h, filter);
        int[] pixels = new int[w * h];
        sized.getPixels(pixels, 0, w, 0, 0, w, h);
        return pixels;
    }
}
