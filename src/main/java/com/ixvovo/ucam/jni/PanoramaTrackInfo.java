package com.ixvovo.ucam.jni;

/**
 * Tracking state the panorama engine fills on each preview frame: the offset (x, y) in preview
 * pixels since the last frame it kept, and how many frames it has kept.
 */
public class PanoramaTrackInfo {
    int x;
    int y;
    int framecount;

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getFramecount() {
        return framecount;
    }
}
