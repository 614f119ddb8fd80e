/*
 * Draws one white, anti-aliased, centre-aligned string on a rotated canvas, on top of the normal
 * TextView drawing, at a position and size set by configure.
 */
package com.ixvovo.ucam;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class RotateTextView extends TextView
{
    private String displayText;
    private int mOrientation;
    private int x;
    private int y;
    private int boundsWidth;
    private int boundsHeight;
    private Paint paint;
    private Context mContext;

    public RotateTextView( Context context )
    {
        super( context );
        mOrientation = 0;
        // mContext must be set before initPaint, which reads the text size dimension from it.
        mContext = context;
        initPaint();
    }

    public RotateTextView( Context context, AttributeSet attrs )
    {
        super( context, attrs );
        mOrientation = 0;
        mContext = context;
        initPaint();
    }

    public RotateTextView( Context context, AttributeSet attrs, int defStyle )
    {
        super( context, attrs, defStyle );
        mOrientation = 0;
        mContext = context;
        initPaint();
    }

    public void setDisplayText( String s )
    {
        displayText = s;
    }

    /**
     * Sets the rotation in degrees, the text anchor x and y in rotated coordinates, and the
     * measured width and height; call it before layout, since onMeasure reports these bounds.
     */
    public void configure( int i, int j, int k, int l, int i1 )
    {
        mOrientation = i;
        x = j;
        y = k;
        boundsWidth = l;
        boundsHeight = i1;
    }

    public void initPaint()
    {
        paint = new Paint();
        paint.setAntiAlias( true );
        paint.setTextSize( (int) mContext.getResources().getDimension( R.dimen.mode_hint_text_size ) );
        paint.setColor( -1 );
        paint.setTextAlign( android.graphics.Paint.Align.CENTER );
    }

    protected void onDraw( Canvas canvas )
    {
        super.onDraw( canvas );
        // Because the canvas is rotated first, x and y are in the rotated frame, and CENTER
        // alignment centres the text horizontally on x.
        canvas.rotate( -mOrientation );
        canvas.drawText( displayText, x, y, paint );
    }

    protected void onMeasure( int i, int j )
    {
        // Ignores the parent's measure specs and uses the configured bounds, which stay zero until
        // configure runs.
        setMeasuredDimension( boundsWidth, boundsHeight );
    }
}
