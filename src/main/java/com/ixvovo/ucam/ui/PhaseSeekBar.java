/*
 * A custom View that draws one vertical column per PhaseWrapper setting, packed in from the right
 * edge and raised above a bottom margin, and lets the user drag along a column to pick a value.
 * addItem registers columns, and the overridden invalidate recomputes every column's rectangle
 * before each redraw. onTouch hit-tests the columns, tracks the finger in the static currentPosY,
 * writes the chosen position back to the column and reports it through ChangedSelectListener.
 * setVisibility slides the columns in or out with staggered animations and keeps the view disabled
 * until each of them has ended or been cancelled.
 */
package com.ixvovo.ucam.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import com.ixtanex.selfportrait.util.DensityUtil;
import com.ixvovo.ucam.compatible.Models;
import com.ixvovo.ucam.settings.ui.PhaseWrapper;
import com.ixvovo.ucam.utils.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

public class PhaseSeekBar extends View implements
			View.OnTouchListener,PhaseWrapper.PosYListener {
	
	public static final String TAG="PhaseSeekBar";
	public static float WEITIAO = 8;
	/**
	 * Static, so every constructor's init overwrites it for all instances with 35dp in pixels; 70
	 * only applies before any instance exists.
	 */
	private static int ITEMWIDTH = 70;
	/**
	 * Static, so the last constructed instance's margin wins; it is the gap between the view's
	 * bottom and the bottom of every column.
	 */
	private static int MARGINBOTTOM;
	/**
	 * Shared by every instance and by ParamItem. It holds the finger Y, or the clamped row centre,
	 * where the enlarged value is drawn, and is zeroed on ACTION_UP.
	 */
	private static float currentPosY = 0;//滑动时Y在变化
	
	/**
	 * onChanged runs after each handled touch, with showcorrect true only on ACTION_UP.
	 * onResetListen runs when a press lands in the "camera_reset" column, onOutArcs(-1) runs when
	 * a press misses every column, and refresh always follows onChanged.
	 */
	public static interface ChangedSelectListener//可以用一般监听
	{
		public void onChanged(PhaseWrapper item, boolean showcorrect);
		
		public void onResetListen();

		public void onOutArcs(int index);
		
		public void refresh();
		
	}
	/**
	 * 
	 * @param  title 标题
	 * @param  thumb 缩略图
	 * @param  itemwidth 单个item的宽高度
	 * @param  itemresids Item中每个元素的图片
	 *
	 */
	public static class ParamItem {
		public int mTitleResId = -1;
		public int mThumbResId=-1;
		private int mItemWidth = -1;
		private int[] mItemResId = null;// item对应的Bitmap
		private int left= 0;
		private int top= 0;
		private int right= 0;
		private int bottom= 0;
		/**
		 * Row index under the finger, counted from the top of the rectangle; it is left unchanged
		 * when the finger is above or below it.
		 */
		private int currentPos = 0;
		
		
		public ParamItem(int title, int thumb,
						 int itemwidth, int[] itemresids) {
			mTitleResId = title;
			mItemWidth = itemwidth;
			mItemResId = itemresids;
			mThumbResId=thumb;
		}
		
		
		/**
		 * 判断X，Y值是否在此ParamItem内
		 * @param x
		 * @param y
		 * @return
		 */
		public boolean isInRectArea(float x, float y){
			// All four edges are inclusive, so a point on the border counts as inside.
			if(this.left <= x && x<= this.right
					&&
		    		this.top<=y && y<= this.bottom)
			{
				return true;
			}
			return false;
		}
		
	
		/**
		 * Only y is checked. Inside the rectangle the row is (y - top) / ITEMWIDTH truncated: with
		 * top=100, ITEMWIDTH=70 and y=250 it is 150/70 = 2. Outside it returns -1 and pins
		 * currentPosY to the centre of the top or bottom row instead.
		 */
		public int judgeItemIndex(float x, float y){
			int index = -1;
			
			if(y < top){
				index = -1;
				currentPosY = top + ITEMWIDTH/2;
			} else if(y > bottom){
				index = -1;
				currentPosY = bottom - ITEMWIDTH/2;
			} else {
				index = (int)(y - top);
				index /= ITEMWIDTH;
				currentPos = index;
			}
			
			return index;
		}
		
		public int getLeft() {
			return left;
		}
		
		public void setRect(int mleft,int mtop,int mright,int mbottom){
			left=mleft;
			top=mtop;
			right=mright;
			bottom=mbottom;
		}
		
		public void setLeft(int left) {
			this.left = left;
		}
		
		
		
		public int getTop() {
			return top;
		}
		
		
		
		public void setTop(int top) {
			this.top = top;
		}
		
		
		
		public int getRight() {
			return right;
		}
		
		
		
		public void setRight(int right) {
			this.right = right;
		}
		
		
		
		public int getBottom() {
			return bottom;
		}
		
		
		
		public void setBottom(int bottom) {
			this.bottom = bottom;
		}


		/**
		 * index must fall inside the id array, and the resource must be a BitmapDrawable or the
		 * cast throws.
		 */
		public Bitmap getBitmap(Resources rs, int index) {
			return ((BitmapDrawable)rs.getDrawable(mItemResId[index])).getBitmap();
		}
		
		public Bitmap getThumbBitmap(Resources rs){
			return ((BitmapDrawable)rs.getDrawable(mThumbResId)).getBitmap();
		}
		
		
		public void setItemWidth(int itemwidth) {
			this.mItemWidth = itemwidth;
		}


		public void setItemResIds(int[] itemResIds) {
			this.mItemResId = itemResIds;
		}
		
		/**
		 * Returns -1 rather than 0 when no id array has been set.
		 */
		public int length(){
			return mItemResId != null ? mItemResId.length : -1;
		}


		public int getItemWidth() {
			return mItemWidth;
		}
		
		public void setCurrentPos(int pos){
			this.currentPos = pos;
		}
		public int getCurrentPos(){
			return this.currentPos;
		}
	}
	
	
	private ChangedSelectListener mChangedSelectListener = null;
	
	public void setOnChangedSelectListener(ChangedSelectListener lis){
		mChangedSelectListener = lis;
	}
	
	/**
	 * Gap between neighbouring columns; init resets it to 1dp in pixels.
	 */
	private int ITEMMARGIN = 2;
	/**
	 * How far the enlarged bitmap of the dragged value extends past its column on each side; init
	 * sets it to 6dp in pixels.
	 */
	private int ITEMEXPAND = 4;
	private Context mContext;
	
	private PaintFlagsDrawFilter mDrawFilter = null;//画笔
	private Paint mBgPaint = null;
	/**
	 * Stays -1 unless the layout attributes parse or setmViewWidth is called; onSizeChanged does
	 * not update it, yet calculate places columns from it.
	 */
	private int mViewWidth = -1;
	private int mViewHeight= -1;
	private ArrayList<PhaseWrapper> mArrayItems = new ArrayList<PhaseWrapper>();// params的摆设
	/**
	 * Counts animations of the current show or hide pass that ended or were cancelled; it is reset
	 * once it reaches the column count.
	 */
	private int mEndAnimCount = 0;
	private boolean mNeedShowExpand = false;
	/**
	 * Index into mArrayItems of the column pressed on ACTION_DOWN, or -1; it is kept after
	 * ACTION_UP so the release is still reported.
	 */
	private int mTouchItemIndex = -1;
	public PhaseSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init(context, attrs);
	}


	public void setmViewWidth(int mViewWidth) {
		this.mViewWidth = mViewWidth;
	}


	public int getmViewWidth() {
		return mViewWidth;
	}


	public PhaseSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init(context, attrs);
	}
	
	public PhaseSeekBar(Context context) {
		this(context, null);
	}
	
	/**
	 * Reads the raw layout_width and layout_height text. Both must be numbers, optionally followed
	 * by "dip", because Float.valueOf parses the part before it: "40dip" at density 2.0 gives
	 * (int)(80 + 0.5) = 80 px.
	 */
	private void init(Context context, AttributeSet attrs){
		String width=null ;
		String height=null;
		if(attrs!=null){
			 width= attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "layout_width");
			 height= attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "layout_height");
		}
		
		
		if(width!=null && height!=null){
		String[] arrays= width.split("dip");
		
		float density  = context.getResources().getDisplayMetrics().density; 
		int sWidth = (int) (Float.valueOf(arrays[0])*density + 0.5f); 
		int sHeight = (int) (Float.valueOf( height.split("dip")[0])*density + 0.5f); 
		mViewWidth =sWidth;
		mViewHeight = sHeight;
		Log.d(TAG, "width = " + width + ", sWidth=" + sWidth);
		}
		// Applied to the canvas in onDraw, so bitmaps drawn with a null paint are still
		// anti-aliased and filtered.
		mDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		mBgPaint = new Paint();
		mBgPaint.setAntiAlias(true);
		mBgPaint.setColor(Color.WHITE);
		// 179 of 255 makes the white column backgrounds partly transparent.
		mBgPaint.setAlpha(179);
		mBgPaint.setStyle(Paint.Style.FILL);
		
		
		ITEMWIDTH = DensityUtil.dip2px(mContext, 35);
		ITEMMARGIN = DensityUtil.dip2px(mContext, 1);
		ITEMEXPAND = DensityUtil.dip2px(mContext, 6);
		MARGINBOTTOM = DensityUtil.dip2px(mContext, 80);
		// A screen height of 1184 adds 14 px; the model check below then replaces the margin with
		// 145dp for that model.
		MARGINBOTTOM = UiUtils.screenHeight()==1184 ? MARGINBOTTOM+14 : MARGINBOTTOM;
		if (Models.getModel().equals("SM_G3608")) {
			MARGINBOTTOM = DensityUtil.dip2px(mContext, 145);
		}
		
		// The view is its own touch listener, and a View passes touches to it only while enabled,
		// so disabling during animations blocks input.
		setOnTouchListener(this);
		
		disableHWAccelerated();
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	/**
	 * 关闭硬件加速，使用软件图层绘制
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void disableHWAccelerated() {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}
	
	/**
	 * 添加PhaseItem
	 * @param item
	 */
	public void addItem(PhaseWrapper item){
		// The column can now push Y updates into onChangedPosY. Insertion order sets placement:
		// the first item is the rightmost column.
		item.setOnPosYListener(this);
		mArrayItems.add(item);
	}
	@Override
	public void invalidate() {
		// Every public invalidate repositions the columns first; animation and touch code call
		// super.invalidate to redraw without recalculating.
		calculate();
		super.invalidate();
	}
	
	/**
	 * Column t from the right gets right = W - (ITEMWIDTH + ITEMMARGIN) * t and left = right -
	 * ITEMWIDTH, with height ITEMWIDTH * length. With W=400, ITEMWIDTH=70, ITEMMARGIN=2 and t=1
	 * that is 258..328; with H=800, MARGINBOTTOM=160 and length 3 the top is 430 and the bottom
	 * 640.
	 */
	private void calculate(){
		if(mArrayItems != null){
			int tindex = 0;
			for(PhaseWrapper it : mArrayItems){
				int len = it.getLength();
				int left = mViewWidth - ITEMWIDTH - (ITEMWIDTH + ITEMMARGIN) * tindex;
				int top = mViewHeight - ITEMWIDTH * len;
				int right = mViewWidth - (ITEMWIDTH + ITEMMARGIN) * tindex;
				int bottom = mViewHeight;
				top -= MARGINBOTTOM;
				bottom -= MARGINBOTTOM;
				it.setRect(left, top, right, bottom);
				tindex++;
			}
		}
	}
	/**
	 * Applies visibility at once with no animation. A disabled view means a pass is running, so
	 * its animators are stopped first, and the count is zeroed afterwards so the next pass starts
	 * clean.
	 */
	public void setFastVisibility(int visibility){
		if(!isEnabled()){
			for(int i = 0; i < mArrayItems.size(); i++){
				PhaseWrapper it = mArrayItems.get(i);
				ValueAnimator vanim = (ValueAnimator) it.getTag();
				if(vanim != null && vanim.isRunning()){
					vanim.cancel();
				}
			}
		}
		super.setVisibility(visibility);
		mEndAnimCount = 0;
		
	}
	@Override
	public void setVisibility(int visibility){
		if(!isEnabled()){
			for(int i = 0; i < mArrayItems.size(); i++){
				PhaseWrapper it = mArrayItems.get(i);
				ValueAnimator vanim = (ValueAnimator) it.getTag();
				if(vanim != null && vanim.isRunning()){
					vanim.cancel();
				}
			}
		}
		setEnabled(false);
		if(visibility == View.VISIBLE){
			// The view is made visible first, then each column animates its offset from height()
			// down to 0.
			super.setVisibility(visibility);
				for(int i = 0; i < mArrayItems.size(); i++){
					final PhaseWrapper it = mArrayItems.get(i);
					ValueAnimator vanim = ValueAnimator.ofInt(it.height(), 0);
					it.setTag(vanim);
					// Column i takes 600 + 20i + 30i² ms (600, 650 and 760 for i = 0, 1, 2), so
					// columns further left settle later.
					vanim.setDuration(600 + 20 * i+i*30*i);
					vanim.setInterpolator(new OvershootInterpolator());
					
					vanim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						
						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							int f = (Integer) animation.getAnimatedValue();
							it.moveY(f);
							// Calls View.invalidate directly, skipping calculate, so only the
							// moveY offset changes between frames.
							PhaseSeekBar.super.invalidate();
							Log.d("anim", "f=" + f + ",f2=");
						}
					});
					
					vanim.addListener(new Animator.AnimatorListener() {
						
						@Override
						public void onAnimationStart(Animator animation) {
						}
						
						@Override
						public void onAnimationRepeat(Animator animation) {
						}
						
						@Override
						public void onAnimationEnd(Animator animation) {
							// Cancelled and finished animations both count, so the view is
							// re-enabled once every column has stopped either way.
							mEndAnimCount++;
							if (mEndAnimCount == mArrayItems.size()) {
								setEnabled(true);
								mEndAnimCount = 0;
							}
							
						}
						
						@Override
						public void onAnimationCancel(Animator animation) {
							mEndAnimCount++;
							if (mEndAnimCount == mArrayItems.size()) {
								setEnabled(true);
								mEndAnimCount = 0;
							}
							
						}
					});
					vanim.start();
				
			}
		} else{
			// The view stays visible while columns slide out by 0..height(); the requested
			// visibility is applied only after the last animation stops.
			mEndAnimCount = 0;
			for(int i = 0; i < mArrayItems.size(); i++){
				final PhaseWrapper it = mArrayItems.get(i);
				ValueAnimator vanim = ValueAnimator.ofInt(0, it.height());
				it.setTag(vanim);
				// Column i takes 300 + 20i + 30i² ms, so hiding runs faster than showing.
				vanim.setDuration(Math.abs(300 + 20 * i +i*30*i));
				
				vanim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						int f = (Integer) animation.getAnimatedValue();
						it.moveY(f);
						PhaseSeekBar.super.invalidate();
						Log.d("anim", "f=" + f + ",f2=");
					}
				});
				
				vanim.addListener(new Animator.AnimatorListener() {
					
					@Override
					public void onAnimationStart(Animator animation) {
						
					}
					
					@Override
					public void onAnimationRepeat(Animator animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animator animation) {
						mEndAnimCount++;
						if (mEndAnimCount >= mArrayItems.size()) {
							setEnabled(true);
							PhaseSeekBar.super.setVisibility(visibility);
							mEndAnimCount = 0;
						}
						
					}
					
					@Override
					public void onAnimationCancel(Animator animation) {
						mEndAnimCount++;
						if (mEndAnimCount >= mArrayItems.size()) {
							setEnabled(true);
							PhaseSeekBar.super.setVisibility(visibility);
							mEndAnimCount = 0;
						}
						
					}
				});
				vanim.start();
			}
		}
	}
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.setDrawFilter(mDrawFilter);
		canvas.drawColor(Color.TRANSPARENT);
		
		drawItem(canvas);
	}
	
	/**
	 * False while a finger is down, true after release; passed to onChanged as showcorrect.
	 */
	private boolean mBooleanNeedDisapperText = true;
	/**
	 * Rows stack from the bottom: value i sits at top + ITEMWIDTH * (len-1-i), so with len=3 value
	 * 0 spans top+140..top+210. Each row's bottom is clamped to the column's bottom edge.
	 */
	private void drawItem(Canvas canvas){
		Resources rs = getResources();
		int indexItem = 0;
		for(PhaseWrapper it : mArrayItems){
			int len = it.getLength();
			int left = it.getLeft();
			int top = it.getTop();
			int right = it.getRight();
			int bottom = it.getoBottom();
			canvas.drawRect(left, top, right, bottom, mBgPaint);
			// The reset column draws only its first bitmap, in the top slot.
			if(it.getKey().equals("camera_reset")){
				Bitmap bmp = it.getBitmap(rs, 0);
				if(bmp != null){
					float btm= 0;
					if((top + ITEMWIDTH * (0+1) > bottom))
						btm = bottom;
					else
						btm = (top + ITEMWIDTH * (0+1));
					canvas.drawBitmap(bmp, null, new RectF(
							left, top + ITEMWIDTH * 0, right,
							btm), null);
				}
			}
			else {
				for(int i = 0; i < len;i++){
					// While this column is being dragged, the current value's own bitmap is drawn
					// enlarged by ITEMEXPAND around currentPosY; otherwise the thumb bitmap takes
					// its slot.
					if(i == it.getmCurrentPosition()){
						if(mNeedShowExpand
								&& mTouchItemIndex == indexItem){
							Bitmap bmp = it.getBitmap(rs, i);
							if(bmp != null)
								canvas.drawBitmap(bmp, null,
										new RectF(
												left - ITEMEXPAND,
												currentPosY - ITEMWIDTH / 2 - ITEMEXPAND,
												right + ITEMEXPAND,
												currentPosY + ITEMWIDTH / 2 + ITEMEXPAND), null);
						} else {
							Bitmap bmp = it.getThumbBitmap(rs);
							if (bmp != null) {
								float btm = 0;
								if ((top + ITEMWIDTH * (len-1-i+1) > bottom))
									btm = bottom;
								else
									btm = (top + ITEMWIDTH * (len-1-i+1));
								canvas.drawBitmap(bmp, null, new RectF(
										left, top + ITEMWIDTH * (len-1-i),
										right, btm), null);
							}
						}
					} else {
						Bitmap bmp = it.getBitmap(rs, i);
						if (bmp != null) {
							float btm = 0;
							if ((top + ITEMWIDTH * (len-1-i+1) > bottom))
								btm = bottom;
							else
								btm = (top + ITEMWIDTH * (len-1-i+1));
							canvas.drawBitmap(bmp, null, new RectF(
									left, top + ITEMWIDTH * (len-1-i),
									right, btm), null);
						}
					}
				}
				
			}
			indexItem++;
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		
		// A press that misses every column returns early, so its later MOVE events are ignored.
		// ACTION_UP keeps mTouchItemIndex, so the release still reaches the block below.
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			// Returns -1 for a press in the reset column too, after onResetListen has run.
			mTouchItemIndex = judgeItemIndex(x, y);
			if(mTouchItemIndex != -1){
				currentPosY = y;
			} else {
				return true;
			}
			mNeedShowExpand = true;
			mBooleanNeedDisapperText = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if(mTouchItemIndex != -1){
				currentPosY = y;
			} else {
				return true;
			}
			PhaseWrapper paramItem = mArrayItems.get(mTouchItemIndex);
			// Lets the dragged column recompute its current position from the new finger point.
			paramItem.judgeItemIndex(x, y);
			mNeedShowExpand = true;
			mBooleanNeedDisapperText = false;
			break;
		case MotionEvent.ACTION_UP:
			currentPosY = 0;
			mNeedShowExpand = false;
			mBooleanNeedDisapperText = true;
		}
		// For all other keys the position is committed on every event. onChanged and refresh fire
		// on every event of a tracked touch, whichever key it is.
		if(mTouchItemIndex != -1 && mChangedSelectListener != null){
			
			PhaseWrapper arc= mArrayItems.get(mTouchItemIndex);
			if(arc.getKey().equals("pref_camera_picturesize_key")||arc.getKey().equals("pref_video_framesize_key") ){
				// 尺寸类设置只在抬起时生效
				if(event.getAction()==MotionEvent.ACTION_UP){
					mArrayItems.get(mTouchItemIndex).setValueIndex(
							mArrayItems.get(mTouchItemIndex).getmCurrentPosition());	
				}
			}
			else{
				mArrayItems.get(mTouchItemIndex).setValueIndex(
						mArrayItems.get(mTouchItemIndex).getmCurrentPosition());
			}
			mChangedSelectListener.onChanged(mArrayItems.get(mTouchItemIndex), mBooleanNeedDisapperText);
			mChangedSelectListener.refresh();
		}
		super.invalidate();
		// Always consumes the event.
		return true;
		
	}
	
	/**
	 * Returns the index of the first column whose rectangle contains the point, after that column
	 * updates its position. The reset column calls onResetListen and returns -1, but only when a
	 * listener is set. A miss calls onOutArcs(-1).
	 */
	private int judgeItemIndex(float x, float y){
		int index = 0;
		for(PhaseWrapper item : mArrayItems) {
			if (!item.isInRectArea(x, y)){
				index++;
				continue;
			}
			item.judgeItemIndex(x, y);
			if(item.getKey().equals("camera_reset") && mChangedSelectListener != null){
				mChangedSelectListener.onResetListen();
				index = -1;
			}
			return index;
		}
		if(mChangedSelectListener != null)
			mChangedSelectListener.onOutArcs(-1);
			
		return -1;
	}


	
	public void refresh(ArrayList<PhaseWrapper> data) {
		
	}
	/**
	 * Columns are dropped only from the list; any later draw or touch sees no columns until items
	 * are added again.
	 */
	public void recycle() {
		if (!mArrayItems.isEmpty()) {
			
			mArrayItems.clear();
		}
	}
	
	
	@Override
	public void onChangedPosY(float posY) {
		// Writes the static field, so the position is shared with every other instance.
		currentPosY = posY;
	}
	
	/**
	 * Merges every column's settings into a new map; with a duplicate key the column added later
	 * wins, and with no columns the map is empty.
	 */
	public Map<String,String> getSettingsValue(){
		Map<String,String> tempMap =new HashMap<String,String>();
	
		if(mArrayItems!=null){
			if(!mArrayItems.isEmpty()){
				for(int i=0;i<mArrayItems.size();i++){
					    tempMap .putAll( mArrayItems.get(i).getSettingsValue()  );
				}
			}
		}
		return tempMap;
	}


	


}
