package com.ixvovo.ucam.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The camera's rotating image button: the root RotateImageView's drawing with the Rotatable
 * interface the modules call.
 */
public class RotateImageView extends com.ixvovo.ucam.RotateImageView implements Rotatable {

    public RotateImageView(Context context) {
        // The attributes are null, so no XML attributes apply to this view.
        super(context, null);
    }

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOrientation(int orientation, boolean animation) {
        // The flag is set before setDegrees so that this turn uses it.
        animate = animation;
        setDegrees(orientation);
    }
}
