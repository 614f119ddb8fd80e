package com.ixtanex.selfportrait.util;

import android.content.Context;

public class DensityUtil {

    /** Converts a length in dip to whole pixels for the context's screen density, rounded. */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds non-negative values: 10.3 dip at density 2 gives 21.
        return (int) (dpValue * scale + 0.5f);
    }

    /** Converts a length in pixels to whole dip for the context's screen density, rounded. */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
}
