package com.ixtanex.hz.selfportrait.detect;

import android.graphics.Rect;

/**
 * Stand-in for the native face detector's result: the face box and three boxes of the hair band
 * above it (left, middle, right), in the picture's pixels.
 */
public class FaceInfo {
    public Rect face;
    public Rect[] hair;

    FaceInfo(Rect face) {
        this.face = face;
        int band = face.height() / 3;
        int third = face.width() / 3;
        int top = Math.max(0, face.top - band);
        hair = new Rect[3];
        for (int i = 0; i < 3; i++) {
            hair[i] = new Rect(face.left + i * third, top, face.left + (i + 1) * third, face.top);
        }
    }
}
