/*
 * Shows a text message that plays a one-shot animation and then hides itself, and can rotate that
 * text with the device orientation. The view starts GONE after inflating its layout. Each setText
 * makes it visible, replaces the text and starts the shared animation, and onAnimationEnd clears
 * the animation and hides the view again.
 */
package com.ixvovo.ucam.modules.magiclens.menu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixvovo.ucam.R;
import com.ixvovo.ucam.ui.Rotatable;
import com.ixvovo.ucam.utils.ApiHelper;

public class ASDSelectIndicator extends FrameLayout implements Animation.AnimationListener, Rotatable {
    /**
     * Context
     */
    private Context mContext = null;
    /**
     * TextView
     */
    private TextView mText = null;
    /**
     * Animation
     */
    private Animation mAnim = null;

    /**
     * Constructor
     * @param context
     */
    public ASDSelectIndicator(Context context) {
        super(context);

        mContext = context;
        initControls();
    }

    /**
     * Constructor
     * @param context
     * @param attrs
     */
    public ASDSelectIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        initControls();
    }

    /**
     * Initialize Controls
     */
    private void initControls() {
        // Inflating with this view as the root makes the layout's views its children, so
        // findViewById below can reach the TextView.
        inflate(mContext, R.layout.asd_show_indicator, this);

        mText = (TextView) findViewById(R.id.asd_indi_text);
        setVisibility(View.GONE);
    }

    /**
     * Set Text from Resources of String
     * @param resId
     */
    public void setText(int resId) {
        String txt = getResources().getString(resId);
        setText(txt);
    }

    /**
     * Set Text with String
     * @param text
     */
    public void setText(String text) {
        // The animation is loaded on first use and reused for every message, and its listener is
        // attached only once, at load time.
        if (null == mAnim) {
            mAnim = AnimationUtils.loadAnimation(mContext, R.anim.asd_select_indicator_change);
            mAnim.setAnimationListener(this);
        }

        setVisibility(View.VISIBLE);
        mText.setText(text);
        mText.startAnimation(mAnim);
    }

    /**
     * AnimationListener - from Animation.AnimationListener
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        mText.clearAnimation();
        setVisibility(View.GONE);
    }
     
    /**
     * AnimationListener - from Animation.AnimationListener
     */
    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    /**
     * AnimationListener - from Animation.AnimationListener
     */
    @Override
    public void onAnimationStart(Animation animation) {
    }

    /**
     * Rotatable - from Rotatable 
     */
    @Override
    @SuppressLint("NewApi")
    public void setOrientation(int orientation, boolean animation) {
        // Reverse 180 angle between Horizontal and Vertical. 
        if (null != mText) {
            int rotation = orientation;

            // 90 becomes 270, and 270 becomes 450, which draws as 90; 0 and 180 pass through
            // unchanged. A negative value such as -90 leaves -90 from the modulo and is not
            // adjusted.
            if (90 == orientation%180) {
                rotation += 180;
            }

            // When this flag is false, no rotation is applied and the text keeps whatever rotation
            // it already had.
            if (ApiHelper.AFTER_GINGERBREAD) {
                mText.setRotation(rotation);
            }
        }
    }
}
