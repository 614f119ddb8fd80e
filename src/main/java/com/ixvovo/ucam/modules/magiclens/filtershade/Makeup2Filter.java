/*
 * Runs the native beautify step on the frame buffer at level 70 in capture mode and 0 otherwise,
 * never using the adjustable value.
 */
package com.ixvovo.ucam.modules.magiclens.filtershade;

import com.ixvovo.ucam.utils.BitmapUtils;

public class Makeup2Filter extends FilterShader {

    public Makeup2Filter(String vsString, String fsString, String shaderName) {
        super(vsString, fsString, shaderName);
    }
    
    public void setParamRelyedOnBuffer(byte[] framedata, int frameWidth, int frameHeight, float adjustableValue) {
        super.setParamRelyedOnBuffer(framedata, frameWidth, frameHeight, adjustableValue);
        // Null data or a zero dimension skips the beautify call; the base method has still run.
        if (framedata == null || frameWidth==0 || frameHeight==0) return;

        int nAdjustValue = 0;
        if (mIsCaptureMode) {
            nAdjustValue = 70;
        }
        BitmapUtils.ucamebeautify(framedata, frameWidth, frameHeight, nAdjustValue);
    }
    
    public int getBeautifyLevel(){
        return 70;
    }
}
