/*
 * Draws its drawable rotated about the view centre, animating between angles at 180 degrees per
 * second along the shorter way round. setDegrees records the start, target, direction and end
 * time, and onDraw advances currentDegrees from the elapsed time, invalidating again until the end
 * time passes.
 */
package com.ixvovo.ucam;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

public class RotateImageView extends ImageView
{
    private int currentDegrees;
    private int startDegrees;
    private int targetDegrees;
    private boolean clockwise;
    private long startTime;
    private long endTime;
    /**
     * When false, setDegrees makes the end time equal the start time, so the next draw jumps
     * straight to the target.
     */
    protected boolean animate;
    public int left;
    public int top;

    public RotateImageView( Context context, AttributeSet attrs )
    {
        super( context, attrs );
        currentDegrees = 0;
        startDegrees = 0;
        targetDegrees = 0;
        clockwise = false;
        startTime = 0L;
        endTime = 0L;
        animate = true;
        left = 0;
        top = 0;
    }

    public void setDegrees( int i )
    {
        // Non-negative input wraps into 0..359, e.g. 450 becomes 90; negative input adds 360 to
        // the remainder, so -90 becomes 270.
        if ( i >= 0 )
        {
            i %= 360;
        }
        else
        {
            int j = i % 360;
            i = j + 360;
        }

        if ( i != targetDegrees )
        {
            targetDegrees = i;
            startDegrees = currentDegrees;
            startTime = AnimationUtils.currentAnimationTimeMillis();
            // The difference is folded into -180..180 to take the shorter way: from 0 to 270 gives
            // 270, then -90, so clockwise is false and the turn lasts 90 * 1000 / 180 = 500 ms.
            i = targetDegrees - currentDegrees;
            if ( i < 0 )
                i += 360;
            if ( i > 180 )
                i -= 360;
            clockwise = i >= 0;
            if ( animate )
                endTime = startTime + Math.abs( i ) * 1000 / 180;
            else
                endTime = startTime;
            invalidate();
        }
    }

    protected void onDraw( Canvas canvas )
    {
        Drawable drawable = getDrawable();
        if ( drawable == null )
            return;
        Object obj = drawable.getBounds();
        int i = ((Rect) (obj)).right - ((Rect) (obj)).left;
        int j = ((Rect) (obj)).bottom - ((Rect) (obj)).top;
        if ( i != 0 && j != 0 )
        {
            if ( currentDegrees != targetDegrees )
            {
                long l = AnimationUtils.currentAnimationTimeMillis();
                if ( l < endTime )
                {
                    // The angle moves 180 degrees per 1000 ms from startDegrees, e.g. 250 ms with
                    // clockwise false from 0 gives -45, wrapped to 315.
                    int k = (int) ( l - startTime );
                    if ( !clockwise )
                        k = -k;
                    k = startDegrees + k * 180 / 1000;
                    if ( k >= 0 )
                        k %= 360;
                    else
                        k = k % 360 + 360;
                    currentDegrees = k;
                    invalidate();
                }
                else
                {
                    currentDegrees = targetDegrees;
                }
            }

            int i1 = getPaddingLeft();
            int j1 = getPaddingTop();
            int k1 = getPaddingRight();
            int l1 = getPaddingBottom();
            int i2 = getWidth() - i1 - k1;
            int j2 = getHeight() - j1 - l1;
            k1 = canvas.getSaveCount();
            canvas.translate( i1 + i2 / 2, j1 + j2 / 2 );
            // Rotates by the negative angle around the padded content centre, then shifts back by
            // half the drawable size so the drawable is centered on that point.
            canvas.rotate( -currentDegrees );
            canvas.translate( -i / 2, -j / 2 );
            drawable.draw( canvas );
            canvas.restoreToCount( k1 );
        }
    }
}
