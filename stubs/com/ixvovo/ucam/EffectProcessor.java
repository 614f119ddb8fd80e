package com.ixvovo.ucam;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Stand-in for the native effect library of the GIF editor: the 18 effects by index (0 lomo,
 * 1 vivid light, 2 high-key b/w, 3 burn, 4 black and white, 5 sepia, 6 aqua, 7 fish eye,
 * 8 sketch, 9 old movie, 10 rain, 11 bubble, 12 metal, 13 negative, 14 infrared, 15 poster,
 * 16 warm, 17 HDR) done as plain per-pixel work in Java. An unknown index returns the frame.
 */
public class EffectProcessor {
    /** width: the effect icons' width, which the native library sized its work by; unused here. */
    public EffectProcessor(int width) {
    }

    public Bitmap apply(Bitmap src, int effect) {
        if (effect < 0 || effect > 17) {
            return src;
        }
        int w = src.getWidth(), h = src.getHeight();
        int[] in = new int[w * h];
        src.getPixels(in, 0, w, 0, 0, w, h);
        int[] out = new int[in.length];
        float cx = w / 2f, cy = h / 2f, rmax = (float) Math.hypot(cx, cy);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = y * w + x;
                int p = in[i];
                if (effect == 7) { // fish eye: sample nearer the centre the nearer it is
                    float r = (float) Math.hypot((x - cx) / cx, (y - cy) / cy) / 1.4142f;
                    int sx, sy;
                    sx = Math.min(w - 1, Math.max(0, (int) (cx + (x - cx) * r)));
                    sy = Math.min(h - 1, Math.max(0, (int) (cy + (y - cy) * r)));
                    p = in[sy * w + sx];
                }
                int r = Color.red(p), g = Color.green(p), b = Color.blue(p);
                int l = (r * 30 + g * 59 + b * 11) / 100;
                float vig = 1 - 0.6f * (float) Math.pow(Math.hypot(x - cx, y - cy) / rmax, 2);
                switch (effect) {
                case 0: r = (int) (r * 1.2f * vig); g = (int) (g * 1.1f * vig); b = (int) (b * 0.9f * vig); break;
                case 1: r = contrast(r, 1.5f); g = contrast(g, 1.5f); b = contrast(b, 1.5f); break;
                case 2: r = g = b = Math.min(255, l + 60); break;
                case 3: r = r * r / 255; g = g * g / 255; b = b * b / 255; break;
                case 4: r = g = b = l; break;
                case 5: r = l + 40; g = l + 20; b = l - 20; break;
                case 6: r = r / 2; g = (g + l) / 2; b = Math.min(255, b + 60); break;
                case 8: {
                    int n = x + 1 < w ? in[i + 1] : p;
                    int d = Math.abs(l - ((Color.red(n) * 30 + Color.green(n) * 59 + Color.blue(n) * 11) / 100));
                    r = g = b = 255 - Math.min(255, d * 4);
                    break;
                }
                case 9: r = g = b = (int) (l * vig) + ((x * 7 + y * 13) % 11 == 0 ? 40 : 0); break;
                case 10: if ((x + y * 3) % 23 == 0) { r = g = b = 230; } break;
                case 11: if (((x / 16) + (y / 16)) % 5 == 0 && (x % 16 - 8) * (x % 16 - 8) + (y % 16 - 8) * (y % 16 - 8) < 36) { r += 80; g += 80; b += 100; } break;
                case 12: r = g = b = Math.abs(255 - 2 * l) / 2 + l / 2; b += 20; break;
                case 13: r = 255 - r; g = 255 - g; b = 255 - b; break;
                case 14: r = Math.min(255, g * 2); g = g / 2; b = b / 2; break;
                case 15: r = r / 64 * 85; g = g / 64 * 85; b = b / 64 * 85; break;
                case 16: r += 30; b -= 30; break;
                default: r = contrast(r, 1.3f) + (128 - l) / 4; g = contrast(g, 1.3f) + (128 - l) / 4; b = contrast(b, 1.3f) + (128 - l) / 4; break;
                }
                out[i] = Color.argb(Color.alpha(p), clamp(r), clamp(g), clamp(b));
            }
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(out, 0, w, 0, 0, w, h);
        return result;
    }

    private static int contrast(int v, float f) {
        return (int) ((v - 128) * f + 128);
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : v > 255 ? 255 : v;
    }
}
