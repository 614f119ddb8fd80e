/*
 * Renders one shader tile, made of an image, a lock badge and a scrolling label, and lifts it
 * upward while it is selected. setShaderItem resolves the entry's string and drawable names
 * through RLoader and shows or hides the lock badge. setSelected plays a short slide up or back
 * down. Its own flag makes repeated calls with the same value do nothing.
 */
package com.ixvovo.ucam.modules.magiclens.menu;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtanex.selfportrait.util.DensityUtil;
import com.ixvovo.ucam.R;

public class MagiclensMenuItem extends FrameLayout {
    private final static int SELECT_PADDING_DP = 10;
    private Context mContext = null;
    private ImageView mImage = null;
    private ImageView mImageLock = null;
    private TextView mText = null;
    private Animation mAnimUp = null;
    private Animation mAnimDown = null;
    private boolean mIsSelected = false;

    private int mSelectPadding = 0;

    public MagiclensMenuItem(Context context) {
        super(context);

        mContext = context;
        initControls();
    }

    public MagiclensMenuItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        initControls();
    }

    private void initControls() {
        inflate(mContext, R.layout.menu_magic_cate_item, this);
        mImage = (ImageView) findViewById(R.id.iv_magic_cate_bk);
        mImageLock = (ImageView) findViewById(R.id.iv_magic_cate_lock);
        mText = (TextView) findViewById(R.id.tv_magic_cate_text);
        mText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // -1 repeats the marquee indefinitely.
        mText.setMarqueeRepeatLimit(-1);

        mSelectPadding = DensityUtil.dip2px(mContext, SELECT_PADDING_DP);
        // The top padding equals the slide distance, so the raised tile stays inside the space
        // this padding reserves.
        setPadding(0, mSelectPadding, 0, 0);
    }

    public void setShaderItem(MagiclensUIResource.ShaderItem shader) {
        int txtId = RLoader.getStringId(shader.rStringName);
        int drawId = RLoader.getDrawableId(shader.rIconName);
        mText.setText(txtId);

        // Failures while loading the image, including OutOfMemoryError, are caught so that the
        // lock badge below is still updated.
        try {
            mImage.setImageResource(drawId);
        } catch (OutOfMemoryError e) {

        } catch (Exception e) {

        }

        if (shader.mLocked) {
            mImageLock.setVisibility(View.VISIBLE);
        } else {
            mImageLock.setVisibility(View.GONE);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        // Only a change of state animates. The flag is updated after the animation starts, so the
        // next call compares against the new state.
        if (mIsSelected != selected) {
            if (selected) {
                if (null == mAnimUp) {
                    // Both animations are built once and reused. fillAfter keeps the tile at its
                    // end offset, and the down slide starts at -mSelectPadding so it picks up
                    // where the up slide left off. Each lasts 150ms and decelerates.
                    mAnimUp = new TranslateAnimation(0, 0, 0, -mSelectPadding);
                    mAnimUp.setInterpolator(new DecelerateInterpolator());
                    mAnimUp.setDuration(150);
                    mAnimUp.setFillAfter(true);
                }
                startAnimation(mAnimUp);
            } else {
                if (null == mAnimDown) {
                    mAnimDown = new TranslateAnimation(0, 0, -mSelectPadding, 0);
                    mAnimDown.setInterpolator(new DecelerateInterpolator());
                    mAnimDown.setDuration(150);
                    mAnimDown.setFillAfter(true);
                }
                startAnimation(mAnimDown);
            }

            mIsSelected = selected;
        }
    }
}
