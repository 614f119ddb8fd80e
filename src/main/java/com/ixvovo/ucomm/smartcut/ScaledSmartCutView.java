package com.ixvovo.ucomm.smartcut;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.MotionEvent;

/**
 * The cut canvas sized to the picture: it takes the largest size of the picture's proportions
 * that fits the space offered, and tells whether a finger is on it.
 */
public class ScaledSmartCutView extends SmartCutView {
    private final int mImageWidth;
    private final int mImageHeight;
    private boolean mTouch;

    public ScaledSmartCutView(Activity activity, Bitmap image) {
        super(activity, image);
        mImageWidth = image.getWidth();
        mImageHeight = image.getHeight();
    }

    /** True between a finger's down and its up or cancel. */
    public boolean isTouch() {
        return mTouch;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // Any action other than up or cancel, including moves and extra fingers, counts as
        // touching.
        mTouch = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
        return super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // With no bound offered, the picture's own size is used, so that side scales by 1.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = mImageWidth;
        }
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            height = mImageHeight;
        }
        // The smaller ratio keeps both sides within the space: a 2000x1000 picture in 1000x1000
        // gets 0.5 and measures 1000x500.
        float scale = Math.min((float) width / mImageWidth, (float) height / mImageHeight);
        setMeasuredDimension(Math.round(mImageWidth * scale), Math.round(mImageHeight * scale));
    }
}
