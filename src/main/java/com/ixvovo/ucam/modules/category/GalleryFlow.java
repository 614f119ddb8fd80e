package com.ixvovo.ucam.modules.category;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The module menu's gallery form: a horizontal strip of module pictures, the selected one centred.
 */
@SuppressWarnings("deprecation")
public class GalleryFlow extends Gallery {

    public GalleryFlow(Context context) {
        super(context);
    }

    public GalleryFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * These constructors pass straight to Gallery so the view can be inflated from layout XML,
     * with or without a style.
     */
    public GalleryFlow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
