/*
 * Draws a stack of concentric quarter-ring selectors around the point (mViewWidth, mViewWidth),
 * from the left edge (0°) up to the top (90°), and turns touches into a chosen position on one
 * ring. Each addItem call places an ArcWrapper ring just inside the previous one and precomputes
 * its radii and angular margins. onTouch finds the touched ring by distance from the centre and
 * the angle by atan2. It then snaps that angle to the ring's evenly spaced steps, writes the mark
 * and position back into the wrapper, and notifies a ChangedSelectListener. onDraw reads the same
 * wrapper fields to paint the track, labels or icons, and the thumb circle, plus a reset control
 * near the centre.
 */
package com.ixvovo.ucam.settings.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.ixvovo.ucam.R;
import com.ixvovo.ucam.utils.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class XArcSeekBar extends View implements View.OnTouchListener{
	public static final String TAG="ArcSeekBar";
	/**
	 * Extra offset added to the thumb chord in addItem and used as the arc length for the stored
	 * line angle; it is static, so changing it affects every instance's later addItem calls.
	 */
	public static float WEITIAO = 8.0f;
	private ChangedSelectListener mChangedSelectListener = null;
	/**
	 * Gap kept on each side of a ring's line; a ring's band is 2 * (itemWidth + MARGIN) wide.
	 */
	public int MARGIN = 30;
	private int MAGNIFY = 20; // 放大按钮倍数作用，游标部分字体也改变了
	/**
	 * Inset of the reset icon from the centre point; halved (integer 5) on mdpi.
	 */
	private int PADDINTRESET = 10;

	/**
	 * Per-character adjustments used by computedistance to shift the selected label for texts
	 * shorter or longer than four characters.
	 */
	float radioLess = 7f;
	float radioMore = 5f;

	private PaintFlagsDrawFilter mDrawFilter = null;

	private Paint mProgressLinePaint = null;
	private Paint mArcRangePaint = null;
	private Paint mMarkPaint = null;
	private Paint mTitlePaint = null;
	private Paint mParamPaint = null;
	private RectF mRectFBG = null;
	private int mViewWidth = -1;
	/**
	 * Rings in add order; index 0 is the outermost, and its outer radius also bounds touch
	 * detection.
	 */
	private ArrayList<ArcWrapper> mArrayItems = new ArrayList<ArcWrapper>();
	private BitmapDrawable mResetDrawable = null;
	/**
	 * Item width of the first ring ever added; it sizes the reset arc, icon and touch zone and is
	 * not cleared by recycle.
	 */
	private int viewItem = -1;
	private Context mContext;

	private int mTouchItemIndex= -1;// 某条线上的游标
	/**
	 * True while a ring is being dragged, so only that ring is drawn and the full background and
	 * reset control are hidden.
	 */
	private boolean mBooleanNeedDisappear= false;
	/**
	 * Passed to the listener; false from press through drag, true again on release.
	 */
	private boolean mBooleanNeedDisapperText= true;

	public interface ArcSeekBarListener {
		abstract void onDownListen(View view, boolean inputCircle);

		abstract void onPointInArcListen(boolean inside, int itemIndex);
	}
	public void setOnChangedSelectListener(ChangedSelectListener changedSelectListener){
		mChangedSelectListener = changedSelectListener;
	}
	/**
	 * Rings already added keep the radii computed from the old value; only later addItem calls and
	 * the shared background and reset drawing use the new one.
	 */
	public void setmViewWidth(int _mViewWidth){
		mViewWidth = _mViewWidth;
	}

	public int getmViewWidth(){
		return mViewWidth;
	}

	public XArcSeekBar(Context context) {
		this(context, null);
	}
	public XArcSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext =context;
		init(context, attrs);
	}
	public XArcSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext =context;
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		if (null != attrs) {
			String width = attrs.getAttributeValue(
					"http://schemas.android.com/apk/res/android",
					"layout_width");
			width.split("dip");
		}

		float density = context.getResources().getDisplayMetrics().density;

		int sWidth = (int) getResources().getDimension(R.dimen.arcseekbar_width);
		Log.d(TAG,""+sWidth);
		// Exact density matches (1.5 for hdpi, 1.0 for mdpi) shrink the margins and the thumb
		// enlargement; any other density keeps the field defaults.
		if ((UiUtils.screenDensity()-1.5f)==0) {
			//hdpi
			MARGIN = 25;
			MAGNIFY = 15;
			radioLess = 0f;
			radioMore = 5f;
			}
		if((UiUtils.screenDensity()-1.0f)==0){
			//mdpi
			MARGIN = 12;
			MAGNIFY = 7;
			radioLess = 0f;
			radioMore = 5f;
		}
		mViewWidth = sWidth;// /**作为半径处理*/

		// Installed on the canvas in onDraw so arcs and scaled bitmaps are drawn anti-aliased and
		// filtered.
		mDrawFilter = new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

		mProgressLinePaint = new Paint();
		mProgressLinePaint.setAntiAlias(true);
		mProgressLinePaint.setColor(0xffa9a9aa);
		mProgressLinePaint.setAlpha(0xc8);
		mProgressLinePaint.setStyle(Style.STROKE);
		mProgressLinePaint.setStrokeWidth(3);

		mArcRangePaint = new Paint();
		mArcRangePaint.setAntiAlias(true);
		mArcRangePaint.setColor(Color.BLACK);
		mArcRangePaint.setAlpha(0x80);
		mArcRangePaint.setStyle(Style.STROKE);

		mMarkPaint = new Paint();
		mMarkPaint.setAntiAlias(true);
		mMarkPaint.setColor(Color.WHITE);
		mMarkPaint.setStyle(Style.STROKE);
		mMarkPaint.setStrokeWidth(3);

		mTitlePaint = new Paint();
		mTitlePaint.setAntiAlias(true);
		mTitlePaint.setColor(Color.WHITE);
		mTitlePaint.setStyle(Style.STROKE);
		mTitlePaint.setTextSize(25);
		// Label paint starts as a copy of the title paint, then gets a density-specific text size
		// and FILL style so label glyphs are solid.
		mParamPaint = new Paint(mTitlePaint);

		if ((UiUtils.screenDensity()-1.5f)==0) {
			//hdpi
			mParamPaint.setTextSize(12.5f);
			}
		if((UiUtils.screenDensity()-1.0f)==0){
			//mdpi
			mParamPaint.setTextSize(6);
		}
		mParamPaint.setStyle(Style.FILL);
		setOnTouchListener(this);

		mRectFBG = new RectF();
		mResetDrawable = (BitmapDrawable) getResources().getDrawable(
				R.drawable.xarcseekbar_reset_normal);
		disableHWAccelerated();
	}

	/**
	 * Forces a software layer for this view; guarded because setLayerType only exists from API 11.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void disableHWAccelerated() {
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}
	/**
	 * Merges each ring's settings into one map; if two rings report the same key, the later ring's
	 * value wins.
	 */
	public Map<String ,String> getSettingsValue(){
		Map<String ,String> tempMap = new HashMap<String ,String>();
		if(mArrayItems != null && !mArrayItems.isEmpty()){
			for(int i =0 ;i< mArrayItems.size();i++){
				tempMap.putAll(mArrayItems.get(i).getSettingsValue());
			}
		}
		return tempMap;
	}

	/**
	 * The first ring's outer radius is mViewWidth; its line rectangle is inset by itemWidth +
	 * MARGIN from the square 0..2*mViewWidth, giving a line radius of mViewWidth - itemWidth -
	 * MARGIN.
	 */
	public void addItem(ArcWrapper arc) {
		int length = mArrayItems.size();
		if (length == 0) {
			arc.mArcBackgroundLeftDistance = mViewWidth;
			arc.mRecFArcBgLine =  new RectF(
					arc.getItemWidth() + MARGIN,
					arc.getItemWidth() + MARGIN,
					2 * mViewWidth - arc.getItemWidth() - MARGIN,
					2 * mViewWidth - arc.getItemWidth() - MARGIN);
		} else {
			// Later rings start where the previous one ended, so rings nest without overlap; the
			// rectangle is the same line radius expressed around the centre.
			arc.mArcBackgroundLeftDistance =  mArrayItems.get(length-1).mArcBackgroundRightDistance;
			arc.mRecFArcBgLine = new RectF(
					mViewWidth - arc.mArcBackgroundLeftDistance
					+ arc.getItemWidth() + MARGIN,
					mViewWidth - arc.mArcBackgroundLeftDistance
					+ arc.getItemWidth() + MARGIN,
					mViewWidth + arc.mArcBackgroundLeftDistance
					- arc.getItemWidth() - MARGIN,
					mViewWidth + arc.mArcBackgroundLeftDistance
					- arc.getItemWidth() - MARGIN); // /**划线条的矩形区域*/
		}
		// Inner radius: with outer 300, itemWidth 40 and MARGIN 30, this gives 300 - 140 = 160,
		// which becomes the next ring's outer radius.
		arc.mArcBackgroundRightDistance = arc.mArcBackgroundLeftDistance
				- 2 * (arc.getItemWidth() + MARGIN); // /**背景线的宽度*/
		// Law of cosines: the angle whose chord on the line circle equals itemWidth/2 + WEITIAO +
		// MAGNIFY. With a line radius of 230 and a chord of 48 this is acos(1 - 2304/105800),
		// about 12°, which is kept free at each end of the ring.
		arc.setmPerItemDegress((float) Math.toDegrees(Math.acos(1
				- Math.pow(arc.getItemWidth() / 2 + WEITIAO + MAGNIFY, 2)
				/ (2 * Math.pow(arc.mArcBackgroundLeftDistance
						- arc.getItemWidth() - MARGIN, 2))))); // /**涂色的度数*/
		// Angle subtended by an arc of length WEITIAO at the line radius, e.g. atan2(8, 230) ≈ 2°.
		arc.setmDegressLine((float) Math.toDegrees(Math.atan2(WEITIAO,
				arc.mArcBackgroundLeftDistance - arc.getItemWidth() - MARGIN)));
		mArrayItems.add(arc);
		// Only the first ring added sets this, so later rings of other widths do not resize the
		// reset control.
		if (viewItem == -1) {
			viewItem = arc.getItemWidth();
		}
		invalidate();
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		// Rings are drawn first so the reset arc and icon painted afterwards sit on top of them.
		canvas.setDrawFilter(mDrawFilter);
		canvas.drawColor(Color.TRANSPARENT);

		drawItem(canvas);

		if (!mBooleanNeedDisappear) {
			// Thin quarter circle of radius 3 * viewItem around the centre outlines the reset
			// control.
			canvas.drawArc(new RectF(mViewWidth - 3 * viewItem, mViewWidth - 3
					* viewItem, mViewWidth + 3 * viewItem, mViewWidth + 3
					* viewItem), 180, 90, false, mProgressLinePaint);
			// mdpi uses half the padding so the smaller icon stays close to the centre.
			if ((UiUtils.screenDensity()-1.0f)==0) {
				//mdpi
				canvas.drawBitmap(mResetDrawable.getBitmap(), null, new RectF(
						mViewWidth - 2 * viewItem - PADDINTRESET/2, 
						mViewWidth - 2 * viewItem - PADDINTRESET/2,
						mViewWidth - PADDINTRESET/2,
						mViewWidth - PADDINTRESET/2), null);
			}else{
				canvas.drawBitmap(mResetDrawable.getBitmap(), null, new RectF(
						mViewWidth - 2 * viewItem - PADDINTRESET,
						mViewWidth - 2 * viewItem - PADDINTRESET,
						mViewWidth - PADDINTRESET,
						mViewWidth - PADDINTRESET), null);
			}
		}
	}

	/**
	 * Paints the shared background or the touched ring's own band, then the track with a gap
	 * around the mark, each step's icon or label, and the thumb circle.
	 */
	private void drawItem(Canvas canvas) {
		int index = 0;
		boolean hasdrawbg= false;
		// One arc with a stroke width of mViewWidth on a radius of mViewWidth/2 covers radii
		// 0..mViewWidth, the whole area of all rings at once.
		if (!mBooleanNeedDisappear&& !mArrayItems.isEmpty()) {
			float strokewidth = mViewWidth;
			mArcRangePaint.setStrokeWidth(strokewidth);
			mRectFBG.left = mRectFBG.top = mViewWidth/2;
			mRectFBG.right = mRectFBG.bottom = 3*mViewWidth/2;
			// Sweeping 98° from 176° overshoots both ends by 4° so the band edges lie beyond the
			// 180°..270° track.
			canvas.drawArc(mRectFBG, 176, 98, false, mArcRangePaint);
			hasdrawbg = true;
		}
		for (ArcWrapper item : mArrayItems) {
			// While dragging, every ring except the touched one is skipped; index still has to
			// advance so the comparison stays aligned with the list.
			if (mBooleanNeedDisappear && index != mTouchItemIndex) {
				index++;
				continue;
			}
			// Reached only while dragging; the band is centred on the line with a width of 2 *
			// (itemWidth + MARGIN), so it spans exactly from the ring's outer to inner radius.
			if(!hasdrawbg){
				mArcRangePaint.setStrokeWidth(item.getItemWidth() * 2+ MARGIN*2);
				canvas.drawArc(item.mRecFArcBgLine, 176, 98, false, mArcRangePaint);
			}
			// Two segments leave a gap of twice getFalsemPerItemDegress centred on the mark, where
			// the thumb circle is drawn.
			canvas.drawArc(item.mRecFArcBgLine, 180, item.getmMarkDegress()
					- item.getFalsemPerItemDegress(), false, mProgressLinePaint); // /**画圆弧*/
			canvas.drawArc(item.mRecFArcBgLine, 180+item.getmMarkDegress()+item.getFalsemPerItemDegress(), 90
					- item.getmMarkDegress() - item.getFalsemPerItemDegress(),
					false, mProgressLinePaint); // /**画圆弧*/
			if(item!=null){
				// Steps with an icon id use bitmaps; an id of -1 means the step is drawn as text
				// unless it is the selected step showing the thumb.
				for (int i = 0; i < item.getLength(); i++) {
					BitmapDrawable bd = null;
					if (item.getIcon(i) != -1) {
						if (item.mCurrentPosition == i) {
							if (item.mBooleanNeedShowThumb) {
								bd = (BitmapDrawable) getResources().getDrawable(
										item.getTitleThumb());
							} else {
								bd = (BitmapDrawable) getResources().getDrawable(
										item.getIcon(i));
							}
						} else {
							bd = (BitmapDrawable) getResources().getDrawable(
									item.getIcon(i));
						}
					}
					RectF rect;
					// The first ISO step always uses a square rectangle, unlike the other ISO
					// steps, which get the wider label box.
					if (isISO(item) && i == 0) {
						if (item.mCurrentPosition == i) {
							rect = computeByDegress(item.getmMarkDegress(),
									item.getItemWidth() / 2,
									item.mArcBackgroundLeftDistance, true, false);
						} else {
							float perDegress =
									i * item.getPerDegress();
							rect = computeByDegress(item.mPerItemDegress+perDegress,
									item.getItemWidth() / 2,
									item.mArcBackgroundLeftDistance, false, false);
						}
					}
					else if (item.mCurrentPosition == i) {
						if(item.mBooleanNeedShowThumb){
							rect = computeByDegress(item.getmMarkDegress(),
									item.getItemWidth() / 2,
									item.mArcBackgroundLeftDistance, true, false);
						}else{
							rect = computeByDegress(item.getmMarkDegress(),
									item.getItemWidth() / 2,
									item.mArcBackgroundLeftDistance, true, isISO(item));
						}
					}
					else {
						float perDegress =
								i * item.getPerDegress();
						// Unselected steps sit at their fixed angle mPerItemDegress + i *
						// getPerDegress on the inner half of the band, not at the mark.
						rect = computeByDegress(item.mPerItemDegress+perDegress,
								item.getItemWidth() / 2,
								item.mArcBackgroundLeftDistance, false, isISO(item));
					}
					// For text steps the selected label is shifted by computedistance to centre it
					// under the thumb, while unselected labels sit 5 px left (5 px right on mdpi).
					if(item.getIcon(i)==-1){
						float x, y;
						/**
						 * 若是游标的位置要做特殊的处理；
						 */
						if (item.mCurrentPosition == i && item.mBooleanNeedShowThumb) {
							bd = (BitmapDrawable) getResources().getDrawable(
									item.getTitleThumb());
							canvas.drawBitmap(bd.getBitmap(), null, rect, null);
						}else{
							if (item.mCurrentPosition == i) {
								x = rect.left + computedistance(item.getLabel(i).toString().length());
							} else {
								x = rect.left - 5;
							}
							// Text baseline is pushed 10 px below the rectangle's centre, and that
							// offset is removed again on mdpi.
							y = rect.centerY() + 10;//offset
							if ((UiUtils.screenDensity()-1.0f)==0) {
								//mdpi
								y = y - 10;
								if (item.mCurrentPosition == i) {
									x = rect.left +computedistance(item.getLabel(i).toString().length());
								}else{
									x = rect.left + 5;
								}
								
							}
							canvas.drawText(item.getLabel(i).toString(),x,y,mParamPaint); 
						}
					}else{
						canvas.drawBitmap(bd.getBitmap(), null, rect, null);
					}
				}
			}
			// The thumb circle is centred on the line radius at the mark angle, with radius
			// itemWidth/2 + MAGNIFY.
			canvas.drawCircle(computeDx(item.getmMarkDegress(),
					item.getItemWidth() / 2, item.mArcBackgroundLeftDistance),
					computeDy(item.getmMarkDegress(),
							item.getItemWidth() / 2,
							item.mArcBackgroundLeftDistance),
							item.getItemWidth() / 2 + MAGNIFY, mMarkPaint);
			index++;
		}
	}
	/**
	 * ISO steps are recognised only by this exact preference key.
	 */
	private boolean isISO(ArcWrapper wrap){
		return (wrap!=null)? (wrap.getKey().equals("pref_camera_iso_key")) : false;
	}
	/**
	 * Always consumes the event. The angle is measured at the centre: 0° is straight left and 90°
	 * is straight up. Actions other than down, move and up skip the switch but still update the
	 * held ring if one is set.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		float x = event.getX(), y = event.getY();
		float mMarkDegress = (float) Math.toDegrees(Math.atan2(mViewWidth - y,
				mViewWidth - x));
		// Touches below the centre give negative atan2 results, which are pinned to the left end;
		// angles above 90° pass through here and are only bounded by confirmDegress.
		if (mMarkDegress < 0) {
			mMarkDegress = 0;
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A new press forgets the previous ring; if judgeTouchItemIndex finds none (outside,
			// reset zone or between rings), nothing is updated.
			mTouchItemIndex =-1;
			judgeTouchItemIndex(x, y);
			if (mTouchItemIndex!= -1) {
				mBooleanNeedDisappear= false;
				mBooleanNeedDisapperText= false;
				mArrayItems.get(mTouchItemIndex).mBooleanNeedShowThumb = false;
			} else {
				return true;
			}
			break;

		// Dragging hides the other rings and the thumb bitmap until release.
		case MotionEvent.ACTION_MOVE:
			if (mTouchItemIndex!= -1) {
				mArrayItems.get(mTouchItemIndex).mBooleanNeedShowThumb = false;
				mBooleanNeedDisappear= true;
				mBooleanNeedDisapperText= false;
			} else {
				return true;
			}
			break;
		// Releasing outside any ring restores the normal reset icon. Releasing on a ring snaps the
		// angle to the nearest step, and confirmDegress then keeps it within [mPerItemDegress, 90
		// - mPerItemDegress].
		case MotionEvent.ACTION_UP:
			if (mTouchItemIndex== -1) {
				mResetDrawable = (BitmapDrawable) getResources().getDrawable(
						R.drawable.xarcseekbar_reset_normal);
				invalidate();
				return true;
			} else {
				mMarkDegress = roundDegrss(mMarkDegress,
						mArrayItems.get(mTouchItemIndex));
				mArrayItems.get(mTouchItemIndex).mBooleanNeedShowThumb = true;
				mBooleanNeedDisappear= false;
				mBooleanNeedDisapperText= true;
			}
			mMarkDegress = confirmDegress(mMarkDegress,
					mArrayItems.get(mTouchItemIndex));
			break;
		}
		/***非重设情况*/
		if(mTouchItemIndex!=-1){
			// The stored mark is the raw angle while dragging but the snapped one on release; the
			// position always comes from a snapped, clamped copy. Example with mPerItemDegress 12
			// and step 11: 40° gives round(28/11) = 3 → 45°, so the position is 3.
			float tempdegress = tempTransformUIShow(mMarkDegress,mArrayItems.get(mTouchItemIndex));
			mArrayItems.get(mTouchItemIndex).setmMarkDegress(mMarkDegress);
			mArrayItems.get(mTouchItemIndex).mCurrentPosition = judgeTouchCateItemPosition(
					tempdegress - mArrayItems.get(mTouchItemIndex).mPerItemDegress,
					mArrayItems.get(mTouchItemIndex).getPerDegress());
			if(mChangedSelectListener!=null){
				ArcWrapper arc = mArrayItems.get(mTouchItemIndex);
				// Picture size and video frame size commit their value only on release, while
				// every other ring commits on each touch event.
				if(arc.getKey().equals(("pref_camera_picturesize_key"))|| (arc.getKey().equals("pref_video_framesize_key"))){
					if(event.getAction()==MotionEvent.ACTION_UP){
						mArrayItems.get(mTouchItemIndex).setValueIndex(mArrayItems.get(mTouchItemIndex).mCurrentPosition);
					}
				}else{
					mArrayItems.get(mTouchItemIndex).setValueIndex(mArrayItems.get(mTouchItemIndex).mCurrentPosition);
				}
				
				// The last argument is always the first, outermost ring, whatever ring was
				// touched.
				mChangedSelectListener.onChanged(mArrayItems.get(mTouchItemIndex),mBooleanNeedDisapperText, mBooleanNeedDisappear, mArrayItems.get(0));
				mChangedSelectListener.refresh();
			}
			invalidate();
		}
		return true;
	}

	/**
	 * Starts from 10 and adds radioLess per character under four or subtracts radioMore per
	 * character over four; with the defaults, length 2 gives 24 and length 6 gives 0.
	 */
	private float computedistance(int length){
		float temp = 10;
		if(length < 4)
		temp = temp + radioLess*(4-length);
		if(length > 4)
		temp = temp - radioMore*(length-4);
		return temp;
	}
	/**
	 * X of the point at the given angle on the ring's line radius, outer minus twice the thumb
	 * radius minus MARGIN; cos is subtracted because 0° points left.
	 */
	private float computeDx(float mMarkDegress, int mThumbRadius,
			float mArcBackgroundLeftDistance) {
		return (float) (mViewWidth - (mArcBackgroundLeftDistance
				- mThumbRadius * 2 - MARGIN)
				* Math.cos(Math.toRadians(mMarkDegress)));
	}

	private float computeDy(float mMarkDegress, int mThumbRadius,
			float mArcBackgroundLeftDistance) {
		return (float) (mViewWidth - (mArcBackgroundLeftDistance
				- mThumbRadius * 2 - MARGIN)
				* Math.sin(Math.toRadians(mMarkDegress)));
	}

	/**
	 * Returns the box for a step icon or label. Selected steps are centred on the line radius and
	 * enlarged by MAGNIFY. Others sit on a smaller radius and get half the enlargement. ISO boxes
	 * are 1.45 times wider and start at the same left edge.
	 */
	private RectF computeByDegress(float degress, int mThumbRadius,
			float mArcBackgroundLeftDistance, boolean isSelect,boolean isIso) {
		RectF rec = new RectF();
		if (isSelect) {
			double dx = mViewWidth - (mArcBackgroundLeftDistance
					- mThumbRadius * 2 - MARGIN)
			* Math.cos(Math.toRadians(degress));
			double dy = (mArcBackgroundLeftDistance - mThumbRadius * 2 - MARGIN)
			* Math.sin(Math.toRadians(degress));
			if(isIso){
				rec.left = (float) (dx - mThumbRadius - MAGNIFY);
				rec.top =(float) (mViewWidth - dy - mThumbRadius - MAGNIFY/2);
				rec.bottom=(float) (mViewWidth - dy + mThumbRadius + MAGNIFY/2);
				rec.right = (float) (rec.left+1.45f*(mThumbRadius*2+MAGNIFY));
			}else{
				rec.left = (float) (dx - mThumbRadius - MAGNIFY);
				rec.right = (float) (mThumbRadius + dx + MAGNIFY);
				rec.top = (float) (mViewWidth - dy - mThumbRadius - MAGNIFY);
				rec.bottom = (float) (mViewWidth - dy + mThumbRadius + MAGNIFY);
			}
		} else {
			// Radius outer - 1.5 * (itemWidth + MARGIN), the midpoint between the ring's line and
			// its inner edge (MARGIN * 3 / 2 uses integer division).
			double dx = mViewWidth - (mArcBackgroundLeftDistance
					- mThumbRadius * 3 - MARGIN * 3 / 2)
			* Math.cos(Math.toRadians(degress));
			double dy = (mArcBackgroundLeftDistance - mThumbRadius * 3 - MARGIN
					* 3 / 2)
			* Math.sin(Math.toRadians(degress));
			rec.left = (float) (dx - mThumbRadius - MAGNIFY / 2);
			rec.top = (float) (mViewWidth - dy - mThumbRadius - MAGNIFY / 2);
			rec.bottom = (float) (mViewWidth - dy + mThumbRadius + MAGNIFY / 2);
			if(isIso){
				rec.right = (float) (rec.left+1.45f*(mThumbRadius*2+MAGNIFY));
			}else{
				rec.right=(float) (mThumbRadius + dx + MAGNIFY / 2);
			}
		}
		return rec;
	}

	/**
	 * Euclidean distance from the touch point to the arcs' centre.
	 */
	private float transformDistance(float x, float y) {
		return (float) Math.sqrt(Math.pow(mViewWidth - x, 2)+ Math.pow(mViewWidth - y, 2));
	}
	/**实现重绘ui的中间处理*/
	private float tempTransformUIShow(float degress,ArcWrapper arc){
		float temp = roundDegrss(degress,arc);
		return confirmDegress(temp,arc);
	}


	/**
	 * Snaps to the nearest multiple of getPerDegress measured from mPerItemDegress; Math.round
	 * rounds halves upward.
	 */
	private float roundDegrss(float degress, ArcWrapper arc) {
		return Math.round((degress - arc.mPerItemDegress)
				/ arc.getPerDegress()) * arc.getPerDegress()
				+ arc.mPerItemDegress;
	}

	/**
	 * Clamps to the ring's usable span, leaving mPerItemDegress free at each end.
	 */
	private float confirmDegress(float degress, ArcWrapper arc) {
		float temp= degress;
		if (degress < arc.mPerItemDegress) {
			temp = arc.mPerItemDegress;
		}
		if (degress > 90 - arc.mPerItemDegress) {
			temp = 90 - arc.mPerItemDegress;
		}
		return temp;

	}

	/**
	 * Sets mTouchItemIndex to the ring whose band strictly contains the distance; equal-to-edge
	 * distances and an empty list leave it at -1.
	 */
	private void judgeTouchItemIndex(float x, float y) {
		float distance = transformDistance(x, y);
		int i = 0;
		for (i = 0; i < mArrayItems.size(); i++) {
			// The outside and reset-zone checks do not depend on i, so they take effect on the
			// first pass and stop the search.
			if (distance > mArrayItems.get(0).mArcBackgroundLeftDistance) {
				mTouchItemIndex= -1;
				if(mChangedSelectListener!=null){
					mChangedSelectListener.onOutArcs(mTouchItemIndex);
				}
				break;
			}
			// A press within 4 * viewItem of the centre counts as reset, which reaches past the 3
			// * viewItem arc drawn for it.
			if (distance < 4 * viewItem) {
				mTouchItemIndex= -1;
				mResetDrawable = (BitmapDrawable) getResources().getDrawable(
						R.drawable.xarcseekbar_reset_normal);
				invalidate();
				if(mChangedSelectListener!=null){
					mChangedSelectListener.onResetListen();
				}
				break;
			}
			if (distance < mArrayItems.get(i).mArcBackgroundLeftDistance
				&& distance > mArrayItems.get(i).mArcBackgroundRightDistance) {
				mTouchItemIndex= i;
			}
		}

	}

	private int judgeTouchCateItemPosition(float degress, float perDegress) {
		return Math.round(degress / perDegress);
	}
	/**
	 * Callbacks for a committed selection, a press outside the rings, a press on the reset zone,
	 * and a refresh after each change.
	 */
	public interface ChangedSelectListener {
		abstract void onChanged(ArcWrapper actionID,boolean needDisapperText,boolean needDisappear,ArcWrapper title);
		abstract void onOutArcs(int mArrayItems);
		abstract void onResetListen();
		abstract void refresh();
	}
	/**
	 * After clearing, the next addItem starts again at the outermost radius, while viewItem keeps
	 * its earlier width.
	 */
	public void recycle(){
		if(!mArrayItems.isEmpty()){
			mArrayItems.clear();
		}
	}
}
