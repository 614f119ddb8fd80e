package com.ixvovo.ucam.modules.magiclens.filtershade;

public class RectBlurParam {
    float mRange; // width of the sharp band, in pixels
    float mAngleDegree; // direction of the band, in radians
    
    public float getRange() {
        return mRange;
    }
    
    public void setRange(float mRange) {
        this.mRange = mRange;
    }
    
    public void setAngle(float degree) {
        mAngleDegree = degree;
    }
    
    public float getAngle() {
        return mAngleDegree;
    }
    
    /**
     * A zero size leaves the old values unchanged. For 1920x1080, the range becomes 162.
     */
    public void reset(int width, int height){
        if(width==0 || height==0) return;
        setRange((float) (Math.min(height, width)*0.15));
        setAngle(1.5807964f);
    }
}
