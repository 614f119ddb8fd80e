/*
 * Sets the uniforms for a thinning shader with a fixed strength of -0.4 and a scale factor of 0.4.
 * Both passes center the effect on tx, ty, but the preview pass normalizes by the square window
 * size and the full-size pass by the image's own width and height.
 */
package com.ixvovo.ucam.modules.magiclens.filtershade;

import java.util.Locale;

public class ThinFilter extends FilterShader {

    public ThinFilter(String vertex, String fragment, String vararg, String spparam) {
        super(vertex, fragment, spparam);
    }

    @Override
    protected void setShaderParam(int w, int h, float tx, float ty, int win_ssize) {
        // The radius is half the height in pixels, e.g. 640 for h = 1280.
        float[] radius = { (float) (h * 0.5) };
        setUniform("radius", radius);
        float[] strength = { -0.4f };
        setUniform("strength", strength);
        // Dividing by win_ssize maps pixel positions into the square texture's 0..1 space.
        float[] texCoordCenter = { tx/win_ssize, ty/win_ssize };
        setUniform("texCoordCenter", texCoordCenter);
        float[] texCoordScaleFactor = { 0.4f };
        setUniform("texCoordScaledFactor", texCoordScaleFactor);
        float[] texSize = { (float)w, (float)h };
        setUniform("texSize", texSize);
        // The fraction of the win_ssize square that the w×h image covers; e.g. 720×1280 in 2048
        // gives 0.3515625, 0.625.
        float[] rangeMax = { (float) w/win_ssize, (float) h/win_ssize };
        setUniform("rangeMax", rangeMax);
    }

    @Override
    protected void setFullSizeShaderParam(int w, int h, float tx, float ty) {
        // In the full-size pass the radius is normalized (half the image) rather than given in
        // pixels.
        float[] radius = { 0.5f };
        setUniform("radius", radius);
        float[] strength = { -0.4f };
        setUniform("strength", strength);
        float[] texCoordCenter = { tx/w, ty/h };
        setUniform("texCoordCenter", texCoordCenter);
        float[] texCoordScaleFactor = { 0.4f };
        setUniform("texCoordScaledFactor", texCoordScaleFactor);
        float[] texSize = { (float)w, (float)h };
        setUniform("texSize", texSize);

        // Locale.US keeps '.' as the decimal separator in the recorded values.
        mFullSizeParam = String.format(Locale.US, "radius=%f;strength=%f;texCoordCenter=%f,%f;texCoordScaledFactor=%f;texSize=%f,%f",
                radius[0], strength[0], texCoordCenter[0], texCoordCenter[1], texCoordScaleFactor[0], texSize[0], texSize[1]);

        super.setFullSizeShaderParam(w, h, tx, ty);
    }
}
