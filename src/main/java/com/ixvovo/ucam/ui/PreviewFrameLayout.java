package com.ixvovo.ucam.ui;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;

/**
 * Holds the preview and keeps the width / height ratio the camera gives it, shrinking the side
 * that is too long. Tells its listener when its size changes.
 */
public class PreviewFrameLayout extends FrameLayout {

    public interface OnSizeChangedListener {
        public void onSizeChanged();
    }

    /** The display's metrics, read by the settings and modules before any layout exists. */
    public static DisplayMetrics mMetrics = Resources.getSystem().getDisplayMetrics();

    private double mAspectRatio;
    private OnSizeChangedListener mListener;

    public PreviewFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMetrics = context.getResources().getDisplayMetrics();
    }

    /**
     * @param ratio width / height of the preview as shown
     */
    public void setAspectRatio(double ratio) {
        if (ratio <= 0.0) {
            throw new IllegalArgumentException();
        }
        // Asks for a new layout only when the ratio changes.
        if (mAspectRatio != ratio) {
            mAspectRatio = ratio;
            requestLayout();
        }
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (mAspectRatio > 0) {
            int width = MeasureSpec.getSize(widthSpec);
            int height = MeasureSpec.getSize(heightSpec);
            // A side of size 0 leaves the measure to FrameLayout as given.
            if (width > 0 && height > 0) {
                // The side that is too long shrinks. In 1080x1920 at ratio 0.75, the height
                // becomes 1440. In 1920x1080 at 4/3, the width becomes 1440. The +.5 rounds to the
                // nearest pixel.
                if (width > height * mAspectRatio) {
                    width = (int) (height * mAspectRatio + .5);
                } else {
                    height = (int) (width / mAspectRatio + .5);
                }
                widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
                heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthSpec, heightSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Called after the new size is set, so the listener reads the new bounds.
        if (mListener != null) {
            mListener.onSizeChanged();
        }
    }
}
