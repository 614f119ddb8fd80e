/*
 * TextView that, on every setPadding call, ignores the requested values and uses zero horizontal
 * padding plus top and bottom padding taken from dimension resources.
 */
package com.ixvovo.ucam;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.TextView;

public class PicSizeTextView extends TextView {

    public PicSizeTextView(Context context) {
        this(context, null);
    }

    public PicSizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PicSizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // Ignores the requested padding and always applies the fixed dimensions
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        Resources res = getResources();
        // getDimension returns pixels as a float, and the cast truncates, so 7.5 becomes 7.
        int padTop = (int) res.getDimension(R.dimen.settings_video_menu_popupwindow_child_capture_quality_text_top);
        int padBottom = (int) res.getDimension(R.dimen.settings_video_menu_popupwindow_child_capture_quality_text_bottom);

        // Left and right are always zero, whatever the caller asked for.
        super.setPadding(0, padTop, 0, padBottom);
    }

}
