/*
 * Runs a panorama capture mode on top of the shared camera module base, from the shutter press
 * through frame stitching to saving and opening the result. Preview frames arrive in
 * onPreviewCallback at most every 200 ms and go to feedOneFramePicture, which hands a cloned frame
 * to a worker thread that calls the native stitcher and writes back a two-value position. Each
 * worker then posts a message to MainHandler, and postPanoramaFeed turns that position into
 * progress, arrows, hints and stop or cancel decisions on the main thread. stopPanorama starts a
 * finish thread that writes the JPEG and a progress thread that polls the stitcher, and
 * postPanoramaFinish registers the file and opens a panorama viewer. mPanoramaMode (normal,
 * capture, save) and mPanoramaStopState are shared by the UI thread and the worker threads and
 * decide which steps still run.
 */
package com.ixvovo.ucam.modules;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixvovo.ucam.CameraActivity;
import com.ixvovo.ucam.CameraHolder;
import com.ixvovo.ucam.CameraModule;
import com.ixvovo.ucam.R;
import com.ixvovo.ucam.compatible.Models;
import com.ixvovo.ucam.compatible.ResolutionSize;
import com.ixvovo.ucam.compatible.params.FlashMode;
import com.ixvovo.ucam.compatible.params.PreviewSize;
import com.ixvovo.ucam.jni.ImageProcessJni;
import com.ixvovo.ucam.modules.panorama.ModeHintView;
import com.ixvovo.ucam.modules.panorama.PanoProgressBar;
import com.ixvovo.ucam.modules.panorama.PanoramaHorizontalLine;
import com.ixvovo.ucam.sensormanager.CameraSensorManager;
import com.ixvovo.ucam.sensormanager.PanoramaCameraSensor;
import com.ixvovo.ucam.sensormanager.SensorConst;
import com.ixvovo.ucam.settings.CameraSettings;
import com.ixvovo.ucam.settings.IconListPreference;
import com.ixvovo.ucam.settings.ListPreference;
import com.ixvovo.ucam.settings.PreferenceGroup;
import com.ixvovo.ucam.thumbnail.ThumbnailController;
import android.media.ThumbnailUtils;
import com.ixvovo.ucam.ui.PreviewFrameLayout;
import com.ixvovo.ucam.ui.PreviewSurfaceView;
import com.ixvovo.ucam.ui.RotateCircleImageView;
import com.ixvovo.ucam.ui.RotateImageView;
import com.ixvovo.ucam.ui.ShutterButton;
import com.ixvovo.ucam.utils.CommentUtils;
import com.ixvovo.ucam.utils.LogUtils;
import com.ixvovo.ucam.utils.StorageUtils;
import com.ixvovo.ucam.utils.UiUtils;
import com.ixvovo.ucam.variant.Build;
import com.ixvovo.ucomm.stat.StatApi;
import com.ixvovo.ugallery.ViewImage;
import com.ixvovo.ugallery.panorama.UgalleryPanoramaActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Implements the camera module contract for panorama shooting, and listens to the panorama sensor
 * for yaw, pitch and a single rotation angle.
 */
public class PanoramaModule extends BaseModule implements CameraModule,
        CameraSensorManager.CameraSensorListener, PanoramaCameraSensor.PanoramaSensorListener {
    private static final String TAG = "PanoramaModule";

    // panorama mode
    private static final int PANORAMA_NORMAL_MODE = 0;

    private static final int PANORAMA_CAPTURE_MODE = 1;

    private static final int PANORAMA_SAVE_MODE = 2;

    // 这里认为按水平面来放数码相机， 自动拍摄的起始角度与当前水平面的夹角
    private static final float PANORAMA_THRESHOLD_ANGLE = 3.0f;

    // Panorama state.
    public static final int PANO_STOP_NOT_DO = 0;

    public static final int PANO_STOP_PRESSED = 1;

    public static final int PANO_STOP_PRESSED_AFTERPAUSE = 2;

    // 箭头图标显示
    private static final int PANORAMA_SHOW_ARROW_NONE = 0;

    private static final int PANORAMA_SHOW_ARROW_UP = 1;

    private static final int PANORAMA_SHOW_ARROW_DOWN = 2;

    private static final int PANORAMA_SHOW_ARROW_LEFT = 3;

    private static final int PANORAMA_SHOW_ARROW_RIGHT = 4;

    private static final int PANORAMA_SHOW_ARROW_UD_BOTH = 5;

    private static final int PANORAMA_SHOW_ARROW_LR_BOTH = 6;

    // 旋转方向
    private static final int PANORAMA_DIRECTION_NONE = 0;

    private static final int PANORAMA_DIRECTION_LEFT = 1;

    private static final int PANORAMA_DIRECTION_RIGHT = 2;

    /**
     * Message codes handled by MainHandler; the worker threads post PANORAMAFEED_END,
     * PANORAMAFINISH_END and UPDATE_PANORAMA_SAVE_PROGRESS to get back onto the main thread, so
     * the numbers must stay distinct from each other and from PANORAMA_TOAST.
     */
    public static final int UPDATE_PANORAMA_SAVE_PROGRESS = 4;

    public static final int RESET_PANORAMA_DOT_POSITION = 5;

    public static final int SET_REVIEW_IMAGE = 6;

    public static final int CLEAR_REVIEW_IMAGE = 7;

    public static final int REFLUSH_MODE_VIEW = 11;

    public static final int REFLUSH_SETTING_VIEW = 12;

    /**
     * Upper bound of the save progress; it is also written into mPanoramaSaveProgress to make the
     * PanoramaSaveProgress loop end.
     */
    private static final int PANORAMA_MAX_SAVE_PROGRESS = 80;

    public static final int PANORAMAFEED_END = 2;

    public static final int PANORAMAFINISH_END = 3;

    public static final int PANORAMA_TOAST = 1;

    /**
     * Largest change in translation between two handled frames before postPanoramaFeed flags the
     * move as too fast; orientations 0 and 180 use the 40 limit, the others use 50.
     */
    private static final int PANORAMA_LANDSCAPE_MAX_STEP = 50;

    private static final int PANORAMA_PORTRAIT_MAX_STEP = 40;

    /**
     * Delay in milliseconds between retries of the dot reset and after init before the first one.
     */
    public static final int SEND_TIME_DEDALY = 200;

    private RotateImageView mPanoramaFinishView;
    private RotateImageView mPanoramaCancelView;

    protected PanoramaHorizontalLine mPanoramaHoriLineView;
    protected PanoProgressBar mPanoramaProgressBar;

    private ImageView mPanoramaUpView;
    private ImageView mPanoramaDownView;
    private ImageView mPanoramaLeftView;
    private ImageView mPanoramaRightView;

    // 当前全景模式：普通、拍摄或保存
    private int mPanoramaMode;

    private LinearLayout mReviewLayout;

    // 垂直每个箭头的动画
    private Animation mUpAnimation = null;

    private Animation mDownAnimation = null;

    // 水平每个箭头的动画
    private Animation mLeftAnimation = null;

    private Animation mRightAnimation = null;

    private Animation mFadeOut = null;

    private Animation mFadeIn = null;

    // 提示信息视图
    private ModeHintView mModeHintView = null;

    /**
     * String resource id shown by the next PANORAMA_TOAST message; set just before that message is
     * sent.
     */
    private int mPanoramaHint = -1;

    /**
     * Preview pixels that stand for a full 360 degree turn, computed in startPanorama from the
     * preview size and view angle; progress and angles are derived from it.
     */
    float mPanoramaTotalLength = 360;

    /**
     * Number of frames started on the feed thread in this sweep; capped at PANORAMA_MAX_FRAME, and
     * zero means postPanoramaFinish saves nothing.
     */
    private int mPanoramaCurrentFrame = 0;

    /**
     * Return value of the native finish call; a negative value is treated as a failed composition.
     */
    private int mPanoramaResult = -1;

    private static int PANORAMA_MAX_FRAME = 100;

    /**
     * Translation and progress of the last frame that passed the checks in postPanoramaFeed;
     * wrong-direction and fast-move checks compare against these, and the translation also sets
     * the angle passed to the viewer.
     */
    private double mPanoramaLastTranslation;

    private float mPanoramaLastProgress;

    /**
     * Written by the finish and progress threads and read on the main thread to draw the save
     * progress.
     */
    public float mPanoramaSaveProgress;

    /**
     * Camera view angle along the sweep axis in degrees; bounded defaults from startPanorama keep
     * it between 30 and 70.
     */
    float mPanoramaPerspectiveAngle;

    private int mPanoramaDirection;

    public int mPanoramaStopState = 0;

    private boolean mIsPanoramaSaveCancel;

    /**
     * Only read in stopPanorama, where true leads to the stop state that does not stitch.
     */
    private boolean mPausing = false;

    // 预览小缩略图
    private List<ImageView> mReviewImageList = new ArrayList<ImageView>();

    private List<Bitmap> mReviewBitmapList = new ArrayList<Bitmap>();

    private Uri mLastPictureUri;

    /**
     * Latest position from the native stitcher; index 1 is the translation used for orientations 0
     * and 180, index 0 for 90 and 270.
     */
    private double[] mPanoramaPosition = new double[2];

    private long mDateTaken;

    /**
     * Copy of the frame that the feed thread passes to the native stitcher; set to null on stop
     * and cancel.
     */
    private byte[] mPanoramaFeedData = null;

    /**
     * Base file name of the panorama being saved; the JPEG lives at the image directory plus this
     * name plus ".jpg".
     */
    protected String mOriginFileName = null;

    /**
     * Worker threads; a new feed is only started when neither the feed nor the finish thread is
     * alive, and stopPanorama waits for the feed thread.
     */
    private Thread mPanoramaFeedThread = null;

    private Thread mPanoramaFinishThread = null;

    private Thread mPanoramaProgressThread = null;

    // 控制接口调用频度；
    private long mLastPreviewCallbackTime = 0;

    protected ImageView mFlashIndicator;

    protected ImageView mHdrIndicator;

    protected ImageView mExposureIndicator;

    protected ImageView mSceneIndicator;

    protected View mOnScreenIndicators;

    /**
     * Sensor angles in whole degrees; a start angle of 0 means not yet captured, and isMaxAngle
     * measures the turn between the two.
     */
    private int mPanoStartAngle = 0;

    private int mPanoCurrentAngle = 0;

    // 底层当前的旋转角度；
    private int mCurrentPanoOrientation = -1;

    /**
     * Created with the default constructor, so it runs on the looper of the thread that constructs
     * the module, which is where all view updates from the worker threads end up.
     */
    protected Handler mMainHandler = new MainHandler();

    public static final int CONTROL_BAR_PANORAMA = 3;

    PanoramaModule() {
        super(CONTROL_BAR_PANORAMA);
    }

    protected PanoramaModule(int controlbar) {
        super(controlbar);
    }

    @Override
    public String getName() {
        return "Panorama";
    }

    @Override
    public void init(CameraActivity actvity, ViewGroup cameraRoot) {
        super.init(actvity, cameraRoot);
        mSensorManager = new CameraSensorManager(actvity,
                SensorConst.CameraSensorType.PANORAMA_SENSOR);
        mSensorManager.setListener(this);
        mSensorManager.setAngleListener(this);

        mUpAnimation = UiUtils.createTranslateAnimation(mActivity, 150, 0);
        mDownAnimation = UiUtils.createTranslateAnimation(mActivity, 150, 1);

        mLeftAnimation = UiUtils.createTranslateAnimation(mActivity, 50, 2);
        mRightAnimation = UiUtils.createTranslateAnimation(mActivity, 50, 3);

        mFadeOut = UiUtils.createTranslateAnimation(mActivity, -200.0f, 0.0f,
                0.0f, 0.0f, 500L);
        mFadeIn = UiUtils.createTranslateAnimation(mActivity, 0.0f, -200.0f,
                0.0f, 0.0f, 500L);

        mMainHandler.sendEmptyMessageDelayed(RESET_PANORAMA_DOT_POSITION,
                SEND_TIME_DEDALY);
    }

    @Override
    protected void getQuickCaptureSettings() {
        // Panorama mode always forces quick capture on, whatever the stored setting.
        mQuickCapture = true;
    }

    @Override
    public void onPauseAfterSuper() {
        if (mThumbController != null) {
            mThumbController.storeData(new File(mActivity.getFilesDir(),
                    "last_image_thumb"));
        }
        super.onPauseAfterSuper();
        mSensorManager.unRegisterSensor(0);
        mPanoramaProgressBar.setPanoramaState(0);
        mPanoramaProgressBar.clear();
        mPanoramaHoriLineView.clear();
        if (mPanoramaMode == PANORAMA_CAPTURE_MODE) {
            cancelPanoramaFeed();
        } else if (mPanoramaMode == PANORAMA_SAVE_MODE) {
            cancelPanoramaSaving();
        }
        if (mPanoramaFinishThread != null) {
            mPanoramaStopState = PANO_STOP_PRESSED_AFTERPAUSE;
        }
        mMainHandler.removeMessages(RESET_PANORAMA_DOT_POSITION);
        mMainHandler.removeMessages(SET_REVIEW_IMAGE);
        mMainHandler.removeMessages(PANORAMAFINISH_END);
        mMainHandler.removeMessages(PANORAMAFEED_END);
        mMainHandler.removeMessages(PANORAMA_TOAST);
        mMainHandler.removeMessages(UPDATE_PANORAMA_SAVE_PROGRESS);
    }

    @Override
    public void onResumeAfterSuper() {
        super.onResumeAfterSuper();
        mSensorManager.registerSensor(0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean res = true;
        switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_FOCUS:
            break;
        case KeyEvent.KEYCODE_CAMERA:
        case KeyEvent.KEYCODE_VOLUME_DOWN:
        case KeyEvent.KEYCODE_VOLUME_UP:
            if ((event.getRepeatCount() == 0)
                    && (mPanoramaMode != PANORAMA_CAPTURE_MODE)) {
                mShutterButton.performClick();
            } else if (mPanoramaMode == PANORAMA_CAPTURE_MODE) {
                if (mActivity != null) {
                    mActivity.removeTimeoutMessage();
                }
                stopPanorama(true);
            } else {
                res = super.onKeyDown(keyCode, event);
            }
            break;
        default:
            res = super.onKeyDown(keyCode, event);
            break;
        }
        return res;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean res = true;
        switch (keyCode) {
        case KeyEvent.KEYCODE_CAMERA:
            mShutterButton.setPressed(false);
            break;
        case KeyEvent.KEYCODE_FOCUS:
            break;
        default:
            res = super.onKeyUp(keyCode, event);
            break;
        }
        return res;
    }

    @Override
    protected void setCameraParameters(int update) {
        updateCameraParametersPreference();
        mCameraDevice.setParameters(mParameters);
    }

    @Override
    protected void updateRotationUI(int rotation) {
        super.updateRotationUI(rotation);
        mModuleIndicatorView.setOrientation(rotation, true);
        mShutterButton.setOrientation(rotation, true);
        mPanoramaFinishView.setOrientation(rotation, true);
        mPanoramaCancelView.setOrientation(rotation, true);
    }

    @Override
    public void onShutterButtonFocus(boolean pressed) {
    }

    @Override
    public void onShutterButtonClick() {
        if (!checkStorage()) {
            return;
        }
        if (mPanoramaMode == PANORAMA_NORMAL_MODE) {
            if ("HTC_One_X".equals(Models.getModel()))
                mOrientation = 270;

            startPanorama(mOrientation, mPreviewWidth, mPreviewHeight);
            StatApi.onEvent(getContext(),
                    "modecapture_event",
                    "pmk_modelcapture_p");
        }
    }

    @Override
    public void initPreference(CameraSettings settings,
            PreferenceGroup preferenceGroup) {
        CameraSettings.removePreference(preferenceGroup,
                "sf_pref_camera_dynamicfocus_key");
    }

    @Override
    protected void initializeModuleControls() {
        mActivity.setmNeedGestureDetector(false);
        mActivity.getLayoutInflater().inflate(R.layout.panorama_module,
                mRootView);
        mPreviewFrameLayout = (PreviewFrameLayout) mActivity
                .findViewById(R.id.frame);
        mPreviewFrameLayout.setOnSizeChangedListener(this);

        mPreviewSurfaceView = (PreviewSurfaceView) mActivity
                .findViewById(R.id.preview_surface_view);
        mPreviewSurfaceView.setVisibility(View.VISIBLE);

        mCameraSurfaceHolder = mPreviewSurfaceView.getHolder();
        mPreviewSurfaceView.getHolder().addCallback(this);

        mShutterButton = (ShutterButton) mRootView
                .findViewById(R.id.shutter_button);
        mShutterButton.setOnShutterButtonListener(this);

        mBtnSettingView = (RotateImageView) mRootView
                .findViewById(R.id.top_setting_button);
        mBtnSettingView.setOnClickListener(this);

        mThumbnailLayout = (RelativeLayout) mRootView
                .findViewById(R.id.review_thumbnail_layout);
        mThumbnailView = (RotateCircleImageView) mRootView
                .findViewById(R.id.review_thumbnail);
        mThumbnailView.setOnClickListener(this);
        mThumbnailViewSub = (RotateCircleImageView) mRootView
                .findViewById(R.id.review_thumbnail_substitute);
        mThumbnailViewSub.setOnClickListener(this);
        mRootView.findViewById(R.id.review_thumbnail_layout)
                .setOnClickListener(this);

        mPanoramaFinishView = (RotateImageView) mRootView
                .findViewById(R.id.panorama_finish);
        mPanoramaFinishView.setOnClickListener(this);
        mPanoramaCancelView = (RotateImageView) mRootView
                .findViewById(R.id.panorama_cancel);
        mPanoramaCancelView.setOnClickListener(this);
        mModuleIndicatorView = (RotateImageView) mRootView
                .findViewById(R.id.module_indicator);
        mModuleIndicatorView.setOnClickListener(this);

        mPanoramaHoriLineView = (PanoramaHorizontalLine) mRootView
                .findViewById(R.id.panorama_view);
        mPanoramaProgressBar = (PanoProgressBar) mRootView
                .findViewById(R.id.pano_pan_progress_bar);
        mPanoramaUpView = (ImageView) mRootView
                .findViewById(R.id.panorama_prompt_up);
        mPanoramaDownView = (ImageView) mRootView
                .findViewById(R.id.panorama_prompt_down);
        mPanoramaLeftView = (ImageView) mRootView
                .findViewById(R.id.panorama_prompt_left);
        mPanoramaRightView = (ImageView) mRootView
                .findViewById(R.id.panorama_prompt_right);

        mReviewLayout = (LinearLayout) mRootView
                .findViewById(R.id.review_layout);
        mReviewLayout.setVisibility(View.INVISIBLE);
        mReviewImageList
                .add((ImageView) mRootView.findViewById(R.id.review_one));
        mReviewImageList
                .add((ImageView) mRootView.findViewById(R.id.review_two));
        mReviewImageList
                .add((ImageView) mRootView.findViewById(R.id.review_three));
        mReviewImageList
                .add((ImageView) mRootView.findViewById(R.id.review_four));
        mReviewImageList
                .add((ImageView) mRootView.findViewById(R.id.review_five));

        mThumbController = new ThumbnailController(mActivity.getResources(),
                mThumbnailView, mContentResolver);
        mThumbController.setLastImageButton(mThumbnailViewSub);
        mThumbController
                .setLayout((RelativeLayout) mRootView
                        .findViewById(R.id.review_thumbnail_layout));
        mActivity.mSwitcherButton.setVisibility(View.GONE);

    }

    /**
     * Reloads the normal, pressed and error images of the progress bar for the current
     * orientation; startPanorama calls it only when the bar is new or was set up for another
     * orientation.
     */
    private void setPanoProgressBarRes() {
        mPanoramaProgressBar.setOrientation(mCurrentPanoOrientation);
        mPanoramaProgressBar.clear();
        mPanoramaProgressBar.setBackgroundBitmap(BitmapFactory.decodeResource(
                mActivity.getResources(), R.drawable.panorama_progress_normal));
        mPanoramaProgressBar.setProgressBitmap(BitmapFactory.decodeResource(
                mActivity.getResources(), R.drawable.panorama_progress_pressed));
        mPanoramaProgressBar.setFailProgresssBitmap(BitmapFactory
                .decodeResource(mActivity.getResources(),
                        R.drawable.panorama_progress_erro));
    }

    @Override
    protected void initializeAfterCameraOpen() {
        super.initializeAfterCameraOpen();
        changePanoramaControl(PANORAMA_NORMAL_MODE);

        if (mRenderOverlay != null) {
            // Remove the ZoomRenderer.
            mRenderOverlay.remove(mZoomRenderer);
        }
    }

    /**
     * Starts a sweep in the given orientation using the current preview size. With portrait
     * panorama off only 270 is accepted, and 90 gets a separate flip hint. It then resets all
     * sweep state, pads the arrows by an eighth of the screen, works out the length of a full
     * turn, switches to capture mode and initialises the native stitcher with the preview size, so
     * later frames must keep that size.
     */
    public void startPanorama(int orientation, int width, int height) {
        if (mActivity != null) {
            mActivity.removeTimeoutMessage();
        }
        if (Build.PORTRAIT_PANORAMA.isOff() && orientation != 270) {
            mPanoramaHint = R.string.panorama_toast_wrong_direction;
            if (orientation == 90) {
                mPanoramaHint = R.string.panorama_toast_flip_direction;
            }
            if (mMainHandler != null) {
                mMainHandler.sendEmptyMessage(PANORAMA_TOAST);
            }
            return;
        }
        mCurrentPanoOrientation = orientation;
        resetPanoramaState();
        // Pads the two arrows that will be shown so they sit an eighth of the screen in from the
        // edge for this orientation.
        if (mCurrentPanoOrientation == 0) {
            mPanoramaLeftView.setPadding(10, UiUtils.screenHeight() / 8, 0, 0);
            mPanoramaRightView.setPadding(0, UiUtils.screenHeight() / 8, 10, 0);
        } else if (mCurrentPanoOrientation == 90) {
            mPanoramaUpView.setPadding(UiUtils.screenWidth() / 8, 10, 0, 0);
            mPanoramaDownView.setPadding(UiUtils.screenWidth() / 8, 0, 0, 10);
        } else if (mCurrentPanoOrientation == 180) {
            mPanoramaLeftView.setPadding(10, 0, 0, UiUtils.screenHeight() / 8);
            mPanoramaRightView.setPadding(0, 0, 10, UiUtils.screenHeight() / 8);
        } else if (mCurrentPanoOrientation == 270) {
            mPanoramaUpView.setPadding(0, 10, UiUtils.screenWidth() / 8, 0);
            mPanoramaDownView.setPadding(0, 0, UiUtils.screenWidth() / 8, 10);
        }

        // For 0 and 180 the sweep runs along the preview height and uses the vertical view angle,
        // kept only when strictly between 30 and 50 and otherwise 40. For 90 and 270 it uses the
        // preview width and the horizontal angle, kept between 40 and 70 and otherwise 50.
        // Example: width 640 and angle 50 give a full turn of 360 * 640 / 50 = 4608 pixels.
        if (mCurrentPanoOrientation == 0 || mCurrentPanoOrientation == 180) {
            String verticalAngleString = null;
            if (mParameters != null) {
                verticalAngleString = mParameters.get("vertical-view-angle");
            }
            mPanoramaPerspectiveAngle = 40;
            float verticalAngle = 0.0f;
            if (verticalAngleString != null) {
                verticalAngle = Float.parseFloat(verticalAngleString);
            }
            if (verticalAngle > 30 && verticalAngle < 50) {
                mPanoramaPerspectiveAngle = verticalAngle;
            }
            displayPanoramaArrow(PANORAMA_SHOW_ARROW_LR_BOTH);
            mPanoramaTotalLength = (float) 360 * mPreviewHeight / (float) (mPanoramaPerspectiveAngle);
        } else {
            String horizontalAngleString = null;
            if (mParameters != null) {
                horizontalAngleString = mParameters.get("horizontal-view-angle");
            }
            mPanoramaPerspectiveAngle = 50;
            float horizontalAngle = 0.0f;
            if (horizontalAngleString != null) {
                horizontalAngle = Float.parseFloat(horizontalAngleString);
            }
            if (horizontalAngle > 40 && horizontalAngle < 70) {
                mPanoramaPerspectiveAngle = horizontalAngle;
            }
            displayPanoramaArrow(PANORAMA_SHOW_ARROW_UD_BOTH);
            mPanoramaTotalLength = (float) 360 * mPreviewWidth / (float) (mPanoramaPerspectiveAngle);
        }
        LogUtils.error(TAG, "mPanoramaPerspectiveAngle = "
                + mPanoramaPerspectiveAngle);

        LogUtils.debug(TAG, "setCameraParameters mPanoramaTotalLength = "
                + mPanoramaTotalLength);

        changePanoramaControl(PANORAMA_CAPTURE_MODE);
        if (mPanoramaProgressBar != null) {
            // Marks the progress bar as active; bar images are reloaded only if needed.
            if (!mPanoramaProgressBar.progressIsInitailized()
                    || mPanoramaProgressBar.getOrientation() != mCurrentPanoOrientation) {
                setPanoProgressBarRes();
            }
            mPanoramaProgressBar
                    .setPanoramaState(1);
        }
        LogUtils.debug(TAG, "Panorama init size:" + mPreviewWidth + "x"
                + mPreviewHeight);
        ImageProcessJni.PanoramaInit(mPreviewWidth, mPreviewHeight);
        mShutterSound.playPanorama();
        // Queues the first preview buffer so frames start flowing into onPreviewCallback.
        addPreviewBuffer();
    }

    /**
     * Resets the horizon dot once the line view has a height; before layout it reschedules itself
     * every 200 ms until it does.
     */
    private void resetDotPosition() {
        if (mPanoramaHoriLineView != null
                && mPanoramaHoriLineView.getHeight() != 0) {
            mPanoramaHoriLineView.resetDotPosition();
        } else {
            mMainHandler.sendEmptyMessageDelayed(RESET_PANORAMA_DOT_POSITION,
                    SEND_TIME_DEDALY);
        }
    }

    /**
     * 更新进度条。
     * 
     * @param progress
     *            进度；
     * @param isFastPanoram
     *            移动的速度太快；
     * @param isWrongDirection
     *            移动的方向不正确。
     */
    private void updateProgress(float progress, boolean isFastPanoram,
            boolean isWrongDirection, float pathCurve) {
        // The last argument is passed as the path curve value; callers pass 0 except when showing
        // a wrong direction, where they pass the current progress.
        mPanoramaProgressBar.setProgress(progress, isFastPanoram,
                isWrongDirection, pathCurve);
    }

    /**
     * Clears every per-sweep value, including the start angle, so the first angle callback of the
     * new sweep becomes its start.
     */
    private void resetPanoramaState() {
        updateProgress(0f, false, false, 0);
        mPanoramaDirection = PANORAMA_DIRECTION_NONE;
        mPanoramaStopState = PANO_STOP_NOT_DO;
        mPanoramaPosition[0] = 0;
        mPanoramaPosition[1] = 0;
        mPanoramaCurrentFrame = 0;
        mPanoramaSaveProgress = 0;
        mPanoramaLastTranslation = 0;
        mPanoramaLastProgress = 0;
        mPanoStartAngle = 0;
        mPanoCurrentAngle = 0;
    }

    private void showToast() {
        // Shows the pending hint at a spot computed from the device orientation, reusing one hint
        // view; nothing is shown while the activity is finishing.
        if (!mActivity.isFinishing()) {
            int[] location = CommentUtils.calculatePosition(mActivity,
                    mOrientation);
            if (mModeHintView == null) {
                mModeHintView = new ModeHintView();
            }
            mModeHintView.show(mActivity, mPanoramaHint, location, mOrientation);
        }
    }

    /**
     * Shows and animates the arrows for the given code and clears the animation of each arrow it
     * hides. The single-direction codes only touch their own axis, so the two arrows of the other
     * axis keep their current state.
     */
    private void displayPanoramaArrow(int panoramaRotataionArrow) {
        switch (panoramaRotataionArrow) {
        case PANORAMA_SHOW_ARROW_NONE:
            mPanoramaUpView.setVisibility(View.GONE);
            mPanoramaDownView.setVisibility(View.GONE);
            mPanoramaLeftView.setVisibility(View.GONE);
            mPanoramaRightView.setVisibility(View.GONE);
            mPanoramaUpView.clearAnimation();
            mPanoramaDownView.clearAnimation();
            mPanoramaLeftView.clearAnimation();
            mPanoramaRightView.clearAnimation();
            break;
        case PANORAMA_SHOW_ARROW_UP:
            mPanoramaUpView.setVisibility(View.VISIBLE);
            mPanoramaDownView.setVisibility(View.GONE);
            mPanoramaUpView.startAnimation(mUpAnimation);
            mPanoramaDownView.clearAnimation();
            break;
        case PANORAMA_SHOW_ARROW_DOWN:
            mPanoramaUpView.setVisibility(View.GONE);
            mPanoramaDownView.setVisibility(View.VISIBLE);
            mPanoramaUpView.clearAnimation();
            mPanoramaDownView.startAnimation(mDownAnimation);
            break;
        case PANORAMA_SHOW_ARROW_LEFT:
            mPanoramaLeftView.setVisibility(View.VISIBLE);
            mPanoramaRightView.setVisibility(View.GONE);
            mPanoramaLeftView.startAnimation(mLeftAnimation);
            mPanoramaRightView.clearAnimation();
            break;
        case PANORAMA_SHOW_ARROW_RIGHT:
            mPanoramaRightView.setVisibility(View.VISIBLE);
            mPanoramaLeftView.setVisibility(View.GONE);
            mPanoramaRightView.startAnimation(mRightAnimation);
            mPanoramaLeftView.clearAnimation();
            break;
        case PANORAMA_SHOW_ARROW_UD_BOTH:
            mPanoramaUpView.setVisibility(View.VISIBLE);
            mPanoramaDownView.setVisibility(View.VISIBLE);
            mPanoramaUpView.startAnimation(mUpAnimation);
            mPanoramaDownView.startAnimation(mDownAnimation);
            break;
        case PANORAMA_SHOW_ARROW_LR_BOTH:
            mPanoramaLeftView.setVisibility(View.VISIBLE);
            mPanoramaRightView.setVisibility(View.VISIBLE);
            mPanoramaLeftView.startAnimation(mLeftAnimation);
            mPanoramaRightView.startAnimation(mRightAnimation);
            break;
        default:
            break;
        }
    }

    /**
     * Sets mPanoramaMode and the visibility of the controls for it: normal shows shutter,
     * thumbnail and settings; capture hides them and shows finish and cancel; save also hides
     * finish and the horizon line, leaving only cancel.
     */
    public void changePanoramaControl(int state) {
        switch (state) {
        case PANORAMA_NORMAL_MODE:
            mPanoramaMode = PANORAMA_NORMAL_MODE;
            mActivity.showTopSettingsIcon();
            mPanoramaHoriLineView.setVisibility(View.VISIBLE);
            mShutterButton.setVisibility(View.VISIBLE);
            mThumbnailLayout.setVisibility(View.VISIBLE);
            mBtnSettingView.setVisibility(View.VISIBLE);
            mThumbnailViewSub.setVisibility(View.VISIBLE);
            mModuleIndicatorView.setVisibility(View.GONE);
            mPanoramaFinishView.setVisibility(View.GONE);
            mPanoramaCancelView.setVisibility(View.GONE);
            break;
        case PANORAMA_CAPTURE_MODE:
            mPanoramaMode = PANORAMA_CAPTURE_MODE;
            mActivity.hideTopSettingsIcon();
            mPanoramaHoriLineView.setVisibility(View.VISIBLE);
            mShutterButton.setVisibility(View.INVISIBLE);
            mThumbnailLayout.setVisibility(View.GONE);
            mThumbnailViewSub.setVisibility(View.GONE);
            mModuleIndicatorView.setVisibility(View.GONE);
            mBtnSettingView.setVisibility(View.GONE);
            mPanoramaFinishView.setVisibility(View.VISIBLE);
            mPanoramaCancelView.setVisibility(View.VISIBLE);
            break;
        case PANORAMA_SAVE_MODE:
            mPanoramaMode = PANORAMA_SAVE_MODE;
            mActivity.hideTopSettingsIcon();
            mPanoramaHoriLineView.setVisibility(View.GONE);
            mShutterButton.setVisibility(View.INVISIBLE);
            mThumbnailLayout.setVisibility(View.GONE);
            mThumbnailViewSub.setVisibility(View.GONE);
            mModuleIndicatorView.setVisibility(View.GONE);
            mPanoramaFinishView.setVisibility(View.GONE);
            mPanoramaCancelView.setVisibility(View.VISIBLE);
            break;
        default:
            break;
        }
    }

    /**
     * Decodes a JPEG at one fifth sample size, rotates it by 90 degrees and appends it to the
     * review bitmap list; null data adds nothing.
     */
    public void getBitmapAccordingImageSize(byte[] jpegData) {
        if (jpegData != null) {
            BitmapFactory.Options nativeOptions = CommentUtils
                    .getNativeAllocOptions();
            nativeOptions.inSampleSize = 5;
            Bitmap bitmap = BitmapFactory.decodeByteArray(jpegData, 0,
                    jpegData.length, nativeOptions);
            mReviewBitmapList.add(CommentUtils.rotate(bitmap, 90));
        }
    }

    /**
     * Last review slot filled; -1 after resetReviewView so the next sweep fills again.
     */
    int mLastReviewIndex = -1;

    /**
     * Picks a review slot from the progress, one per 24 points of progress. Example: progress 50
     * gives slot 2, and for a left sweep progress -30 gives -1 + 4 = 3. A new slot converts the
     * current frame to JPEG, adds its bitmap and shows it 1.5 seconds later through
     * SET_REVIEW_IMAGE.
     */
    private void updateReviewImage(float progress, int panoDirection) {
        int index = (int) (progress / 24);
        if (panoDirection == PANORAMA_DIRECTION_LEFT) {
            index = 4 + index;
        }
        if (index != mLastReviewIndex) {
            mLastReviewIndex = index;
            byte[] jpegData = CommentUtils.changeYUVToJpegData(
                    mPanoramaFeedData, mParameters.getPreviewFormat(),
                    mPreviewWidth, mPreviewHeight);
            getBitmapAccordingImageSize(jpegData);
            mMainHandler.sendEmptyMessageDelayed(SET_REVIEW_IMAGE, 1500);
        }
    }

    /**
     * Main-thread step after each feed thread finishes. It turns the stitcher position into a
     * progress from -100 to 100 and decides, in order: stop at full turn, stop if the device
     * orientation changed, cancel on returning to the start, warn or cancel on moving backwards,
     * otherwise update the bar, arrows and direction. Does nothing once capture mode has been
     * left.
     */
    void postPanoramaFeed() {
        if (mPanoramaMode == PANORAMA_CAPTURE_MODE) {
            mPanoramaProgressBar.setMaxProgress(100);
            double dsTranslation;
            if (mCurrentPanoOrientation == 0 || mCurrentPanoOrientation == 180) {
                dsTranslation = mPanoramaPosition[1];
            } else {
                dsTranslation = mPanoramaPosition[0];
            }
            float progress = getPanoCurrentProgress((float) dsTranslation);
            mPanoramaHoriLineView.setPanoramaPosition(dsTranslation);
            // A full turn either way ends the sweep and stitches what was fed.
            if (progress >= 100 || progress <= -100) {
                stopPanorama(true);
                return;
            }
            if (mCurrentPanoOrientation != mOrientation) {
                stopPanorama(true);
            } else if (((mPanoramaDirection == PANORAMA_DIRECTION_LEFT)
                    && (progress >= -2))
                    || ((mPanoramaDirection == PANORAMA_DIRECTION_RIGHT)
                            && (progress <= 2))) {
                updateProgress(mPanoramaLastProgress, false, true, progress);
                cancelPanoramaFeed();
            } else if (((mPanoramaDirection == PANORAMA_DIRECTION_LEFT)
                    && ((progress - mPanoramaLastProgress) > 0.5))
                    || ((mPanoramaDirection == PANORAMA_DIRECTION_RIGHT)
                            && ((progress - mPanoramaLastProgress) < -0.5))) {
                updateProgress(mPanoramaLastProgress, false, true, progress);
                mPanoramaHint = R.string.panorama_toast_wrong_move_direction;
                mMainHandler.sendEmptyMessage(PANORAMA_TOAST);
                if (Math.abs(progress - mPanoramaLastProgress) >= 10) {
                    cancelPanoramaFeed();
                }
            } else {
                // Within 3 points of the start no direction is chosen yet and both arrows of the
                // sweep axis are shown.
                if ((Math.abs(progress) < 3)) {
                    updateProgress(0, false, false, 0);
                    if (mCurrentPanoOrientation == 0
                            || mCurrentPanoOrientation == 180) {
                        displayPanoramaArrow(PANORAMA_SHOW_ARROW_LR_BOTH);
                    } else {
                        displayPanoramaArrow(PANORAMA_SHOW_ARROW_UD_BOTH);
                    }
                    mPanoramaDirection = PANORAMA_DIRECTION_NONE;
                } else if (progress < -3 || progress > 3) {
                    // A translation step larger than the limit since the last good frame still
                    // counts but shows the too-fast hint. Example: orientation 90 with last 1000
                    // and now 1060 is a step of 60, above 50.
                    int panoramaMaxStep = PANORAMA_LANDSCAPE_MAX_STEP;
                    if (mCurrentPanoOrientation == 0
                            || mCurrentPanoOrientation == 180) {
                        panoramaMaxStep = PANORAMA_PORTRAIT_MAX_STEP;
                    }
                    if (Math.abs(dsTranslation
                            - mPanoramaLastTranslation) > panoramaMaxStep) {
                        updateProgress(progress, true, false, 0);
                        mPanoramaHint = R.string.panorama_toast_move_fast;
                        mMainHandler.sendEmptyMessage(PANORAMA_TOAST);
                    } else {
                        updateProgress(progress, false, false, 0);
                    }
                    // Negative progress locks in a left sweep and positive a right one; the arrow
                    // shown points the way to keep turning for this orientation.
                    if (progress < -3) {
                        if (mCurrentPanoOrientation == 0
                                || mCurrentPanoOrientation == 180) {
                            displayPanoramaArrow(PANORAMA_SHOW_ARROW_RIGHT);
                        } else {
                            displayPanoramaArrow(PANORAMA_SHOW_ARROW_UP);
                        }
                        mPanoramaDirection = PANORAMA_DIRECTION_LEFT;
                    } else {
                        if (mCurrentPanoOrientation == 0
                                || mCurrentPanoOrientation == 180) {
                            displayPanoramaArrow(PANORAMA_SHOW_ARROW_LEFT);
                        } else {
                            displayPanoramaArrow(PANORAMA_SHOW_ARROW_DOWN);
                        }
                        mPanoramaDirection = PANORAMA_DIRECTION_RIGHT;
                    }
                }
                // Only frames that pass all checks become the new reference; a stop requested
                // meanwhile is carried out now that the frame is in.
                mPanoramaLastTranslation = dsTranslation;
                mPanoramaLastProgress = progress;
                if (mPanoramaStopState != PANO_STOP_NOT_DO) {
                    stopPanorama(true);
                }
            }
        }
    }

    /**
     * Turns a translation into the covered angle in degrees: its share of a full turn times 360,
     * plus one view angle for the first frame. Example: 2304 of 4608 with a 50 degree view gives
     * 0.5 * 360 + 50 = 230.
     */
    public float calculatePanoCurrentAngle(float progress) {
        float translation = Math.abs(progress / mPanoramaTotalLength) * 360
                + mPanoramaPerspectiveAngle;
        return translation;
    }

    /**
     * Maps a translation to progress where 100 means the sweep has covered 360 degrees minus one
     * view angle. Example: total 4608, angle 50, translation 2304: raw 50, zero point 50 / 360 ≈
     * 0.139, result (50 - 0.139) * 360 / 310 ≈ 57.9.
     */
    public float getPanoCurrentProgress(float translation) {
        float progress = translation / mPanoramaTotalLength * 100;
        float zeroPointProgress = mPanoramaPerspectiveAngle / 360;
        float currentProgress = (float) ((progress - zeroPointProgress) * 360 / (360 - mPanoramaPerspectiveAngle));
        return currentProgress;
    }

    /**
     * Ends capture and moves to save mode. When a feed thread is still running it sleeps 200 ms on
     * the calling thread and calls itself again with needStopCapture false, until that thread
     * ends. It then starts the finish and save progress threads, unless a finish thread is already
     * alive, in which case nothing more starts.
     */
    private void stopPanorama(boolean needStopCapture) {
        LogUtils.debug(TAG, "stopPanorama");
        mShutterSound.playPanorama();
        changePanoramaControl(PANORAMA_SAVE_MODE);
        if (needStopCapture) {
            LogUtils.debug(TAG, "call stop preview");
            stopPreview();
        }
        // The finish thread only stitches with PANO_STOP_PRESSED, so the paused case ends without
        // writing a file.
        if (mPausing) {
            mPanoramaStopState = PANO_STOP_PRESSED_AFTERPAUSE;
        } else {
            mPanoramaStopState = PANO_STOP_PRESSED;
        }
        displayPanoramaArrow(PANORAMA_SHOW_ARROW_NONE);
        updateProgress(0f, false, false, 0);
        // The bar now shows save progress, whose full value is 80.
        mPanoramaProgressBar.setMaxProgress(PANORAMA_MAX_SAVE_PROGRESS);
        resetDotPosition();

        mPanoramaFeedData = null;
        mIsPanoramaSaveCancel = false;
        mMainHandler.sendEmptyMessageDelayed(CLEAR_REVIEW_IMAGE, 1000);
        Thread feedThread = mPanoramaFeedThread;
        Thread finishThread = mPanoramaFinishThread;
        if (feedThread != null && feedThread.isAlive()) {
            try {
                Thread.sleep(200);
            } catch (Exception e) {
                e.printStackTrace();
            }
            stopPanorama(false);
        } else if (!(finishThread != null && finishThread
                .isAlive())) {
            mPanoramaProgressBar
                    .setPanoramaState(1);
            // The time taken gives both the file name and the optional time stamp.
            mDateTaken = System.currentTimeMillis();
            mOriginFileName = "PANORAMA_" + createName(mDateTaken);
            mPanoramaFinishThread = new Thread(new PanoramaFinish());
            mPanoramaFinishThread.start();
            mPanoramaProgressThread = new Thread(new PanoramaSaveProgress());
            mPanoramaProgressThread.start();
        }
    }

    /**
     * Empties the review views and recycles and drops their bitmaps; the review index is reset so
     * slots fill again on the next sweep.
     */
    private void resetReviewView() {
        mLastReviewIndex = -1;
        for (ImageView imageView : mReviewImageList) {
            imageView.setImageBitmap(null);
        }
        for (Bitmap bitmap : mReviewBitmapList) {
            CommentUtils.recycleBitmap(bitmap);
        }
        mReviewBitmapList.clear();
    }

    @Override
    protected String createName(long dateTaken) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                mActivity.getString(R.string.image_file_name_format),
                Locale.US);
        Date date = new Date(dateTaken);
        return dateFormat.format(date);
    }

    /**
     * Aborts a sweep still in capture mode: returns to normal mode at once, which makes later feed
     * threads and postPanoramaFeed calls do nothing, then hides the prompts, resets the bar and
     * tells the native stitcher to cancel and release. Calls in any other mode do nothing.
     */
    private void cancelPanoramaFeed() {
        if (mPanoramaMode == PANORAMA_CAPTURE_MODE) {
            // 该线程结束后 就不再执行拼接线程，
            mPanoramaMode = PANORAMA_NORMAL_MODE;
            mPanoramaFeedData = null;
            displayPanoramaArrow(PANORAMA_SHOW_ARROW_NONE);
            updateProgress(0, false, false, 0);
            resetDotPosition();
            mPanoramaProgressBar
                    .setPanoramaState(0);
            changePanoramaControl(mPanoramaMode);

            ImageProcessJni.PanoramaCancel();
            ImageProcessJni.PanoramaRelease();
            mMainHandler.sendEmptyMessageDelayed(CLEAR_REVIEW_IMAGE, 1000);
        }
    }

    /**
     * Cancels a save only while stitching was requested: the native stitcher is cancelled and
     * released, the cancel flag keeps postPanoramaFinish from saving or reporting a failure, and
     * setting the progress to its maximum plus the NOT_DO state ends the progress thread.
     */
    private void cancelPanoramaSaving() {
        if (mPanoramaStopState == PANO_STOP_PRESSED) {
            ImageProcessJni.PanoramaCancel();
            ImageProcessJni.PanoramaRelease();
            mIsPanoramaSaveCancel = true;
            mPanoramaSaveProgress = PANORAMA_MAX_SAVE_PROGRESS;
            mPanoramaProgressBar
                    .setPanoramaState(0);
            mPanoramaStopState = PANO_STOP_NOT_DO;
        }
    }

    /**
     * Main-thread step after the finish thread. With frames fed, a non-negative result and no
     * cancel it registers the JPEG in the media store, makes a thumbnail and opens the panorama
     * viewer with the covered angle. A failure that was not cancelled shows a hint and deletes the
     * partial file; every case without a saved image restarts the preview. The native stitcher is
     * always released and the mode returns to normal.
     */
    void postPanoramaFinish() {
        mPanoramaProgressBar
                .setPanoramaState(0);
        mPanoramaProgressBar.clear();
        updateProgress(0, false, false, 0);
        if (mPanoramaCurrentFrame > 0) {
            if (mPanoramaResult >= 0 && !mIsPanoramaSaveCancel) {
                mLastPictureUri = StorageUtils.addImage(mContentResolver,
                        mOriginFileName, mDateTaken, null, 0, 0,
                        StorageUtils.getImageDirectory() + "/" + mOriginFileName
                                + ".jpg", mPreviewWidth, mPreviewHeight);
                Bitmap bitmap = ThumbnailUtils
                        .createImageThumbnail(StorageUtils.getImageDirectory()
                                + "/" + mOriginFileName + ".jpg",
                                3);
                mThumbController.setData(mLastPictureUri, bitmap, false);
                int nAngle = (int) calculatePanoCurrentAngle((float) mPanoramaLastTranslation);
                startPanoramaBrowser(mLastPictureUri, nAngle);
            } else {
                if (mPanoramaResult < 0 && !mIsPanoramaSaveCancel) {
                    mPanoramaHint = R.string.panorama_toast_compose_picture_fail;
                    mMainHandler.sendEmptyMessage(PANORAMA_TOAST);
                    deleteFile(StorageUtils.getImageDirectory() + "/"
                            + mOriginFileName + ".jpg");
                }
                setupPreview();
            }
        } else {
            setupPreview();
        }
        ImageProcessJni.PanoramaRelease();
        changePanoramaControl(PANORAMA_NORMAL_MODE);
    }

    /**
     * A failed delete is only logged.
     */
    private void deleteFile(String filePath) {
        File f = new File(filePath);
        if (!f.delete()) {
            LogUtils.debug(TAG, "Could not delete " + filePath);
        }
    }

    /**
     * Worker that feeds one frame to the native stitcher, only while shooting is still active. The
     * result is copied only when it has at least two values, so a null or short result keeps the
     * previous position. It clears its own thread field before posting, so feedOneFramePicture can
     * start the next one.
     */
    class PanoramaFeedData implements Runnable {
        @Override
        public void run() {
            if (mPanoramaStopState == PanoramaModule.PANO_STOP_NOT_DO
                    && mPanoramaMode == PANORAMA_CAPTURE_MODE) {
                double[] m_finish_result = ImageProcessJni
                        .PanoramaFeedData(mPanoramaFeedData);
                if (m_finish_result != null
                        && m_finish_result.length >= mPanoramaPosition.length) {
                    System.arraycopy(m_finish_result, 0, mPanoramaPosition, 0,
                            mPanoramaPosition.length);
                }
            }
            mPanoramaFeedThread = null;
            mMainHandler.sendEmptyMessage(PANORAMAFEED_END);
        }
    }

    /**
     * Worker that writes the stitched JPEG. Example of the orientation passed: 270 gives (270 + 90
     * + 360) % 360 = 0, and 0 gives 90. Stitching runs only for PANO_STOP_PRESSED, and the result
     * message is skipped when the module is paused.
     */
    class PanoramaFinish implements Runnable {
        @Override
        public void run() {
            if ("MT6589".equals(Models.getModel())) {
            }
            int orientaion = (mCurrentPanoOrientation + 90 + 360) % 360;
            String time = null;
            if (isTimeStampOn()) {
                time = mTimeStampFormat.format(new Date(mDateTaken));
            }

            if (mPanoramaStopState == PANO_STOP_PRESSED) {
                LogUtils.debug(TAG, "ImageProcessJni.PanoramaFinish "
                        + StorageUtils.getImageDirectory() + "/"
                        + mOriginFileName + ".jpg");
                mPanoramaResult = ImageProcessJni.PanoramaFinish(
                        StorageUtils.getImageDirectory() + "/"
                                + mOriginFileName + ".jpg", orientaion, time);
            }
            mPanoramaFinishThread = null;
            // Setting the progress to its maximum ends the PanoramaSaveProgress loop.
            mPanoramaSaveProgress = PANORAMA_MAX_SAVE_PROGRESS;
            if (!mPaused) {
                mMainHandler.sendEmptyMessage(PANORAMAFINISH_END);
            }
        }
    }

    /**
     * Worker that polls the native save progress every 200 ms and posts it to the bar while the
     * save is below 80 and a stitch was requested; it ends when the finish thread or a cancel sets
     * the maximum or the stop state changes, then posts a final 0.
     */
    class PanoramaSaveProgress implements Runnable {
        @Override
        public void run() {
            while (!(mPanoramaSaveProgress >= PANORAMA_MAX_SAVE_PROGRESS)
                    && mPanoramaStopState == PANO_STOP_PRESSED) {
                mPanoramaSaveProgress = ImageProcessJni.PanoramaGetProgress();
                mMainHandler.sendEmptyMessage(UPDATE_PANORAMA_SAVE_PROGRESS);
                try {
                    Thread.sleep(200);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            mPanoramaSaveProgress = 0;
            mMainHandler.sendEmptyMessage(UPDATE_PANORAMA_SAVE_PROGRESS);
        }
    }

    /**
     * Returns the preview buffer first so frames keep coming, then starts a feed thread only when
     * no feed or finish thread is running; frames that arrive meanwhile are dropped. The 101st
     * frame, or with portrait panorama off a full sensor turn, ends the sweep.
     */
    private void feedOneFramePicture(byte[] data) {
        addPreviewBuffer();
        if ((mPanoramaFeedThread == null || !mPanoramaFeedThread.isAlive())
                && (mPanoramaFinishThread == null || !mPanoramaFinishThread
                        .isAlive())) {
            if (mPanoramaCurrentFrame < PANORAMA_MAX_FRAME) {
                mPanoramaCurrentFrame++;
                if (Build.PORTRAIT_PANORAMA.isOff() && isMaxAngle()) {
                    stopPanorama(true);
                    return;
                }
                if (data != null) {
                    // Cloned because the preview buffer goes back to the camera and will be
                    // overwritten.
                    mPanoramaFeedData = data.clone();
                }
                mPanoramaFeedThread = new Thread(new PanoramaFeedData());
                mPanoramaFeedThread.start();
            } else {
                stopPanorama(true);
            }
        }
    }

    /**
     * Checks the turn since the start angle against 360 degrees minus one view angle. Wrap-around
     * is undone with 5 degrees of slack: for a right sweep from 350 to 10 the raw -340 becomes 20,
     * and with a 50 degree view the limit is 310.
     */
    private boolean isMaxAngle() {
        boolean isMaxAngle = false;
        if (mPanoramaDirection == PANORAMA_DIRECTION_RIGHT) {
            int rotateAngle = mPanoCurrentAngle - mPanoStartAngle;
            if (rotateAngle < -5) {
                rotateAngle += 360;
            }
            isMaxAngle = (rotateAngle >= 360 - mPanoramaPerspectiveAngle);
        } else if (mPanoramaDirection == PANORAMA_DIRECTION_LEFT) {
            int rotateAngle = mPanoCurrentAngle - mPanoStartAngle;
            if (rotateAngle > 5) {
                rotateAngle -= 360;
            }
            isMaxAngle = (rotateAngle <= -360 + mPanoramaPerspectiveAngle);
        }
        return isMaxAngle;
    }

    /**
     * Opens the panorama viewer for the image at the given URI, passing the covered angle as an
     * extra; callers pass -1 when the angle is not known.
     */
    private void startPanoramaBrowser(Uri uri, int angle) {
        LogUtils.debug(TAG, "startPanoramaBrowser : " + mLastPictureUri);
        String entry = "normal";
        String bucketId;
        String storage;
        Intent intent = new Intent();
        bucketId = StorageUtils.getImageBucketId();
        intent.setClass(mActivity, UgalleryPanoramaActivity.class);
        intent.putExtra("extra_image_entry", entry);
        intent.putExtra("extra_image_bucket_id", bucketId);
        storage = "external";
        intent.putExtra("extra_image_storage", storage);
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("PictureAngle", angle);
        mActivity.startActivityForResult(intent, 0);
        mActivity.overridePendingTransition(0, 0);
    }

    @Override
    protected void startPreview() {
        super.startPreview();
        newDataBuffer();
        if (mCameraDevice != null && mPreviewCallBackBuffer != null) {
            mBufIndex = ++mBufIndex % mPreviewCallBackBuffer.length;
            mCameraDevice.addCallbackBuffer(mPreviewCallBackBuffer[mBufIndex]);
            mCameraDevice
                    .setPreviewCallbackWithBuffer(mBufferedPreviewCallback);
        }
    }

    @Override
    protected void onPreviewCallback(byte[] jpegData) {
        if (mPanoramaMode == PANORAMA_CAPTURE_MODE) {
            long callbackStartTime = System.currentTimeMillis();
            if ((callbackStartTime - mLastPreviewCallbackTime) < 200) {
                addPreviewBuffer();
            } else {
                mLastPreviewCallbackTime = System.currentTimeMillis();
                feedOneFramePicture(jpegData);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.review_thumbnail_layout:
        case R.id.review_thumbnail_substitute:
        case R.id.review_thumbnail:
            isArcSetting = false;
            mFlashListView.setVisibility(View.GONE);
            viewLastPicture();
            break;
        case R.id.top_setting_button:
            StatApi.onEvent(mActivity, "capturepage_event",
                    "parameter_capturepage_p");
            mFlashListView.setVisibility(View.GONE);
            if (isArcSetting || mActivity.mArcTopSettings.isShown()) {
                isArcSetting = false;
            } else {
                mActivity.showArcTopSettings();
                isArcSetting = true;
            }
            break;
        case R.id.panorama_cancel:
            if (mPanoramaMode == PANORAMA_CAPTURE_MODE) {
                cancelPanoramaFeed();
            } else if (mPanoramaMode == PANORAMA_SAVE_MODE) {
                cancelPanoramaSaving();
            }
            break;
        case R.id.panorama_finish:
            if (mPanoramaMode == PANORAMA_CAPTURE_MODE) {
                if (mActivity != null) {
                    mActivity.removeTimeoutMessage();
                }
                stopPanorama(true);
            } else if (mPanoramaMode == PANORAMA_SAVE_MODE) {

            }
            break;
        }
    }

    @Override
    public boolean onBackPressed() {
        boolean res = true;
        if (mPanoramaMode == PANORAMA_CAPTURE_MODE) {
            cancelPanoramaFeed();
        } else if (mPanoramaMode == PANORAMA_SAVE_MODE) {
            cancelPanoramaSaving();
        } else {
            res = super.onBackPressed();
        }
        return res;
    }

    @Override
    public void viewLastPicture() {
        String entry = "normal";
        Uri target = mThumbController.getUri();
        if ((mLastPictureUri != null) && mLastPictureUri.equals(target)) {
            int nAngle = (int) calculatePanoCurrentAngle((float) mPanoramaLastTranslation);
            startPanoramaBrowser(mLastPictureUri, nAngle);
            return;
        } else {
            if (target != null) {
                String path = StorageUtils.getRealPathAccordUri(
                        mActivity.getContentResolver(), target);
                if (path != null && isPanorama(path)) {
                    startPanoramaBrowser(target, -1);
                    return;
                }
            }
        }

        String bucketId;
        String storage;
        bucketId = StorageUtils.getImageBucketId();
        Intent intent = new Intent();
        intent.setClass(mActivity, ViewImage.class);
        intent.putExtra("extra_image_entry", entry);
        intent.putExtra("extra_image_bucket_id", bucketId);
        storage = "external";
        intent.putExtra("extra_image_storage", storage);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setData(target);
        try {
            mActivity.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
        }

        StatApi.onEvent(mActivity, "capturepage_event",
                "gallery_capturepage_p");
    }

    /**
     * Matches the "PANORAMA_" prefix that stopPanorama gives to saved files; without a slash the
     * whole path is taken as the name.
     */
    private boolean isPanorama(String path) {
        String namePic = path.substring(path.lastIndexOf("/") + 1);
        return namePic != null && namePic.startsWith("PANORAMA_");
    }

    @Override
    protected void setPictureSize() {
    }

    @Override
    protected void setPreviewSize() {
        String previewSize = mPreferences.getString(
                "pref_camera_previewsize_key", null);
        if (previewSize == null) {
            CameraSettings.initialPanoramaPreviewSize(mActivity, mParameters);
        } else {
            PreviewSize.instance(mCameraId).set(mParameters,
                    new ResolutionSize(previewSize));
        }
        mPreviewWidth = PreviewSize.instance(mCameraId).get(mParameters).width;
        mPreviewHeight = PreviewSize.instance(mCameraId).get(mParameters).height;
    }

    @Override
    protected void setFPS() {
        if ("HOSIN_V908".equals(Models.getModel())) {
            mParameters.setPreviewFrameRate(24);
        } else if (Models.isLaJiaoPepper()) {
            mParameters.setPreviewFrameRate(10);
        }
    }

    @Override
    public void onSensorChanged(long yaw, long pitch) {
        if (Build.PORTRAIT_PANORAMA.isOn()) {
            mPanoramaHoriLineView.setAllAngle((int) yaw, (int) pitch);
        } else {
            mPanoramaHoriLineView.setLandscapeAngle((int) yaw, (int) pitch);
        }
    }

    @Override
    protected void loadCameraPreferences() {
        CameraSettings settings = new CameraSettings(mActivity,
                mInitialParams, mCameraId,
                CameraHolder.instance().getCameraInfo());
        mPreferenceGroup = settings
                .getPreferenceGroup(R.xml.panorama_preferences);
        initPreference(settings, mPreferenceGroup);
    }

    @Override
    protected int getSettingsPrefenceXml() {
        return R.xml.panorama_preferences_screen;
    }

    @Override
    protected void onClickSwitchFlashMode() {
        ListPreference pref = mPreferenceGroup
                .findPreference("pref_camera_video_flashmode_key");
        if (pref != null) {
            if (mFlashListView.getVisibility() == View.GONE) {
                if (mActivity.mArcTopSettings.isShown()) {
                    mActivity.hideArcTopSettings(true);
                }
                showFlashMenu(pref,
                        "pref_camera_video_flashmode_key");
            } else {
                mFlashListView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void updateFlashUI() {
        if (mPreferenceGroup != null) {
            IconListPreference pref = (IconListPreference) mPreferenceGroup
                    .findPreference("pref_camera_video_flashmode_key");
            if (pref != null) {
                int icon = pref.getIcon();
                if (icon != -1) {
                    mActivity.updateFlashIcon(icon);
                }
            }
        }
    }

    @Override
    protected void updateParametersFlashMode() {
        String flashMode = mPreferences.getString(
                "pref_camera_video_flashmode_key",
                mActivity.getString(R.string.pref_camera_video_flashmode_default));
        FlashMode.instance(mCameraId).set(mParameters, flashMode);
    }

    /**
     * Shows the switcher controller and the horizon line in the opposite state to the given
     * visibility.
     */
    @Override
    public void onVisible(int visibility) {
        super.onVisible(visibility);
        // 与传入的可见性相反：VISIBLE 与 GONE 互换
        int less = View.GONE - visibility;
        mRootView.findViewById(R.id.camera_switcher_controller).setVisibility(
                less);
        mPanoramaHoriLineView.setVisibility(less);
    }

    /**
     * Runs every view update requested by the worker threads and delayed tasks on the handler's
     * thread.
     */
    protected class MainHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
            case RESET_PANORAMA_DOT_POSITION:
                resetDotPosition();
                break;
            case CLEAR_REVIEW_IMAGE:
                resetReviewView();
                break;
            case PANORAMAFEED_END:
                postPanoramaFeed();
                break;
            case PANORAMAFINISH_END:
                postPanoramaFinish();
                break;
            case PANORAMA_TOAST:
                showToast();
                break;
            case UPDATE_PANORAMA_SAVE_PROGRESS:
                mPanoramaProgressBar.setSaveProgress(mPanoramaSaveProgress);
                break;
            case REFLUSH_MODE_VIEW:
                mActivity.OnClickShowModuleMenu();
                break;

            // The bitmap list index depends on the sweep direction: a left sweep reads 4 minus the
            // last slot and a right sweep the slot itself, while the view filled is always the
            // slot. A bitmap recycled meanwhile is not shown.
            case SET_REVIEW_IMAGE:
                int index = -1;
                if (mPanoramaDirection == PANORAMA_DIRECTION_LEFT) {
                    index = 4 - mLastReviewIndex;
                } else if (mPanoramaDirection == PANORAMA_DIRECTION_RIGHT) {
                    index = mLastReviewIndex;
                }
                Bitmap bitmap = mReviewBitmapList.get(index);
                if (bitmap != null && !bitmap.isRecycled()) {
                    mReviewImageList.get(mLastReviewIndex).setImageBitmap(
                            bitmap);
                }
                break;
            }
        }
    }

    @Override
    public void angleChanged(int angle) {
        if (mPanoramaMode == PANORAMA_CAPTURE_MODE) {
            if (mPanoStartAngle == 0) {
                mPanoStartAngle = angle;
            }
        }
        mPanoCurrentAngle = angle;
    }

    @Override
    public long getToken() {
        return getPreferenceGroupToken();
    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
        case R.id.top_flash_button:
            isArcSetting = false;
            ListPreference pref = mPreferenceGroup
                    .findPreference("pref_camera_video_flashmode_key");
            if (pref != null) {
                if (mFlashListView.getVisibility() == View.GONE) {
                    if (mActivity.mArcTopSettings.isShown()) {
                        mActivity.hideArcTopSettings(true);
                    }
                    if (mSettingListView != null
                            && mSettingListView.getVisibility() == View.VISIBLE) {
                        mSettingListView.setVisibility(View.GONE);
                    }

                    int[] locations = new int[2];
                    v.getLocationOnScreen(locations);
                    flashListX = locations[0] + v.getWidth() / 2;
                    flashListY = locations[1];
                    showFlashMenu(pref,
                            "pref_camera_video_flashmode_key");
                } else {
                    mFlashListView.setVisibility(View.GONE);
                }
                StatApi.onEvent(mActivity,
                        "capturepage_event",
                        "light_capturepage_p");
            } else {
                super.onViewClick(v);
            }
            break;
        default:
            super.onViewClick(v);
            break;
        }
    }
}
