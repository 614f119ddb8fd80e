/*
 * Draws a sideways-scrolling strip of bitmap icons, each with a caption under it. The current item
 * is drawn full size and its two neighbours at a smaller scale, and the user can drag the strip.
 * Icons and texts come from the setters or from three styled attributes read in the constructor,
 * and onSizeChanged then lays out one rect per icon. Touch moves update a shared canvas offset and
 * two scale factors that onDraw reads. On release the offset is animated to a multiple of the item
 * width, and the animation's end works out the new current index from that offset and reports it
 * to the listener.
 */
package com.ixvovo.ucam.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.ixvovo.ucam.R;

import java.util.ArrayList;
import java.util.List;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

public class MorePageContentView extends View {
	private static final String TAG = "MorePageContentView";
	
	private String[] mArrayTitle = null;
	private String[] mArrayText = null;
	
	private int mViewWidth = 0;
	private int mViewHeight = 0;;
	private int mTextSize = 20;
	/**
	 * Given in dp here and converted to pixels once in init; captions are placed inside a bar of
	 * this height at the bottom of each item.
	 */
	private int mBottomBarHeight = 45;    //dp
	private Paint mTextPaint = null;
	private Paint mBoundPaint = null;
	
	/**
	 * Indexes both mListItems and mArrayText; this item is drawn at mScaleFactorShrink, full size
	 * when at rest.
	 */
	private int mCurrentIndex = 0;
	
	private List<Item> mListItems = new ArrayList<Item>();

	private int mItemWidth = 0;
	private Rect mBmpRect = new Rect();
	private RectF mDrawRect = new RectF();
	private Matrix mMatrix = new Matrix();
	
	private static final float SCALE_FACTOR = 0.8f;
	/**
	 * While dragging, the neighbours grow from 0.8 and the current item shrinks from 1.0 by the
	 * same ratio, so a full item-width drag swaps their sizes.
	 */
	private float mScaleFactorExpand = SCALE_FACTOR;
	private float mScaleFactorShrink = 1.0f;
	
	private GestureDetector mGestureDetector = null;
	
	private float mLastX = 0;
	/**
	 * Canvas offset shared by touch, animation and drawing; at rest it equals -mCurrentIndex *
	 * mItemWidth.
	 */
	private float mTranslateX = 0;
	private int mMovingDrection = 0;
	
	/**
	 * Signed drag distance since the last ACTION_DOWN, positive to the right; unlike mTranslateX
	 * it starts from zero on each gesture.
	 */
	private float mDistance = 0;
	
	private OnItemClickListener mOnItemClickListener = null;
	private OnClickListener mOnClickListener = null;
	
	public MorePageContentView(Context context) {
		 super(context);
		 init();
	}

	public MorePageContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attribute indexes 0, 1 and 2 hold the icon array, titles and texts; an exception in any
		// step skips the steps after it and is ignored.
		TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.MorePageContentView);
		Resources res = context.getResources();
		try {
			setResources(getIds(res, typedArray.getResourceId(0, 0)));
			setTitles(res.getStringArray(typedArray.getResourceId(1, 0)));
			setTexts(res.getStringArray(typedArray.getResourceId(2, 0)));
		} catch (Exception e) {
		}
		typedArray.recycle();

		init();
	}
	
	/**
	 * Turns an array resource into the resource ids of its entries; id 0 means no icons and yields
	 * an empty array.
	 */
	private int[] getIds(Resources res, int iconsRes) {
		if (iconsRes == 0)
			return new int[0];
		TypedArray array = res.obtainTypedArray(iconsRes);
		final int count = array.length();
		final int[] ids = new int[count];
		for (int i = 0; i < count; i++) {
			ids[i] = array.getResourceId(i, 0);			
		}
		array.recycle();
		return ids;
	}
	
	private void init() {
		DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
		// Converts dp to pixels with rounding, e.g. 45 dp at density 2.0 gives 90.5, truncated to
		// 90.
		mBottomBarHeight = (int)(mBottomBarHeight * metrics.density + 0.5);
		// Provisional width; calculateItemRect replaces it once the view has a size.
		mItemWidth = metrics.widthPixels * 4 / 5;
		mTextSize = (int)(14 * metrics.scaledDensity + 0.5); 
		int strokeWidth = (int)(4 * metrics.density + 0.5);
		
		mTextPaint = new Paint();
		mTextPaint.setColor(0xff666565);
		mTextPaint.setTextSize(mTextSize);
		mTextPaint.setAntiAlias(true);
		mTextPaint.setTypeface(Typeface.DEFAULT);
		
		mBoundPaint = new Paint();
		mBoundPaint.setColor(Color.WHITE);
		mBoundPaint.setStyle(Paint.Style.STROKE);
		mBoundPaint.setStrokeWidth(strokeWidth);
		mBoundPaint.setAntiAlias(true);
		mBoundPaint.setTypeface(Typeface.DEFAULT);
		
		// Single taps that are not part of a double tap reach the click listener; onTouchEvent
		// ignores what the detector returns.
		mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return super.onSingleTapUp(e);
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (mOnClickListener != null) {
					mOnClickListener.onClick();
				}
				return super.onSingleTapConfirmed(e);
			}
			
		});
	}
	
	/**
	 * Appends to the existing items rather than replacing them; each drawable must be a
	 * BitmapDrawable or the cast throws.
	 */
	public void setResources(int[] resIds) {
		for (int i = 0; i < resIds.length; i++) {
			Item item = new Item();
			item.bmpDrawable = (BitmapDrawable)this.getResources().getDrawable(resIds[i]);
			mListItems.add(item);
		}
	}
	
	public void setTitles(String[] titles) {
		mArrayTitle = titles;
	}
	
	public void setTexts(String[] texts) {
		mArrayText = texts;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Layout is computed only for the first size; later size changes keep the old rects.
		if (mViewHeight == 0) {
			mViewHeight = h;
			mViewWidth = w;
			calculateItemRect();
		}
	}

	private void calculateItemRect() {
		int bmpH = 0;
		int bmpW = 0;
		int scaleBmpW = 0;
		int itemMargin = 0;
		Item item = null;
		for (int i = 0; i < mListItems.size(); i++) {
			item = mListItems.get(i);
			// The first icon's size sets the source rect and spacing for all icons. E.g. a
			// 1080x600 view and 300x400 icons give scaleBmpW 450, itemMargin 315 and mItemWidth
			// 157+450=607, so item i starts at 607*i+315.
			if (bmpH == 0) {
				bmpH = item.getIntrinsicHeight();
				bmpW = item.getIntrinsicWidth();
				scaleBmpW = mViewHeight * bmpW / bmpH;
				itemMargin = (mViewWidth - scaleBmpW) / 2;
				mItemWidth = itemMargin/2 + scaleBmpW;
	
				mBmpRect.top = 0;
				mBmpRect.left = 0;
				mBmpRect.right = bmpW;
				mBmpRect.bottom = bmpH;
			}
			item.drawRect.left = mItemWidth * i + itemMargin;
			item.drawRect.right = item.drawRect.left + scaleBmpW;
			item.drawRect.top = 0;
			item.drawRect.bottom = mViewHeight;
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Without icons there are no items to draw.
		if (mListItems.isEmpty())
			return;
		// Item rects are in unscrolled coordinates; translating the canvas shifts every item by
		// the drag or animation offset.
		canvas.save();
		canvas.translate(mTranslateX, 0); // 移动画布.
		float textLength = 0;
		Item item = null;
		// deal current
		item = mListItems.get(mCurrentIndex);
		
		float scaleFactor = mScaleFactorShrink;
		mMatrix.reset();
		// Scaling about the item's centre keeps the bitmap centred while it grows or shrinks.
		mMatrix.setScale(scaleFactor, scaleFactor, item.drawRect.centerX(), item.drawRect.centerY());
		float textSize = mTextSize * scaleFactor;
		float bottmbarH = mBottomBarHeight * scaleFactor;
		mTextPaint.setTextSize(textSize);
		
		// Draw Bitmap
		mMatrix.mapRect(mDrawRect, item.drawRect);
		canvas.drawBitmap(item.getBitmap(), mBmpRect, mDrawRect, null);
                
		// Draw Text
		textLength = mTextPaint.measureText(mArrayText[mCurrentIndex]);
		// The caption is centred horizontally, with its baseline raised by half of (bar height
		// minus text size). E.g. bar 90, text 28 and bottom 600 give a baseline of 569. mArrayText
		// needs at least as many entries as there are icons.
		canvas.drawText(mArrayText[mCurrentIndex], mDrawRect.centerX() - textLength/2, mDrawRect.bottom - (bottmbarH - textSize)/2, mTextPaint);
		
		// deal pre
		if (mCurrentIndex - 1 >= 0) {
			item = mListItems.get(mCurrentIndex-1);
			
			scaleFactor = mScaleFactorExpand;
			mMatrix.reset();
			mMatrix.setScale(scaleFactor, scaleFactor, item.drawRect.centerX(), item.drawRect.centerY());
			textSize = mTextSize * scaleFactor;
			bottmbarH = mBottomBarHeight * scaleFactor;
			mTextPaint.setTextSize(textSize);
			mMatrix.mapRect(mDrawRect, item.drawRect);
			canvas.drawBitmap(item.getBitmap(), mBmpRect, mDrawRect, null);

			// Draw Text
			textLength = mTextPaint.measureText(mArrayText[mCurrentIndex-1]);
			canvas.drawText(mArrayText[mCurrentIndex-1], mDrawRect.centerX() - textLength/2, mDrawRect.bottom - (bottmbarH - textSize)/2, mTextPaint);
		}
		
		// deal next
		if (mCurrentIndex + 1 < mListItems.size()) {
			item = mListItems.get(mCurrentIndex+1);
			
			scaleFactor = mScaleFactorExpand;
			mMatrix.reset();
			mMatrix.setScale(scaleFactor, scaleFactor, item.drawRect.centerX(), item.drawRect.centerY());
			textSize = mTextSize * scaleFactor;
			bottmbarH = mBottomBarHeight * scaleFactor;
			mTextPaint.setTextSize(textSize);
			mMatrix.mapRect(mDrawRect, item.drawRect);
			canvas.drawBitmap(item.getBitmap(), mBmpRect, mDrawRect, null);

			// Draw Text
			textLength = mTextPaint.measureText(mArrayText[mCurrentIndex+1]);
			canvas.drawText(mArrayText[mCurrentIndex+1], mDrawRect.centerX() - textLength/2, mDrawRect.bottom - (bottmbarH - textSize)/2, mTextPaint);
		}
		
		canvas.restore();
		super.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector sees every event before the drag handling, so taps are detected even though
		// this method always consumes the event.
		mGestureDetector.onTouchEvent(event);
		float x = event.getX();
		float y = event.getY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			mTranslateX += x - mLastX;
			mDistance += x - mLastX;
			mLastX = x;
			
			float base = (1 - SCALE_FACTOR);
			// The ratio grows linearly with the drag distance: dragging one full mItemWidth gives
			// 0.2, making mScaleFactorExpand 1.0 and mScaleFactorShrink 0.8.
			float ratio = (base * Math.abs(mDistance)/(mItemWidth));
			mScaleFactorExpand = SCALE_FACTOR + ratio;
			Log.d("debug", "mScaleFactorExpand="+mScaleFactorExpand);
			mScaleFactorShrink = 1 - ratio;
			break;

		case MotionEvent.ACTION_UP:
			// A positive offset means the strip was dragged right past the first item, so it snaps
			// back to offset 0.
			if (mTranslateX <= 0) {
				// The threshold is a quarter of an item, e.g. 607/4 = 151 px in integer division;
				// a shorter drag returns to the current item.
				float morethen = 1*mItemWidth / 4;
				int temp = 0;
				if (mDistance <= 0) {
					if (-1 * mDistance >= morethen) {
						temp = mCurrentIndex + 1;
					} else {
						temp = mCurrentIndex;
					}
				} else {
					if (mDistance >= morethen) {
						temp = mCurrentIndex - 1;
					} else {
						temp = mCurrentIndex;
					}
				}
				// The negated index becomes the multiplier for the target offset and is clamped to
				// [1-size, 0]. E.g. with 5 items, passing the last one gives -5, which becomes -4.
				temp *= -1;
				if (Math.abs(temp) >= mListItems.size()) {
					temp = 1 - mListItems.size();
				}
				if (temp > 0) {
					temp = 0;
				}
				startAnimator(mTranslateX, mItemWidth * temp);
			} else {
				startAnimator(mTranslateX, 0);
			}
			break;

		case MotionEvent.ACTION_DOWN:
			mLastX = x;
			mDistance = 0;
			break;
		}

		invalidate();
		
		return true;
	}
	
	/**
	 * Does nothing when the offset is already at the target, so no end callback or index update
	 * happens then.
	 */
	private synchronized void startAnimator(final float start, final float end) {
		if (start != end) {
			ValueAnimator valueAnimator = null;
			valueAnimator = ValueAnimator.ofFloat(start, end);
			valueAnimator.setDuration(200);
			valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					mTranslateX = (Float) animation.getAnimatedValue();
					invalidate();
				}
			});
			valueAnimator.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					mTranslateX = end;
					// Recovers the index from the offset, e.g. -1214 / 607 = 2, and resets the
					// drag scaling to its rest values.
					mCurrentIndex =(int) Math.abs(mTranslateX / mItemWidth);
					mScaleFactorExpand = SCALE_FACTOR;
					mScaleFactorShrink = 1.0f;
					mMovingDrection = 0;
					
					if (mOnItemClickListener != null) {
						// Fires after every completed animation, including a snap back to the same
						// index.
						mOnItemClickListener.onItemClick(mCurrentIndex);
					}
				}

				@Override
				public void onAnimationCancel(Animator animation) {
					// A cancelled animation only jumps the offset to its target; mCurrentIndex and
					// the scale factors keep their earlier values.
					mTranslateX = end;
				}
			});

			valueAnimator.start();
		}
	}
	
	public void setCurrentItem(int index) {
		// Animates to the offset for the index, e.g. index 2 with an item width of 607 targets
		// -1214.
		startAnimator(mTranslateX, index*-1*mItemWidth);
	}
	
	public void setOnItemChangedListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}
	
	public void setOnClickListener(OnClickListener listener) {
		mOnClickListener = listener;
	}
	
	/**
	 * Pairs an icon with its unscaled layout rect in unscrolled view coordinates; onDraw scales a
	 * copy of the rect, not the rect itself.
	 */
	class Item {
		BitmapDrawable bmpDrawable = null;
		RectF drawRect = new RectF();
		
		public Bitmap getBitmap() {
			return (bmpDrawable == null ? null : bmpDrawable.getBitmap());
		}
		
		public int getIntrinsicHeight() {
			return (bmpDrawable == null ? 0 : bmpDrawable.getIntrinsicHeight());
		}
		
		public int getIntrinsicWidth() {
			return (bmpDrawable == null ? 0 : bmpDrawable.getIntrinsicWidth());
		}
	}
	
	public interface OnItemClickListener {
		void onItemClick(int index);
	}
	
	public interface OnClickListener {
		void onClick();
	}
}
