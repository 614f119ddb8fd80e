/*
 * Draws a horizontal strip of category labels under a fixed centre marker and keeps the selected
 * label centred. setMenuItems lays the labels out in content coordinates, and a Matrix translation
 * shifts that content so that the chosen label's centre meets the view's centre. onDraw applies
 * the matrix before drawing. Taps and flings in onTouchEvent call moveTo, which either replaces
 * the matrix at once or hands it to a MatrixAnimation whose updates come back through onRefresh.
 * select then reports the new index to the listener. The first selection is made in onDraw, once
 * the view has a width, and reset clears it so the next draw picks the middle label again.
 */
package com.ixvovo.ucam.modules.magiclens.menu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixtanex.selfportrait.util.DensityUtil;
import com.ixvovo.ucam.R;
import com.ixvovo.ucam.utils.UiUtils;

public class MagiclensMenuCategory extends View implements MatrixAnimation.OnRefreshListener {
    private final static int MENU_ITEM_DISTANCE_DP = 20;
    private final static int MENU_ITEM_PADDING_DP = 5;
    private final static int TEXT_SIZE_DP = 11;
    private final static int MIN_FLING_SPEED = 100;
    private final static int MAX_TOUCH_OFFSET_DP = 10;

    private String[] mItemString = null;
    private Rect[] mItemRect = null;
    private Bitmap mIndicator = null;
    private MatrixAnimation mAnim = null;
    /**
     * This translation is the only scroll state. moveTo, onRefresh and tempmove replace it.
     */
    private Matrix mMat = null;
    private boolean mIsAnimEnable = true;
    private Paint mTextPaint = null;
    private Paint mSelectedPaint = null;
    private Context mContext = null;

    private int mItemDistance = 0;
    private int mItemPadding = 0;
    /**
     * -1 means no label has been chosen yet, which makes the next onDraw centre the middle label.
     */
    private int mSelectedId = -1;
    private Handler mHandler = new Handler();
    private OnCategoryChangedListener mListener = null;
    private float mDownX = 0;
    private float mDownY = 0;
    private int mDownIndex = -1;

    public interface OnCategoryChangedListener {
        void onCategoryChanged(int nIndex);
    }

    public MagiclensMenuCategory(Context context) {
        super(context);

        mContext = context;
        initControls();
    }

    public MagiclensMenuCategory(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        initControls();
    }

    private void initControls() {
        mAnim = new MatrixAnimation();
        mMat = new Matrix();

        mItemDistance = DensityUtil.dip2px(mContext, MENU_ITEM_DISTANCE_DP);
        mItemPadding = DensityUtil.dip2px(mContext, MENU_ITEM_PADDING_DP);

        mIndicator = BitmapFactory.decodeResource(getResources(), R.drawable.magiclens_menu_dian);

        int textSize = DensityUtil.dip2px(mContext, TEXT_SIZE_DP);
        mTextPaint = new Paint();
        mTextPaint.setTextSize(textSize);
        mTextPaint.setColor(Color.WHITE);

        mSelectedPaint = new Paint();
        mSelectedPaint.setTextSize(textSize);

        int green = getResources().getColor(R.color.color_select_green);
        mSelectedPaint.setColor(green);

        setBackgroundColor(0x8d2e7e2e);
        setMenuItems(new int[]{
                R.string.text_magiclen_cate_1,
                R.string.text_magiclen_cate_2,
                R.string.text_magiclen_cate_3});
    }

    public void setOnCategoryChangedListener(OnCategoryChangedListener l) {
        mListener = l;
    }

    public void enableAnimation(boolean bEnable) {
        mIsAnimEnable = bEnable;
    }

    public void setMenuItems(int[] resId) {
        if(null == resId) {
            mItemString = null;
            mItemRect = null;
            return;
        }

        mItemString = new String[resId.length];
        mItemRect = new Rect[resId.length];

        // Each rect comes from getTextBounds, so it is relative to the text baseline and has a
        // negative top. Every label after the first is shifted to start mItemDistance past the
        // previous label's right edge. For example, with a 40px gap and a first label ending at
        // 90, the second starts near 130.
        for(int i = 0; i < resId.length; i++) {
            mItemString[i] = getResources().getString(resId[i]);
            mItemRect[i] = new Rect();
            mTextPaint.getTextBounds(mItemString[i], 0, mItemString[i].length(), mItemRect[i]);

            if(i > 0) {
                int lastPos = mItemRect[i - 1].right;
                mItemRect[i].offset(lastPos + mItemDistance, 0);
            }
        }
    }

    private void initFirstSelectedPos() {
        if(mSelectedId < 0) {
            // With three labels, index 1 is chosen. The shift centres it: in a 720px-wide view, a
            // label centred at 150 gets a translation of 210.
            mSelectedId = mItemString.length / 2;
            float targetPos = (getWidth() / 2f) - mItemRect[mSelectedId].centerX();

            mMat.setTranslate(targetPos, 0);
            select(mSelectedId);
        }
    }

    @Override
    public void onDraw(Canvas c) {
        super.onDraw(c);

        // draw indicator
        c.drawBitmap(mIndicator, (getWidth() - mIndicator.getWidth()) / 2, mItemPadding, null);

        if(null != mItemString) {
            initFirstSelectedPos();
            c.save();
            c.concat(mMat);

            for(int i = 0; i < mItemString.length; i++) {
                // The baseline is placed at -top plus the marker height plus two paddings. Each
                // label's top edge therefore lands one padding below the marker, which is itself
                // drawn one padding from the top.
                c.drawText(mItemString[i],
                        mItemRect[i].left,
                        -mItemRect[i].top + mIndicator.getHeight() + mItemPadding * 2,
                        mSelectedId == i ? mSelectedPaint : mTextPaint);
            }

            c.restore();
        }
    }

    public void moveTo(int id) {
        // A missing label list, the current label and out-of-range ids are all ignored. This lets
        // the fling handler pass the selected id plus or minus 1 without checking the ends.
        if(null == mItemString || id == mSelectedId || id < 0 || id > mItemString.length - 1) {
            return;
        }

        float targetPos = (getWidth() / 2f) - mItemRect[id].centerX();
        Matrix targetMat = new Matrix();
        targetMat.postTranslate(targetPos, 0);

        // With animation enabled, the animation starts from the current matrix and this view is
        // passed as its refresh listener; onRefresh adopts each matrix it receives and repaints.
        // Without animation, the target matrix replaces the current one immediately.
        if(mIsAnimEnable) {
            mAnim.startAnimation(mMat, targetMat, this);
        } 
        else {
            mMat = targetMat;
        }

        select(id);
    }

    private void select(int id) {
        if(id != mSelectedId) {
            mSelectedId = id;

            if(null != mListener) {
                mListener.onCategoryChanged(id);
            }
            postInvalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN: 
                mDownX = event.getX();
                mDownY = event.getY();
                mDownIndex = getTouchIndex(mDownX, mDownY);
                break;

            case MotionEvent.ACTION_UP: 
                float dist = event.getX() - mDownX;
                float distDip = DensityUtil.px2dip(mContext, dist);

                // A press that began on a label and moved less than 10dp is a tap and selects that
                // label. Anything else falls through to the fling check.
                if ((mDownIndex > -1) && (Math.abs(distDip) < MAX_TOUCH_OFFSET_DP)) {
                    moveTo(mDownIndex);
                    break;
                }

                // Speed is in dp per second. A 60dp swipe to the right over 200ms gives 300, which
                // is above 100, so the previous label is selected; the same swipe to the left
                // selects the next label. Slower drags change nothing.
                float speed = 1000f * distDip / (event.getEventTime() - event.getDownTime());
                if (speed > MIN_FLING_SPEED) {
                    moveTo(mSelectedId - 1);
                }
                else if (speed < -MIN_FLING_SPEED) {
                    moveTo(mSelectedId + 1);
                }
                break;
        }

        return true;
    }

    private int getTouchIndex(float x, float y) {
        int res = -1;
        Matrix inverse = new Matrix();
        // The touch point is mapped through the inverse matrix into the same content space as
        // mItemRect, so hit testing works at any scroll position.
        mMat.invert(inverse);
        float[] points = new float[]{x, y};
        inverse.mapPoints(points);
        x = points[0];

        for (int i = 0; i < mItemRect.length; i++) {
            // Each hit zone extends half the gap on both sides, so neighbouring zones meet. A
            // label spanning 100 to 140 with a 40px gap accepts x strictly between 80 and 160, and
            // the first match wins.
            int left = mItemRect[i].left - mItemDistance / 2;
            int right = mItemRect[i].right + mItemDistance / 2;

            if (x > left && x < right) {
                res = i;
                break;
            }
        }

        return res;
    }

    @Override
    public void onRefresh(Matrix mat) {
        mMat = mat;
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (null == mItemString) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
        }
    }

    private int measureWidth(int widthMeasureSpec) {
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        int size = MeasureSpec.getSize(widthMeasureSpec);

        int res = 0;
        if (mode == MeasureSpec.EXACTLY) {
            res = size;
        } else {
            // Without an exact width, the strip asks for the last label's right edge plus padding
            // on both sides, capped by the parent under AT_MOST.
            res = mItemRect[mItemRect.length - 1].right;
            res += mItemPadding * 2;

            if (mode == MeasureSpec.AT_MOST) {
                res = Math.min(size, res);
            }
        }

        return res;
    }

    private int measureHeight(int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int size = MeasureSpec.getSize(heightMeasureSpec);

        int res = 0;
        if (mode == MeasureSpec.EXACTLY) {
            res = size;
        } 
        else {
            // The height mirrors onDraw: one padding above the marker, the marker itself, one
            // padding, the first label's text height, and one padding below.
            res = mItemRect[0].height();
            res += mItemPadding * 3;
            res += mIndicator.getHeight();

            if (mode == MeasureSpec.AT_MOST) {
                res = Math.min(size, res);
            }
        }

        return res;
    }

    public void reset() {
        mMat.reset();
        mSelectedId = -1;
        postInvalidate();
    }

    public void tempmove(int id) {
        mSelectedId = id;

        // This centres against the screen width rather than getWidth(), sets the selection without
        // notifying the listener, and skips animation. The result matches moveTo only when the
        // strip is as wide as the screen.
        float targetPos = (UiUtils.screenWidth() / 2f) - mItemRect[id].centerX();
        Matrix targetMat = new Matrix();
        targetMat.postTranslate(targetPos, 0);

        mMat = targetMat;
        postInvalidate();
    }
}
