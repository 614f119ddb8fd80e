/*
 * Sets the uniforms for a time-driven water shader. Each call feeds the current clock so the
 * effect moves from frame to frame. The preview pass also passes resolution and covered range, and
 * the full-size pass records the time it used.
 */
package com.ixvovo.ucam.modules.magiclens.filtershade;

import java.util.Locale;

public class WaterFilter extends FilterShader {

    public WaterFilter(String vertex, String fragment, String vararg, String spparam) {
        super(vertex, fragment, spparam);
    }

    @Override
    protected void setShaderParam(int w, int h, float tx, float ty, int win_ssize) {
        // Taking the milliseconds modulo 100000000 keeps the value bounded; it wraps to 0 instead
        // of growing without limit.
        float[] curtime = { (float)(System.currentTimeMillis()%100000000L) };
        setUniform("curtime", curtime);

        float[] resolution = { (float)w, (float)h };
        setUniform("resolution", resolution);

        // The fraction of the square win_ssize texture that the w×h image covers.
        float[] rangeMax = { (float) w/win_ssize, (float) h/win_ssize };
        setUniform("rangeMax", rangeMax);
    }

    @Override
    protected void setFullSizeShaderParam(int w, int h, float tx, float ty) {
        float[] curtime = { (float)(System.currentTimeMillis()%100000000L) };
        setUniform("curtime", curtime);

        mFullSizeParam = String.format(Locale.US, "curtime=%f", curtime[0]);

        super.setFullSizeShaderParam(w, h, tx, ty);
    }
}
