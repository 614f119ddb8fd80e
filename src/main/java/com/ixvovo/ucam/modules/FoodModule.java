/*
 * Overlays a selectable decorative scene on the camera preview and draws that scene into each
 * saved photo. initializeModuleControls loads one SceneTemplate per entry of the "food" asset
 * folder, adds a full-size SceneView over the preview and fills a grid menu through FoodAdapter.
 * The template is changed by horizontal flings (FoodGestureListener, fed from onFlipTouchEvent) or
 * by tapping a grid cell, and mCurrentItem is the index shared by both paths, the menu highlight
 * and the usage events. Opening the menu or the post-capture review hides the overlay and suspends
 * flings, and closing them restores both. savePicture composites the photo and scene on a 720x960
 * canvas before handing the JPEG to the parent.
 */
package com.ixvovo.ucam.modules;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixvovo.ucam.CameraHolder;
import com.ixvovo.ucam.R;
import com.ixvovo.ucam.compatible.Models;
import com.ixvovo.ucam.compatible.ResolutionSize;
import com.ixvovo.ucam.compatible.params.PictureSize;
import com.ixvovo.ucam.modules.scene.SceneTemplate;
import com.ixvovo.ucam.modules.scene.SceneView;
import com.ixvovo.ucam.settings.CameraSettings;
import com.ixvovo.ucam.settings.PreferenceGroup;
import com.ixvovo.ucam.ui.PreviewGestures;
import com.ixvovo.ucam.utils.CommentUtils;
import com.ixvovo.ucam.utils.UiUtils;
import com.ixvovo.ucomm.stat.StatApi;
import com.ixtanex.selfportrait.util.BitmapUtil;
import com.ixvovo.uphoto.ImageEditControlActivity;

import java.io.IOException;

/**
 * Builds on the normal capture mode: the parent supplies the camera lifecycle, preview frame,
 * buttons and save path that this class hooks into.
 */
public class FoodModule extends NormalModule {

	private static final String TAG = "FoodModule";

	private SceneView mSceneView = null;
	private View mViewFoodMenuRoot = null;
	private GridView mGvFoodMenu = null;
	private ImageView mIvGuide = null;
	private float mCurrentX = 0;
	/**
	 * Index of the current template in mItems; the fling listener wraps it to 0..length-1 and grid
	 * taps set it directly.
	 */
	private int mCurrentItem = 0;
	private SceneTemplate[] mItems = null;
	private GestureDetector mGestureDetector = null;
	/**
	 * True when the stored guide flag was still unset at initialization; it decides whether the
	 * guide image comes back when the menu or review closes.
	 */
	private boolean mShouldShowGuide = false;
	private FoodAdapter mFoodAdapter = null;
	private Animation mFadeInFromBottom = null;
	private Animation mFadeOutFromBottom = null;
	/**
	 * Cleared while the post-capture review is shown so flings cannot change the template, and set
	 * again when the review is hidden.
	 */
	private boolean mGestureEnable = true;

	FoodModule() {
		super(MODULE_FOOD);
	}

	@Override
	public String getName() {
		return "Food";
	}

	@Override
	protected void initializeModuleControls() {
		super.initializeModuleControls();
		// animation used in food menu
		mFadeInFromBottom = ImageEditControlActivity.createTranslateAnimation(mActivity, 0.0F, 0.0F, 1.0F, 0.0F, 400L);
		mFadeOutFromBottom = ImageEditControlActivity.createTranslateAnimation(mActivity, 0.0F, 0.0F, 0.0F, 1.0F, 400L);
		mEffectButton.setImageResource(R.drawable.ic_control_food_select);
		// This detector only receives touches passed in through onFlipTouchEvent.
		mGestureDetector = new GestureDetector(mActivity, new FoodGestureListener(mNormalHandler));
		mActivity.setmNeedGestureDetector(false);
		mSceneView = new SceneView(getContext());
		// The scene view fills the preview's frame layout so the overlay matches the preview area;
		// uninit removes it again.
		FrameLayout previewParent = ((FrameLayout)mPreviewFrameLayout.findViewById(R.id.frame_layout));
		previewParent.addView(mSceneView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

		mViewFoodMenuRoot = mRootView.findViewById(R.id.food_menu);
		mGvFoodMenu = (GridView) mViewFoodMenuRoot.findViewById(R.id.food_menu_gridview);
		mViewFoodMenuRoot.setOnClickListener(this);
		mIvGuide = (ImageView) mRootView.findViewById(R.id.guide_page_pre_imageview);
		mSwitchPicSize.setVisibility(View.GONE);

		// Should show guide page
		SharedPreferences prefs = mActivity.getSharedPreferences("food_guide",Context.MODE_PRIVATE);
		// The flag defaults to true and is written false right away, so the animated guide shows
		// only while this preference file lacks the key.
		mShouldShowGuide = prefs.getBoolean("guide20141015",true);
		if (mShouldShowGuide) {
			mIvGuide.setVisibility(View.VISIBLE);
			// The cast requires the guide image's background to be an AnimationDrawable.
			AnimationDrawable guideAnimation = (AnimationDrawable) mIvGuide.getBackground();
			guideAnimation.start();
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("guide20141015",false);
			editor.commit();
		}

		try {
			// Each asset entry becomes one template, in the order list() returns, and the array
			// length is the modulus used elsewhere. With an empty folder the modulo by zero below
			// throws ArithmeticException, which the IOException handler does not catch.
			String[] paths = mActivity.getAssets().list("food");
			int len = paths.length;
			mItems = new SceneTemplate[len];
			for (int i = 0; i < len; i++) {
				mItems[i] = new SceneTemplate("food/" + paths[i]);
			}
			if (mItems != null) {
				// Modulo keeps a retained index in range, e.g. mCurrentItem 7 with 5 templates
				// selects index 2.
				mSceneView.setScene(mItems[mCurrentItem % mItems.length]);
			} else {
				mSceneView.setScene(mItems[0]);
			}
			mSceneView.bringToFront();

			// bind item to gridview
			mFoodAdapter = new FoodAdapter(mItems);
			mGvFoodMenu.setAdapter(mFoodAdapter);
			// A tap makes that position current, shows its scene, toggles the menu closed and
			// reports the choice.
			mGvFoodMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Log.d("FoodModule", "" + position);
					mCurrentItem = position;
					mSceneView.setScene(mItems[position]);
					showOrHideFoodMenu();
					setUmengStat();
				}
			});
		} catch (IOException e) {
			// If listing the assets fails, no adapter or scene is set.
			e.printStackTrace();
		}
		// The menu's top back arrow goes to onClick, which toggles the menu.
		mRootView.findViewById(R.id.food_menu_top_back).setOnClickListener(this);
		mActivity.showTopSettingsIcon();
	}

	@Override
	public void uninit() {
		super.uninit();
		FrameLayout previewParent = ((FrameLayout)mPreviewFrameLayout.findViewById(R.id.frame_layout));
		previewParent.removeView(mSceneView);
	}

	@Override
	protected void touchOperationTapUp(View view, int x, int y) {
		int[] at = new int[2];
		// Converts window coordinates into the scene view's own, e.g. a tap at (300,500) with the
		// view at (0,120) becomes (300,380). Only taps the scene does not handle reach the parent.
		mSceneView.getLocationInWindow(at);
		if (!mSceneView.handleTapUp(x - at[0], y - at[1]))
			super.touchOperationTapUp(view, x, y);
	}

	@Override
	protected void savePicture(byte[] jpegData) {
		try {
			Bitmap bitmap = BitmapUtil.getBitmap(jpegData, 720, 960);
			// The decoded photo is stretched onto a fixed 720x960 canvas, so the saved image has
			// that size whatever the capture resolution. The current scene then draws on top in
			// the same coordinates.
			Bitmap newBitmap = Bitmap.createBitmap(720, 960, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(newBitmap);
			canvas.drawBitmap(bitmap, null, new Rect(0,0,newBitmap.getWidth(), newBitmap.getHeight()), null);
			mSceneView.getScene().save(canvas);
			// Freed before compressing so both full bitmaps are not held alongside the JPEG bytes.
			bitmap.recycle();
			byte[] data = BitmapUtil.SaveBitmapToMemory(newBitmap, Bitmap.CompressFormat.JPEG);
			newBitmap.recycle();
			super.savePicture(data);
			// The value is the 1-based template number, e.g. index 0 sends
			// "1_foodwatermarkselect_p".
			if (mItems != null)
				StatApi.onEvent(mActivity, "foodwatermarkcapture_event",String.valueOf((mCurrentItem % mItems.length) + 1) + "_foodwatermarkselect_p");
		} catch (Exception e) {
			Log.e(TAG, "savePicture failed", e);
			Toast.makeText(mActivity, R.string.text_edit_save_failed, Toast.LENGTH_SHORT).show();
		} catch (OutOfMemoryError e) {
			Log.e(TAG, "savePicture out of memory", e);
			Toast.makeText(mActivity, R.string.text_edit_save_failed, Toast.LENGTH_SHORT).show();
		}
		
	}
	
	@Override
	public void initPreference(CameraSettings group, PreferenceGroup preferenceGroup) {
		super.initPreference(group, preferenceGroup);
		// The split-line option is removed from this mode's settings.
		CameraSettings.removePreference(preferenceGroup,
				"sf_pref_camera_splitline_key");
	}

	@Override
	protected void loadCameraPreferences() {
		// Builds the settings from this mode's own preference XML, then records the flash
		// preference and its key for the parent's flash handling.
		CameraSettings settings = new CameraSettings(mActivity, mInitialParams,
				mCameraId, CameraHolder.instance().getCameraInfo());
	        mPreferenceGroup = settings.getPreferenceGroup(R.xml.food_preferences);
	        initPreference(settings, mPreferenceGroup);
	    	flashPref = mPreferenceGroup.findPreference("pref_camera_flashmode_key");
	    	mFlashPreference = flashPref;
	    	mFlashKey = "pref_camera_flashmode_key";
	}

	@Override
	public void onViewClick(View view) {
		if (view != null) {
			switch (view.getId()) {
				case R.id.top_flash_button:
					super.onViewClick(view);
					return;
				case R.id.btn_advance_settings:
					// On the model matched here, the shutter-sound option is left out of the
					// advanced settings popup.
					if (Models.getModel().equals("GT_S5660"))
						showAdvanceSettingsPopupWindow(new String[] { 
							"sf_pref_camera_touch_takingpicture_key", 
							"sf_pref_camera_delaycapture_key",
							"sf_pref_camera_antivibrate_key"
						});
					else
						showAdvanceSettingsPopupWindow(new String[] { 
							"sf_pref_camera_touch_takingpicture_key", 
							"sf_pref_camera_shuttersoundmute_key",
							"sf_pref_camera_delaycapture_key",
							"sf_pref_camera_antivibrate_key"
						});
					StatApi.onEvent(mActivity, "capturepage_event", "setting_capturepage_p");
					break;
				default:
					super.onViewClick(view);
					break;
			}
		}
	}

	@Override
	protected void initializeAfterCameraOpen() {
		super.initializeAfterCameraOpen();
		// Magic lens is switched off when it reports disabled, and the preview is restarted when
		// it reports enabled.
		if (mMagiclens != null && !mMagiclens.isMagiclenEnable()) {
			mMagiclens.toggleEnable(false);
		} 
		if(mMagiclens.isMagiclenEnable()) {
			restartPreView();
		}
		// Grid lines are hidden in this mode, in line with the removed split-line option.
		if (mGridRenderer != null)
			mGridRenderer.setVisible(false);
		mActivity.enabledTopIcon(false);
		loadCameraPreferences();
		setCameraParametersWhenIdle(4);
		updateTopSettingsIcon();
		initMangiclensRect();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The menu background, the effect button and the menu's back arrow all toggle the same
		// menu.
		case R.id.food_menu:
		case R.id.effect_button:
		case R.id.food_menu_top_back:
			Log.d(TAG, "mViewFoodMenuRoot.getVisibility()=" + mViewFoodMenuRoot.getVisibility());
			showOrHideFoodMenu();
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	@Override
	protected void setPictureSize() {
		String pictureSize = mPreferences.getString("pref_camera_picturesize_key", null);
		// With no stored size, CameraSettings initializes the scenery size and the preference is
		// read again. If it is still null, the parameters keep their current picture size.
		if (pictureSize == null) {
			CameraSettings.initialSceneryPictureSize(mActivity, mParameters);
			pictureSize = mPreferences.getString("pref_camera_picturesize_key", null);
		}
		if (pictureSize != null) {
			PictureSize.instance(mCameraId).set(mParameters, new ResolutionSize(pictureSize));
		}
	}

	/**
	 * Reports the current template as a 1-based number, e.g. mCurrentItem 4 sends
	 * "5_foodwatermarkselect_p". It does nothing when the templates are not loaded.
	 */
	public void setUmengStat() {
		if(mItems!=null){
			String str=String.valueOf((mCurrentItem % mItems.length) + 1) + "_foodwatermarkselect_p";
			StatApi.onEvent(mActivity, "foodwatermarkselect_event", str);
		}
	}

	/**
	 * Turns horizontal flings into template changes that wrap around at both ends.
	 */
	class FoodGestureListener extends GestureDetector.SimpleOnGestureListener {

		private static final String TAG = "FoodGestureListener";
		private Handler mHandler = null;

		public FoodGestureListener(Handler handler) {
			mHandler = handler;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return super.onScroll(e1, e2, distanceX, distanceY);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			if (mGestureEnable && e1 != null && e2 != null) {
				// e1 is the down event, so a positive difference is a leftward swipe. E.g. down at
				// x=400 and up at x=200 gives 200 > 120 and advances, wrapping from the last index
				// to 0.
				if (e1.getX() - e2.getX() > 120) {
					mCurrentItem++;
					if (mCurrentItem >= mItems.length)
						mCurrentItem = 0;
					
					if (mItems != null) {
						mSceneView.setScene(mItems[mCurrentItem % mItems.length]);
					}
					
					setUmengStat();
					return true;
				} else if (e1.getX() - e2.getX() < -120) {
					// A rightward swipe of more than 120 px steps back, wrapping from 0 to the
					// last index.
					mCurrentItem--;
					if (mCurrentItem < 0)
						mCurrentItem = mItems.length - 1;
					
					if (mItems != null) {
						mSceneView.setScene(mItems[mCurrentItem % mItems.length]);
					}
					setUmengStat();
					return true;
				}
			}
			// Short swipes, missing events or a cleared gesture flag leave the event unconsumed.
			return false;
		}
	}

	/**
	 * Supplies one grid cell per template, showing its thumbnail and marking the cell whose index
	 * equals the highlight.
	 */
	class FoodAdapter extends BaseAdapter {
		
		private SceneTemplate[] mItems = null;
		private int mCuurentIndex = 0;

		public FoodAdapter(SceneTemplate[] items) {
			mItems = items;
		}

		@Override
		public int getCount() {
			return mItems != null ? mItems.length : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the template.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A recycled cell reuses the holder kept in its tag, which avoids repeated view
			// lookups.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mActivity).inflate(R.layout.menu_food_item, null);
				viewHolder.ivSrc = (ImageView) convertView.findViewById(R.id.iv_item_src);
				viewHolder.ivSelect = (ImageView) convertView.findViewById(R.id.iv_item_select);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.ivSrc.setImageBitmap(mItems[position].getThumbnail());
			// Both branches are needed because a recycled cell may still carry the previous
			// selection state.
			if(position == mCuurentIndex){
				viewHolder.ivSelect.setSelected(true);
			}
			else {
				viewHolder.ivSelect.setSelected(false);
			}
			return convertView;
		}
		
		/**
		 * Only later getView calls see the new index, so callers follow this with
		 * notifyDataSetChanged.
		 */
		public void setHighlight(int index) {
			mCuurentIndex = index;
		}

		class ViewHolder{
			ImageView ivSrc;
			ImageView ivSelect;
		}

	}

	@Override
	protected void addTouchReceivers(PreviewGestures gestures) {
		super.addTouchReceivers(gestures);
		// The menu root becomes a touch receiver only once the controls have created it.
		if (mViewFoodMenuRoot != null) {
			gestures.addTouchReceiver(mViewFoodMenuRoot);
		}
	}

	private void showOrHideFoodMenu() {
		// GONE is the closed state. Opening hides the scene and guide, highlights the current
		// template and adds the grid as a touch receiver, and closing reverses each step.
		if (mViewFoodMenuRoot.getVisibility() == View.GONE) {
			mViewFoodMenuRoot.startAnimation(mFadeInFromBottom);
			mViewFoodMenuRoot.setVisibility(View.VISIBLE);
			// The modulo maps the shared index to a grid position, e.g. 6 with 5 templates
			// highlights cell 1.
			mFoodAdapter.setHighlight(mCurrentItem % mItems.length);
			mFoodAdapter.notifyDataSetChanged();
			mSceneView.setVisibility(View.GONE);
			mEffectButton.setSelected(true);
			if (mShouldShowGuide) {
				mIvGuide.setVisibility(View.GONE);
			}
			if (mGestures != null && mGvFoodMenu != null) {
				mGestures.addTouchReceiver(mGvFoodMenu);
			}
			mActivity.hideTopSettingsIcon();
		} else {
			mViewFoodMenuRoot.startAnimation(mFadeOutFromBottom);
			mSceneView.setVisibility(View.VISIBLE);
			mEffectButton.setSelected(false);
			if (mShouldShowGuide)
				mIvGuide.setVisibility(View.VISIBLE);
			mViewFoodMenuRoot.setVisibility(View.GONE);
			if (mGestures != null && mGvFoodMenu != null) {
				mGestures.clearTouchReceivers(mGvFoodMenu);
			}
			mActivity.showTopSettingsIcon();
		}
	}

	@Override
	public boolean onBackPressed() {
		// An open menu is closed like the closing branch of showOrHideFoodMenu, and the back event
		// is consumed. Otherwise the parent decides.
		if (mViewFoodMenuRoot != null && mViewFoodMenuRoot.getVisibility() == View.VISIBLE) {
			mSceneView.setVisibility(View.VISIBLE);
			mEffectButton.setSelected(false);
			if (mShouldShowGuide) {
				mIvGuide.setVisibility(View.VISIBLE);
			}
			mViewFoodMenuRoot.startAnimation(mFadeOutFromBottom);
			mViewFoodMenuRoot.setVisibility(View.GONE);
			if (mGestures != null && mGvFoodMenu != null) {
				mGestures.clearTouchReceivers(mGvFoodMenu);
			}
			mActivity.showTopSettingsIcon();
			return true;
		}
		return super.onBackPressed();
	}

	@Override
	public void onFlipTouchEvent(MotionEvent event) {
		// Flings reach the detector only while neither the module menu nor the food menu is shown,
		// so swipes over the grid don't change the template.
		if (!mActivity.isShowModuleMenu() && (mViewFoodMenuRoot == null || mViewFoodMenuRoot.getVisibility() != View.VISIBLE))
		if (mGestureDetector != null) {
			mGestureDetector.onTouchEvent(event);
		}
	}

	@Override
	public void onDestroy() {
		// Releases the scene view and every template, then drops the references.
		if (mSceneView != null) {
			mSceneView.recycle();
			mSceneView = null;
		}
		if (mItems != null) {
			for (SceneTemplate temp : mItems) {
				temp.recycle();
			}
			mItems = null;
		}
		super.onDestroy();
	}

	@Override
	protected boolean isNeedCaptureImageProcess() {
		// The overlay is composited in savePicture, and this mode asks for no other capture
		// processing.
		return false;
	}
	
	@Override
	protected int calcJpegRotation(boolean isSetPictureSize) {
		return CommentUtils.getJpegRotation(mCameraId, 0, isSetPictureSize);
	}

	@Override
	protected void hidePostCaptureAlert() {
		updateTopSettingsIcon();
		mCameraFrame.setVisibility(View.GONE);
		mActivity.setReviewState(false);
		UiUtils.fadeOut(mReviewBar);
		UiUtils.fadeIn(mBottomBar);
		// Leaving review restores the overlay and re-enables flings. The guide image stays hidden
		// here.
		if (getId() == MODULE_FOOD) {
			if (mSceneView != null)
				mSceneView.setVisibility(View.VISIBLE);
			mGestureEnable = true;
		}
	}

	@Override
	protected void showPostCaptureAlert() {
		if (mShutterButton != null && isAntiVibrateOn()) {
			mShutterButton.setImageResource(R.drawable.btn_vibrate);
		}
		if (mActivity != null) {
			mActivity.hideTopSettingsIcon();
		}
		mCameraFrame.setImageBitmap(getThumbnailBitmap());
		mCameraFrame.setVisibility(View.VISIBLE);
		if (mActivity != null) {
			mActivity.setReviewState(true);
		}
		UiUtils.fadeIn(mReviewBar);
		UiUtils.fadeOut(mBottomBar);
		
		// During review the overlay and guide are hidden and flings are disabled, so the template
		// cannot change under the shown photo.
		if (getId() == MODULE_FOOD) {
			if (mSceneView != null) {
				mSceneView.setVisibility(View.GONE);
			}
			if (mIvGuide != null) {
				mIvGuide.setVisibility(View.GONE);
			}
			mGestureEnable = false;
		}
	}
}
