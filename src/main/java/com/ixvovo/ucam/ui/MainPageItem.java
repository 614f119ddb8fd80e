/*
 * Builds a menu tile from a fixed layout whose root background, background, icon, arc and label
 * views are set up from styled attributes, and which can show an advertisement image in place of
 * its icon. The attribute constructor reads resource ids and pixel sizes, then initControls
 * inflates the layout, applies any nonzero sizes as square layout params and calls initDefultView
 * to reset the views. startAnimator chooses a pulsing scale animation from which sizes were set;
 * the two-step variant chains two animations through their end listeners until onDestroy sets a
 * flag and cancels them. setAdvertise applies its view changes later through the handler.
 */
package com.ixvovo.ucam.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvovo.ucam.R;
import com.cydelor.loveandpeace.modules.Advertise;
import com.cydelor.loveandpeace.modules.loveAndPeaceViewInterface;

import java.util.ArrayList;
import java.util.List;

import com.nineoldandroids.animation.ObjectAnimator;

public class MainPageItem extends FrameLayout implements loveAndPeaceViewInterface {


	private ImageView mIvRootBg = null;
	private ImageView mIvBg = null;
	private ImageView mIvArc = null;

	private ImageView mIvMode = null;

	private CircleImageView mCircleIvMode = null;

	private TextView mTvMode = null;

	/**
	 * Resource ids read from styled attributes; 0 means the attribute was absent, and for arc and
	 * text it makes setImageViewstats hide the matching view.
	 */
	private int mResRootBg = 0;

	private int mResBg = 0;

	private int mResSrc = 0;

	private int mResArc = 0;

	private int mResText = 0;

	/**
	 * Square side lengths in pixels; 0 keeps the layout's own size and also decides which
	 * animation startAnimator runs and whether setRootBgDrawable and setArcDrawable do anything.
	 */
	private int mResRootBg_width = 0;

	private int mResBg_width = 0;

	private int mResArc_width = 0;

	/**
	 * Last root background accepted by setRootBgDrawable, applied again on every initDefultView.
	 */
	private Drawable mDbRootBg = null;

	private ImageView mIvHot = null;

	/**
	 * The what value of mHandler messages that swap which view the two-step animation uses.
	 */
	public static final int TRANSFORM_ANIM = 1;

	/**
	 * States stored by changeToStatus; initDefultView always resets the item to MODULE_NORMAL.
	 */
	public static final int MODULE_AD = 1;

	public static final int MODULE_NORMAL = 2;

	/**
	 * Indexes of the view the two-step animation targets; mHandler toggles mAnimIndex between them
	 * with modulo 2.
	 */
	private static int ANIM_IV_ROOTBG = 0;

	private static int ANIM_IV_ARC = 1;

	private List<Runnable> mListRunnable = new ArrayList<Runnable>();

	private ObjectAnimator[] mArrayPropertyValuesHolder = new ObjectAnimator[2];

	private ObjectAnimator mObjectAnimator = null;


	// 播放动画索引
	private int mAnimIndex = ANIM_IV_ROOTBG;

	// 模块状态
	private int mModuleState = MODULE_NORMAL;

	public MainPageItem(Context context) {
		super(context);
		initControls();
	}

	/**
	 * Reads styleable indexes 0 to 7 in order: root background, background, icon, arc and text
	 * ids, then the three pixel sizes. They must be read before initControls, because it sizes
	 * views from them and initDefultView uses the ids.
	 */
	public MainPageItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		Resources res = context.getResources();

		// 获取相关属性及控件属性值
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.MainPageItem);
		mResRootBg = typedArray.getResourceId(0, 0);
		mResBg = typedArray.getResourceId(1, 0);
		mResSrc = typedArray.getResourceId(2, 0);
		mResArc = typedArray.getResourceId(3, 0);
		mResText = typedArray.getResourceId(4, 0);
		mResRootBg_width = typedArray.getDimensionPixelSize(5, 0);
		mResBg_width = typedArray.getDimensionPixelSize(6, 0);
		mResArc_width = typedArray.getDimensionPixelSize(7, 0);
		typedArray.recycle();
		initControls();
	}

	public MainPageItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Turns a typed array resource into its list of resource ids; returns null when iconsRes is 0,
	 * and entries that are not resources become 0. Example: an array of three drawables gives an
	 * int[3].
	 */
	private int[] getIds(Resources res, int iconsRes) {
		int[] ids = null;

		if (iconsRes == 0) {
			ids = null;
		} else {
			TypedArray array = res.obtainTypedArray(iconsRes);
			int count = array.length();

			ids = new int[count];
			for (int i = 0; i < count; ++i) {
				ids[i] = array.getResourceId(i, 0);
			}
			array.recycle();
		}
		return ids;
	}

	/**
	 * Inflates with this as the root so the children are attached to this view. Width and height
	 * both take the one stored size, so each sized view ends up square.
	 */
	private void initControls() {
		inflate(this.getContext(), R.layout.layout_mainpageitem, this);
		mIvRootBg = (ImageView) findViewById(R.id.mode_root);
		mIvBg = (ImageView) findViewById(R.id.iv_mode_bg);
		mIvMode = (ImageView) findViewById(R.id.iv_mode_icon);
		mIvArc = (ImageView) findViewById(R.id.iv_mode_arc);
		mTvMode = (TextView) findViewById(R.id.tv_mode_text);
		mCircleIvMode = (CircleImageView) findViewById(R.id.circleiv_mode_icon);
		mIvHot = (ImageView) findViewById(R.id.iv_hot);

		if (0 != mResRootBg_width) {
			ViewGroup.LayoutParams layoutParams = mIvRootBg.getLayoutParams();
			layoutParams.width = mResRootBg_width;
			layoutParams.height = mResRootBg_width;
		}
		if (0 != mResBg_width) {
			ViewGroup.LayoutParams layoutParams = mIvBg.getLayoutParams();
			layoutParams.width = mResBg_width;
			layoutParams.height = mResBg_width;
		}
		if (0 != mResArc_width) {
			ViewGroup.LayoutParams layoutParams = mIvArc.getLayoutParams();
			layoutParams.width = mResArc_width;
			layoutParams.height = mResArc_width;
		}

		initDefultView();
	}

	/**
	 * Resets to the configured look: clears the circle icon, shows label and background, and puts
	 * the icon in the plain image view only when a text id exists, otherwise in the circle view
	 * with the plain one hidden. It also sets the state to MODULE_NORMAL and applies the stored
	 * root background again.
	 */
	public void initDefultView() {
		mCircleIvMode.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
		setTextVisibility(View.VISIBLE);
		setImageViewstats(mResArc, mIvArc);
		if (mResText != 0) {
			setImageViewstats(mResSrc, mIvMode);
		} else {
			setCircleImageResource(mResSrc);
		}

		// With mResText 0 this hides the label again, right after setTextVisibility showed it.
		setImageViewstats(mResText, mTvMode);
		changeToStatus(MODULE_NORMAL);
		setRootBgDrawable(mDbRootBg);
	}

	public void setHotImageResource(int iImage) {
		mIvHot.setVisibility(VISIBLE);
		mIvHot.setImageResource(iImage);
	}

	/**
	 * Ignored unless a root size was configured and the drawable is non-null; an accepted drawable
	 * is kept so initDefultView can restore it.
	 */
	public void setRootBgDrawable(Drawable mDbRootBg2) {
		if (0 != mResRootBg_width && null != mDbRootBg2) {
			mDbRootBg = mDbRootBg2;
			mIvRootBg.setImageDrawable(mDbRootBg2);
		}
	}

	/**
	 * Has no effect when no arc size was configured.
	 */
	public void setArcDrawable(Drawable mDbArc2) {
		if (0 != mResArc_width) {
			mIvArc.setImageDrawable(mDbArc2);
			mIvArc.setVisibility(VISIBLE);
		}
	}

	public void setBgDrawable(Drawable mDbBg) {
		mIvBg.setImageDrawable(mDbBg);
		mIvBg.setVisibility(VISIBLE);
	}

	/**
	 * Shows the whole item, drops pending TRANSFORM_ANIM messages and stops the root background
	 * animation, blanking that view before the icon changes. bmp must be non-null; the circle view
	 * gets an immutable ARGB_8888 copy of it.
	 */
	public void setCircleImageBitmap(final Bitmap bmp) {
		setVisibility(VISIBLE);
		mHandler.removeMessages(TRANSFORM_ANIM);
		mIvRootBg.clearAnimation();
		mIvRootBg.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
		final Bitmap cbmp = bmp.copy(Bitmap.Config.ARGB_8888, false);
		mCircleIvMode.setImageBitmap(cbmp);
	}

	/**
	 * Scales output to the mask's size, then draws the mask with DST_IN, so pixels survive only
	 * where the mask is opaque and take the mask's alpha. The mask is decoded on each call and
	 * recycled before returning.
	 */
	private Bitmap getRoundBmp(Context context, Bitmap output) {
		Bitmap mask = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.circle_mask);
		int bmpW = mask.getWidth();
		int bmpH = mask.getHeight();

		Bitmap bmp = Bitmap.createBitmap(bmpW, bmpH, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		final Paint paint = new Paint();
		final Rect src = new Rect(0, 0, output.getWidth(), output.getHeight());
		final Rect dest = new Rect(0, 0, bmpW, bmpH);

		canvas.drawColor(Color.TRANSPARENT);
		canvas.drawBitmap(output, src, dest, paint);
		// keep only the part covered by the circular mask
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawBitmap(mask, 0, 0, paint);
		mask.recycle();
		return bmp;
	}

	/**
	 * Hides the plain icon so only the circle view shows the image.
	 */
	public void setCircleImageResource(int iCircleImage) {
		mIvMode.setVisibility(GONE);
		mCircleIvMode.setImageResource(iCircleImage);
	}

	/**
	 * Blanks the circle view so only the plain icon is seen.
	 */
	public void setImageResource(int iImage) {
		mIvMode.setVisibility(VISIBLE);
		mIvMode.setImageResource(iImage);
		mCircleIvMode.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public void setImageBitmap(Bitmap bmp) {
		mIvMode.setVisibility(VISIBLE);
		mIvMode.setImageBitmap(bmp);
		mCircleIvMode.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public void setText(String sTitle) {
		mTvMode.setText(sTitle);
	}

	/**
	 * The label and its background view are always shown or hidden together.
	 */
	public void setTextVisibility(int isVisible) {
		mTvMode.setVisibility(isVisible);
		mIvBg.setVisibility(isVisible);
	}

	/**
	 * Hides the view when the id is 0; otherwise sets an image on an ImageView or a string
	 * resource on a TextView, and leaves any other view type unchanged.
	 */
	private void setImageViewstats(int iImage, View iv) {
		if (iImage == 0) {
			iv.setVisibility(GONE);
		} else if (iv instanceof ImageView) {
			((ImageView) iv).setImageResource(iImage);
		} else if (iv instanceof TextView) {
			((TextView) iv).setText(iImage);
		}
	}

	public void changeToStatus(int mod) {
		mModuleState = mod;
	}

	public int getModuleState() {
		return mModuleState;
	}


	/**
	 * Chooses by configured sizes: root and arc sizes both set give the chained two-step pulse,
	 * only a root size gives the endless pulse on the root background, and any other case pulses
	 * the arc. Example: root 120 px with arc 0 takes the second branch.
	 */
	public void startAnimator() {

		if (mResRootBg_width != 0 && mResArc_width != 0) { // 都不为空启动ROOTBG动画

			startAnimator(mIvRootBg, ANIM_IV_ROOTBG);
		} else if (mResRootBg_width != 0 && mResArc_width == 0) { // IVROOTBG一动

			startAnimator(mIvRootBg);
		} else { // 其余情况启动ARC动画

			startAnimator(mIvArc);
		}

	}

	private static final int DURATION_ANIM = 1700;

	ScaleAnimation scaleAnim1 = null;

	ScaleAnimation scaleAnim2 = null;

	/**
	 * Returns early when the given view is GONE; otherwise it always starts scaleAnim1 on the root
	 * background. Each end listener starts the other animation, arc after root and root after arc,
	 * so the pair keeps alternating until mBldestory is set. Both animations are built once and
	 * then reused.
	 */
	public void startAnimator(final View view, int indexAnim) {

		if (view.getVisibility() == View.GONE) {
			return;
		}
		if (scaleAnim1 == null) {
			scaleAnim1 = new ScaleAnimation(1, 0.95f, 1, 0.95f,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			scaleAnim1.setDuration(DURATION_ANIM);
			scaleAnim1.setRepeatCount(1);
			scaleAnim1.setRepeatMode(Animation.REVERSE);

			// Starts after 1700 / 5 = 340 ms; a repeat count of 1 with REVERSE gives one shrink to
			// 95% and one return, each lasting 1700 ms.
			scaleAnim1.setStartOffset(DURATION_ANIM / 5);
			scaleAnim1.setFillAfter(true);
			scaleAnim1.setInterpolator(new AccelerateDecelerateInterpolator());
			scaleAnim1.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Ends the chain once onDestroy has run.
					if (!mBldestory) {
						if (mIvArc != null && scaleAnim2 != null) {
							mIvArc.startAnimation(scaleAnim2);
						}
					}

				}
			});
		}

		if (mIvRootBg != null) {
			mIvRootBg.startAnimation(scaleAnim1);
		}

		if (scaleAnim2 == null) {
			// Grows the arc to 105% and back, the opposite of the root background's shrink.
			scaleAnim2 = new ScaleAnimation(1, 1.05f, 1, 1.05f,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			scaleAnim2.setDuration(DURATION_ANIM);
			scaleAnim2.setRepeatCount(1);
			scaleAnim2.setInterpolator(new AccelerateDecelerateInterpolator());
			scaleAnim2.setRepeatMode(Animation.REVERSE);
			scaleAnim2.setFillAfter(true);
			scaleAnim2.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {

					if (!mBldestory) {
						if (mIvRootBg != null && scaleAnim1 != null) {
							mIvRootBg.startAnimation(scaleAnim1);
						}
					}
				}
			});
		}
	}

	ScaleAnimation scaleAnim = null;

	/**
	 * 缩放动画
	 **/
	public void startAnimator(final View view) {

		if (view.getVisibility() == View.GONE) {
			return;
		}

		// Random start delay from 0 up to 2 * 1700 = 3400 ms, drawn anew on each call.
		final long delayRun = (long) (Math.random() * 2 * DURATION_ANIM);

		if (scaleAnim == null) {
			scaleAnim = new ScaleAnimation(1, 0.95f, 1, 0.95f,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			scaleAnim.setDuration(DURATION_ANIM);
			scaleAnim.setInterpolator(new AccelerateDecelerateInterpolator());
			// -1 repeats forever, and with REVERSE the view keeps shrinking to 95% and returning.
			scaleAnim.setRepeatCount(-1);
			scaleAnim.setRepeatMode(Animation.REVERSE);

			scaleAnim.setStartOffset(delayRun);
		} else {
			// Reuse needs reset to clear the previous run's progress before the new delay applies.
			scaleAnim.reset();
			scaleAnim.setStartOffset(delayRun);
		}

		view.startAnimation(scaleAnim);
	}

	public void onPause() {

	}

	private boolean mBldestory = false;

	/**
	 * Sets the flag the chained listeners check, then cancels and drops all three animations. A
	 * later startAnimator call builds them again, but the chain stops after one step because the
	 * flag stays set.
	 */
	public void onDestroy() {
		try{
			mBldestory = true;

			if (scaleAnim1 != null) {
				scaleAnim1.cancel();
				scaleAnim1 = null;
			}

			if (scaleAnim2 != null) {
				scaleAnim2.cancel();
				scaleAnim2 = null;
			}

			if (scaleAnim != null) {
				scaleAnim.cancel();
				scaleAnim = null;
			}
		}catch(Exception e){

		}
	}

	/**
	 * 模块动画Handler
	 */
	private Handler mHandler = new Handler() {
		// Expects msg.obj to hold an ObjectAnimator; it cancels it, toggles mAnimIndex between 0
		// and 1 and restarts the two-step animation with the matching view.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case TRANSFORM_ANIM:
					
					ObjectAnimator mValueAnimator = (ObjectAnimator) msg.obj;
					
					mValueAnimator.cancel();
					mAnimIndex = (mAnimIndex + 1) % 2;
					View view = ((mAnimIndex == 0) ? mIvRootBg : mIvArc);

					startAnimator(view, mAnimIndex);
					break;
				default:
					break;
			}
		}
	};
	Advertise advertise = null;

	/**
	 * Stores the ad at once but posts the view reset to the looper of the thread that built this
	 * view. With a non-null ad, its image replaces the icon and the label and background are
	 * hidden.
	 */
	@Override
	public void setAdvertise(final Advertise adv) {
		advertise = adv;
		mHandler.post(new Runnable() {
			public void run() {
				initDefultView();
				if (adv != null) {
					Log.d("bug", "setAdvertise");
					setCircleImageBitmap(adv.getImage());
					setTextVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public Advertise getAdvertise() {
		return advertise;
	}

	/**
	 * Does nothing when no ad is set.
	 */
	@Override
	public void clickAdvertiseView(Activity mainPage) {
		if (advertise != null) {
			advertise.startAction(mainPage);
		}
	}

	@Override
	public boolean isAdvertiseAvailable() {
		return advertise != null ? true : false;
	}
}
