package com.ixvovo.ucam.modules.magiclens.filtershade;

public class CircleBlurParam {
    float mRadius; // radius of the sharp circle, in pixels

    public float getRadius() {
        return mRadius;
    }

    public void setRadius(float radius) {
        // No range check is made here.
        mRadius = radius;
    }

    /**
     * A zero size leaves the old radius unchanged. For 1920x1080, the radius becomes 270.
     */
    public void reset(int width, int height) {
        if (width == 0 || height == 0) return;
        // A quarter of the shorter side, so the sharp circle spans half of it.
        setRadius((float) (Math.min(height, width) * 0.25));
    }
}
