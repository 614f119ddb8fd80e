/*
 * Sets the uniforms for a swirl shader, both for the preview pass and for the full-size pass. The
 * preview radius comes from the shorter image side, scaled by a per-resolution factor. The
 * full-size pass also records its values in mFullSizeParam.
 */
package com.ixvovo.ucam.modules.magiclens.filtershade;

import android.util.SparseArray;

import java.util.Locale;

public class SwirlFilter extends FilterShader {
    private SparseArray<Float> mScaleTable;

    public SwirlFilter(String vertex, String fragment, String vararg, String spparam) {
        super(vertex, fragment, spparam);
        initScaleTable();
	}

    /**
     * Keyed by the shorter image side in pixels; any size not listed falls back to 0.5 in
     * setShaderParam.
     */
    private void initScaleTable() {
        mScaleTable = new SparseArray<Float>();
        mScaleTable.put(600, 0.40f);
        mScaleTable.put(720, 0.33f);
        mScaleTable.put(1080, 0.20f);
        mScaleTable.put(1088, 0.25f);
    }

    @Override
    protected void setShaderParam(int w, int h, float tx, float ty, int win_ssize) {
        int xy_min = Math.min(w, h);
        Float rscale = mScaleTable.get(xy_min);
        float radius_scale = (rscale != null) ? rscale : 0.5f;

        // Example: 1280×720 gives xy_min 720 and scale 0.33, so the radius is 237.6 px; 800×600 is
        // not listed, so it gets 300 px.
        float[] radius = { (float)xy_min * radius_scale };
        setUniform("radius", radius);
        float[] center = { (float)w * 0.5f, (float)h * 0.5f };
        setUniform("center", center);
        float[] angle = { 3.0f };
        setUniform("angle", angle);
        // Both components are win_ssize, so the shader treats the source texture as a win_ssize
        // square.
        float[] texSize = { (float)win_ssize, (float)win_ssize };
        setUniform("texSize", texSize);
    }

    @Override
    protected void setFullSizeShaderParam(int w, int h, float tx, float ty) {
        // Here the center is normalized to the image middle, and whratio carries the aspect, e.g.
        // 1.777… for 1280×720.
        float[] center = { 0.5f, 0.5f };
        setUniform("center", center);
        float[] angle = { 3.0f };
        setUniform("angle", angle);
        float[] whratio = { (float)w/h };
        setUniform("whratio", whratio);

        // Locale.US forces '.' as the decimal separator, so the string stays the same in every
        // locale.
        mFullSizeParam = String.format(Locale.US, "angle=%f;center=%f,%f;whratio=%f", angle[0], center[0], center[1], whratio[0]);

        super.setFullSizeShaderParam(w, h, tx, ty);
    }
}
