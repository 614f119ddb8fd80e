/*
 * Sets the center and radius uniforms of a circle-blur shader from the touch point and the radius
 * held in a CircleBlurParam. Preview values are divided by minXY, the side of the square texture.
 * Full-size values are divided by the frame width and height, add a width-to-height ratio, and are
 * written as a text string before the base class passes it on.
 */
package com.ixvovo.ucam.modules.magiclens.filtershade;

import java.util.Locale;

/**
 * Blurs everything outside a circle around the touch point; the radius comes from a
 * CircleBlurParam set by the touch handler.
 */
public class CircleBlurFilter extends FilterShader {
    private CircleBlurParam mCircleBlurParam = null;

    public CircleBlurFilter(String vsString, String fsString, String filterType, String shaderName) {
        super(vsString, fsString, shaderName);
    }

    /**
     * Keeps the last CircleBlurParam. An object of another type is ignored.
     */
    public void setSpecParam(Object param) {
        try {
            mCircleBlurParam = (CircleBlurParam) param;
        } catch (ClassCastException e) { }
    }

    public void setShaderParam(int frameWidth, int frameHeight, float touchPointX, float touchPointY, int minXY) {
        float[] center = {touchPointX / minXY, touchPointY / minXY};
        setUniform("center", center);
        if (mCircleBlurParam != null) {
            // The preview radius is also scaled by 0.7: a 270 px radius with minXY 2048 gives
            // about 0.092.
            float[] radius = {mCircleBlurParam.getRadius() / minXY * 0.7f};
            setUniform("radius", radius);
        }
    }

    protected void setFullSizeShaderParam(int frameWidth, int frameHeight, float touchPointX, float touchPointY) {
        // Without a param, no full-size uniform is set and mFullSizeParam keeps its old value,
        // because the base call below is skipped too.
        if (mCircleBlurParam == null) return;
        float[] center = {touchPointX / frameWidth, touchPointY / frameHeight};
        setUniform("center", center);
        float[] radius = {mCircleBlurParam.getRadius() / frameWidth};
        setUniform("radius", radius);
        float[] whratio = {frameWidth * 1.f / frameHeight};
        setUniform("whratio", whratio);

        mFullSizeParam = String.format(Locale.US, "center=%f,%f;whratio=%f;radius=%f",
                center[0], center[1], whratio[0], radius[0]);
        super.setFullSizeShaderParam(frameWidth, frameHeight, touchPointX, touchPointY);
    }
}
