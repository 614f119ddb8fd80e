/*
 * Runs the camera's collage mode, where the user fills a horizontal strip with pictures, either
 * shot with the shutter or picked from the gallery, and then hands them to a puzzle screen.
 * Captured JPEGs reach the strip through handlePictureData, which sets a flag, and then
 * setLastPictureThumb, which adds the saved picture to CollageMenuAdapter. Gallery picks come back
 * through onActivityResult, and an AsyncTask scales them before adding them on the main thread.
 * Clicks mostly post messages to mCollageHandler, which runs the real action on the main thread,
 * often 400 ms later. changeUI toggles between the finish button and the review thumbnail and
 * always rebuilds the strip from the adapter.
 */
package com.ixvovo.ucam.modules;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixtanex.selfportrait.util.DensityUtil;
import com.ixvovo.ucam.AppConfig;
import com.ixvovo.ucam.CameraActivity;
import com.ixvovo.ucam.Const;
import com.ixvovo.ucam.R;
import com.ixvovo.ucam.compatible.Models;
import com.ixvovo.ucam.compatible.params.FocusMode;
import com.ixvovo.ucam.modules.collage.CollageMenuAdapter;
import com.ixvovo.ucam.sensormanager.SensorConst;
import com.ixvovo.ucam.settings.CameraSettings;
import com.ixvovo.ucam.settings.ListPreference;
import com.ixvovo.ucam.settings.PreferenceGroup;
import com.ixvovo.ucam.thumbnail.ThumbnailController;
import com.ixvovo.ucam.ui.PreviewFrameLayout;
import com.ixvovo.ucam.ui.PreviewGestures;
import com.ixvovo.ucam.ui.PreviewSurfaceView;
import com.ixvovo.ucam.ui.RotateCircleImageView;
import com.ixvovo.ucam.ui.RotateImageView;
import com.ixvovo.ucam.ui.ShutterButton;
import com.ixvovo.ucam.utils.BitmapUtils;
import com.ixvovo.ucam.utils.LogUtils;
import com.ixvovo.ucam.utils.UiUtils;
import android.os.AsyncTask;
import com.ixvovo.ucomm.puzzle.PuzzleActivity;
import com.ixvovo.ucomm.stat.StatApi;
import com.ixvovo.uphoto.ImageEditControlActivity;
import com.cydelor.ugallery.module.GalleryLauncher;
import com.cydelor.ugallery.module.MediaInfo;

import java.io.File;
import java.util.ArrayList;

public class CollageModule extends BaseModule implements CollageMenuAdapter.ThumbnailListener {
	/**
	 * Delay in milliseconds used when posting click actions to mCollageHandler after
	 * hideTopBarView.
	 */
	public static final int SEND_TIME_DEDALY = 400;
	public static final int REFLUSH_CANCEL_VIEW = 8;
	public static final int REFLUSH_SURE_VIEW = 9;
	public static final int REFLUSH_GALLERY_VIEW = 10;
	public static final int REFLUSH_MODE_VIEW = 11;
	public static final int REFLUSH_SETTING_VIEW = 12;
	public static final int REFLUSH_PICSIZE_ICON = 13;
	/**
	 * Holds the collage thumbnails and builds the strip's views; it is created in init and called
	 * as if non-null by most methods below.
	 */
	private CollageMenuAdapter mAdapter = null;

	public RotateImageView mCollageOkBtn = null;
	private LinearLayout mHorizontalLayout;
	private HorizontalScrollView mHorizontalScrollView;
	private RelativeLayout mThumbViewLayout = null;
	/**
	 * Set by handlePictureData and cleared by setLastPictureThumb, so only a freshly captured
	 * picture is added to the strip, and only once per capture.
	 */
	private boolean mNeedUpdateMenu = false;
	/**
	 * True between starting PuzzleActivity for a full gallery pick of nine and the first thumbnail
	 * update, which passes it to setThumbnail and then clears it.
	 */
	private boolean mIsPuzzleStarted = false;
	public RotateImageView mSwitchPicSize;
	protected View mBottomBar;
	private Animation mFadeInFromBottom = null;
	private Animation mFadeOutFromBottom = null;

	protected CollageModule() {
		super(MODULE_COLLAGE);
	}

	@Override
	public String getName() {
		return "Collage";
	}

	@Override
	public void thumbnailChanged() {
		// Once the adapter holds no items, the screen goes back to the thumbnail state without the
		// finish button.
		if (mAdapter.getItemCount() == 0) {
			changeUI(false);
		}
	}

	@Override
	public void onShutterButtonFocus(boolean pressed) {
		if (mPaused || collapseCameraControls() || !canUIPressed()) {
			return;
		}

		if (pressed) {
			LogUtils.debug("BaseModule", "onShutterButtonFocus Down");

			// A press starts autofocus; the release is handed to the focus manager, which may then
			// take the picture.
			mFocusManager.handleAutoFocus(3, true);
		} else {
			mFocusManager.onShutterUp();
		}
	}

	@Override
	public void onShutterButtonClick() {
		if (mPaused || collapseCameraControls() || !canUIPressed()) {
			return;
		}
		// Rejects the shot once the adapter reports more than nine entries and shows the
		// at-most-nine message.
		if (mAdapter != null && mAdapter.getCount() > 9) {
			Toast.makeText(mActivity, mActivity.getString(R.string.collage_text_at_most_nine_pictures), Toast.LENGTH_SHORT).show();
			return;
		}
		// Ignores taps that come within 500 ms of the previous accepted one; the time is recorded
		// only after every earlier check has passed.
		if (System.currentTimeMillis() - mLastClickTime < 500) {
			return;
		}

		mLastClickTime = System.currentTimeMillis();
		if (!checkStorage()) {
			return;
		}

		// If the user wants to do a snapshot while the previous one is still
		// in progress, remember the request and do it when we finish the
		// previous snapshot.
		if (!mIsImageCaptureIntent && (mFocusManager.isFocusingSnapOnFinish() || mCameraState == SNAPSHOT_IN_PROGRESS)) {
			// The capture is deferred and taken when the focus or snapshot in progress finishes,
			// unless this is an image-capture intent.
			mSnapshotOnIdle = true;
		} else {
			mSnapshotOnIdle = false;
			updateFlashBeforeCapture();
			mFocusManager.doSnap();
		}
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	public void onClick(View view) {
		if (!canUIPressed()) {
			return;
		}
		switch (view.getId()) {
		case R.id.review_thumbnail_layout:
		case R.id.collage_review_thumbnail_substitute:
			isArcSetting = false;
			hideTopBarView();
			// The gallery view opens 400 ms later through the handler rather than directly.
			mCollageHandler.sendEmptyMessageDelayed(REFLUSH_GALLERY_VIEW, SEND_TIME_DEDALY);
			break;
		case R.id.top_setting_button:
			StatApi.onEvent(mActivity, "capturepage_event", "parameter_capturepage_p");
			hideTopBarView();
			// Acts as a toggle: the settings panel is shown only if it is not already flagged and
			// not on screen, and a second tap just clears the flag.
			if (!isArcSetting && !mActivity.mArcTopSettings.isShown()) {
				mCollageHandler.sendEmptyMessage(REFLUSH_SETTING_VIEW);
				isArcSetting = true;
			} else {
				isArcSetting = false;
			}
			break;
		case R.id.collage_finish:
			StatApi.CY_onEvent(mActivity, "Btn_addfinish");
			isArcSetting = false;
			hideTopBarView();
			mCollageHandler.sendEmptyMessageDelayed(REFLUSH_SURE_VIEW, SEND_TIME_DEDALY);
			break;
		case R.id.switch_picsize_button:
			ListPreference preference = mPreferenceGroup.findPreference("pref_camera_picsize_key");
			// Cycles to the next picture-size value, wrapping at the end; with two values, index 1
			// becomes 2 and then 0.
			int myindex = preference.getValueIndex();
			myindex++;

			myindex = myindex % preference.size();
			preference.setValueIndex(myindex);

			boolean is4x3 = preference.getValue().equals("4x3");
			if (null != mActivity) {
				mActivity.setPczSwitchAlter(!is4x3);
			}
			// Filter and gaoxiao modules restart the camera activity through mHandler, while the
			// others reload preferences and apply parameters in place.
			if (getId() == MODULE_FILTER || getId() == MODULE_GAOXIAO) {
				mHandler.sendEmptyMessage(RESUME_CAMERAACT);
			} else {
				if (isMagicMenuOn()) {
					if (getId() == MODULE_NORMAL) {
						hideEffectFilterView();
					}
				}
				mActivity.enabledTopIcon(false);
				loadCameraPreferences();
				setCameraParametersWhenIdle(4);
				updateTopSettingsIcon();
			}
			break;
		default:
			break;
		}

	}

	@SuppressLint("Override")
	public void cancelUiView() {
		// Releases the adapter's thumbnail bitmaps before the strip is rebuilt from it.
		mAdapter.recyleBitmaps();
		changeUI(false);
	}

	/**
	 * The UI accepts taps only while no snapshot is running, the preview is not stopped and no
	 * camera switch is under way.
	 */
	private boolean canUIPressed() {
		return (mCameraState != SNAPSHOT_IN_PROGRESS && mCameraState != PREVIEW_STOPPED && mCameraState != SWITCHING_CAMERA);
	}

	@Override
	public void init(CameraActivity activity, ViewGroup parent) {
		super.init(activity, parent);
		// setHorizontalLayoutView uses mHorizontalLayout, which is assigned only in
		// initializeModuleControls, so that must have run before this point.
		mAdapter = new CollageMenuAdapter(activity);
		mAdapter.setThumbnailListener(this);
		setHorizontalLayoutView();
	}

	/**
	 * Rebuilds the strip from scratch from the adapter; every add or delete calls it again.
	 */
	private void setHorizontalLayoutView() {
		mHorizontalLayout.removeAllViews();

		// add the adapter's views one by one; the first one is the add button
		for (int i = 0; i < mAdapter.getCount(); i++) {
			View view = mAdapter.getView(i, null, mHorizontalLayout);
			// Each view's id is its position plus one, and the click listeners use it to recover
			// the position.
			view.setId(i + 1);
			if (i == 0) {
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						StatApi.CY_onEvent(mActivity, "Btn_add");
						int index = v.getId() - 1;
						if (canUIPressed()) {
							if (index == 0) {
								// Asks the gallery for at most the number of free slots; for
								// example, a maximum of 9 with 4 items allows 5 more picks.
								final int count = mAdapter.getMaxItemCount() - mAdapter.getItemCount();
								GalleryLauncher.Builder builder = new GalleryLauncher.Builder();
								GalleryLauncher launcher = builder.multiMax(count).multiMode(4).build();
								launcher.launch(mActivity, REQUEST_CODE_PICK_IMAGE);
							}
						}
					}
				});
			} else {
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The view at position i has id i+1, so id minus 2 gives i-1, the item's
						// index without the leading add view.
						int index = v.getId() - 2;
						mAdapter.delectItem(index);
						setHorizontalLayoutView();
					}
				});
			}
			mHorizontalLayout.addView(view);
		}

		mHorizontalScrollView.postDelayed(new Runnable() {
			public void run() {
				try {
					// After 200 ms the strip scrolls to 56 dp times (count - 2); with 5 views that
					// is 3 slots. The catch covers views that are cleared before the delayed run.
					mHorizontalScrollView.scrollTo((DensityUtil.dip2px(mActivity, 56)) * (mAdapter.getCount() - 1 - 1), 0);
				} catch (java.lang.NullPointerException e) {
				}
			};
		}, 200);
	}

	@Override
	protected void readAdvancedSettings() {
		super.readAdvancedSettings();
		updateSplitline();
	}

	@Override
	protected void getQuickCaptureSettings() {
		// Collage mode always forces quick capture on.
		mQuickCapture = true;
	}

	/**
	 * Runs the posted UI actions on the main thread; the REFLUSH_* constants above are its message
	 * codes.
	 */
	private final Handler mCollageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case REFLUSH_CANCEL_VIEW:
				cancelUiView();
				break;
			case REFLUSH_SURE_VIEW:
				// The puzzle opens only when the adapter count is above two; otherwise the
				// at-least-two-pictures message is shown.
				if (mAdapter.getCount() > 2) {
					mAdapter.gotoPuzzleActivity();
				} else {
					Toast.makeText(mActivity, mActivity.getString(R.string.collage_text_at_least_two_pictures), Toast.LENGTH_LONG).show();
				}
				break;
			case REFLUSH_GALLERY_VIEW:
				viewLastPicture();
				break;
			case REFLUSH_MODE_VIEW:
				mActivity.OnClickShowModuleMenu();
				break;
			case REFLUSH_SETTING_VIEW:
				mActivity.showArcTopSettings();
				break;
			case REFLUSH_PICSIZE_ICON:
				boolean visible = AppConfig.getInstance().getmIs16x9Visiable();
				// With 16:9 turned off in AppConfig, the size toggle is hidden and nothing else
				// changes.
				if (!visible) {
					if (null != mSwitchPicSize) {
						mSwitchPicSize.setVisibility(View.GONE);
					}
					break;
				}
				// The preference group may not be loaded yet, so the icon waits for a later
				// message.
				if (null == mPreferenceGroup) {
					break;
				}
				ListPreference pref = mPreferenceGroup.findPreference("pref_camera_picsize_key");
				boolean is4x3 = pref.getValue().equals("4x3");
				int res = is4x3 ? R.drawable.ic_middle_picsize_selector : R.drawable.ic_large_picsize_selector;

				// bottom bar background follows the picture aspect ratio
				if (is4x3) {
					mBottomBar.setBackgroundResource(R.color.color_top_bottom_bg);
				} else {
					mBottomBar.setBackgroundResource(R.color.color_alpha_bottom_color_bg);
				}
				if (null != mActivity) {
					// The top bar goes semi-transparent exactly when the size is not 4x3.
					mActivity.setTopBarBGAlpha(is4x3 ? false : true);
				}
				// switch pic size icon change
				if (null != mSwitchPicSize) {
					mSwitchPicSize.setImageResource(res);
					mSwitchPicSize.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Request code for the gallery picker, matched in onActivityResult.
	 */
	private static final int REQUEST_CODE_PICK_IMAGE = 99999;

	/**
	 * Rounds the column count up to a multiple of displayCounts and makes each column
	 * 1/displayCounts of the screen wide. For example, a 1080 px screen with displayCounts 4 and
	 * itemCount 6 gives 270 px columns, 8 columns and a 2160 px grid.
	 */
	private void setDisplayItemCountsInWindow(GridView gridview, int itemCount, int displayCounts) {
		int screenWidth = UiUtils.screenWidth();
		int displayWidth = screenWidth / displayCounts;

		// make final items total count for layout
		int remainder = itemCount % displayCounts;
		itemCount = remainder > 0 ? itemCount + (displayCounts - remainder) : itemCount;

		gridview.setNumColumns(itemCount);
		int gridWidth = displayWidth * itemCount;

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		gridview.setLayoutParams(params);
	}

	/**
	 * grid view item click listener
	 * */
	private AdapterView.OnItemClickListener mGridViewOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (!canUIPressed()) {
				return;
			}
			// The position equal to the item count is treated as the add cell; taps on other cells
			// do nothing.
			boolean isAddItem = position == mAdapter.getItemCount();
			if (isAddItem) {
				final int count = mAdapter.getMaxItemCount() - mAdapter.getItemCount();
				GalleryLauncher.Builder builder = new GalleryLauncher.Builder();
				GalleryLauncher launcher = builder.multiMax(count).multiMode(4).build();
				launcher.launch(mActivity, REQUEST_CODE_PICK_IMAGE);
			}
		}
	};

	@SuppressLint("NewApi")
	@Override
	protected void initializeModuleControls() {
		// Turns off the activity's gesture detector for this mode.
		mActivity.setmNeedGestureDetector(false);
		LayoutInflater inflater = mActivity.getLayoutInflater();
		inflater.inflate(R.layout.collage_module, mRootView);

		// Slide-up and slide-down animations of 400 ms for the bottom strip, used by
		// setCollageView.
		mFadeInFromBottom = ImageEditControlActivity.createTranslateAnimation(mActivity, 0, 0, 1, 0, 400);
		mFadeOutFromBottom = ImageEditControlActivity.createTranslateAnimation(mActivity, 0, 0, 0, 1, 400);

		mPreviewFrameLayout = (PreviewFrameLayout) mActivity.findViewById(R.id.frame);
		mPreviewSurfaceView = (PreviewSurfaceView) mActivity.findViewById(R.id.preview_surface_view);
		mPreviewSurfaceView.setVisibility(View.VISIBLE);
		mCameraSurfaceHolder = mPreviewSurfaceView.getHolder();
		mPreviewSurfaceView.getHolder().addCallback(this);

		mHorizontalScrollView = (HorizontalScrollView) mRootView.findViewById(R.id.collage_scroller_nav_bottom);
		mHorizontalLayout = (LinearLayout) mRootView.findViewById(R.id.collage_gv_nav_ll);

		mShutterButton = (ShutterButton) mRootView.findViewById(R.id.collage_shutter_button);
		mShutterButton.setOnShutterButtonListener(this);

		mSwitchPicSize = (RotateImageView) mRootView.findViewById(R.id.switch_picsize_button);
		mSwitchPicSize.setOnClickListener(this);

		mBtnSettingView = (RotateImageView) mRootView.findViewById(R.id.top_setting_button);
		mBtnSettingView.setOnClickListener(this);

		mThumbnailView = (RotateCircleImageView) mRootView.findViewById(R.id.collage_review_thumbnail);
		mThumbnailViewSub = (RotateCircleImageView) mRootView.findViewById(R.id.collage_review_thumbnail_substitute);
		mThumbnailViewSub.setOnClickListener(this);
		// The review thumbnails start disabled and, on API 11 and later where View.setAlpha
		// exists, dimmed to 30%.
		mThumbnailView.setEnabled(false);
		mThumbnailViewSub.setEnabled(false);
		mRootView.findViewById(R.id.review_thumbnail_layout).setEnabled(false);

		mBottomBar = mRootView.findViewById(R.id.bottom_bar);

		if (Build.VERSION.SDK_INT >= 11) {
			mThumbnailView.setAlpha(0.3f);
			mThumbnailViewSub.setAlpha(0.3f);
			mRootView.findViewById(R.id.review_thumbnail_layout).setAlpha(0.3f);
		}
		mRootView.findViewById(R.id.review_thumbnail_layout).setOnClickListener(this);
		mCollageOkBtn = (RotateImageView) mRootView.findViewById(R.id.collage_finish);
		mCollageOkBtn.setOnClickListener(this);

		mThumbViewLayout = (RelativeLayout) mRootView.findViewById(R.id.review_thumbnail_layout);

		// The thumbnail controller draws the last-picture preview into mThumbnailView, with the
		// substitute button and layout attached.
		mThumbController = new ThumbnailController(mActivity.getResources(), mThumbnailView, mContentResolver);
		mThumbController.setLastImageButton(mThumbnailViewSub);
		mThumbController.setLayout((RelativeLayout) mRootView.findViewById(R.id.review_thumbnail_layout));

		mActivity.mSwitcherButton.setVisibility(View.VISIBLE);
	}

	protected void initializeAfterCameraOpen() {
		super.initializeAfterCameraOpen();
		// The grid overlay is hidden in this mode after the camera opens.
		if (mGridRenderer != null) {
			mGridRenderer.setVisible(false);
		}
	}

	/**
	 * while picture taken, reflush the ui
	 * 
	 * @param isChange
	 */
	private void changeUI(boolean isChange) {
		// With true, the finish button is shown and the review thumbnail hidden; with false, the
		// reverse. Both cases rebuild the strip.
		int cancelView, thumbShowView;
		if (isChange) {
			cancelView = View.VISIBLE;
			thumbShowView = View.GONE;
		} else {
			cancelView = View.GONE;
			thumbShowView = View.VISIBLE;
		}
		mCollageOkBtn.setVisibility(cancelView);
		mThumbViewLayout.setVisibility(thumbShowView);
		setHorizontalLayoutView();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returns before calling super when the picker was cancelled or returned no data.
		if (data == null || resultCode == Activity.RESULT_CANCELED) {
			return;
		}
		switch (requestCode) {
		case REQUEST_CODE_PICK_IMAGE:
			data.getParcelableArrayExtra("Extra.Image.Uris");
			Uri[] images = getUrisFromGalleryResult(data);
			if (images != null) {
				final int count = images.length;
				// Exactly nine picks open PuzzleActivity at once, while their thumbnails are still
				// loaded into the strip below.
				if (count == 9) {
					Intent intent = new Intent(mActivity, PuzzleActivity.class);
					intent.putExtra("ucam.puzzle.IMAGES", images);
					mActivity.startActivity(intent);

					mIsPuzzleStarted = true;
				}
				// Decodes and crops off the main thread and publishes one Uri and Bitmap pair per
				// picture, so the strip fills in one picture at a time.
				new AsyncTask<Uri, Pair<Uri, Bitmap>, Void>() {
					@Override
					protected Void doInBackground(Uri... params) {
						for (Uri uri : params) {
							if (uri == null) {
								continue;
							}
							// Decodes to about 480x320 first, then crops to the adapter's
							// thumbnail size; the recycle option releases the intermediate bitmap.
							Bitmap bitmap = BitmapUtils.createBitmap(mActivity, uri, 480, 320);
							if (bitmap != null) {
								int width = mAdapter.getThumbnailWidth();
								int height = mAdapter.getThumbnailHeight();
								bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
								if (bitmap != null) {
									publishProgress(Pair.create(uri, bitmap));
								}
							}
						}
						return null;
					}

					@Override
					protected void onProgressUpdate(Pair<Uri, Bitmap>... values) {
						if (values.length > 0) {
							// onProgressUpdate runs on the main thread, so the adapter and views
							// can be changed here; the puzzle flag is consumed by the first
							// picture only.
							mAdapter.setThumbnail(values[0].second, values[0].first, null, mIsPuzzleStarted);
							movePuzzleGrid();
							changeUI(true);
							mIsPuzzleStarted = false;
						}
					}
				}.execute(images);
			}
			break;
		default:
			// Any other request code closes the activity, and super still receives the result.
			mActivity.finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private Uri[] getUrisFromGalleryResult(Intent data) {
		Uri[] images = null;
		// Returns null when the result has no media list; otherwise it builds a file Uri from each
		// entry's path, in list order.
		ArrayList<MediaInfo> infos = data.getExtras().getParcelableArrayList("galleryResultMediaInfoList");
		if (null != infos) {
			images = new Uri[infos.size()];
			for (int i = 0; i < infos.size(); i++) {
				File file = new File(infos.get(i).get_data());
				Uri uri = Uri.fromFile(file);
				images[i] = uri;
			}
		}
		return images;
	}

	@Override
	protected void addTouchReceivers(PreviewGestures gestures) {
		super.addTouchReceivers(gestures);
		// Registers the size toggle, the strip and its menu items as touch receivers, so the
		// gesture handling leaves touches on them alone.
		gestures.addTouchReceiver(mRootView.findViewById(R.id.switch_picsize_button));
		gestures.addTouchReceiver(mRootView.findViewById(R.id.collage_framelayout_scroller_nav_bottom));
		gestures.addTouchReceiver(mRootView.findViewById(R.id.collage_menu_item_layout_id));
	}

	@Override
	protected void setLastPictureThumb(Uri uri, Bitmap bitmap) {
		// Only pictures from this module's own capture are added; the title comes from the image
		// namer, and super still updates the preview thumbnail.
		if (mNeedUpdateMenu && mAdapter != null && mImageNamer != null) {
			mAdapter.setThumbnail(bitmap, uri, mImageNamer.getTitle(), false);
			movePuzzleGrid();
			mNeedUpdateMenu = false;
			changeUI(true);
		}
		super.setLastPictureThumb(uri, bitmap);
	}

	@Override
	protected void handlePictureData(byte[] jpeg) {
		super.handlePictureData(jpeg);
		// The flag is set after super has handled the JPEG, and setLastPictureThumb uses it once
		// the thumbnail arrives.
		mNeedUpdateMenu = true;
	}

	@Override
	protected void updateRotationUI(int degree) {
		// The size toggle may be absent, while the shutter and finish button are assumed present.
		if (null != mSwitchPicSize) {
			mSwitchPicSize.setOrientation(degree, true);
		}
		mShutterButton.setOrientation(degree, true);
		mCollageOkBtn.setOrientation(degree, true);
		super.updateRotationUI(degree);
	}

	@Override
	protected boolean needDynamicFocus() {
		return true;
	}

	@Override
	public boolean onSingleTapUp(View view, int x, int y) {
		touchOperationTapUp(view, x, y);
		return true;
	}

	@Override
	protected void initPreference(CameraSettings settings, PreferenceGroup group) {
		// Posted rather than run directly, so the size icon updates on the handler after the
		// preferences below are trimmed.
		mCollageHandler.sendEmptyMessage(REFLUSH_PICSIZE_ICON);

		// For collage
		CameraSettings.removePreference(group, "sf_pref_camera_quickcapture_key");
		CameraSettings.removePreference(group, "sf_pref_camera_antivibrate_key");
		CameraSettings.removePreference(group, "sf_pref_camera_delaycapture_key");
		CameraSettings.removePreference(group, "sf_pref_camera_splitline_key");
		CameraSettings.removePreference(group, "sf_pref_burst_framecount_key");
		CameraSettings.removePreference(group, "sf_pref_burst_framerate_key");
		CameraSettings.removePreference(group, "sf_pref_camera_face_detect_key");
		CameraSettings.removePreference(group, "sf_pref_face_detect_smile");
		CameraSettings.removePreference(group, "sf_pref_face_detect_blink");

		// On this one device model the front camera loses the focus-mode setting, and front
		// cameras that cannot focus lose the touch and dynamic focus settings.
		if ("ISW12HT".equals(Models.getModel()) && (mCameraId == Const.CAMERA_FRONT)) {
			CameraSettings.removePreference(group, "pref_camera_focusmode_key");
		}
		if (!FocusMode.canFocusFrontCamera() && (mCameraId == Const.CAMERA_FRONT)) {
			CameraSettings.removePreference(group, "pref_camera_touchafaec_key");
			CameraSettings.removePreference(group, "sf_pref_camera_dynamicfocus_key");
		}

		CameraSettings.removePreference(group, "pref_qcamera_hdr_key");
	}

	private void movePuzzleGrid() {
		int width = mAdapter.getGridItemWidth();
		int count = mAdapter.getCount();
		HorizontalScrollView horSPuzzleView = (HorizontalScrollView) mRootView.findViewById(R.id.collage_scroller_nav_bottom);
		// With more than three entries, the strip scrolls so about the last 3.5 cells show; for
		// example, 5 entries of 100 px scroll to 150 px.
		if (count > 3) {
			horSPuzzleView.scrollTo((int) (width * (count - 3.5)), 0);
		}
	}

	@Override
	public long getToken() {
		return getPreferenceGroupToken();
	}

	@Override
	public void onViewClick(View view) {
		if (view == null) {
			return;
		}
		int id = view.getId();
		switch (id) {
		case R.id.top_homepage_button:
			isArcSetting = false;
			hideTopBarView();
			// The cancel message is posted 400 ms ahead, but the activity is finished right away.
			mCollageHandler.sendEmptyMessageDelayed(REFLUSH_CANCEL_VIEW, SEND_TIME_DEDALY);
			if (mActivity != null) {
				mActivity.finish();
			}
			break;
		case R.id.btn_advance_settings:
			// Chooses which keys the advanced-settings popup leaves out; the picture-size key is
			// left out too when 16:9 is enabled, unless the model is the GT_S5660, which keeps
			// only the touch-capture exclusion.
			if (!AppConfig.getInstance().getmIs16x9Visiable()) {
				if (Models.getModel().equals("GT_S5660")) {
					String[] keysExcept = { "sf_pref_camera_touch_takingpicture_key" };
					showAdvanceSettingsPopupWindow(keysExcept);
				} else {
					String[] keysExcept = { "sf_pref_camera_touch_takingpicture_key", "sf_pref_camera_shuttersoundmute_key" };
					showAdvanceSettingsPopupWindow(keysExcept);
				}
			} else {
				if (Models.getModel().equals("GT_S5660")) {
					String[] keysExcept = { "sf_pref_camera_touch_takingpicture_key" };
					showAdvanceSettingsPopupWindow(keysExcept);
				} else {
					String[] keysExcept = { "sf_pref_camera_touch_takingpicture_key", "sf_pref_camera_shuttersoundmute_key", "pref_camera_picsize_key" };
					showAdvanceSettingsPopupWindow(keysExcept);
				}
			}
			StatApi.onEvent(mActivity, "capturepage_event", "setting_capturepage_p");
			break;

		default:
			super.onViewClick(view);
			break;
		}

	}

	private void setCollageView(int visibility) {
		if (visibility == View.VISIBLE) {
			// The slide animation starts before the visibility changes, so the strip animates into
			// its new state.
			mRootView.findViewById(R.id.collage_framelayout_scroller_nav_bottom).startAnimation(mFadeInFromBottom);
		} else {
			mRootView.findViewById(R.id.collage_framelayout_scroller_nav_bottom).startAnimation(mFadeOutFromBottom);
		}
		mRootView.findViewById(R.id.collage_framelayout_scroller_nav_bottom).setVisibility(visibility);
	}

	@Override
	public void onVisible(int visibility) {
		super.onVisible(visibility);

		// With View.VISIBLE 0 and View.GONE 8, this gives the opposite of visibility: VISIBLE
		// becomes GONE and GONE becomes VISIBLE.
		int generalUI = View.GONE - visibility;
		mRootView.findViewById(R.id.camera_switcher_controller).setVisibility(generalUI);
		setCollageView(generalUI);
	}

	@Override
	public void onResumeAfterSuper() {
		if (mAdapter != null) {
			// If any file behind a thumbnail is gone on resume, the whole collage is reset through
			// the cancel message.
			boolean isExists = mAdapter.isAllFilesExist();
			if (!isExists) {
				mCollageHandler.sendEmptyMessage(REFLUSH_CANCEL_VIEW);
			}
		}
		super.onResumeAfterSuper();
	}

	@Override
	public void onDestroy() {
		// Detaches listeners and stops the image saver and namer before super is destroyed; the
		// saver and namer are stopped only after the first initialization has run.
		if (mShutterButton != null) {
			mShutterButton.setOnShutterButtonListener(null);
		}
		if (mFirstTimeInitialized) {
			if (mImageSaver != null) {
				mImageSaver.finish();
				mImageSaver = null;
				mImageNamer.finish();
				mImageNamer = null;
			}
		}

		if (mSensorManager != null) {
			mSensorManager.unRegisterSensor(SensorConst.SENSOR_REF_ALL);
			mSensorManager.setAutoFocusListener(null);
		}

		if (mFocusManager != null) {
			mFocusManager.setListener(null);
			// mActivity is cleared only in this branch, that is, only when a focus manager exists.
			mActivity = null;
		}

		super.onDestroy();
	}

}
