package com.ixvovo.ucam;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A motion path made of {@link PathPoint} operations.
 */
public class AnimatorPath {
    ArrayList<PathPoint> mPoints = new ArrayList<PathPoint>();
    
    /**
     * Adds a move operation to the path, which moves to (<code>x, y</code>).
     * 
     * @param x The X coordinate of the destination of the move.
     * @param y The Y coordinate of the destination of the move.
     * @param startEdge indicate start point from which edge
     */
    public void moveTo(float x, float y, int startEdge) {
        mPoints.add(PathPoint.moveTo(x, y, startEdge));
    }

    /**
     * Adds a line operation to the path, which creates a straight line to
     * (<code>x, y</code>).
     * 
     * @param x The X coordinate of the destination of the line.
     * @param y The Y coordinate of the destination of the line.
     * @param startEdge indicate start point from which edge
     */
    public void lineTo(float x, float y, int startEdge) {
        mPoints.add(PathPoint.lineTo(x, y, startEdge));
    }

    /**
     * Adds a curve operation to the path, which creates a Bezier curve
     * from the previous point to (<code>x, y</code>). The points (<code>c0X, c0Y</code>) and
     * (<code>c1X, c1Y</code>) are the control points of the Bezier curve.
     *
     * @param c0X The X coordinate of the first of the two control points of the Bezier curve.
     * @param c0Y The Y coordinate of the first of the two control points of the Bezier curve.
     * @param c1X The X coordinate of the second of the two control points of the Bezier curve.
     * @param c1Y The Y coordinate of the second of the two control points of the Bezier curve.
     * @param x The X coordinate of the destination of the Bezier curve.
     * @param y The Y coordinate of the destination of the Bezier curve.
     * @param startEdge indicate start point from which edge
     *
     */
    public void curveTo(float c0X, float c0Y, float c1X, float c1Y, float x, float y, int startEdge) {
        mPoints.add(PathPoint.curveTo(c0X, c0Y, c1X, c1Y, x, y, startEdge));
    }
    
    /**
     * Returns the points added to this path.
     *
     * @return A Collection of {@link PathPoint} objects describing the path.
     */
    public Collection<PathPoint> getPoints() {
        return mPoints;
    } 
}
