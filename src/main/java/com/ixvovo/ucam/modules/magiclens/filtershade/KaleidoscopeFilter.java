/*
 * Gives the shader only the frame centre, in units of minXY; a 1920x1080 frame with minXY 1080
 * yields about (0.889, 0.5).
 */
package com.ixvovo.ucam.modules.magiclens.filtershade;

public class KaleidoscopeFilter extends FilterShader {

    public KaleidoscopeFilter(String vsString, String fsString,String filterType, String shaderName) {
        super(vsString, fsString, shaderName);
    }

    protected void setShaderParam(int frameWidth, int frameHeight, float touchPointX, float touchPointY, int minXY) {
        float[] center = {frameWidth/(2.0f*minXY), frameHeight/(2.0f*minXY)};
        setUniform("center", center);
    }
}
