/*
 * Interface for a detector that takes a frame's bytes with its width and height and returns the
 * found regions as rectangles.
 */
package com.ixtanex.hz.selfportrait.detect;

import android.graphics.Rect;

public interface PreviewDetect {
	
	public void initialize();
	public void uninitialize();
	public Rect[] detect(byte[] data, int width, int height);
}
