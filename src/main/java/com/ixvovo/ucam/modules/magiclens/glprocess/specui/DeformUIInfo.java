/*
 * Keeps the deform center under the finger: every touch event, including down and up, moves the
 * TouchView center and the render touch position to the event point and rebuilds the outline,
 * while initialize puts the center back at its reset position.
 */
package com.ixvovo.ucam.modules.magiclens.glprocess.specui;

import android.view.MotionEvent;

import com.ixvovo.ucam.modules.magiclens.glprocess.MagiclensDataProcess;
import com.ixvovo.ucam.modules.magiclens.glprocess.TouchView;

public class DeformUIInfo extends SpecFilterUIInfo {
    private TouchView mTouchView;
    public DeformUIInfo(TouchView touchView, MagiclensDataProcess dataProcess) {
        super(dataProcess);
        mTouchView = touchView;
    }

    @Override
    public void initialize(int width, int height) {
        mMoveMode = 0;
        mTouchView.resetCenter(width, height);
        mTouchView.regeneratePath();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        mTouchView.setCenter(x, y);
        mDataProcess.setTouchPosition(x, y);
        mTouchView.regeneratePath();
        return true;
    }
}
