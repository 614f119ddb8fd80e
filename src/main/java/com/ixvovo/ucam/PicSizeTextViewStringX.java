/*
 * TextView that, on every setPadding call, ignores the requested values and applies zero
 * horizontal padding. Its top padding comes from the "stringx" dimension, and its bottom padding
 * uses the same resource as PicSizeTextView.
 */
package com.ixvovo.ucam;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.TextView;

public class PicSizeTextViewStringX extends TextView {

    public PicSizeTextViewStringX(Context context) {
        this(context, null);
    }

    public PicSizeTextViewStringX(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PicSizeTextViewStringX(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // Ignores the requested padding and always applies the fixed dimensions
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        Resources res = getResources();
        // The pixel value is truncated by the int cast, so 7.9 becomes 7.
        int padTopStringX = (int) res.getDimension(R.dimen.settings_video_menu_popupwindow_child_capture_quality_text_top_stringx);
        int padBottom = (int) res.getDimension(R.dimen.settings_video_menu_popupwindow_child_capture_quality_text_bottom);

        // Left and right are always zero, so only the vertical values vary between the two
        // classes.
        super.setPadding(0, padTopStringX, 0, padBottom);
    }

}
