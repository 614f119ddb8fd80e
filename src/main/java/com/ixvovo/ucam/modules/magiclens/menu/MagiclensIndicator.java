/*
 * Displays a short-lived text label. Each setText makes the view visible, sets the text and starts
 * a one-shot animation on it, and the animation's end callback clears it and hides the view again.
 * The layout is inflated and hidden at construction, and the single animation is loaded on the
 * first setText and reused afterwards.
 */
package com.ixvovo.ucam.modules.magiclens.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixvovo.ucam.R;

public class MagiclensIndicator extends FrameLayout implements Animation.AnimationListener {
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
    public MagiclensIndicator(Context context) {
        super(context);

        mContext = context;
        initControls();
    }

    /**
     * Constructor
     * @param context
     * @param attrs
     */
    public MagiclensIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        initControls();
    }

    /**
     * Initialize Controls
     */
    private void initControls() {
        // Inflating into this view is what lets findViewById below find the label.
        inflate(mContext, R.layout.magiclens_indicator, this);

        mText = (TextView) findViewById(R.id.magiclens_indi_text);
        setVisibility(View.GONE);
    }

    /**
     * Set Text from Resources of String
     * @param resId
     */
    public void setText(int resId) {
        // The string is resolved here and shown through the String overload, so both entry points
        // take the same animation path.
        String txt = getResources().getString(resId);
        setText(txt);
    }

    /**
     * Set Text with String
     * @param text
     */
    public void setText(String text) {
        if (null == mAnim) {
            mAnim = AnimationUtils.loadAnimation(mContext, R.anim.magiclens_indicator_change);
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
        // The whole indicator goes back to GONE after each run and stays hidden until the next
        // setText.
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

}
