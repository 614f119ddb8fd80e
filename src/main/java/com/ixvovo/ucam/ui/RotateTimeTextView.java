/*
 * Keeps a text, an orientation and two layout values for a TextView, logs its orientation and size
 * to standard output on every draw, then draws as a plain TextView. Setting the orientation
 * recomputes the half text size and x coordinate from the text size and the screen size.
 */
package com.ixvovo.ucam.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ixvovo.ucam.utils.UiUtils;

public class RotateTimeTextView extends TextView {
	private String mRotateText;
	
	private int mOrientation = 0;
	
	private float mHalfTextSize = 30.0f;
	private float mXCoord = 30.0f;
    public RotateTimeTextView(Context context) {
        super(context);
    }

    public RotateTimeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public RotateTimeTextView(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);
    }
    public void setRotateText(String text){
        mRotateText = text;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
	    System.out.println("Rotate mOrientation="+mOrientation 
	    		+" width="+getWidth()
	    		+" ,height="+getHeight());
	    
		super.onDraw(canvas);
    }
    
    public void setOrientation(int orient){
    	mOrientation = orient;
    	genHalfTextSize();
    }
    
    private void genHalfTextSize(){
    	mHalfTextSize = getTextSize();
    	mHalfTextSize *= 0.5f;
    	if(mHalfTextSize > 30.0f)
    		mHalfTextSize += 4;
    	else 
    		mHalfTextSize = 30.0f;
    	// This check runs last and overwrites both values: a screen wider than 320 and taller than
    	// 480 gives 30 for each, any other screen gives 15, so the final values depend only on the
    	// screen size.
    	if(UiUtils.screenWidth() > 320 && UiUtils.screenHeight() > 480){
    		mXCoord = 30.0f;
    		mHalfTextSize = 30.0f;
    	}else{
    		mXCoord = 15.0f;
    		mHalfTextSize = 15.0f;
    	}
    }
}
