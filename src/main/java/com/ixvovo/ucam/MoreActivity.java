/*
 * Shows a carousel of camera modules with a blurred background, a title, a row of tab icons and a
 * row of dots that stay in step. onCreate builds the per-locale resource arrays, the tabs and the
 * dots, then selects index 0. Tab clicks and swipes in the center view both go through
 * setCurrentItem, which moves the dot and tab selection, fades the background to the new index's
 * blur image and updates the title. Tapping the center view opens the current tab's module through
 * the drawable id stored as its tag. mCurrentIndex, mLastIndex and mBmpBlur are shared by these
 * paths.
 */
package com.ixvovo.ucam;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtanex.selfportrait.util.BitmapUtil;
import com.ixtanex.selfportrait.util.DensityUtil;
import com.ixvovo.ucam.ui.MorePageContentView;
import com.ixvovo.ucam.utils.AppUtils;
import com.cydelor.ugallery.module.GalleryLauncher;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MoreActivity extends ActivityBase implements View.OnClickListener{

	private final static int DEFAULT_INDEX = 0;
	private int mCurrentIndex = DEFAULT_INDEX;
	/**
	 * -1 means no tab has been selected yet, so there is nothing to deselect.
	 */
	private int mLastIndex = -1;
	/**保存主界面底部图标**/
	private LinearLayout mLlIconlayout = null;
	/**保存图标的ImageView集合**/
	private List<View> mListIconViews = new ArrayList<View>();
	/**主界面中间可以左右滑动的view**/
	private MorePageContentView mCenterView = null;
	/**背景 模糊效果ImageView**/
	private ImageView mIvBlur = null;
	/**保存主页面 圆点的布局**/
	private LinearLayout mLlayoutDot = null;


	/**淡入淡出 背景模糊切换动画**/
	private Animation mAnimOut = null;
	private Animation mAnimIn = null;
	/**模糊主背景 图片资源**/
	private int[] mBlurRes = null;
	/**注释区域 图片对应标题**/
	private int[] mTitleRes = null;
	/**下方图标列表 图片**/
	private int[] mTabRes = null;

	/**
	 * Blur bitmap currently shown in mIvBlur; it is recycled and replaced on each index change and
	 * in onDestroy.
	 */
	private Bitmap mBmpBlur = null;

	private ImageView[] mIvDots = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_inmainpage);
		findViewById(R.id.iv_tohompage).setOnClickListener(this);


		mCenterView = (MorePageContentView) findViewById(R.id.centerview);

		mLlIconlayout = (LinearLayout) findViewById(R.id.ll_mode);
		mIvBlur = (ImageView) findViewById(R.id.iv_blur);
		mLlayoutDot = (LinearLayout) findViewById(R.id.ll_dotlayout);

        // The three arrays are read with the same index, so they must keep equal length and order.
        // The Chinese locale gets an extra food module in front, which shifts every other module
        // one place: qrcode is index 1 there and index 0 otherwise.
        if (Locale.getDefault().getLanguage().equals("zh")) {

		mBlurRes = new int[] {
				R.drawable.icon_more_tab_food_blur,
				R.drawable.icon_more_tab_qrcode_blur,
				R.drawable.icon_more_tab_gaoxiao_blur,
				R.drawable.icon_more_tab_collage_blur,
				R.drawable.icon_more_tab_edit_blur};

		mTitleRes = new int[] {R.string.text_module_food,
				R.string.text_module_qrcode,
				R.string.text_module_gaoxiao,
				R.string.text_module_collage,
				R.string.text_edit_action};

		mTabRes = new int[] {
				R.drawable.icon_morepage_food_selector,

				R.drawable.icon_morepage_qrcode_selector,
				R.drawable.icon_morepage_gaoxiao_selector,
				R.drawable.icon_morepage_collage_selector,
				R.drawable.icon_morepage_edit_selector};
		} else {
            mBlurRes = new int[] {
                    R.drawable.icon_more_tab_qrcode_blur,
                    R.drawable.icon_more_tab_gaoxiao_blur,
                    R.drawable.icon_more_tab_collage_blur,
                    R.drawable.icon_more_tab_edit_blur};

            mTitleRes = new int[] {R.string.text_module_qrcode,
                    R.string.text_module_gaoxiao,
                    R.string.text_module_collage,
                    R.string.text_edit_action};

            mTabRes = new int[] {

                    R.drawable.icon_morepage_qrcode_selector,
                    R.drawable.icon_morepage_gaoxiao_selector,
                    R.drawable.icon_morepage_collage_selector,
                    R.drawable.icon_morepage_edit_selector};
        }

		// One shared params object with weight 1 makes the icons split the row evenly.
		LinearLayout.LayoutParams params = new  LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.weight=1;

		for (int i = 0; i < mTabRes.length; i++) {
			ImageView iv = new ImageView(this);
			iv.setImageResource(mTabRes[i]);
			// The tag keeps the drawable id so jumpToActivity can pick the module without
			// depending on the locale-specific index.
			iv.setTag(mTabRes[i]);
			mLlIconlayout.addView(iv, params);
			mListIconViews.add(i, iv);
			iv.setOnClickListener(this);
		}

		// One dot per tab, so mIvDots and mListIconViews share indices.
		initDots(mListIconViews.size());

		if (mBmpBlur == null) {
			// On OutOfMemoryError a second decoder is tried; if that also fails, mBmpBlur stays
			// null and the background is left empty.
			try {
				mBmpBlur = BitmapUtil.decodeBmpUseRes(getApplicationContext(), mBlurRes[0]);
			} catch(OutOfMemoryError e) {
				try {
					mBmpBlur = BitmapUtil.decodeResourceUse565(getResources(), mBlurRes[0]);
				} catch (Throwable e1) {
				}
			}
		}

		mIvBlur.setImageBitmap(mBmpBlur);
		// mCurrentIndex is already 0 here, so setCurrentItem treats this as the same index and
		// skips the fade, because the first blur image was just set. Passing true also moves the
		// center view to page 0.
		setCurrentItem(0, true);

		mCenterView.setOnItemChangedListener(new MorePageContentView.OnItemClickListener() {

			@Override
			public void onItemClick(int which) {
				// false because the center view already shows the page it reported.
				setCurrentItem(which, false);
			}
		});

		mCenterView.setOnClickListener(new MorePageContentView.OnClickListener() {

			@Override
			public void onClick() {
				jumpToActivity(mCurrentIndex);
			}
		});
	}

	/**
	 * 依据图标的数量设置圆点的个数
	 * */
	private void initDots(int count) {
		mIvDots = new ImageView[count];

		mLlayoutDot.removeAllViews();

		for (int i = 0; i < count; i++) {
			mIvDots[i] = new ImageView(this);
			mIvDots[i].setImageResource(R.drawable.mainpage_dot_selector);
			// The left padding is 0 and the other sides are 7dp, which spaces the dots apart.
			int leftRightPadding = DensityUtil.dip2px(this, 7);
			mIvDots[i].setPadding(0, leftRightPadding, leftRightPadding, leftRightPadding);

			mLlayoutDot.addView(mIvDots[i]);
			// Only the dot at mCurrentIndex starts selected.
			if (i == mCurrentIndex) {
				mIvDots[i].setSelected(true);
			} else {
				mIvDots[i].setSelected(false);
			}
		}
	}

	public void setCurrentDot(int positon){
		// The old index's dot is deselected before the new index is stored. The new dot is
		// selected only if positon is below the dot count.
		if (mCurrentIndex != -1) {
			mIvDots[mCurrentIndex].setSelected(false);
		}

		mCurrentIndex = positon;
		if (positon <= mLlayoutDot.getChildCount() - 1) {
			mIvDots[positon].setSelected(true);
		}
	}

	/**
	 * This is the single selection path. Example: moving from index 0 to 2 deselects dot and tab 0
	 * and selects 2. The old background fades out in 100 ms, the blur image for 2 is decoded and
	 * fades in over 200 ms, and the title becomes mTitleRes[2].
	 */
	private void setCurrentItem(int which, boolean setViewpagerIndex) {

        //if click on current index, the background is not switched
        boolean sameIndex = (mCurrentIndex == which);

        // sameIndex is taken before this call because setCurrentDot overwrites mCurrentIndex.
        setCurrentDot(which);
		mCurrentIndex = sameIndex ? mCurrentIndex : which;
		//change the last tab selector
		if (mLastIndex != -1 && mCurrentIndex != mLastIndex) { //avoid setSelected(false) to last tab
			mListIconViews.get(mLastIndex).setSelected(false);
		}
		mLastIndex = mCurrentIndex;
		//switch the selected tab
		mListIconViews.get(mCurrentIndex).setSelected(true);

		if (!sameIndex) { //current index has not been clicked
			// The animations are loaded once and reused; the durations set here override those in
			// the anim resources.
			if (mAnimOut == null) {
				mAnimOut = AnimationUtils.loadAnimation(getApplicationContext() , R.anim.anim_module_menu_bg_out);
				mAnimOut.setDuration(100);
			}
			if (mAnimIn == null) {
				mAnimIn = AnimationUtils.loadAnimation(getApplicationContext() , R.anim.anim_module_menu_bg_in);
				mAnimIn.setDuration(200);
			}

			// The listener is replaced on every switch, so onAnimationEnd decodes the image for
			// this call's which.
			mAnimOut.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// The old bitmap is recycled and detached from the view before the next one is
					// decoded, so the view never draws a recycled bitmap and only one blur bitmap
					// is held at a time.
					if (mBmpBlur != null && !mBmpBlur.isRecycled()) {
						mBmpBlur.recycle();
						mBmpBlur = null;
						mIvBlur.setImageBitmap(null);
					}

					if (mBmpBlur == null) {
						try {
							mBmpBlur = BitmapUtil.decodeBmpUseRes(getApplicationContext(), mBlurRes[which]);
						} catch(OutOfMemoryError e) {
							try {
								mBmpBlur = BitmapUtil.decodeResourceUse565(getResources(), mBlurRes[which]);
							} catch (Throwable e1) {
							}
						}
					}

					if (mBmpBlur != null && !mBmpBlur.isRecycled())
					mIvBlur.setImageBitmap(mBmpBlur);
					// The fade-in runs even when decoding failed; in that case the view stays
					// empty.
					mIvBlur.startAnimation(mAnimIn);
				}

			});

			mIvBlur.startAnimation(mAnimOut);
		}

		// The title changes at once rather than waiting for the background animation.
		TextView tvTitle = (TextView) findViewById(R.id.tv_item_title);
		tvTitle.setText(mTitleRes[which]);

		// This is true for tab clicks and the initial selection, which must move the center view.
		// Swipes pass false because the view is already on that page.
		if(setViewpagerIndex) {
			mCenterView.setCurrentItem(which);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_tohompage:
			MoreActivity.this.finish();
			break;
		default:
			// Only the back button and the tab icons register this listener, so any other view
			// here is a tab, and its list position is the index to select.
			int which = mListIconViews.indexOf(v);
			setCurrentItem(which, true);
			break;
		}

	}

	/**
	 * 跳转到相应的Activity
	 * */
	private void jumpToActivity(int which) {
		// Example: in a non-Chinese locale index 0 carries the qrcode tag and opens CameraActivity
		// with module 35, while in Chinese index 0 carries the food tag and opens module 33. The
		// edit tab opens the gallery instead.
		int tag = (Integer)mListIconViews.get(which).getTag();
		switch (tag) {
		case R.drawable.icon_morepage_collage_selector:
		    jumpToActivity(CameraActivity.class, 5);
			break;
		case R.drawable.icon_morepage_edit_selector:
            GalleryLauncher allActivity = new GalleryLauncher.Builder()
                    .clickMode(1)
                    .build();
            allActivity.launch(this);
			break;
		case R.drawable.icon_morepage_qrcode_selector:
		    jumpToActivity(CameraActivity.class, 35);
			break;
		case R.drawable.icon_morepage_gaoxiao_selector:
		    jumpToActivity(CameraActivity.class, 36);
			break;
        case R.drawable.icon_morepage_food_selector:
            jumpToActivity(CameraActivity.class, 33);
            break;
		default:
			break;
		}
	}
	/**
	 * An installed package is launched only when it matches one of three package names; any other
	 * installed package does nothing. A package that is not installed opens its market details
	 * page, and any exception while starting an activity is ignored.
	 */
	public void launchAppOrJumpToAppStore(String packageName) {
		try {
			boolean installed = AppUtils.isAppInstalled(packageName, this);
			if (installed) {
				if (packageName.equals("com.ixtanex.hz.selfportrait")) {
					AppUtils.launchHerCamera();
				} else if (packageName.equals("com.cam001.crazyface")) {
					AppUtils.launchCrazyFace();
				} else if (packageName.equals("com.cam001.filtercollage")){
					AppUtils.launchFilterCollage();
				}
			}else{
				Uri uri = Uri.parse("market://details?id=" + packageName);
				Intent intent = new Intent(Intent.ACTION_VIEW,uri);
				startActivity(intent);
			}
		} catch (ActivityNotFoundException e) {
		} catch (Exception e) {
		}
	}
    public void jumpToActivity(Class<?> cls, int moduleId) {
        Intent intent = new Intent(this, cls);
        // The module id travels in the ucam-module extra.
        intent.putExtra("ucam-module", moduleId);
        this.startActivity(intent);
    }

	public static final int REQUEST_CODE_PICK = 699040;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// Both animations are cancelled and dropped, and the blur bitmap is recycled last.
		if (mAnimOut != null) {
			mAnimOut.cancel();
			mAnimOut = null;
		}
		if (mAnimIn != null) {
			mAnimIn.cancel();
			mAnimIn = null;
		}
		super.onDestroy();
		if (mBmpBlur != null && !mBmpBlur.isRecycled()) {
			mBmpBlur.recycle();
			mBmpBlur = null;
		}
	}

}
