/*
 * Callback interface for detection results: rectangle arrays for faces, smiles and gestures, and a
 * sound result with a volume.
 */
package com.ixtanex.hz.selfportrait.detect;

import android.graphics.Rect;

public interface OnDetectListener {
	
	public void onDetectFace(Rect[] faceRects);
	public void onDetectSmile(Rect[] smileRects);
	public void onDetectGesture(Rect[] gestureRects);
	public void onDetectSound(float result, int volume);
}
