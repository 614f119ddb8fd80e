/*
 * Lets the user pick a point on the preview for the single-color filter and moves an ImageView
 * marker there. While a finger is down, the marker follows it and MagiclensDataProcess gets the
 * touch position. The filter parameter, a PointF in preview-frame coordinates, is only sent on
 * initialize and when the finger lifts. initialize stores the surface size that this mapping
 * divides by.
 */
package com.ixvovo.ucam.modules.magiclens.glprocess.specui;

import android.graphics.PointF;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixvovo.ucam.modules.magiclens.MagiclensGlRenderData;
import com.ixvovo.ucam.modules.magiclens.glprocess.MagiclensDataProcess;

public class SingleColorUIInfo extends SpecFilterUIInfo {
    private ImageView mTouchImageview;
    private int mSurfaceWidth = 0;
    private int mSurfaceHeight = 0;
    /**
     * Y from the last down event, so during a gesture only x follows the finger.
     */
    private int mEventY = 0;
    public SingleColorUIInfo(ImageView touchView, MagiclensDataProcess dataProcess) {
        super(dataProcess);
        mTouchImageview = touchView;
    }

    @Override
    public void initialize(int width, int height) {
        mTouchImageview.setVisibility(View.VISIBLE);
        mSurfaceWidth = width;
        mSurfaceHeight = height;
        // The default pick is the preview center. The surface center is passed, and
        // setTouchedPostion maps it through the surface size to the center of the preview frame.
        setTouchedPostion(mSurfaceWidth / 2, mSurfaceHeight / 2);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTouchImageview.getLayoutParams();
        // Centering the marker here; the first touch clears this rule so the margins take effect.
        params.getRules()[RelativeLayout.CENTER_IN_PARENT] = 1;
        mTouchImageview.setLayoutParams(params);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mEventY = (int)event.getY();
        }
        float y = mEventY;
        if (event.getAction() == MotionEvent.ACTION_UP) {
            setTouchedPostion((int)x, (int)y);
        }
        mDataProcess.setTouchPosition(x, y);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTouchImageview.getLayoutParams();
        params.getRules()[RelativeLayout.CENTER_IN_PARENT] = 0;
        params.leftMargin = (int) x;
        // The marker's left edge sits at x and its bottom edge at the held y.
        params.topMargin = (int) y - mTouchImageview.getHeight();
        mTouchImageview.setLayoutParams(params);
        return true;
    }

    /**
     * Preview width and height are swapped: x scales by preview height over surface width. With a
     * 1280x720 preview and a 1080x1920 surface, the touch (540, 960) maps to (360, 640), using
     * integer math with the multiply done first.
     */
    private void setTouchedPostion(int Px, int Py) {
        Camera.Size size = MagiclensGlRenderData.getInstance().getPreviewSize();
        int postionX = size.height * Px / mSurfaceWidth;
        int postionY = size.width * Py / mSurfaceHeight;
        PointF pf = new PointF(postionX, postionY);
        mDataProcess.setFilterSpecParam(pf);
    }
}
