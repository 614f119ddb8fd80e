/*
 * Draws a fixed target frame and a moving frame on one row, with the target half the move range
 * left or right of center and the moving frame shifted by an offset scaled into that range.
 * Direction, offset range and offset setters each post a redraw, and each draw records whether the
 * moving frame has passed the target, which needCapture reports.
 */
package com.ixvovo.ucam.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.ixtanex.selfportrait.util.DensityUtil;
import com.ixvovo.ucam.R;

public class SelfPmkView extends View {
	private Bitmap mBmpDst = null;
	private Bitmap mBmpMove = null;
	private Bitmap mBmpMoveErr = null;
	
	private int mPixMoveMax = 0;
	private int mPixMarginTop = 0;
	
	private static final int MOVE_MAX_DP = 200;
	private static final int MARGIN_TOP_DP = 120;
	
	private Context  mContext = null;
	private boolean  mIsRightDir = false;
	private float mMaxX;
	private float mMaxY;
	
	private float mOffsetX;
	private float mOffsetY;
	
	private float mLastMoveX = 0;
	private boolean mNeedCapture = false;
	
	public SelfPmkView(Context context) {
        super(context);
        init();
    }

    public SelfPmkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
    	mContext = getContext();
    	mPixMoveMax = DensityUtil.dip2px(mContext, MOVE_MAX_DP);
    	mPixMarginTop = DensityUtil.dip2px(mContext, MARGIN_TOP_DP);
    	mBmpMove = BitmapFactory.decodeResource(getResources(), R.drawable.selfpmk_rect_move);
    	mBmpDst = BitmapFactory.decodeResource(getResources(), R.drawable.selfpmk_rect_dst);
    	mBmpMoveErr = BitmapFactory.decodeResource(getResources(), R.drawable.selfpmk_rect_err);
    }
	public void setDirection(boolean isRight){
		mIsRightDir = isRight;
		mNeedCapture = false;
		postInvalidate();
	}
	public void setOffset(float offsetX, float offsetY){
		this.mOffsetX = offsetX;
		this.mOffsetY = offsetY;
		
		postInvalidate();
	}
    public void moveOffset(float offsetX, float offsetY){
		this.mOffsetX += offsetX;
		this.mOffsetY += offsetY;
		
		postInvalidate();
    }
    /**
     * Clears direction, horizontal offset and last drawn position but posts no redraw, so the
     * capture flag keeps its old value until the next draw.
     */
    public void reset(){
    	mIsRightDir = false;
    	mOffsetX = 0;
    	mLastMoveX = 0;
    	mNeedCapture = false;
    }
    public boolean needCapture(){
    	return mNeedCapture;
    }
    public void setMaxOffset(float maxX, float maxY){
    	mMaxX = maxX;
    	mMaxY = maxY;
    	postInvalidate();
    }
    @Override  
    protected void onDraw(Canvas canvas) {  
    	super.onDraw(canvas);
    	
    	float dstX = 0;
    	if(mBmpDst != null){
    		// Integer math: with width 720, mPixMoveMax 400 and a 100-pixel target, the right
    		// target lands at (720+400-100)/2 = 510 and the left one at (720-400-100)/2 = 110.
    		if(mIsRightDir)
    			dstX = (getWidth() + mPixMoveMax - mBmpDst.getWidth()) / 2;
    		else
    			dstX = (getWidth() - mPixMoveMax - mBmpDst.getWidth()) / 2;
    		canvas.drawBitmap(mBmpDst, dstX, mPixMarginTop, null);
    	}
    	
    	float moveX = (getWidth() - mBmpMove.getWidth()) / 2;
    	if(mBmpMove != null && mMaxX != 0){
    		// An offset equal to mMaxX moves the frame by the full mPixMoveMax; mMaxX 10 and
    		// offset 5 with a 400-pixel range adds 200. A zero mMaxX skips the moving frame.
    		moveX += mOffsetX * mPixMoveMax / mMaxX;
    		// Show the error frame when the move is heading away from the target
    		Bitmap bmp = mBmpMoveErr;
    		// A last position of 0 marks the first draw after reset, and an unchanged distance
    		// keeps the normal frame.
    		if(mLastMoveX == 0)
    			bmp = mBmpMove;
    		else if(Math.abs(dstX-moveX) <= Math.abs(dstX-mLastMoveX))
    			bmp = mBmpMove;
    		canvas.drawBitmap(bmp, moveX, mPixMarginTop, null);
    		mLastMoveX = moveX;
    	}
    	// Passing means the moving frame's left edge goes beyond the target's left edge in the
    	// chosen direction.
    	if(mIsRightDir){
    		if(dstX < moveX)
    			mNeedCapture = true;
    		else
    			mNeedCapture = false;
    	}else{
    		if(dstX > moveX)
    			mNeedCapture = true;
    		else
    			mNeedCapture = false;
    	}
    }
}
