/*
 * An image view whose starting selected state comes from a boolean styleable attribute set in
 * layout XML.
 */
package com.ixvovo.ucam.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixvovo.ucam.AttributeIds;

public class UcamToggleView extends ImageView {

    public UcamToggleView(Context context) {
        super(context);
    }

    public UcamToggleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UcamToggleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, AttributeIds.TOGGLE_VIEW,
                defStyle, 0);
        // Index 0 is the first attribute listed in AttributeIds.TOGGLE_VIEW; if the layout omits
        // it, the view starts unselected.
        final boolean selected = a.getBoolean(0, false);
        setSelected(selected);
        // Recycle only after the value is read, because the array must not be used once recycled.
        a.recycle();
    }

    private static final int[] CHECKED_STATE_SET = {
        android.R.attr.state_checked
    };
}
