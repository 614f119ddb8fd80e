package com.ixvovo.ucam;

/**
 * One step of a drawn path; mOperation picks which coordinates count, and the control points are
 * only set for CURVE.
 */
public class PathPoint{
	public static final int MOVE  = 0; // move to pointx, pointy
	public static final int LINE  = 1; // line to pointx, pointy
	public static final int CURVE = 2; // curve to (control0x,control0y),(control1x,control1y), (pointx,pointy)

	/**
	 * -1 until a factory sets it; every factory call overwrites it with the caller's index.
	 */
	public int      mViewIndex = -1;
	float mControl0X; 
	float mControl0Y;  // control point0
	float mControl1X;  // control point1
	float mControl1Y;
	
	float  mX;
	float  mY;
	int mOperation;

	private PathPoint(float c0x, float c0y, float c1x, float c1y, float x, float y, int index) {
		mControl0X = c0x; mControl0Y = c0y;
		mControl1X = c1x; mControl1Y = c1y;
		mX = x; mY = y;
		mOperation = CURVE;
		mViewIndex = index;
	}
	/**
	 * Used for MOVE and LINE, so the control points stay at 0.
	 */
	private PathPoint(int operation,float x, float y,int index) {
		mOperation = operation;
		this.mX = x; this.mY = y;
		mViewIndex = index;
	}

	/**
	 * Constructor for line point
	 */
	public static PathPoint lineTo(float x, float y,int ViewIndex) {
		return new PathPoint(LINE, x, y, ViewIndex);
	}
	/**
	 * Constructor for curve point
	 */
	public static PathPoint curveTo(float c0x, float c0y, float c1x, float c1y, float x, float y,int ViewIndex) {
		return new PathPoint(c0x, c0y, c1x, c1y, x, y, ViewIndex);
	}
	/**
	 * Constructor for move point
	 */
	public static PathPoint moveTo(float x, float y, int ViewIndex) {
		return new PathPoint(MOVE, x, y, ViewIndex);
	}
}
