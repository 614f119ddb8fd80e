package com.ixvovo.ucam;

/**
 * Defines some param for pano.
 * 
 */
public class Camera$PanoParam {
	/**
	 * These are mutable statics, so any code may reassign the values.
	 */
	public static int NONE = 0;
	public static int LEFT = 1;
	public static int RIGHT = 2;
}
