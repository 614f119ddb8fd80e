/*
 * Camera mode that lays a decorative frame image over each photo. The user picks a frame from a
 * grid or by flinging sideways across the preview, and the frame is loaded, turned upright if it
 * is wider than tall, and shown over the preview. When a JPEG arrives in handlePictureData it is
 * decoded into mBitmap unless full-size mode is on, the frame in mTempBitmap is drawn onto it, the
 * front camera result is mirrored and rotated, and the re-encoded JPEG is saved. In normal use
 * that work runs in an AsyncTask. When the module serves another app's capture request it runs
 * inline and then shows a review bar whose buttons return the picture, start a crop activity or
 * send it as a message, while mIsScenerySaving blocks the shutter during any save.
 */
package com.ixvovo.ucam.modules;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixtanex.selfportrait.util.BitmapUtil;
import com.ixvovo.ucam.AppConfig;
import com.ixvovo.ucam.CameraActivity;
import com.ixvovo.ucam.CameraHolder;
import com.ixvovo.ucam.CameraModule;
import com.ixvovo.ucam.Const;
import com.ixvovo.ucam.R;
import com.ixvovo.ucam.compatible.Models;
import com.ixvovo.ucam.compatible.ResolutionSize;
import com.ixvovo.ucam.compatible.params.FlashMode;
import com.ixvovo.ucam.compatible.params.FocusMode;
import com.ixvovo.ucam.compatible.params.PictureSize;
import com.ixvovo.ucam.jni.ImageProcessJni;
import com.ixvovo.ucam.modules.scenery.SceneryAdapter;
import com.ixvovo.ucam.sensormanager.CameraSensorManager;
import com.ixvovo.ucam.sensormanager.SensorConst;
import com.ixvovo.ucam.settings.CameraSettings;
import com.ixvovo.ucam.settings.ListPreference;
import com.ixvovo.ucam.settings.PreferenceGroup;
import com.ixvovo.ucam.thumbnail.ThumbnailController;
import com.ixvovo.ucam.ui.MyRotateTextView;
import com.ixvovo.ucam.ui.PreviewFrameLayout;
import com.ixvovo.ucam.ui.PreviewGestures;
import com.ixvovo.ucam.ui.PreviewSurfaceView;
import com.ixvovo.ucam.ui.RotateCircleImageView;
import com.ixvovo.ucam.ui.RotateImageView;
import com.ixvovo.ucam.ui.ShutterButton;
import com.ixvovo.ucam.utils.BitmapUtils;
import com.ixvovo.ucam.utils.CommentUtils;
import com.ixvovo.ucam.utils.Exif;
import com.ixvovo.ucam.utils.LogUtils;
import com.ixvovo.ucam.utils.TempFileProvider;
import com.ixvovo.ucam.utils.UiUtils;
import android.os.AsyncTask;
import com.ixvovo.ucomm.downloadcenter.DownloadCenter;
import com.ixvovo.ucomm.stat.StatApi;
import com.ixvovo.uphoto.ImageEditControlActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class SceneryModule extends BaseModule implements CameraModule,
        ShutterButton.OnShutterButtonListener, CameraSensorManager.CameraSensorListener {
    private static final String TAG = "SceneryModule";
    /**
     * Name of the app-private file that holds the captured JPEG given to the crop activity;
     * doAttach deletes and rewrites it, and onActivityResult deletes it once the crop returns.
     */
    private static final String sTempCropFilename = "crop-temp";
    /**
     * App-private file name that doStartMmsActivity deletes and rewrites with the JPEG shared with
     * the message compose screen.
     */
    private static final String sTempLeMediaFilename = "LeMedia-temp";

    /**
     * Request code for the crop intent; onActivityResult reacts only to this code.
     */
    private static final int REQUEST_CROP = 1000;

    /**
     * Extra keys read from the calling intent in setupCaptureParams and written back into the crop
     * intent's extras under the same names.
     */
    private static final String CROP_RETURN_DATA = "return-data";
    private static final String CROP_ASPECTX = "aspectX";
    private static final String CROP_ASPECTY = "aspectY";
    private static final String CROP_CROP = "crop";
    private static final String CROP_OUTPUTX = "outputX";
    private static final String CROP_OUTPUTY = "outputY";

    private static final int SCREEN_ITEMS = 4;

    /**
     * Full-screen image that shows the captured picture during review; it is created only when the
     * module serves another app's capture request, so it is null otherwise.
     */
    protected ImageView mCameraFrame;

    /**
     * Decoded photo from the last capture, turned upright for the screen; it becomes the canvas
     * the frame is drawn onto and is recycled before each new decode and on destroy.
     */
    private Bitmap mBitmap;
    /**
     * Selected frame bitmap, shown in mReviewView over the preview and drawn onto the photo; when
     * the selection changes, the old bitmap is recycled only after a usable replacement has
     * loaded.
     */
    private Bitmap mTempBitmap;

    private AssetManager mAssetManager;

    /**
     * Index of the selected frame in both the adapter and mFrameImage; reset to 0 on init and
     * destroy, and looked up again from mCurrentSceneryName whenever the frame list reloads.
     */
    private int mCurrentScenery = 0;
	/**
	 * Adapter item of the selected frame, kept so showMenu can find the same frame again after the
	 * list is reloaded.
	 */
	private String mCurrentSceneryName;

    private SceneryAdapter mSceneryAdapter;

    private GridView mSceneryGrid;

    private View mSceneryMenuLayout;

    protected View mRetakeView;

    private ImageView mReviewView;
    protected View mReviewBar;
    /**
     * Caller's crop extra; null means no crop, so doAttach returns the picture itself instead of
     * starting the crop activity.
     */
    private String mCropValue;
    private Uri mSaveUri;
    private int mCropAspectX;
    private int mCropAspectY;
    private int mCropOutputX;
    private int mCropOutputY;
    private boolean mCropReturnData;
    /**
     * Caller kind set by setupCaptureParams: 2 when a crop is requested, 1 for the vissage flag, 3
     * for the uphoto flag, 4 for a file: output URI, 0 otherwise, and -1 until extras are read. In
     * this class only 1 and 0 change behaviour.
     */
    private int mCalledFrom = -1;

    protected View mBottomBar;

    /**
     * What codes handled by mSceneryHandler; within this class only REFLUSH_SETTING_VIEW is sent.
     */
    public static final int REFLUSH_GALLERY_VIEW = 10; // 刷新画廊缩略图预览
    public static final int REFLUSH_MODE_VIEW = 11; // 刷新拍摄模式菜单
    public static final int REFLUSH_SETTING_VIEW = 12; // 刷新设置按钮显示
    /**
     * Time argument given to both frame-menu slide animations.
     */
    public static final int SEND_TIME_DEDALY = 400;

    /**
     * True when the selected frame was wider than tall and was rotated 90 degrees for display;
     * pictureTakenSceneryPorcess then tags the output JPEG with 270 degrees.
     */
    private boolean mIsHorizontalFrame;
    /**
     * Encoded texture parameter built in showBitmap from DownloadCenter's stored frame file name;
     * setFullSizeParam sends it to the camera, or none while it is still null. Being static, it
     * outlives a module instance.
     */
    public static String mSceneryParams = null;
    /**
     * Frame paths from the last successful DownloadCenter load, in the same order as the adapter
     * items.
     */
    private String[] mFrameImage = null;

    /**
     * Captured JPEG; pictureTakenSceneryPorcess replaces it with the framed, re-encoded JPEG
     * before savePicture reads it, and it is cleared after saving.
     */
    protected byte[] mJpegData = null;
    /**
     * Raised while a captured picture is framed and saved; onShutterButtonClick drops clicks while
     * it is true.
     */
    private boolean mIsScenerySaving = false;
    private Animation mFadeInFromBottom = null;
    private Animation mFadeOutFromBottom = null;

    /**
     * Toggle that opens and closes the frame menu; its selected state is what the rest of the
     * class checks to know whether the menu is open.
     */
    private RotateImageView mFadeSwitchBtn;

    protected ImageView mSceneIndicator; // Scenery indicator
    protected ImageView mFlashIndicator;
    protected ImageView mExposureIndicator; // Exposure indicator
    protected ImageView mHdrIndicator; // Hdr indicator
    protected View mOnScreenIndicators;

    protected View mDoneView;

	/**
	 * Package-private constructor, so only code in this package creates the module.
	 */
	SceneryModule() {
        super(SCREEN_ITEMS);
    }

    @Override
    public String getName() {
        return "Scenery";
    }

    /**
     * Consumes KEYCODE_DPAD_CENTER and KEYCODE_FOCUS.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_FOCUS:
            break;
        default:
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_FOCUS:
            return true;
        default:
            return super.onKeyUp(keyCode, event);
        }
    }

    // 半按快门事件
    @Override
    public void onShutterButtonFocus(boolean pressed) {
        // Half-press is ignored while paused, when the press only collapsed open controls, during
        // a snapshot or stopped preview, in timer or anti-vibrate mode, and on press when
        // canTakePicture is false; the last check does not block the release.
        if (mPaused || collapseCameraControls()
                || (mCameraState == SNAPSHOT_IN_PROGRESS)
                || (mCameraState == PREVIEW_STOPPED)
                || mDelayCapture.isEnableDelayCapture()
                || isAntiVibrateOn() || (pressed && !canTakePicture())) {
            return;
        }

        // Pressing starts autofocus through the focus manager; releasing lets the focus manager
        // react to the shutter coming back up.
        if (pressed) {
            LogUtils.debug(TAG, "onShutterButtonFocus Down");
            mFocusManager.handleAutoFocus(3, true);
        } else {
            mFocusManager.onShutterUp();
        }
    }

    @Override
    public void onShutterButtonClick() {
        // Clicks are dropped while paused, when the click only collapsed open controls, while
        // switching cameras or with preview stopped, while a framed picture is still saving, or
        // within 500 ms of the previous accepted click.
        if (mPaused || collapseCameraControls()
                || (mCameraState == SWITCHING_CAMERA)
                || (mCameraState == PREVIEW_STOPPED) || mIsScenerySaving
                || (System.currentTimeMillis() - mLastClickTime < 500)) {
            return;
        }
        // The time is recorded only after the first guard passes, so rejected clicks do not extend
        // the 500 ms window.
        mLastClickTime = System.currentTimeMillis();

        // An accepted click still does nothing while a capture is running or before startPreview
        // has set mIsStartPreviewDone.
        if (mIsCapturing || !mIsStartPreviewDone) {
            return;
        }

        LogUtils.debug(TAG, "onShutterButtonClick: mCameraState=" + mCameraState);

        if (!checkStorage())
            return;

        // 是否为定时拍摄模式
        if (mDelayCapture.isEnableDelayCapture()) {
            if (mFadeSwitchBtn.isSelected()) {
                hideSceneryMenuLayout();
            }
            RemoveEnableMessage();
            if (mCameraState == FOCUSING) {
                mFocusManager.cancelAutoFocus();
            }
            mFocusManager.clearFocusUI(); // clear Focus UI when press shutter
                                          // key
            if (isCameraIdle() && !mDelayCapture.isDelayCapturing()) {
                if (!isSnapOnTouch() && (mGestures != null)) {
                    mGestures.setEnabled(false);
                }

                // Every control is disabled for the countdown, then the shutter alone is
                // re-enabled so a second press can cancel it.
                disableAllButton();
                mShutterButton.setEnabled(true);
                mDelayCapture.delayCaptureThread();
                return;
            } else {
                // 取消定时拍摄
                mDelayCapture.stopDelayCapture();
                if ((mMagiclens != null) && mMagiclens.isMagiclenEnable()) {
                    mMagiclens.delayCaptureStop();
                }

                setCameraState(IDLE);
            }
        }

        // 是否为抗抖动模式
        if (isAntiVibrateOn()) {
            startVibrating();
            return;
        }

        // Snap at once for a caller's capture request, or when no focus-then-snap is pending and
        // no snapshot is running; otherwise only mSnapshotOnIdle is set, leaving the snap to code
        // that reads that flag.
        if (mIsImageCaptureIntent
            || (!mFocusManager.isFocusingSnapOnFinish()
            && (mCameraState != SNAPSHOT_IN_PROGRESS))) {
        	mSnapshotOnIdle = false;
            updateFlashBeforeCapture();
            mFocusManager.doSnap(); // takePicture
        } else {
            mSnapshotOnIdle = true;
        }
    }

    /**
     * 拍摄时disable其他Button, 拍摄完后enable按钮
     */
    @Override
    protected void disableAllButton() {
        if (mShutterButton != null) {
            mShutterButton.setEnabled(false);
        }
        if (mBtnSettingView != null) {
            mBtnSettingView.setEnabled(false);
        }
        if (mThumbnailViewSub != null) {
            mThumbnailViewSub.setEnabled(false);
        }
        if (mFadeSwitchBtn != null) {
            mFadeSwitchBtn.setEnabled(false);
        }

        if (mActivity.mSettingButton != null) {
            mActivity.mSettingButton.setEnabled(false);
        }
        if (mActivity.mSwitcherButton != null) {
            mActivity.mSwitcherButton.setEnabled(false);
        }
        if (mActivity.mHomePageButton != null) {
            mActivity.mHomePageButton.setEnabled(false);
        }
        if (isShowFlash()) {
            if (mActivity.mFlashButton != null) {
                mActivity.mFlashButton.setEnabled(false);
            }
        }
    }

    @Override
    protected void enableAllButton() {
        // Controls come back unless magic lens exists but is off while a timer countdown is
        // running; every other combination of these four checks re-enables them.
        if (mMagiclens == null || mMagiclens.isMagiclenEnable()
                || mDelayCapture == null || !mDelayCapture.isDelayCapturing()) {
            if (mShutterButton != null) {
                mShutterButton.setEnabled(true);
            }
            if (mBtnSettingView != null) {
                mBtnSettingView.setEnabled(true);
            }
            if (mThumbnailViewSub != null) {
                mThumbnailViewSub.setEnabled(true);
            }
            if (mFadeSwitchBtn != null) {
                mFadeSwitchBtn.setEnabled(true);
            }

            if (mActivity.mSettingButton != null) {
                mActivity.mSettingButton.setEnabled(true);
            }
            if (mActivity.mSwitcherButton != null) {
                mActivity.mSwitcherButton.setEnabled(true);
            }
            if (mActivity.mHomePageButton != null) {
                mActivity.mHomePageButton.setEnabled(true);
            }

            if (isShowFlash()) {
                if (mActivity.mFlashButton != null) {
                    mActivity.mFlashButton.setEnabled(true);
                }
            }
        }
    }

    
    @Override
    protected void startPreview() {
        // The base preview start runs first, then preparePreviewCallback marks preview as ready so
        // shutter clicks are accepted.
        super.startPreview();
        preparePreviewCallback();
    }

    

    @Override
    protected void preparePreviewCallback() {
        // No preview frames are requested here; this only opens the mIsStartPreviewDone gate
        // checked in onShutterButtonClick.
        mIsStartPreviewDone = true;
    }

    @Override
    public void init(CameraActivity activity, ViewGroup parent) {
        // Frame selection restarts at the first item, and the module becomes the sensor listener
        // so anti-vibrate readings reach onSensorChanged.
        super.init(activity, parent);
		mCurrentScenery = 0;

        mAssetManager = activity.getAssets();

        mSensorManager.setListener(this);

        // In caller-request mode the calling intent's extras decide how the finished photo is
        // returned.
        if (mActivity.moduleId == MODULE_CAMERA_INTERFACE) {
            mIsImageCaptureIntent = true;
            setupCaptureParams();
        }

		// Detector fed by onFlipTouchEvent; its fling handler switches frames.
		mGestureDetector = new GestureDetector(mActivity, new SceneryGestureListener());
    }

    @Override
    protected void updateRotationUI(int degree) { 
        super.updateRotationUI(degree);

        mFadeSwitchBtn.setOrientation(degree, true);
        mDelayTimerView.setOrientation(degree);
        mModuleIndicatorView.setOrientation(degree, true);
    }

    /**
     * Update top setting icons
     */
    @Override
    protected void updateTopSettingsIcon() {
        // Top icons are left alone while a timer countdown runs. Flash is offered only when the
        // camera reports more than one flash mode, and the camera switcher only with more than one
        // camera, except on one model where it is always hidden.
        if ((mDelayCapture == null || !mDelayCapture.isDelayCapturing())) {
            boolean showFlash = FlashMode.instance(mCameraId).getSupported(
                    mParameters) != null && (FlashMode.instance(mCameraId).getSupported(mParameters).size() > 1);
            boolean showCameraSwitcher = CameraHolder.instance()
                    .getNumberOfCameras() > 1;
            if ("M040".equals(Models.getModel())) {
                showCameraSwitcher = false;
            }
            mActivity.updateTopSettingsIcon(showFlash, showCameraSwitcher);
        }
    }
    
    @Override
    protected void addTouchReceivers(PreviewGestures gestures) {
        super.addTouchReceivers(gestures);
        gestures.addTouchReceiver(mRootView
                .findViewById(R.id.framelayout_scenery_menu_layout));
        if (mActivity.moduleId == MODULE_CAMERA_INTERFACE) {
            gestures.addTouchReceiver(mReviewBar);
            gestures.addTouchReceiver(mCameraFrame);
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void initializeModuleControls() {
        // The activity's own gesture detector is turned off; this module keeps its own
        // GestureDetector for frame flings.
        mActivity.setmNeedGestureDetector(false);
        //图片的出现隐藏的动画
        mFadeInFromBottom = ImageEditControlActivity.createTranslateAnimation(
                mActivity, 0.0F, 0.0F, 1.0F, 0.0F, SEND_TIME_DEDALY);
        mFadeOutFromBottom = ImageEditControlActivity.createTranslateAnimation(
                mActivity, 0.0F, 0.0F, 0.0F, 1.0F, SEND_TIME_DEDALY);

        // The module layout is inflated into the root view before any findViewById below, since
        // every later lookup depends on it.
        mActivity.getLayoutInflater().inflate(R.layout.scenery_module,
                mRootView);
        mPreviewFrameLayout = (PreviewFrameLayout) mActivity
                .findViewById(R.id.frame);
        mPreviewFrameLayout.setOnSizeChangedListener(this);
        mPreviewFrameLayout
                .setAspectRatio(4.0 / 3.0);
        mPreviewSurfaceView = (PreviewSurfaceView) mActivity
                .findViewById(R.id.preview_surface_view);
        mPreviewSurfaceView.setVisibility(View.VISIBLE);
        mCameraSurfaceHolder = mPreviewSurfaceView.getHolder();
        // The module is the surface holder callback, so surface lifecycle events reach it.
        mPreviewSurfaceView.getHolder().addCallback(this);
        
        mFlashView = (FlashView) mRootView.findViewById(R.id.flash_view);
        mShutterButton = (ShutterButton) mRootView
                .findViewById(R.id.shutter_button);
        mShutterButton.setOnShutterButtonListener(this);
        
        mBtnSettingView = (RotateImageView) mRootView
                .findViewById(R.id.top_setting_button);
        mBtnSettingView.setOnClickListener(this);
        mThumbnailView = (RotateCircleImageView) mRootView
                .findViewById(R.id.review_thumbnail);
        mThumbnailViewSub = (RotateCircleImageView) mRootView
                .findViewById(R.id.review_thumbnail_substitute);
        mThumbnailViewSub.setOnClickListener(this);
        mRootView.findViewById(R.id.review_thumbnail_layout)
        		 .setOnClickListener(this);

        mSceneryMenuLayout = mRootView
                .findViewById(R.id.framelayout_scenery_menu_layout);
        mRootView.findViewById(R.id.scenery_menu_top_back)
                .setOnClickListener(this);

        mSceneryGrid = (GridView) mRootView.findViewById(R.id.grid_scenery_menu);
        mSceneryGrid.setOnItemClickListener(new SceneryItemListener());

        // Overlay that shows the chosen frame over the live preview.
        mReviewView = (ImageView) mActivity.findViewById(R.id.scenery_review);

        mModuleIndicatorView = (RotateImageView) mRootView
                .findViewById(R.id.module_indicator);

        // The thumbnail controller draws into mThumbnailView and is also handed the substitute
        // button and the thumbnail layout.
        mThumbController = new ThumbnailController(mActivity.getResources(),
                mThumbnailView, mContentResolver);
        mThumbController.setLastImageButton(mThumbnailViewSub); 
        mThumbController
                .setLayout((RelativeLayout) mRootView
                        .findViewById(R.id.review_thumbnail_layout));

        mDelayTimeLayout = (RelativeLayout) mActivity // 延时倒计时
                .findViewById(R.id.rl_delaytime_root);
        mDelayTimerView = (MyRotateTextView) mActivity.findViewById(R.id.delay_time);

        mActivity.mSwitcherButton.setVisibility(View.VISIBLE);
        
        mFadeSwitchBtn = (RotateImageView)mRootView.findViewById(R.id.fade_switcher_btn);
        // Menu starts closed; isSelected on this button is read everywhere as the open flag.
        mFadeSwitchBtn.setSelected(false);
        mFadeSwitchBtn.setOnClickListener(this); 
        
        mBottomBar = mRootView.findViewById(R.id.bottom_bar);
        
        // Caller-request mode adds the review image and the retake and save buttons, and dims and
        // disables the gallery thumbnail.
        if (mActivity.moduleId == MODULE_CAMERA_INTERFACE) {
            mActivity.setmNeedGestureDetector(false);

            // The first time, the review image comes from a ViewStub; once inflated the stub
            // leaves the view hierarchy, so later calls find the inflated view by its id.
            ViewStub stub = (ViewStub) mActivity.findViewById(R.id.ucam_interface_stub);
            if (stub != null) {
                mCameraFrame = (ImageView) stub.inflate();
            } else {
                mCameraFrame = (ImageView) mActivity.findViewById(R.id.ucam_interface_review);
            }

            mActivity.getLayoutInflater().inflate(R.layout.review_controls, mRootView);

            mRetakeView = mRootView.findViewById(R.id.review_retake_button);
            mRetakeView.setOnClickListener(this);

            mDoneView = mRootView.findViewById(R.id.review_save_button);
            mDoneView.setOnClickListener(this);

            mReviewBar = mRootView.findViewById(R.id.review_bar);

            mThumbnailView.setEnabled(false);
            mThumbnailViewSub.setEnabled(false);
            mRootView.findViewById(R.id.review_thumbnail_layout).setEnabled(false);
            // setAlpha exists only from API 11, so older devices get the disabled state without
            // dimming.
            if (Build.VERSION.SDK_INT >= 11) {
                mThumbnailView.setAlpha(0.3f);
                mThumbnailViewSub.setAlpha(0.3f);
                mRootView.findViewById(R.id.review_thumbnail_layout).setAlpha(0.3f);
            }
        } 
    }

    @Override
    protected void initializeAfterCameraOpen() {
        super.initializeAfterCameraOpen();
        // remove zoom renderer in view module if UCAM_FULL_SIZE is true
        if (com.ixvovo.ucam.variant.Build.UCAM_FULL_SIZE.isOn() && (mRenderOverlay != null)) {
            mRenderOverlay.remove(mZoomRenderer);
        }
    }

    @Override
    public void initPreference(CameraSettings settings, PreferenceGroup group) {
        // Nothing is pruned when either argument is null.
        if ((group == null) || (settings == null))
            return;

        // Full-size mode keeps the picture size setting only when the 4:3 filter leaves at least
        // two sizes, and rewrites its entries to just those; otherwise, and always outside
        // full-size mode, the setting is removed.
        if (com.ixvovo.ucam.variant.Build.UCAM_FULL_SIZE.isOn()) {
            ListPreference pictureSize = group
                    .findPreference("pref_camera_picturesize_key");
            if (pictureSize != null) {
                List<ResolutionSize> sizes = PictureSize.instance(mCameraId).getSupported(mParameters);
                if ((sizes == null) || (sizes.size() < 2)) {
                    CameraSettings.removePreference(group,
                            "pref_camera_picturesize_key");
                } else {
                    List<ResolutionSize> sizeList43 = CommentUtils
                            .getOnly43PictureSizeList(sizes);
                    if ((sizeList43 == null) || (sizeList43.size() < 2)) {
                        CameraSettings.removePreference(group,
                                "pref_camera_picturesize_key");
                    } else {
                        String[] entries = new String[sizeList43.size()];
                        String[] entryvalues = new String[sizeList43.size()];

                        // Stored values use toString and labels use toDisplayString, so
                        // setPictureSize can rebuild a ResolutionSize from the stored string.
                        for (int i = 0; i < sizeList43.size(); i++) {
                            ResolutionSize s = sizeList43.get(i);
                            entryvalues[i] = s.toString();
                            entries[i] = s.toDisplayString();
                        }
                        pictureSize.setEntries(entries);
                        pictureSize.setEntryValues(entryvalues);
                    }
                }
            }
            // Remove zoom level preference by zoom key
            CameraSettings.removePreference(group,
                    "sf_pref_zoom_operation_type_key");
            removeVolumeKeyFocus(group);
        } else {
            CameraSettings.removePreference(group,
                    "pref_camera_picturesize_key");
        }
        // Split lines, burst count and rate, and face detection with smile and blink are removed
        // in every mode.
        CameraSettings.removePreference(group,
        		"sf_pref_camera_splitline_key");
        CameraSettings.removePreference(group,
        		"sf_pref_burst_framecount_key");
        CameraSettings.removePreference(group,
        		"sf_pref_burst_framerate_key");
        CameraSettings.removePreference(group,
        		"sf_pref_camera_face_detect_key");
        CameraSettings.removePreference(group,
        		"sf_pref_face_detect_smile");        
        CameraSettings.removePreference(group,
        		"sf_pref_face_detect_blink");

        // On one model the front camera loses the focus mode setting.
        if ("ISW12HT".equals(Models.getModel())
            && (mCameraId == Const.CAMERA_FRONT)) {
            CameraSettings.removePreference(group,
                    "pref_camera_focusmode_key");
        }

        // When the front camera cannot focus, its touch focus and dynamic focus settings are
        // removed.
        if (!FocusMode.canFocusFrontCamera()  && (mCameraId == Const.CAMERA_FRONT)) {
             CameraSettings.removePreference(group,
                     "pref_camera_touchafaec_key");
             CameraSettings.removePreference(group,
                     "sf_pref_camera_dynamicfocus_key");
        }

        // Disable ZSL
        CameraSettings.removePreference(group,
                "pref_qcamera_zsl_key");

        // Remove by default
        CameraSettings.removePreference(group,
                "pref_qcamera_hdr_key");
    }

    @Override
    protected void updateCameraParametersPreference() {
        // In full-size mode an extra camera parameter is set after the base settings are applied.
        super.updateCameraParametersPreference();
        if (com.ixvovo.ucam.variant.Build.UCAM_FULL_SIZE.isOn()) {
            mParameters.set("qc-ext-mode", "backgroud");
        }
    } 

    @Override
    protected void setFullSizeParam() {
        if (mSceneryParams != null) {
            mParameters.set("ext-mode-param", mSceneryParams);
        } else {
            mParameters.set("ext-mode-param", "none");
        }
    }

    @Override
    protected void setPictureSize() {
        String pictureSize = mPreferences.getString(
                "pref_camera_picturesize_key", null);
        if (pictureSize == null) {
            CameraSettings.initialSceneryPictureSize(mActivity, mParameters);
            pictureSize = mPreferences.getString("pref_camera_picturesize_key", null);
        }
        if (pictureSize != null) {
            PictureSize.instance(mCameraId).set(mParameters, new ResolutionSize(pictureSize));
        }
    }
 
    @Override
    public void onClick(View v) { 
        switch (v.getId()) {
        case R.id.review_retake_button:
            doRetake();
            break;
        case R.id.review_save_button:
            doAttach();
            break;
        case R.id.review_thumbnail_layout:
        case R.id.review_thumbnail_substitute:
        	// Opening the gallery first closes the frame menu and the top bar.
        	isArcSetting = false;
            if(mFadeSwitchBtn.isSelected()) {
        		hideSceneryMenuLayout();
            }
            hideTopBarView();
        	viewLastPicture();
        	break;
        case R.id.top_setting_button:
            StatApi.onEvent(mActivity, "capturepage_event","parameter_capturepage_p"); 
            if (mSceneryMenuLayout.getVisibility() == View.VISIBLE) {
                hideSceneryMenuLayout();
            }
            hideTopBarView();
            // isArcSetting records that this button opened the arc settings panel; a second press
            // only clears the flag, and the panel is shown by posting a handler message.
            if (!isArcSetting && !mActivity.mArcTopSettings.isShown()) {
                mSceneryHandler.sendEmptyMessage(REFLUSH_SETTING_VIEW);
                isArcSetting = true;
            } else {
                isArcSetting = false;
            } 
        	break;
        case R.id.scenery_menu_top_back: 
        	if(mFadeSwitchBtn.isSelected()) {
        		hideSceneryMenuLayout();
        	}
        	break;
        case R.id.fade_switcher_btn:
        	isArcSetting = false;
        	hideTopBarView();
            // The switcher toggles: when open it closes through hideSceneryMenuLayout; when closed
            // it selects itself, slides the menu in and hides the top setting icons.
            if(mFadeSwitchBtn.isSelected()) {
            	hideSceneryMenuLayout(); 
            } else {           	 
            	mFadeSwitchBtn.setSelected(true);
            	mSceneryMenuLayout.startAnimation(mFadeInFromBottom);
                if (mActivity != null) {
                    mActivity.hideTopSettingsIcon();
                }
                mSceneryMenuLayout.setVisibility(View.VISIBLE);
            }
            break;
        default:
            break;
        }
    }
    
    /**
     * Closes the frame menu and undoes what opening it did: deselects the switch, plays the
     * slide-out, hides the layout, restores the top setting icons and clears isArcSetting.
     */
    public void hideSceneryMenuLayout(){
    	mFadeSwitchBtn.setSelected(false);
    	mSceneryMenuLayout.startAnimation(mFadeOutFromBottom);
    	mSceneryMenuLayout.setVisibility(View.GONE);
        if (mActivity != null) {
            mActivity.showTopSettingsIcon();
        }
        isArcSetting = false;
    }

    @Override
    protected boolean needDynamicFocus() {
        return true;
    }
    
    @Override
    protected boolean needAddGpsInfo() {
        return true;
    }
    
    @Override
    protected void setAntiVibrate() {
        String val = mPreferences.getString("sf_pref_camera_antivibrate_key",
                mActivity.getString(R.string.pref_camera_antivibrate_default));
        mShutterButton.clearAnimation();
        if (!"off".equals(val)) {
            mAntiVibrateTime = (int) (CommentUtils.parseFloatSafely(val, 0f) * 1000);
            mShutterButton.setImageResource(R.drawable.btn_vibrate);
        } else {
            mAntiVibrateTime = -1;
            mShutterButton.setImageResource(R.drawable.ic_camera_mode_select);
        }
    }
    
    @Override
    public void onSensorChanged(long mTime, long mShutter) {
        if (!((mTime != 0L) && (mShutter == 0L) && (mTime >= mAntiVibrateTime))) {
            return;
        }

        mShutterButton.setImageResource(R.drawable.btn_vibrate_take);
        mShutterButton.clearAnimation();
        mSensorManager.unRegisterSensor(SensorConst.SENSOR_REF_VIBRATE);
        mFocusManager.doSnap();// call picture
    }

    @Override
    protected void delayCaptureDoSnapImpl() {
        mFocusManager.doSnap(); // takePicture
    }
    
    @Override
    public boolean onSingleTapUp(View view, int x, int y) {
        touchOperationTapUp(view, x, y);
        return true;
    }

    /**
     * Handler bound to the looper of the thread that constructs the module; it runs UI refreshes
     * posted by message code.
     */
    private Handler mSceneryHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

            case REFLUSH_GALLERY_VIEW:
                viewLastPicture();
                break;
            case REFLUSH_MODE_VIEW: {
                mActivity.OnClickShowModuleMenu();
            }
                break;
            case REFLUSH_SETTING_VIEW: {
                mActivity.showArcTopSettings();
            }
                break;
            default:
                break;
            }
        }
    };

    @Override
    protected void handlePictureData(byte[] data) {
        LogUtils.debug(TAG, "Scenery handlePictureData :");

        mJpegData = data;

        if (!com.ixvovo.ucam.variant.Build.UCAM_FULL_SIZE.isOn()) {
            getBitmapAccordingImageSize(mJpegData);
            if (mBitmap == null) {
                LogUtils.error(TAG, "Decode bitmap failed, buffer length: "
                        + (mJpegData == null ? "(?)" : mJpegData.length));
                return;
            }
        }

        if (mActivity.moduleId != MODULE_CAMERA_INTERFACE) {
            postHandleSceneryMode();
        } else {
            // Same steps as postHandleSceneryMode, done synchronously so framing and saving finish
            // before handlePicData reads mCameraInterFaceData.
            mIsScenerySaving = true;
            handleQuickCapture();
            pictureTakenSceneryPorcess();
            savePicture(mJpegData);
            // compose handler
            mJpegData = null;

            mIsScenerySaving = false;
            // Clears the vibrating flag and puts the waiting anti-vibrate icon back for the next
            // shot.
            if (mShutterButton != null && isAntiVibrateOn()) {
                mAntiVibrating = false;
                mShutterButton.setImageResource(R.drawable.btn_vibrate);
            }
            Log.d("bug","handlePictureData=="+ (mCameraInterFaceData == null));
            
            // The review or return step runs only when mCameraInterFaceData holds picture data.
            if(mCameraInterFaceData != null){
            	handlePicData(mCameraInterFaceData);
            }
        }
    }

    @Override
    public void onPauseAfterSuper() {
        if (mDelayCapture.isDelayCapturing()) {
            mDelayCapture.stopDelayCapture();
        }
        mSensorManager.unRegisterSensor(SensorConst.SENSOR_REF_ALL);

        if (mThumbController != null)
            mThumbController.storeData(new File(mActivity.getFilesDir(), "last_image_thumb"));
        super.onPauseAfterSuper();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CommentUtils.recycleBitmap(mBitmap);
        CommentUtils.recycleBitmap(mTempBitmap);
        mBitmap = null;
        mTempBitmap = null;
        mJpegData = null;
        mCurrentScenery = 0;
        if (mActivity.moduleId == MODULE_CAMERA_INTERFACE) {
        	mCameraInterFaceData = null;
        }
    }

    @Override
    public void onResumeAfterSuper() {
        super.onResumeAfterSuper();
        if (!mActivity.isShowModuleMenu()) {
            showMenu();
        }
    }

    private void showMenu() {

        DownloadCenter.loadFrame(mActivity, new DownloadCenter.OnLoadCallback() {

            @Override
            public void onLoadComplete(String[] result) {
            	//边框路径
                if (null == result || result.length <= 0) {
                    return;
                }
                
                LogUtils.debug(TAG, "result" + result + "..." + result.length);
                mFrameImage = result;
                int totalItems = result.length;
                if(mSceneryAdapter != null) {
                    mSceneryAdapter.updateItems(result);
                } else {
                    mSceneryAdapter = new SceneryAdapter(mActivity, result);
                }
                mSceneryGrid.setAdapter(mSceneryAdapter);
                
                setDisplayItemCountsInWindow(totalItems);
                
                // getIndexOf maps the remembered name to its new position; when that yields 0, the
                // remembered name is reset to the first item.
                mCurrentScenery = mSceneryAdapter.getIndexOf(mCurrentSceneryName);
                if(mCurrentScenery == 0) {
                    mCurrentSceneryName = (String) mSceneryAdapter.getItem(mCurrentScenery);
                }
                mSceneryAdapter.setHighlight(mCurrentScenery);
                isArcSetting = false;
                setSceneSelectFrameView(mCurrentScenery);
                // If the menu is already open after the reload, the top setting icons stay hidden.
                if(mFadeSwitchBtn.isSelected()) {
	                if (mActivity != null) {
	                    mActivity.hideTopSettingsIcon();
	                }
                }
				// A pending one-shot flag in AppConfig forces the menu closed and is then cleared.
				if (AppConfig.getInstance().mIsSceneryMode) {
                    mFadeSwitchBtn.setSelected(false);
                    mSceneryMenuLayout.setVisibility(View.GONE);
                    AppConfig.getInstance().mIsSceneryMode = false;
                }
            }
        }); 
    }
    
    
    private void setDisplayItemCountsInWindow(int itemCounts) {
    }

    /**
     * Loads the frame at the given index and shows it over the preview. It is synchronized so it
     * cannot swap mTempBitmap while pictureTakenSceneryPorcess, which locks the same module, draws
     * with it. The old frame is recycled only when a different usable bitmap replaces it, so a
     * failed load keeps the previous frame shown. An index outside the array is ignored, either by
     * the range check or through the caught exception.
     */
    private synchronized void setSceneSelectFrameView(int currentSceneMode) {

        try {
        	if (mFrameImage != null) {
                if (currentSceneMode < 0
                        || currentSceneMode > mFrameImage.length) {
                    LogUtils.error(TAG, "currentSceneMode(" + currentSceneMode
                        + ") should between [0," + mFrameImage.length + ")");
                    return;
                }
                String fileName = mFrameImage[currentSceneMode]; // 图片路径
                Bitmap bitmap = showBitmap(fileName);
                if (bitmap != mTempBitmap && bitmap != null
                        && !bitmap.isRecycled()) {
                    CommentUtils.recycleBitmap(mTempBitmap);
                    mTempBitmap = bitmap;
                }

                if (mTempBitmap != null) {
                    mReviewView.setImageBitmap(mTempBitmap);
                    mReviewView.setVisibility(View.VISIBLE);
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
        }

    }

    /**
     * Decodes a frame thumbnail by name; landscape frames are rotated 90 degrees so the overlay is
     * always portrait, and mIsHorizontalFrame records the turn. Any decode error yields null. Each
     * call also rebuilds mSceneryParams from DownloadCenter's current file name.
     */
    private Bitmap showBitmap(String fileName) {
        Bitmap bitmap = null;
        try {
            bitmap = DownloadCenter.thumbNameToBitmap(mActivity, fileName, "frame");

            if (bitmap != null) {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
				if (width > height) {
                    mIsHorizontalFrame = true;
                    bitmap = CommentUtils.rotate(bitmap, 90);
                } else {
                    mIsHorizontalFrame = false;
                }
            }
        } catch (Exception e) {
            bitmap = null;
            e.printStackTrace();
        }
        // In full-size mode the frame file is copied to a fixed local path, and that path is what
        // gets handed to the camera driver. Downloaded frames (listed by thumbnail) are copied from the matching
        // "frame" directory. All other frames come from the asset folder "frame/frame/".
        if (com.ixvovo.ucam.variant.Build.UCAM_FULL_SIZE.isOn()) {
            String targetFileName;
            String sdcardFdPath = "/data/data/com.ixvovo.ucam/frame/";
            // For a downloaded thumbnail the full frame has the same path with frame_thumb
            // replaced by frame, and the local copy keeps only the last path segment, so a
            // thumbnail named a.png is copied from the frame folder to the local frame directory
            // as a.png.
            if (fileName.startsWith(DownloadCenter.DOWNLOAD_DIRECTORY + "frame/frame_thumb")) {
                int index = fileName.lastIndexOf("/");
                String sourceFileName = fileName;
                String hdpifileName = fileName.replace("frame_thumb", "frame");
                // A path ending in a slash has no file name after it, so the whole path is used as
                // the name.
                if (index + 1 >= fileName.length()) {
                    LogUtils.debug(TAG, "the " + fileName + " is incorrect!");
                } else {
                    sourceFileName = fileName.substring(index + 1);
                }
                targetFileName = sdcardFdPath + sourceFileName;
                // With overwrite off, an existing local copy is kept, so each frame is copied only
                // once.
                copyFile(hdpifileName, targetFileName, false);
            } else {
                targetFileName = sdcardFdPath + fileName;
                InputStream is = null;
                // Built-in frames are read by bare name from the assets folder frame/frame/.
                String fromFileName = "frame/frame/" + fileName;
                try {
                    is = mAssetManager.open(fromFileName);
                    copyFile(is, targetFileName, false);
                } catch (Exception e) {
                    LogUtils.debug(TAG, "fail copy file:" + fromFileName + "=>" +
                        targetFileName);
                } finally {
                     CommentUtils.closeSilently(is);
                }
            }
            DownloadCenter.setFileName(targetFileName);
        }
        // Runs in every mode, using whichever file name DownloadCenter last recorded.
        if (DownloadCenter.getFileName() != null) {
            String strParam = "TEXTURE=resourceTexture," + DownloadCenter.getFileName();
            mSceneryParams = ImageProcessJni.encrypt(strParam);
        }

        return bitmap;
    }

    /**
     * Opens the source file and delegates; a missing source or any other error is only logged, and
     * the stream is closed either way.
     */
    private void copyFile(String from, String to, boolean existCover) {
        InputStream is = null;
        try {
            is = new FileInputStream(from);
            copyFile(is, to, existCover);
        } catch (Exception e) {
            LogUtils.debug(TAG, "Fail copy " + from + "=>" + to, e);
        } finally {
            CommentUtils.closeSilently(is);
        }
    }

    /**
     * Writes only when the target is absent or overwrite is requested, creating the missing parent
     * directory with a single mkdir.
     */
    private void copyFile(InputStream is, String to, boolean existCover) {
        File toFile = new File(to);

        if (!toFile.exists() || existCover) {
            if (!toFile.getParentFile().exists()) {
                toFile.getParentFile().mkdir();
            }
            if (!copyToFile(is, toFile)) {
                LogUtils.error(TAG, "Fail copy to file " + to);
            }
        } else {
            LogUtils.debug(TAG, to + " exists and not override.");
        }
    }

    /**
     * Copies the whole stream into destFile after deleting any existing file, in 4096-byte chunks,
     * then flushes and syncs to disk before closing. Returns true only when every read, write and
     * the close succeeded; the input stream is left open for the caller.
     */
    public static boolean copyToFile(InputStream inputStream, File destFile) {
        boolean succeed = false;
        try {
            if (destFile.exists()) {
                destFile.delete();
            }
            FileOutputStream out = new FileOutputStream(destFile);
            try {
                byte[] buffer = new byte[4096];
                int bytesRead;
                // read returns -1 at end of stream, which ends the loop; a read of 0 bytes simply
                // loops again.
                while ((bytesRead = inputStream.read(buffer)) >= 0) {
                    out.write(buffer, 0, bytesRead);
                }
            } finally {
                out.flush();
                try {
                    // A sync failure is ignored, and the copy still counts as successful.
                    out.getFD().sync();
                } catch (IOException e) {
                }
                out.close();
            }
            succeed = true;
        } catch (IOException e) {
        }
        return succeed;
    }

    /**
     * Background version of the framing and saving step: the saving flag is raised and quick
     * capture is handled on the UI thread first, the composite and save run off it, and the flag
     * and anti-vibrate icon are reset afterwards. Exceptions in each stage are swallowed, so the
     * flag is cleared even after a failed save.
     */
    private void postHandleSceneryMode() {

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                try {
                    mIsScenerySaving = true;
                    handleQuickCapture();
                } catch (Exception ex) {
                } 
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
					pictureTakenSceneryPorcess();
					savePicture(mJpegData);
					// compose handler
                    mJpegData = null;
                } catch (Exception ex) {
                } 

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                try {
                    mIsScenerySaving = false;
                	if (mShutterButton != null && isAntiVibrateOn()) {
                		mAntiVibrating = false;
                		mShutterButton.setImageResource(R.drawable.btn_vibrate);
                	}
                } catch (Exception ex) {
                } 
            }
        }.execute();
    }

    /**
     * With quick capture on, preview is set up again right after the shot; returns whether that
     * happened.
     */
    boolean handleQuickCapture() {
        if (mQuickCapture) {
            setupPreview();
            return true;
        }
        return false;
    }

    /**
     * Replaces mBitmap with the decoded JPEG turned upright for the screen; on one model the angle
     * comes from the computed capture rotation, elsewhere from the JPEG's EXIF orientation. A null
     * input leaves mBitmap null, which handlePictureData treats as a failed decode.
     */
    public void getBitmapAccordingImageSize(byte[] jpegData) {
        CommentUtils.recycleBitmap(mBitmap);
        mBitmap = null;
        if (jpegData != null) {
            BitmapFactory.Options opts = CommentUtils.getNativeAllocOptions();
            Bitmap tmp = BitmapFactory.decodeByteArray(jpegData, 0,
                    jpegData.length, opts);
            if ("M040".equals(Models.getModel())) {
                mBitmap = rotateToScreenScenery(tmp,
                        calcJpegRotation(false));
            } else {
                mBitmap = rotateToScreenScenery(tmp,
                        Exif.getOrientation(jpegData));
            }
        }
    }

    /**
     * Draws the selected frame over the photo in place and returns the result; mTempBitmap must be
     * non-null, which pictureTakenSceneryPorcess checks before calling. An immutable photo is
     * first copied to a mutable ARGB_8888 bitmap, and running out of memory returns null. Outside
     * the model handled below, the frame is stretched to the full photo size.
     */
    private Bitmap createCompositeSceneryImage() {
        if (mBitmap == null) {
            return null;
        }
        Bitmap tempBitmap = mBitmap;
        Bitmap bitmap = null;
        final int width = tempBitmap.getWidth();
        final int height = tempBitmap.getHeight();
        bitmap = tempBitmap;
        if (!bitmap.isMutable()) {
            try {
                    bitmap = tempBitmap.copy(Bitmap.Config.ARGB_8888, true);
            } catch(java.lang.OutOfMemoryError e) {
                e.printStackTrace();
                return null;
            }
            
            // When copy produced a new bitmap, the immutable original is recycled and mBitmap
            // points at the bitmap being drawn on.
            if (tempBitmap != bitmap) {
                tempBitmap.recycle();
                mBitmap = bitmap;
            }
        }
        Canvas canvas = new Canvas(bitmap);
        Rect dst = new Rect(0, 0, width, height);
        // On this model the canvas is scaled by the photo-to-overlay ratio on each axis, and the
        // overlay is drawn at its own size. For example, an 800 px overlay over a 1600 px photo gives a scale of 2.
        if ("msm8x30".equals(Models.getModel())) {
            if ((width != mTempBitmap.getWidth()) || (height != mTempBitmap.getHeight())) {
                float scaleWidth = (float) width / mTempBitmap.getWidth();
                float scaleHeight = (float) height / mTempBitmap.getHeight();
                canvas.scale(scaleWidth, scaleHeight);
                dst = new Rect(0, 0, mTempBitmap.getWidth(), mTempBitmap.getHeight());
            }
        }
        // A frame recycled in the meantime is skipped, and the unframed photo is returned.
        if (!mTempBitmap.isRecycled()) {
            canvas.drawBitmap(mTempBitmap, null, dst, new Paint());
        }

        return bitmap;
    }

    /**
     * Turns the captured photo into the framed JPEG in mJpegData and returns the orientation
     * written into it. Without a usable frame or composite it returns 0 and leaves mJpegData as
     * captured, so the plain photo is saved. Horizontal frames give 270; for the front camera the
     * composite is mirrored and then rotated by rotation mod 180, so 270 becomes a 90 degree turn
     * and 0 none. The result is compressed at JPEG quality 90 before the orientation tag is set.
     */
    private synchronized int pictureTakenSceneryPorcess() {
        if ((mTempBitmap == null) || (mTempBitmap.isRecycled())) {
            return 0;
        }
        Bitmap sceneryBitmap = createCompositeSceneryImage();
        if ((sceneryBitmap == null) || (sceneryBitmap.isRecycled()))  {
            return 0;
        }
        CommentUtils.calcNeedRevert(mCameraId);
        int rotation = 0;
        if (mIsHorizontalFrame) {
            rotation = 270;
        }

        // front camera
        if (mCameraId == 1) {
            try {
                sceneryBitmap = BitmapUtil.MirrorConvert(sceneryBitmap,
                		rotation, true);
				} catch (Exception e) {
					e.printStackTrace();
				}
            sceneryBitmap = BitmapUtil.rotate(sceneryBitmap, rotation % 180);
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        if ((sceneryBitmap == null) || (sceneryBitmap.isRecycled())) {
            return 0;
        }
        sceneryBitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
        sceneryBitmap.recycle();
        mJpegData = baos.toByteArray();
        CommentUtils.closeSilently(baos);
        mJpegData = ImageProcessJni.SetJpegOrientation(mJpegData, rotation);
        return rotation;
    }

    @Override
    public void onVisible(int visibility) {
        super.onVisible(visibility);
        int verId = 8 - visibility;
    }

    /**
     * Get preference group's token
     * @return token
     */
    @Override
    public long getToken() {
        return getPreferenceGroupToken();
    }

	@Override
	public void onViewClick(View v) {
		if (v != null) {
            int id = v.getId();
            switch (id) {
            case R.id.top_flash_button: {
                if(mFadeSwitchBtn.isSelected()) {
                    hideSceneryMenuLayout();
                }
                super.onViewClick(v);
            }  break;
            case R.id.btn_advance_settings: {

                String[] keys = null;
                if (Models.getModel().equals("GT_S5660")) {
                    keys = new String[] {"sf_pref_camera_touch_takingpicture_key",
                        "sf_pref_camera_delaycapture_key",   "sf_pref_camera_antivibrate_key"
                        };
                } else {
                    keys = new String[] {"sf_pref_camera_touch_takingpicture_key",
                            "sf_pref_camera_shuttersoundmute_key","sf_pref_camera_delaycapture_key",
                            "sf_pref_camera_antivibrate_key"};
                }
            
                showAdvanceSettingsPopupWindow(keys);
                StatApi.onEvent(mActivity, "capturepage_event", "setting_capturepage_p");
            } break;         
            default:
                super.onViewClick(v);  
                break;
            }
    
        }

    }
    
    /**
     * Reads the calling intent's extras once at init: the output URI, the crop options when a crop
     * value is present, and the caller kind in mCalledFrom. Crop takes precedence over the two
     * boolean flags, and they over the URI scheme, so crop set with vissage true gives 2. Without
     * extras all fields keep their defaults and mCalledFrom stays -1.
     */
    private void setupCaptureParams() {
        Bundle myExtras = mActivity.getIntent().getExtras();
        if (myExtras != null) {
            mSaveUri = (Uri) myExtras.getParcelable(MediaStore.EXTRA_OUTPUT);
            mCropValue = myExtras.getString(CROP_CROP);
            if (mCropValue != null) {
                mCropAspectX = myExtras.getInt(CROP_ASPECTX, 0);
                mCropAspectY = myExtras.getInt(CROP_ASPECTY, 0);
                mCropOutputX = myExtras.getInt(CROP_OUTPUTX, 0);
                mCropOutputY = myExtras.getInt(CROP_OUTPUTY, 0);
                mCropReturnData = myExtras
                        .getBoolean(CROP_RETURN_DATA, false);
                mCalledFrom = 2;
            } else if (myExtras.getBoolean("vissage", false)) {
                mCalledFrom = 1;
            } else if (myExtras.getBoolean("uphoto", false)) {
                mCalledFrom = 3;
            } else {
                // A file: output URI gives 4; any other URI, or none, gives 0.
                if ((mSaveUri != null)
                        && (mSaveUri.toString().startsWith("file:"))) {
                    mCalledFrom = 4;
                } else {
                    mCalledFrom = 0;
                }
            }
        }
    }

 // 照片成功保存后处理界面
    protected void handlePicData(byte[] data) {
        // Nothing happens while paused. Otherwise the vissage caller (1) goes straight to the
        // message composer, one model returns the picture at once, and every other caller sees the
        // review screen.
        if (mFlashView != null) {
            mFlashView.setVisibility(View.GONE);
        }

        if (!mPaused) {
            if (1 == mCalledFrom) {
                doStartMmsActivity(data);
            } else if (Models.getModel().equals("M9")) {
                doAttach();
            } else {
                showPostCaptureAlert();
            }
        }
    }

    //	拍摄照片后点击框内的操作
    protected void showPostCaptureAlert() {
        // Review screen: the captured picture from getThumbnailBitmap fills mCameraFrame, the
        // review bar fades in over the bottom bar and the frame menu is hidden;
        // hidePostCaptureAlert reverses these steps.
        if (mShutterButton != null && isAntiVibrateOn()) {
            mShutterButton.setImageResource(R.drawable.btn_vibrate);
        }
        if (mActivity != null) {
            mActivity.showTopSettingsIcon();
        }
        mCameraFrame.setImageBitmap(getThumbnailBitmap());
        mCameraFrame.setVisibility(View.VISIBLE);
        if(mActivity != null){
            mActivity.setReviewState(true);
        }
        UiUtils.fadeIn(mReviewBar);
        UiUtils.fadeOut(mBottomBar);

        if (mSceneryMenuLayout != null) {
            mSceneryMenuLayout.setVisibility(View.GONE);
        }
    }

    //拍摄后，得到缩略图
    protected Bitmap getThumbnailBitmap() {
        // Uses the stored caller-request picture rather than mJpegData, which handlePictureData
        // has already cleared by this point, with 1024 and 1024 as the size arguments.
        byte[] data = mCameraInterFaceData;
        return BitmapUtil.getBitmap(data, 1024, 1024);
    }

    //将保存或者处理时，需要对图片做很多处理
    private void doAttach() {

        if (mPaused) {
            return;
        }

        byte[] data = mCameraInterFaceData;

        if ("M040".equals(Models.getModel())) {
            int degree = (mOrientation + 90 + 360) % 360;
            if (isFrontCamera() && (mOrientation % 180 != 0)) {
                degree = (degree + 180 + 360) % 360;
            }
            data = ImageProcessJni.SetJpegOrientation(data, degree);
        }

        if (null == data) {
            return;
        } else if (mCropValue == null) {
            // First handle the no crop case -- just return the value. If the
            // caller specifies a "save uri" then write the data to its
            // stream. Otherwise, pass back a scaled down version of the bitmap
            // directly in the extras.
            if (mSaveUri != null) {
                OutputStream outputStream = null;
                try {
                    outputStream = mContentResolver.openOutputStream(mSaveUri);
                    outputStream.write(data);
                    // Only the generic caller (0) receives an intent carrying the URI and a jpeg
                    // format extra; other callers get a bare OK.
                    if (mCalledFrom == 0) {
                        mActivity.setResult(Activity.RESULT_OK,
                                new Intent(null, mSaveUri).putExtra("picFormat", "jpeg"));
                    } else {
                        mActivity.setResult(Activity.RESULT_OK);
                    }
                    mActivity.finish();
                } catch (IOException ex) {
                    LogUtils.error(TAG, "IOException ", ex);
                    mActivity.setResult(Activity.RESULT_CANCELED);
                    mActivity.finish();
                } finally {
                    CommentUtils.closeSilently(outputStream);
                }
            } else {
                // Inline return: makeBitmap decodes the picture with 50 * 1024 as its size
                // argument, and it is rotated by its EXIF orientation before being placed in the
                // result extras.
                int orientation = Exif.getOrientation(data);
                Bitmap bitmap = BitmapUtils.makeBitmap(data, 50 * 1024);
                bitmap = CommentUtils.rotate(bitmap, orientation);
                mActivity.setResult(Activity.RESULT_OK, new Intent("inline-data")
                        .putExtra("data", bitmap));
                mActivity.finish();
            }
        } else {
            // crop的情况
            Uri tempUri = null;
            // With return-data and a save URI, the picture is written to the caller's URI and the
            // crop reads from there; otherwise it goes to the private temp file exposed through
            // TempFileProvider. Any write failure cancels and finishes the activity.
            if (mCropReturnData && mSaveUri != null) {
                Log.d(TAG, "save image to " + mSaveUri);
                OutputStream outputStream = null;
                try {
                    outputStream = mContentResolver
                            .openOutputStream(mSaveUri);
                    outputStream.write(data);
                    outputStream.close();
                } catch (IOException ex) {
                    mActivity.setResult(Activity.RESULT_CANCELED);
                    mActivity.finish();
                    return;
                } finally {
                    CommentUtils.closeSilently(outputStream);
                }
                tempUri = mSaveUri;
                LogUtils.debug(TAG, "from SaveUri tempUri= " + tempUri);
            } else {
                FileOutputStream tempStream = null;
                try {
                    File path = mActivity
                            .getFileStreamPath(sTempCropFilename);
                    path.delete();
                    tempStream = mActivity.openFileOutput(
                            sTempCropFilename, 0);
                    tempStream.write(data);
                    tempStream.close();
                    tempUri = TempFileProvider.getUri(sTempCropFilename);
                } catch (FileNotFoundException ex) {
                    mActivity.setResult(Activity.RESULT_CANCELED);
                    mActivity.finish();
                    return;
                } catch (IOException ex) {
                    mActivity.setResult(Activity.RESULT_CANCELED);
                    mActivity.finish();
                    return;
                } finally {
                    CommentUtils.closeSilently(tempStream);
                }
            }

            Bundle newExtras = new Bundle();
            // A crop value of circle becomes the circleCrop extra, and any other value is passed
            // on as crop; aspect and output sizes are forwarded only when positive, since 0 is the
            // default when the caller omitted them.
            if (mCropValue.equals("circle")) {
                newExtras.putString("circleCrop", "true");
            } else {
                newExtras.putString("crop", mCropValue);
            }
            if (mCropAspectX > 0) {
                newExtras.putInt(CROP_ASPECTX, mCropAspectX);
            }
            if (mCropAspectY > 0) {
                newExtras.putInt(CROP_ASPECTY, mCropAspectY);
            }
            if (mCropOutputX > 0) {
                newExtras.putInt(CROP_OUTPUTX, mCropOutputX);
            }
            if (mCropOutputY > 0) {
                newExtras.putInt(CROP_OUTPUTY, mCropOutputY);
            }

            // The crop returns data inline when asked to, or when there is no save URI; otherwise
            // it writes to the caller's URI.
            if (mCropReturnData || mSaveUri == null) {
                newExtras.putBoolean(CROP_RETURN_DATA, true);
            } else {
                newExtras.putParcelable(MediaStore.EXTRA_OUTPUT, mSaveUri);
            }

            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            cropIntent.setDataAndType(tempUri, "image/*");
            // Read permission lets the crop activity open the temp content URI.
            cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            cropIntent.putExtras(newExtras);
            mActivity.startActivityForResult(cropIntent, REQUEST_CROP);
        }
    }

    /**
     * Writes the picture to the private temp file and sends it to the platform messaging app's
     * compose screen through ACTION_SEND with a readable content URI, then finishes; any failure
     * cancels and finishes instead.
     */
    private void doStartMmsActivity(byte[] data) {
        OutputStream tempStream = null;
        try {
            File path = mActivity
                    .getFileStreamPath(sTempLeMediaFilename);
            path.delete();
            tempStream = mActivity.openFileOutput(
                    sTempLeMediaFilename, 0);
            tempStream.write(data);
            tempStream.close();
            Uri tempUri = TempFileProvider.getUri(sTempLeMediaFilename);

            Intent intent = new Intent(Intent.ACTION_SEND)
                    .setType("image/jpeg")
                    .putExtra("LeMedia", true)
                    .putExtra(Intent.EXTRA_STREAM, tempUri)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    .setComponent(
                            new ComponentName("com.android.mms",
                                    "com.android.mms.ui.ComposeMessageActivity"));
            mActivity.startActivity(intent);
            mActivity.finish();
        } catch (Exception ex) {
            mActivity.setResult(Activity.RESULT_CANCELED);
            mActivity.finish();
            return;
        } finally {
            CommentUtils.closeSilently(tempStream);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
        case REQUEST_CROP:
            Intent intent = new Intent();
            if (data != null) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    intent.putExtras(extras);
                }
            }
            mActivity.setResult(resultCode, intent);
            mActivity.finish();

            File path = mActivity.getFileStreamPath(sTempCropFilename);
            path.delete();
            break;
        }
    }

    /*
     * @return true if we handle back.
     */
    @Override
    public boolean onBackPressed() {
        // In caller-request mode with a picture under review, back acts as retake instead of
        // leaving.
        if ((mActivity.moduleId == MODULE_CAMERA_INTERFACE) &&
            (mCameraInterFaceData != null)) {
            doRetake();
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    /**
     * Drops the reviewed picture, leaves review and sets preview up again; the top setting icons
     * end up shown because they are shown after hidePostCaptureAlert hides them. Ignored while
     * paused.
     */
    private void doRetake() {
        if (!mPaused) {
            mCameraInterFaceData = null;
            hidePostCaptureAlert();
            mActivity.showTopSettingsIcon();
            setupPreview();
        }
    }

    //点击删除或者确定后 ，隐藏照片的显示
    protected void hidePostCaptureAlert() {
        // 更新设置按钮显示
        updateTopSettingsIcon();
        // The review image is hidden and the activity leaves review state before the bars swap
        // back and the frame menu is shown again.
        mCameraFrame.setVisibility(View.GONE);
        mActivity.setReviewState(false);

        UiUtils.fadeOut(mReviewBar);
        UiUtils.fadeIn(mBottomBar);

        if (mActivity != null) {
            mActivity.hideTopSettingsIcon();
        }

        if (mSceneryMenuLayout != null) {
            mSceneryMenuLayout.setVisibility(View.VISIBLE);
        }
    } 

	/**
	 * Whether the frame menu was visible at the last touch; onFling ignores swipes while it is, so
	 * flings over the open menu do not change the frame.
	 */
	private boolean mIsInSceneryMenuViewRect = false;

	@Override
	public void onFlipTouchEvent(MotionEvent event) {
		if (mGestureDetector != null) {
			if (mSceneryMenuLayout != null) {
				if (mSceneryMenuLayout.getVisibility() == View.VISIBLE) {
                    mIsInSceneryMenuViewRect = true;
                } else {
					mIsInSceneryMenuViewRect = false;
                }
            }
			mGestureDetector.onTouchEvent(event);
        }

    }

	/**
	 * Created in init; while it is null, onFlipTouchEvent does nothing.
	 */
	protected GestureDetector mGestureDetector = null;

	/**
	 * Fling handler that steps through frames with horizontal swipes longer than 120 pixels.
	 */
	class SceneryGestureListener extends
			GestureDetector.SimpleOnGestureListener {
		private static final String TAG = "FoodGestureListener";
		private Handler mHandler = null;

		public SceneryGestureListener() {
		}

		public SceneryGestureListener(Handler handler) {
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
			boolean handled = false;
			if (!mIsInSceneryMenuViewRect) {
				if ((e1 != null) && (e2 != null) && (mSceneryAdapter != null)) {
					// viewCount is one less than the adapter count, so the last adapter item is
					// outside the swipe cycle; onItemClick treats that item as the download entry
					// when downloads are on.
					int viewCount = mSceneryAdapter.getCount() - 1;

					// A finger moving left by more than 120 px advances; with 5 adapter items
					// viewCount is 4, so index 3 wraps to 0.
					if (e1.getX() - e2.getX() > 120) {
						if (mSceneryAdapter != null) {
							mCurrentScenery = (mCurrentScenery + 1) % viewCount;
							mSceneryAdapter.setHighlight(mCurrentScenery);
							setSceneSelectFrameView(mCurrentScenery);
                            mCurrentSceneryName = (String) mSceneryAdapter.getItem(mCurrentScenery);
						}
						handled = true;
					} else if (e1.getX() - e2.getX() < -120) {
						if (mSceneryAdapter != null) {
							mCurrentScenery = mCurrentScenery - 1 < 0 ?
                                viewCount - 1 : mCurrentScenery - 1;
							mSceneryAdapter.setHighlight(mCurrentScenery);
							setSceneSelectFrameView(mCurrentScenery);
	                        mCurrentSceneryName = (String) mSceneryAdapter.getItem(mCurrentScenery);
						}
						handled = true;
					}
				}
			}
			return handled;
		}
	}


	@Override
	public void uninit() {
		super.uninit();
		if (mDelayCapture.isDelayCapturing()) {
			mDelayCapture.stopDelayCapture();
		
        }
       
        mReviewView.setVisibility(View.GONE);
	}

	/**
	 * Grid tap: tapping the current frame only closes the menu, tapping the last item opens the
	 * resource center when downloads are on, and any other tap makes that item the selected frame,
	 * updates the overlay and closes the menu.
	 */
	class SceneryItemListener implements AdapterView.OnItemClickListener {
		@Override
        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {
			LogUtils.debug(TAG, "select scenery " + position);
			LogUtils.debug(TAG, "mFrameImage "  + mFrameImage.length);
			LogUtils.debug(TAG, "mCurrentScenery "  + mCurrentScenery);
            if (mCurrentScenery == position) {
            	if (mFadeSwitchBtn.isSelected()){
            		hideSceneryMenuLayout();
                }
				return;
            }

            if (position == (mSceneryAdapter.getCount() - 1)
                    && DownloadCenter.RESOURCE_DOWNLOAD_ON) {
            	DownloadCenter.openResourceCenter(mActivity, "frame");
            } else {
                mSceneryAdapter.setHighlight(position);
                mCurrentScenery = position;
            	setSceneSelectFrameView(mCurrentScenery);
                mCurrentSceneryName = (String) mSceneryAdapter.getItem(position); 
            	if (mFadeSwitchBtn.isSelected()) {
            		hideSceneryMenuLayout();
                }
            } 
        }
	}

    /**
     * Reports whether the frame menu is open, or false before the controls are built.
     */
    public boolean isFadeIn() {
            return mFadeSwitchBtn != null ? mFadeSwitchBtn.isSelected() : false;
    }
}
