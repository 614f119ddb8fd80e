/*
 * Draws the camera autofocus indicator from bitmaps and runs it as a small state machine driven by
 * the FocusIndicator calls. showStart moves to FOCUSING, showSuccess or showFail moves to
 * FINISHING, and the mDisappear runnable, posted on mOverlay after 1000 ms, hides the indicator
 * and returns to IDLE. onDraw paints only when not IDLE, at the point given by setFocus or at the
 * layout center when either coordinate is -1. The focusing animation advances one step per draw
 * through the shared mIndex and scaleType, which resetVariables and mDisappear put back to their
 * starting values.
 */
package com.ixvovo.ucam.ui.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

import com.ixtanex.selfportrait.util.SoundUtil;
import com.ixvovo.ucam.R;
import com.ixvovo.ucam.ui.FocusIndicator;
import com.ixvovo.ucam.utils.UiUtils;

public class FocusRenderer extends OverlayRenderer implements FocusIndicator{
    private static final int STATE_IDLE = 0;
    private static final int STATE_FOCUSING = 1;
    private static final int STATE_FINISHING = 2;

    /**
     * Written only by cancelFocus, which sets it and clears it again in the same call.
     */
    private volatile boolean mFocusCancelled;
    private volatile int mState;
    private boolean mFocused;
    private boolean mBlockFocus;
    private Paint mFocusPaint;
    private int mSuccessColor;
    private int mFailColor;
    private int mCenterX, mCenterY;
    private int mFocusX = -1;
    private int mFocusY = -1;
    private int mInnerStroke;
    private int mOuterStroke;
    private int mFocusWidth;
    private int mFocusHeight;
    private PaintFlagsDrawFilter pfd;
    private SoundUtil mSoundUtil;
    private BitmapDrawable mBitmapStart;
    private BitmapDrawable mBitmapStartSmall;
    private BitmapDrawable mBitmapSuccess;
    private BitmapDrawable mBitmapFail;

    private static final float PERDEGRESS = 10F;
    private static final float PERSCALE = 0.031f;
    private static final float ROTATEDEGRESS = 360F;
    private int mTouchOffset;
    private boolean mShowFocus;

    /**
     * Ends a focus cycle; it is posted by clear and with a 1000 ms delay by showSuccess and
     * showFail, and removed again by showStart and cancelFocus so a new cycle is not hidden by an
     * older one.
     */
    private Runnable mDisappear = new Runnable() {
        @Override
        public void run() {
            setVisible(false);
            mState = STATE_IDLE;
            mFocused = false;
            // Restarts the animation step but not scaleType; resetVariables does both.
            mIndex = 1;
        }
    };

    private static final int TYPEPOS = 1;
    private static final int TYPEREVERSE = 2;
    /**
     * Step at which the shrinking phase of revertScale turns back; 5 steps below it is the step
     * where the reverse phase holds.
     */
    private static int mPosIndexUp=18;
    private int scaleType = TYPEPOS;
    private int mIndex = 1;
	boolean mEnableShowFocus = true;

    public FocusRenderer(Context ctx) {
        init(ctx);
    }

    public int getState() {
        return mState;
    }

    private void init(Context ctx) {
        setVisible(false);
        mFocusPaint = new Paint();
        mFocusPaint.setAntiAlias(true);
        mFocusPaint.setStyle(Paint.Style.STROKE);
        mFocusPaint.setColor(0xFFFFFFFF);
        mSuccessColor = 0xFF00FF00;
        mFailColor = 0xFFFF0000;
        mState = STATE_IDLE;
        mBlockFocus = false;
        ctx.getResources();

        // The indicator is sized from the screen width, not from the overlay, e.g. a 1080 px wide
        // screen gives 135.
        mFocusWidth = UiUtils.screenWidth()/8;
        mFocusHeight = UiUtils.screenWidth()/8;
        mInnerStroke = 1;
        mOuterStroke = 4;
        // Density must be exactly 1.5 for the thinner 2 px outer stroke; every other density keeps
        // 4 px.
        if(UiUtils.screenDensity() == 1.5f){
        	mOuterStroke = 2;	
        }
        mBitmapStart = (BitmapDrawable) ctx.getResources().getDrawable(R.drawable.focus_start);
        mBitmapStartSmall = (BitmapDrawable) ctx.getResources().getDrawable(R.drawable.focus_startsmall);
        mBitmapSuccess = (BitmapDrawable) ctx.getResources().getDrawable(R.drawable.focus_success);
        mBitmapFail = (BitmapDrawable) ctx.getResources().getDrawable(R.drawable.focus_fail);
        pfd = new PaintFlagsDrawFilter(0,Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        mSoundUtil = SoundUtil.getInstance();
    }

    @Override
    public void onDraw(Canvas canvas) {
    	if(!mEnableShowFocus){
    		return ;
    	}
        // Nothing is drawn while IDLE even if the overlay is still visible.
        if (mState != STATE_IDLE) {
        	drawFocusBybitmap(canvas);
        }
    }

    @Override
    public void showStart() {
        // Cancelling first drops any pending hide and resets the animation step, so each focus
        // attempt starts from full size.
        cancelFocus();
        mState = STATE_FOCUSING;
        setVisible(true);
        if (mOverlay != null) {
            mOverlay.removeCallbacks(mDisappear);
        }
    }

    @Override
    public void showSuccess(boolean timeout) {
        // A result only counts while focusing; a second result, or one arriving after clear, is
        // ignored.
        if (mState == STATE_FOCUSING) {
            mState = STATE_FINISHING;
            mFocused = true;
            setVisible(true);
            if (mOverlay != null) {
                mOverlay.postDelayed(mDisappear, 1000);
            }
        }
    }

    @Override
    public void showFail(boolean timeout) {
        if (mState == STATE_FOCUSING) {
            mState = STATE_FINISHING;
            mFocused = false;
            setVisible(true);
            if (mOverlay != null) {
                mOverlay.postDelayed(mDisappear, 1000);
            }
        }
    }

    @Override
    public void clear() {
        cancelFocus();
        if (mOverlay != null) {
            // Hiding is posted rather than run directly, so it happens on the overlay's message
            // queue after the state reset above.
            mOverlay.post(mDisappear);
        }
    }

    @Override
    public void layout(int l, int t, int r, int b) {
        super.layout(l, t, r, b);
        // Center is relative to this renderer's own bounds, e.g. layout(0, 0, 1080, 1920) gives
        // 540, 960.
        mCenterX = (r - l) / 2;
        mCenterY = (b - t) / 2;
    }

    @Override
    public boolean handlesTouch() {
        return true;
    }

    private void cancelFocus() {
        mFocusCancelled = true;
        if (mOverlay != null) {
            mOverlay.removeCallbacks(mDisappear);
        }
        mFocusCancelled = false;
        mFocused = false;
        mState = STATE_IDLE;
        resetVariables();
    }

    /**
     * Returns the rotation for the current step and advances it: 10 degrees per step, capped at
     * 360, so step 3 gives 30 and step 40 gives 360.
     */
    private float revertDegress(){
    	float degess = mIndex++*PERDEGRESS ;  
        if(degess >= ROTATEDEGRESS){
        	degess = ROTATEDEGRESS;
        }
        
        return degess;
    }

    /**
     * Returns the next scale for the start bitmap and advances mIndex. Shrinking starts at 1 - 1 *
     * 0.031 = 0.969 and goes down to 0.473 at step 17. It then reverses from step 18 (0.442) and
     * grows back until step 13 (0.597), where the clamp makes every further call return 0.597.
     */
    private float revertScale(){
    	float scale = 1F;
    	switch(scaleType){
    	case TYPEPOS:{
    		scale  = 1f-((mIndex++)*PERSCALE);
    		if(mIndex  >= mPosIndexUp)
    		{
    			mIndex = mPosIndexUp;
        		scaleType = TYPEREVERSE;
        	}
    		
    	}
    		break;
    	case TYPEREVERSE:{
    		scale = 1f-((mIndex--)*PERSCALE);
    		if(mIndex < (mPosIndexUp-5)){
    			mIndex = (mPosIndexUp-5);
    		}
    	}
    		break;
    	default :
    		break;
    	}
    		
        return scale;
    }
    /**
     * Passing true stops both drawing methods from painting anything, despite the name.
     */
    public void setmHideFocusUI(boolean torF){
    	mShowFocus = torF;
    }
    private void drawFocus(Canvas canvas) {
    	if(mBlockFocus||mShowFocus){
    		return;
    	}
        int x = mFocusX, y = mFocusY;
        if (mFocusX != -1 && mFocusY != -1) {
            x = mFocusX;
            y = mFocusY;
        } else {
            // Draw it in the center
            x = mCenterX;
            y = mCenterY;
        }

        int color = mFocusPaint.getColor();
        // The shared paint is recolored only while finishing and restored at the end, so its base
        // color stays white for later draws.
        if (mState == STATE_FINISHING) {
            mFocusPaint.setColor(mFocused ? mSuccessColor : mFailColor);
        }

        mFocusPaint.setStrokeWidth(mOuterStroke);
        canvas.save();
        canvas.translate(x, y);
        if(mState == STATE_FINISHING){
        	canvas.rotate((revertDegress()));
        }
        // Two rings of four 70-degree arcs starting at 10, 100, 190 and 280 degrees, leaving
        // 20-degree gaps. With a 135 px focus width the outer ring has a radius of 101 and the
        // inner ring 33 after integer division.
        RectF rec = new RectF(-mFocusWidth*3/4, -mFocusWidth*3/4, mFocusWidth*3/4, mFocusWidth*3/4);
        canvas.drawArc(rec, 10, 70, false, mFocusPaint);
        canvas.drawArc(rec, 100, 70, false, mFocusPaint);
        canvas.drawArc(rec, 190, 70, false, mFocusPaint);
        canvas.drawArc(rec, 280, 70, false, mFocusPaint);
        
        mFocusPaint.setStrokeWidth(mOuterStroke);
        RectF recn = new RectF(-mFocusWidth*1/4, -mFocusWidth*1/4, mFocusWidth*1/4, mFocusWidth*1/4);
        canvas.drawArc(recn, 10, 70, false, mFocusPaint);
        canvas.drawArc(recn, 100, 70, false, mFocusPaint);
        canvas.drawArc(recn, 190, 70, false, mFocusPaint);
        canvas.drawArc(recn, 280, 70, false, mFocusPaint);
        
		canvas.restore();
        mFocusPaint.setColor(color);
    }


    private void drawFocusBybitmap(Canvas canvas)
    {
        if (mBlockFocus||mShowFocus)
            return;

		int x,y;
        if (mFocusX == -1 || mFocusY == -1)
        {
            x = mCenterX;
            y = mCenterY;
        }
        else
        {
            x = mFocusX;
            y = mFocusY;
        }

        canvas.save();
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        
		if(mState == STATE_FOCUSING) {	
			Matrix mat = new Matrix(); 
			// Translating by half the intrinsic size centers the bitmap on (x, y), and scaling
			// about (x, y) then shrinks it around that same point.
			mat.postTranslate(x - mBitmapStart.getIntrinsicWidth()/2 ,y - mBitmapStart.getIntrinsicHeight()/2);
			float scale = revertScale();
			mat.postScale(scale, scale,x,y);
			canvas.setDrawFilter(pfd); 
			canvas.drawBitmap(mBitmapStart.getBitmap(), mat, null);
			mat.reset();
			// The small start image is drawn at the same center and is never scaled.
			mat.postTranslate(x - mBitmapStartSmall.getIntrinsicWidth()/2 ,y - mBitmapStartSmall.getIntrinsicHeight()/2);  
			canvas.setDrawFilter(pfd); 
			canvas.drawBitmap(mBitmapStartSmall.getBitmap(), mat, null);
			
			
		} else if(mState == STATE_FINISHING) {
			Matrix mat = new Matrix(); 
			// Both result bitmaps are centered using the success bitmap's intrinsic size.
			mat.postTranslate(x - mBitmapSuccess.getIntrinsicWidth()/2 ,y - mBitmapSuccess.getIntrinsicHeight()/2);
			if (mFocused){
				mat.postScale(1.0f, 1.0f, x, y);  
				canvas.setDrawFilter(pfd); 
				canvas.drawBitmap(mBitmapSuccess.getBitmap(), mat, null);
				// Resetting here means the next FOCUSING animation starts again at step 1 in the
				// shrinking phase.
				resetVariables();
			}else{
				mat.postScale(1.0f, 1.0f, x, y);  
				canvas.setDrawFilter(pfd); 
				canvas.drawBitmap(mBitmapFail.getBitmap(), mat, null);
				resetVariables();
			}
		}
		canvas.restore();	
    }

	private void resetVariables(){
         mIndex = 1;
         scaleType = TYPEPOS;
	}


    public void setBlockFocus(boolean blocked) {
        mBlockFocus = blocked;
        // Blocking also clears any indicator currently shown; unblocking leaves the state
        // unchanged.
        if (blocked) {
            clear();
        }
    }
    
    public void setFocus(int x, int y) {
        mFocusX = x;
        mFocusY = y;
        float vsx = x/mCenterX/2f;
        float vsy = y/mCenterY/2f;
    }
    
    public int getFocusWidth(){
    	return mFocusWidth;
    }

    public int getFocusHeight(){
    	return mFocusHeight;
    }
    
    /**
     * Returns the indicator to the layout center by restoring the -1 marker and shows the overlay.
     */
    public void resetPosition() {
        mFocusX = -1;
        mFocusY = -1;
        setVisible(true);
    }
    
    /**
     * When false, onDraw paints nothing, but the focus states keep changing.
     */
    public void setVsEnable(boolean b){
    	mEnableShowFocus = b;
    }
}
