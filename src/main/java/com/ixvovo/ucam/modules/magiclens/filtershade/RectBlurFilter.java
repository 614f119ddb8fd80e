/*
 * Positions a band effect at the touch point, with the angle and range taken from a RectBlurParam
 * supplied through setSpecParam. Preview scales by minXY, while full size normalises by the frame
 * dimensions and also records the values as a parameter string.
 */
package com.ixvovo.ucam.modules.magiclens.filtershade;

import java.util.Locale;

public class RectBlurFilter extends FilterShader {
    private RectBlurParam mRectBlurParam = null;

    public RectBlurFilter(String vsString, String fsString, String filterType, String shaderName) {
        super(vsString, fsString, shaderName);
    }
    
    public void setSpecParam(Object param){
        try {
            // An argument of any other type is ignored and the previous value kept; null casts
            // without error and clears it.
            mRectBlurParam = (RectBlurParam)param;
        } catch (ClassCastException e) { }
     }

    public void setShaderParam(int frameWidth, int frameHeight, float touchPointX, float touchPointY, int minXY) {
        float[] center = {touchPointX/minXY, touchPointY/minXY}; 
        setUniform("center",center);
        if(mRectBlurParam != null){
            float[] angle = {mRectBlurParam.getAngle()}; 
            setUniform("angle",angle);
            // Range 300 with minXY 1000 gives 300 / 1000 * 0.7 = 0.21.
            float[] range = {mRectBlurParam.getRange()/minXY*0.7f}; 
            setUniform("range",range);
        }
    }
    
    protected void setFullSizeShaderParam(int frameWidth, int frameHeight, float touchPointX, float touchPointY){
        // Centre is normalised per axis but range by width only, so whratio relates the two axes;
        // 4000x3000 gives 1.333.
        float[] center = {touchPointX/frameWidth, touchPointY/frameHeight}; 
        setUniform("center",center);
        // Needs setSpecParam to have stored a param first, since this path has no null check.
        float[] angle = {mRectBlurParam.getAngle()}; 
        setUniform("angle",angle);
        float[] range = {mRectBlurParam.getRange()/frameWidth}; 
        setUniform("range",range);
        float[] whratio = {frameWidth*1.f/frameHeight}; 
        setUniform("whratio",whratio);
        
        mFullSizeParam = String.format(Locale.US, "center=%f,%f;whratio=%f;range=%f;angle=%f",
                center[0],center[1],
                whratio[0],
                range[0],
                angle[0]
                );
        super.setFullSizeShaderParam(frameWidth, frameHeight, touchPointX, touchPointY);
    }
}
