/*
 * Beautifies each frame buffer with a strength of 100 times the adjustable value in preview, fixed
 * at 70 while capturing.
 */
package com.ixvovo.ucam.modules.magiclens.filtershade;

import com.ixvovo.ucam.utils.BitmapUtils;

public class MakeupFilter extends FilterShader {

    public MakeupFilter(String vsString, String fsString, String shaderName) {
        super(vsString, fsString, shaderName);
    }
    
    public void setParamRelyedOnBuffer(byte[] framedata, int frameWidth, int frameHeight, float adjustableValue) {
        super.setParamRelyedOnBuffer(framedata, frameWidth, frameHeight, adjustableValue);
        if (framedata == null || frameWidth==0 || frameHeight==0) return;

        int nAdjustValue = 100;
        // Compound assignment truncates toward zero: 0.456 gives 45, and values outside 0..1 pass
        // through unclamped.
        nAdjustValue *= adjustableValue;
        if (mIsCaptureMode) {
            nAdjustValue = 70;
        }
        BitmapUtils.ucamebeautify(framedata, frameWidth, frameHeight, nAdjustValue);
    }
    
    public int getBeautifyLevel(){
        return 70;
    }
}
