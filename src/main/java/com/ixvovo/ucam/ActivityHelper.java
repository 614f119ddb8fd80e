package com.ixvovo.ucam;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/** Item lists and frame sets of the GIF editor. */
public class ActivityHelper {

    /**
     * One map per name ("name", plus "title" and "icon" when given) for the theme galleries;
     * null when there are no names.
     */
    public static ArrayList<HashMap<String, Object>> buildItems(String[] titles, int[] icons, String[] names) {
        if (names == null) {
            return null;
        }
        ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < names.length; i++) {
            HashMap<String, Object> item = new HashMap<String, Object>();
            item.put("name", names[i]);
            // Shorter titles or icons arrays leave those keys out of the later items; icons are
            // stored as boxed Integers.
            if (titles != null && i < titles.length) {
                item.put("title", titles[i]);
            }
            if (icons != null && i < icons.length) {
                item.put("icon", icons[i]);
            }
            items.add(item);
        }
        return items;
    }

    /**
     * The frames at the size of the first one (scaled where they differ), or null when there is
     * no frame or one could not be read.
     */
    public static Bitmap[] normalizeBitmaps(Bitmap[] frames) {
        // A single null frame rejects the whole set.
        if (frames == null || frames.length == 0 || Arrays.asList(frames).contains(null)) {
            return null;
        }
        int w = frames[0].getWidth(), h = frames[0].getHeight();
        for (int i = 1; i < frames.length; i++) {
            if (frames[i].getWidth() != w || frames[i].getHeight() != h) {
                // The frame is replaced in place: the caller's array changes and the old frame is
                // recycled, so other references to it must not be drawn.
                Bitmap scaled = Bitmap.createScaledBitmap(frames[i], w, h, true);
                frames[i].recycle();
                frames[i] = scaled;
            }
        }
        return frames;
    }
}
