/*
 * Shader wrapper whose only per-frame input is the frame size, sent as the two-element imgSize
 * uniform for both preview and full-size rendering.
 */
package com.ixvovo.ucam.modules.magiclens.filtershade;

public class ImageSizeFilter extends FilterShader{
    
    public ImageSizeFilter(String vsString, String fsString,String filterType, String shaderName){
        super(vsString, fsString, shaderName);
    }
    
    protected void setShaderParam(int frameWidth, int frameHeight, float touchPointX, float touchPointY, int minXY){
        float[] imgSize = new float[]{frameWidth, frameHeight};
        setUniform("imgSize", imgSize);
    }
    
    protected void setFullSizeShaderParam(int frameWidth, int frameHeight, float touchPointX, float touchPointY){
        super.setFullSizeShaderParam(frameWidth, frameHeight, touchPointX, touchPointY);
        // minXY is not used by this class, so 0 is passed.
        setShaderParam(frameWidth, frameHeight, touchPointX, touchPointY, 0);
    }
}
