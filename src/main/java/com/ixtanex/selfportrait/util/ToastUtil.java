/*
 * Shows toasts on the given context, either short ones from a string resource or plain text, or a
 * resource toast with a caller-chosen duration; each is made and shown at once.
 */
package com.ixtanex.selfportrait.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void showShortToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showShortToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /** Shows the string resId for the given duration (Toast.LENGTH_SHORT or LENGTH_LONG). */
    public static void showToast(Context context, int duration, int resId) {
        Toast.makeText(context, resId, duration).show();
    }
}
