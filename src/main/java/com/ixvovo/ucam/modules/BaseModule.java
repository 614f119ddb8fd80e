package com.ixvovo.ucam.modules;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.hardware.Camera;
import android.location.Location;
import android.os.ConditionVariable;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import com.ixvovo.CameraFlashItemAdapter;
import com.ixvovo.CameraSettingItemAdapter;
import com.ixvovo.ucam.AppConfig;
import com.ixvovo.ucam.CameraActivity;
import com.ixvovo.ucam.CameraErrorCallback;
import com.ixvovo.ucam.CameraHolder;
import com.ixvovo.ucam.CameraManager;
import com.ixvovo.ucam.CameraModule;
import com.ixvovo.ucam.Const;
import com.ixvovo.ucam.FocusOverlayManager;
import com.ixvovo.ucam.LocationManager;
import com.ixvovo.ucam.R;
import com.ixvovo.ucam.compatible.params.Zoom;
import com.ixvovo.ucam.delaycapture.DelayCapture;
import com.ixvovo.ucam.modules.magiclens.Magiclens;
import com.ixvovo.ucam.modules.menu.OnModuleMenuVisibleListener;
import com.ixvovo.ucam.sensormanager.AutoFocusListener;
import com.ixvovo.ucam.sensormanager.CameraSensorManager;
import com.ixvovo.ucam.sensormanager.SensorConst;
import com.ixvovo.ucam.settings.ComboPreferences;
import com.ixvovo.ucam.settings.ListPreference;
import com.ixvovo.ucam.settings.PreferenceGroup;
import com.ixvovo.ucam.sound.ShutterSound;
import com.ixvovo.ucam.thumbnail.BaseImageManager;
import com.ixvovo.ucam.thumbnail.ThumbnailController;
import com.ixvovo.ucam.ui.FaceView;
import com.ixvovo.ucam.ui.MyRotateTextView;
import com.ixvovo.ucam.ui.PreviewFrameLayout;
import com.ixvovo.ucam.ui.PreviewGestures;
import com.ixvovo.ucam.ui.PreviewSurfaceView;
import com.ixvovo.ucam.ui.RotateCircleImageView;
import com.ixvovo.ucam.ui.RotateImageView;
import com.ixvovo.ucam.ui.ShutterButton;
import com.ixvovo.ucam.ui.overlay.FocusRenderer;
import com.ixvovo.ucam.ui.overlay.GridRenderer;
import com.ixvovo.ucam.ui.overlay.RenderOverlay;
import com.ixvovo.ucam.ui.overlay.ZoomRenderer;
import com.ixvovo.ucam.utils.ApiHelper;
import com.ixvovo.ucam.utils.UiUtils;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Abstract base for camera modules. It gathers the camera, focus, location, shutter, surface,
 * preference and click callbacks in one class, and keeps shared state such as the camera state,
 * preview size and delay-capture wiring.
 */
public abstract class BaseModule  implements CameraModule,
FocusOverlayManager.Listener, LocationManager.Listener,
PreviewFrameLayout.OnSizeChangedListener,
ShutterButton.OnShutterButtonListener,
SurfaceHolder.Callback,
SharedPreferences.OnSharedPreferenceChangeListener,
View.OnClickListener,
OnModuleMenuVisibleListener{

	protected static final String TAG = "BaseModule";
	
	public Magiclens mMagiclens = null;
	
	// Define states
	protected static final int PREVIEW_STOPPED = 0;
	/**
	 * Camera states. Only one holds at a time, and the current one is kept in mCameraState.
	 */
	protected static final int IDLE = 1;
	protected static final int FOCUSING = 2;
	protected static final int SNAPSHOT_IN_PROGRESS = 3;
	protected static final int SWITCHING_CAMERA = 4;
    private static final int STATE_FOCUSING = 1;

	// messages defined for internal use
	private static final int SETUP_PREVIEW   = 1;
	private static final int FIRST_TIME_INIT = 2;
	private static final int CLEAR_SCREEN_DELAY = 3;
	private static final int SET_CAMERA_PARAMETERS_WHEN_IDLE = 4;
	private static final int CHECK_DISPLAY_ROTATION = 5;
	private static final int SHOW_TAP_TO_FOCUS_TOAST = 6;
	public  static final int SWITCH_CAMERA = 7;
	private static final int SWITCH_CAMERA_START_ANIMATION = 8;
	private static final int CAMERA_OPEN_DONE = 9;
	private static final int START_PREVIEW_DONE = 10;
	private static final int OPEN_CAMERA_FAIL = 11;
	private static final int CAMERA_DISABLED = 12;
	private static final int UPDATE_THUMBNAIL = 13;
	private static final int HIDE_THUMBNAIL_IMAGE = 14;
	private static final int ENABLE_ALL_BUTTON = 15;
	private static final int START_VIBRATING = 16;
	private static final int AUTO_FOCUS = 17;
	
	private static final int TAKE_PICTURE = 18;
	private static final int UPDATE_REMAINING_NUM = 19;

	private static final int REMOVE_FLASH_VIEW = 20;
	
	private static final int MSG_START_ANMATION = 21;

	protected static final int CAPTURE_WAIT_TIME = 500;
	
	public static final int ADVANCESETTING = 23;
    
    public static final int RESUME_CAMERA = 24;
    public static final int RESUME_CAMERAACT = 25;
    
    public static final int SHOW_SAVE_IMAGE_ERR = 26;
    public static final int RESETTOCONTINUEFOCUS = 27;
	
    /**
     * Message codes 1 to 27 are each used once across these constants, so a new code needs an
     * unused value.
     */
    private static final int CANCEL_AUTO_FOCUS = 22;
    
    protected volatile boolean mQuickCapture = true; 

    public byte[] mCameraInterFaceData = null;

	protected String mFlashKey;
	protected ListPreference flashPref;
	public ListPreference mFlashPreference;
	public ListView mFlashListView;
	public LinearLayout mFlashListViewNew;
	private CameraFlashItemAdapter mFlashItemAdapter;
	private CameraSettingItemAdapter mSettingItemAdapter;
	public ListView mSettingListView;
	private CharSequence[] entryValues;
	PopupWindow mPopupWindow;
	View popupView;

	protected ZoomRenderer mZoomRenderer;
	protected GridRenderer mGridRenderer;
	protected FaceView mFaceView;
	protected PreviewSurfaceView mPreviewSurfaceView;
	protected volatile SurfaceHolder mCameraSurfaceHolder;

	private int mZoomValue;
	private List<Integer> mZoomRatios;
	private Zoom zoom;
	private int mZoomType = 2;
	private boolean mNeedReChangeZoom = false;
	private int mGridlineType = 0;
	protected boolean mSnapshotOnIdle = false;
	protected boolean mIsModuleSwitching = false;
	protected int mPreviewFormat = 0;
	protected int mBitPerPixels = 0;

	protected enum SmileCaptureStatus {
		WAITING, PROCESSING, DONE
	};

	protected SeekBar mStrengthBar;

	protected Camera.Parameters mInitialParams;	
	protected CameraActivity mActivity;
	protected CameraManager.CameraProxy mCameraDevice;
	protected CameraStartUpThread mCameraStartUpThread;
	protected CameraThumbnailThread mCameraThumbnailThread;
	protected boolean mPaused;
	private long mOnResumeTime;
	private boolean mOpenCameraFail;

	protected ComboPreferences mPreferences;	
	protected PreferenceGroup mPreferenceGroup;
	protected Camera.Parameters mParameters;

	protected boolean mFirstTimeInitialized;
	protected boolean mIsImageCaptureIntent;
	protected boolean mIsVideoCaptureIntent;

	protected RenderOverlay mRenderOverlay;
	protected PreviewFrameLayout mPreviewFrameLayout;
	protected PreviewGestures mGestures;
	protected ThumbnailController mThumbController;
	protected BaseImageManager mImageManager = new BaseImageManager();


	protected LocationManager mLocationManager;

	protected ShutterButton mShutterButton;
	protected ShutterSound mShutterSound;

	protected RotateImageView mEffectButton; 
	protected RotateImageView mModuleIndicatorView;
	protected RotateCircleImageView mThumbnailView;
	protected RotateCircleImageView mThumbnailViewSub;
	protected RelativeLayout mThumbnailLayout;

	protected ImageView moreSetting;

	public RotateImageView mBtnSettingView;
	protected ContentResolver mContentResolver;

	protected Rect mMagicOriginalPreviewRect;
	protected Rect mMagicMenuViewRect;
	protected Rect mBottomBarRect = new Rect();

	protected boolean mAntiVibrating;

	protected ImageView gridLine;
	protected ImageView timer;
	protected ImageView antiShake;
	protected ImageView touchCapture;
	protected ImageView continuouShooting;
	protected ImageView normalCamera;
	protected ImageView muteVideo;
	protected ImageView muteNotic;
	protected FlashView mFlashView;
	protected ViewGroup mRootView;

	protected ImageNamer mImageNamer;
	protected ImageSaver mImageSaver;	

	/**
	 * Camera state: It can be one of PREVIEW_STOPPED, IDLE,
	 * FOCUSING, SNAPSHOT_IN_PROGRESS, or SWITCHING_CAMERA.
	 */
	protected int mCameraState = PREVIEW_STOPPED;

	protected final ConditionVariable mPreviewLock = new ConditionVariable();
	
	/**
	 * Sensor management
	 */
	public boolean isArcSetting = false;
	protected CameraSensorManager mSensorManager = null;
	private AutoFocusListener mAutoFocusListener = null;
	
	/**
	 * Current values for camera.
	 */
	private int mPendingSwitchCameraId = -1;
	public int mCameraId = Const.CAMERA_BACK;	
	protected int mOrientation = 0;
	private int mOrientationCompensation = 0;
	private int mDisplayRotation;
	private int mCurrentRotation = 0;

	/**
	 * FocusOverlayManager implementation
	 */
	protected FocusOverlayManager mFocusManager;
	protected FocusRenderer mFocusRenderer;
	private final ShutterCallback mShutterCallback =
			new ShutterCallback();
	private final PostViewPictureCallback mPostViewPictureCallback =
			new PostViewPictureCallback();
	private final RawPictureCallback mRawPictureCallback =
			new RawPictureCallback();
	private final CameraErrorCallback mErrorCallback =
			new CameraErrorCallback();
	
	private final AutoFocusCallback mAutoFocusCallback =
			new AutoFocusCallback();

	protected boolean mFocusAreaSupported;
	protected boolean mMeteringAreaSupported;
	protected boolean mAeLockSupported;
	protected boolean mAwbLockSupported;
	
	/** The BufferedPreviewCallback is used in onPreviewFrame() for
     *  processing the preview frames.
     */
    private final class BufferedPreviewCallback implements Camera.PreviewCallback {        
        /**
         * Every preview frame is handed to onPreviewCallback unchanged.
         */
        @Override
        public void onPreviewFrame(byte [] data, Camera camera) {  
        	onPreviewCallback(data);
        }
    }

    private final class AutoFocusCallback implements Camera.AutoFocusCallback {
        @Override
        public void onAutoFocus(final boolean focused, Camera camera) {
        	if (!mPaused) {
        		// Deliver the focus result on the main thread
        		mHandler.post(new Runnable() {
        			@Override
        			public void run() {
        				// The preview may have stopped between the camera callback and this run.
        				// Without this check a late result would move the state back to IDLE after
        				// the preview has stopped.
        				if (mCameraState != PREVIEW_STOPPED) {
        					// Focusing ends here, so the state goes back to IDLE before the focus
        					// manager decides whether to capture.
        					setCameraState(IDLE);
        					// The shutter's pressed state goes to the focus manager along with the
        					// result, so it sees whether the button is still held.
        					mFocusManager.onAutoFocus(focused, mShutterButton.isPressed());
        				}
        			}
        		});
        	}
        }
    }

    private final class RawPictureCallback implements Camera.PictureCallback {
        @Override
        public void onPictureTaken(byte [] rawData, Camera camera) {
        }
    }

    private final class PostViewPictureCallback implements Camera.PictureCallback {
        @Override
        public void onPictureTaken(byte [] data, Camera camera) {
        }
    }

    private final class ShutterCallback implements Camera.ShutterCallback {
        @Override
        public void onShutter() {
        	if (mModuleId != 1 && mModuleId != 16 && mModuleId == 4) {
        	}
        	// The normal shutter sound plays on every shutter event, whatever the module id.
        	mShutterSound.playNormal();
        }
    }
	
	/** The BufferedPreviewCallback is used in onPreviewFrame() for
     *  processing the preview frames.
     */
	protected final BufferedPreviewCallback mBufferedPreviewCallback = new BufferedPreviewCallback();
	
    protected byte [][] mPreviewCallBackBuffer = null;
    protected int mBufIndex = 0;
	
	protected Animation mFlickerAnimation;
	/**
	 * ModulePicture implementation
	 */
	protected int mJpegRotation; 

	/**
	 * Location implementation
	 */
	protected Location mLocation;
	
	/**
	 * Preview implementation
	 */
	protected int mPreviewWidth = 0;
	protected int mPreviewHeight = 0;

	protected int mPictureWidth = 0;
	protected int mPictureHeight = 0;
	protected int mCameraDisplayOrientation;

	/**
	 * These are bit flags and are meant to be ORed together. For example, ZOOM | PREFERENCE = 2 |
	 * 4 = 6. ALL (0xFF) sets every bit, so it covers any flag added below 256.
	 */
	protected final static int UPDATE_PARAM_NONE = 0;
	protected final static int UPDATE_PARAM_INITIALIZE = 1;
	protected final static int UPDATE_PARAM_ZOOM = 2;
	protected final static int UPDATE_PARAM_PREFERENCE = 4;
	protected final static int UPDATE_PARAM_ALL = 0xFF;

	protected static final int SCREEN_DELAY = 120000;
	
	protected static final int KEEP_CAMERA_TIMEOUT = 1000; // ms
	public static long mRatePictureCount = 0;
	protected SimpleDateFormat mTimeStampFormat = null; 

	private int mUpdateSet;

	protected BaseHandler mHandler = new BaseHandler();
	protected boolean mNeedThumbnailAnim = false;
	protected long mLastClickTime = 0L;
	protected boolean mMediaRecorderRecording = false;
	protected int mOriginScreenBrightnessMode = -1;
	private int mCaptureCount = 0;
	protected boolean mFaceDetectionStarted = false;
	protected boolean mIsCapturing = false;
	protected boolean mIsStartPreviewDone = false;
	protected String mVideoSize = null;
	protected boolean isBroutModeOn = false;
	protected boolean mHasFaceDetected = false;
	protected boolean mBlinkDetectionEnabled = false;
	protected boolean mSmileDetectionEnabled = false;
	protected boolean mFaceFocusEnabled = false;
	protected boolean mEyeBlinking = false;
	protected SmileCaptureStatus mSmileCaptureStatus = SmileCaptureStatus.WAITING;
	protected boolean mNeedRestartPreview = false;

	/**
	 * Runs the same path as a shutter button click, so it can be posted to a handler.
	 */
	protected Runnable mDoSnapRunnable = new Runnable() {
		@Override
		public void run() {
			onShutterButtonClick();
		}
	};

	private boolean mSnapOnTouch = false;
	private boolean mFocusOnTouch = true;
	private boolean mDynamicFocus = true;

	/**
	 * Bridges DelayCapture's countdown to this module's timer UI, shutter sound preference,
	 * anti-vibrate check and snap.
	 */
	private DelayCapture.DelayCaptureCallback mDelayCaptureCallback = new DelayCapture.DelayCaptureCallback() {
		@Override
		public void updateTimerUI(int time) {
			// A positive time shows the countdown and turns focus touches off. Zero or a negative
			// time hides it and turns them back on.
			if (time > 0) {
				mDelayTimeLayout.setVisibility(View.VISIBLE);
				if (mFocusRenderer != null) {
					mFocusRenderer.setVsEnable(false);
				}
				mDelayTimerView.setText("" + time);
				startDelayTimeAnimator(mDelayTimerView);
			} else {
				mDelayTimeLayout.setVisibility(View.GONE);
				if (mFocusRenderer != null) {
					mFocusRenderer.setVsEnable(true);
				}
			}
		}

		@Override
		public void needKeepScreenOn() {
			// Keeps the screen on while the countdown runs.
			keepScreenOnAwhile();
		}

		@Override
		public boolean isSoundEnable() {
			// Defaults to false, so any failure while reading the preference means no sound.
			boolean enable = false;
			try {
				String val = mPreferences.getString("sf_pref_camera_shuttersoundmute_key",
						Const.defaultShutterSoundMute());
				// Sound is on only when the mute preference is exactly "off". Any other value,
				// including null, counts as muted.
				enable = "off".equals(val);
			} catch (Exception e) {
			}
			return enable;
		}

		@Override
		public boolean delayTimeComplete() {
			boolean complete;
			// With anti-vibrate on, the countdown does not count as complete. Vibration starts
			// instead, and the capture waits for it.
			if (isAntiVibrateOn()) {
				if (mHandler != null) {
					mHandler.sendEmptyMessage(START_VIBRATING);
				}
				complete = false;
			} else {
				complete = true;
			}
			return complete;
		}

		@Override
		public void delayCaptureDoSnap() {
			delayCaptureDoSnapImpl();
		}

		@Override
		public void afterStopDelayCapture() {
			mDelayTimeLayout.setVisibility(View.GONE);
		}
	};

	int initCount = 0;
	protected AppConfig mAppConfig = AppConfig.getInstance();
	protected int flashListX = 0;
	protected int flashListY = 0;
	private List<RotateImageView> flashListItems = new ArrayList<>();
	private int flashListHeight = 0;
	protected boolean mClickSwitch = false;
	boolean isExiting = false;
	private final int mModuleId;

	/**
	 * Drops any queued ENABLE_ALL_BUTTON message so a pending re-enable does not fire.
	 */
	public void RemoveEnableMessage() {
		if(mHandler!=null){
			mHandler.removeMessages(ENABLE_ALL_BUTTON);
		}
	}
	
	private int[] mIconRes;
	private String mSceneMode;

	/**
	 * The module id is fixed for the life of the instance. ShutterCallback reads it.
	 */
	protected BaseModule(int mId){
		mModuleId = mId;
	}

	protected void addCaptureFlashView() {
		// Density is rounded to the nearest whole pixel, for example 2.75 becomes 3. The flash
		// rectangle is then inset by that many pixels on each side of the preview's visible area.
		int dxy = (int) (UiUtils.screenDensity() + 0.5);
		Rect surfaceviewRect = new Rect();
		if (mPreviewSurfaceView != null && mFlashView != null) {
			mPreviewSurfaceView.getGlobalVisibleRect(surfaceviewRect);
			surfaceviewRect.inset(dxy, dxy);
			mFlashView.setDrawRect(surfaceviewRect);
			mFlashView.setVisibility(View.VISIBLE);
			Animation animation = new AlphaAnimation(0.1f, 1f);
			animation.setRepeatMode(Animation.REVERSE);
			animation.setDuration(200);
			mFlashView.startAnimation(animation);
			if (mFlashView != null) {
				if (mHandler != null) {
					// The removal message is sent with no delay, so it is queued right after the
					// 200 ms fade starts.
					Message msg = Message.obtain(mHandler, REMOVE_FLASH_VIEW);
					msg.sendToTarget();
				}
			}
		}
	}

    @SuppressLint("NewApi")
	protected void updateRotationUI(int currentOrientation) {
		// On platforms without View rotation support, nothing here changes.
		if (ApiHelper.HAS_VIEW_ROTATION_METHOD) {
			int compensation = 0;
			// For 90 and 270 the shadow gets an extra 180 degrees, so 90 becomes 270 and 270
			// becomes 450, which is the same as 90. Other values pass through. Only the shadow
			// uses this value; the buttons get the raw orientation.
			if (currentOrientation % 180 == 90) {
				compensation = currentOrientation + 180;
			} else {
				compensation = currentOrientation;
			}

			if (mEffectButton != null){
				mEffectButton.setOrientation(currentOrientation, true);
			}
			if (mThumbnailViewSub != null){
				mThumbnailViewSub.setOrientation(currentOrientation, true);
			}
			if(mThumbnailView != null){
				mThumbnailView.setOrientation(currentOrientation, true);
			}
			if(mBtnSettingView != null){
				mBtnSettingView.setOrientation(currentOrientation, true);
			}
			// mRootView must already be set here. It is dereferenced without a null check.
			if ( (mRootView.findViewById(R.id.review_thumbnail_shadow) != null))
				((View)mRootView.findViewById(R.id.review_thumbnail_shadow))
				.setRotation(compensation);
		}
	}

	protected boolean isTimeStampOn(){
		return mTimeStampFormat != null;
	}

	protected boolean isSnapOnTouch(){
		return mSnapOnTouch;
	}

	protected boolean isFocusOnTouch(){
		return mFocusOnTouch;
	}

	protected boolean isDynamicFocus(){
		return mDynamicFocus;
	}

	protected boolean needDynamicFocus(){
		return false;
	}

	/**
	 * mPreferences and mActivity must be set before this runs. setDelayCaptureValues dereferences
	 * both without checks, while enableCameraPreviewRotate accepts null.
	 */
	protected void readAdvancedSettings(){

		/**
		 * Save location
		 */
		setRecordLocation();

		/**
		 * Anti vibrataing
		 */
		setAntiVibrate();

		/**
		 * Broundary capture mode
		 */
		setBroutCaptureMode();

		/**
		 * Dynamic focus
		 */
		setDynamicFocus();

		/**
		 * Time stamp
		 */
		readTimeStampFormat();

		/**
		 * Snap on touch
		 */
		readTouchSettings();

		/**
		 * Zoom operation type
		 */
		readZoomOperationType();

		/**
		 * Save file direcroty
		 */
		readStorageDirectory();

		/**
		 * Shutter Sound
		 */
		setupShutterSound();

		getQuickCaptureSettings();
		/**
		 * Delay Capture
		 */		
		setDelayCaptureValues();		

		/*
		 * Camera preview rotate
		 */
		enableCameraPreviewRotate(mPreferences);
	}

	protected void enableCameraPreviewRotate(SharedPreferences preferences) {
		if (preferences != null) {
			for (int index = 0; index < CameraHolder.instance().getNumberOfCameras(); index++) {
				// Each camera index has its own key. A value of -1 means no saved rotation, and
				// the holder's current rotation is left alone.
				int rotation = preferences.getInt("sf_pref_camera_preview_rotate_key_" + index, -1);
				if (rotation != -1) {
					CameraHolder.instance().setPreviewRotation(index, rotation);
				}
			}
		}
	}

	private void setDelayCaptureValues(){
		String timeInterval = mPreferences.getString(
				"sf_pref_camera_delaycapture_key",
				mActivity.getString(R.string.pref_camera_delaycapture_default));
		int delaySeconds = -1;
		// The stored value must be "off", in any case, or an integer string. "off" becomes -1. A
		// value that is not a number makes parseInt throw NumberFormatException.
		if (!timeInterval.equalsIgnoreCase("off")) {
			delaySeconds = Integer.parseInt(timeInterval);
		}
		// When no DelayCapture exists, the parsed value is discarded.
		if(mDelayCapture != null){
			mDelayCapture.setDelayCaptureTime(delaySeconds);
		}
	}

	private void startDelayTimeAnimator(View view) {
		AnimationSet animSet;
		// The animation set is built once and cached in the view's tag. Later calls cancel it and
		// start it again, so each countdown tick restarts the 800 ms pulse. The view's tag must
		// hold nothing else, or the cast below fails.
		if (view.getTag() == null) {
			animSet = new AnimationSet(true);
			AlphaAnimation animAlpha = new AlphaAnimation(1, .4f);
			// Scales from 1x to 1.5x about the view's centre while fading from full to 40% alpha.
			ScaleAnimation anim = new ScaleAnimation(1, 1.5f, 1, 1.5f,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			animSet.addAnimation(anim);
			animSet.addAnimation(animAlpha);
			animSet.setDuration(800);

			animSet.setInterpolator(new AccelerateInterpolator());

			view.setTag(animSet);
		} else {
			animSet = (AnimationSet) view.getTag();
			if(animSet != null){
				animSet.cancel();
			}
		}
		if(animSet != null){
			view.startAnimation(animSet);
		}
	}

	protected void delayCaptureDoSnapImpl() {	  
	}

	protected DelayCapture mDelayCapture = null;
	protected RelativeLayout mDelayTimeLayout = null;
	protected MyRotateTextView mDelayTimerView = null;

	// //////////////Anti-vibrate/////////////
	protected int mAntiVibrateTime = -1;

	/**
	 * Anti-vibrate counts as on only for a positive time. The default of -1 means off.
	 */
	protected boolean isAntiVibrateOn() {
		return mAntiVibrateTime > 0;
	}

	private boolean mCameraDisabled;
	protected void setAntiVibrate() {	  
	}

	/**
	 * mSensorManager, mShutterButton and mFlickerAnimation must all be set before this is called.
	 * None of them is null-checked.
	 */
	public void startVibrating() {
		mAntiVibrating = true;
		mSensorManager.registerSensor(SensorConst.SENSOR_REF_VIBRATE);
		mShutterButton.setImageResource(R.drawable.btn_vibrating);
		mShutterButton.startAnimation(mFlickerAnimation);
	}

	private void setupShutterSound() {
		if (mPreferences != null) {
			String val = mPreferences.getString("sf_pref_camera_shuttersoundmute_key",
					Const.defaultShutterSoundMute());
			// A null preference value leaves the shutter sound setup as it was. The flag passed in
			// is true only when the mute preference reads "on".
			if (mShutterSound != null && val != null) {
				mShutterSound.setupShutterSound("on".equals(val));
			}
		}
	}

	// ////////broundary capture mode//////////

	protected void setBroutCaptureMode(){

	}
}
