/*
 * Passes the frame centre in units of minXY as the center uniform; the full-size override only
 * delegates to the base class, so this class sets no center uniform there.
 */
package com.ixvovo.ucam.modules.magiclens.filtershade;

public class NightVisionFilter extends FilterShader {

    public NightVisionFilter(String vsString, String fsString,String filterType, String shaderName) {
        super(vsString, fsString, shaderName);
    }

    protected void setShaderParam(int frameWidth, int frameHeight, float touchPointX, float touchPointY, int minXY) {
        float[] center = {(frameWidth/2f)/minXY, (frameHeight/2f)/minXY}; 
        setUniform("center", center);
    }
    
    protected void setFullSizeShaderParam(int frameWidth, int frameHeight, float touchPointX, float touchPointY){
        super.setFullSizeShaderParam(frameWidth, frameHeight, touchPointX, touchPointY);
    }
}
