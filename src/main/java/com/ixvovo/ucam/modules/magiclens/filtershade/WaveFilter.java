/*
 * Gives the wave shader only rangeMax, the fraction of the square win_ssize texture covered by the
 * w×h image.
 */
package com.ixvovo.ucam.modules.magiclens.filtershade;

public class WaveFilter extends FilterShader {

    public WaveFilter(String vertex, String fragment, String vararg, String spparam) {
        super(vertex, fragment, spparam);
    }

    @Override
    protected void setShaderParam(int w, int h, float tx, float ty, int win_ssize) {
        float[] rangeMax = { (float) w/win_ssize, (float) h/win_ssize };
        setUniform("rangeMax", rangeMax);
    }
}
