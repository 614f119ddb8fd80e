/*
 * Picks the gesture handler for the current effect by comparing the effect's shader file name,
 * ignoring case, with fixed names. The views and data process given to the constructor are shared
 * by every handler it builds. A name that matches none, including null, gets a plain
 * SpecFilterUIInfo.
 */
package com.ixvovo.ucam.modules.magiclens.glprocess.specui;

import com.ixvovo.ucam.modules.magiclens.MagiclensGlRenderData;
import com.ixvovo.ucam.modules.magiclens.glprocess.MagiclensDataProcess;
import com.ixvovo.ucam.modules.magiclens.glprocess.SingleColorView;
import com.ixvovo.ucam.modules.magiclens.glprocess.TouchView;

public class SpecFilterUIInfoFactory {
    private TouchView mTouchView;
    private SingleColorView mSingleColorView;
    private MagiclensDataProcess mDataProcess;
    public SpecFilterUIInfoFactory(TouchView touchView, SingleColorView collorView, MagiclensDataProcess dataProcess) {
        mTouchView = touchView;
        mSingleColorView = collorView;
        mDataProcess = dataProcess;
    }

    /**
     * A new handler is built on each call, so no mode, distance or param state carries over from
     * an earlier one.
     */
    public SpecFilterUIInfo getFilterUIInfo() {
        String effectFragname = MagiclensGlRenderData.getInstance().getCurrentEffectType();
        SpecFilterUIInfo specFilterUIInfo = null;
        if ("filter_034_rectblur.fs".equalsIgnoreCase(effectFragname)) {
            specFilterUIInfo = new RectBlurUIInfo(mTouchView, mDataProcess);
        } else if ("filter_033_circleblur.fs".equalsIgnoreCase(effectFragname)) {
            specFilterUIInfo = new CirlceBlurUIInfo(mTouchView, mDataProcess);
        } else if ("filter_029_singlecolor.fs".equalsIgnoreCase(effectFragname)) {
            specFilterUIInfo = new SingleColorUIInfo(mSingleColorView, mDataProcess);
        } else if ("filter_002_thin.fs".equalsIgnoreCase(effectFragname)
                || "filter_003_fat.fs".equalsIgnoreCase(effectFragname)) {
            specFilterUIInfo = new DeformUIInfo(mTouchView, mDataProcess);
        } else {
            specFilterUIInfo = new SpecFilterUIInfo(mDataProcess);
        }
        return specFilterUIInfo;
    }
}
