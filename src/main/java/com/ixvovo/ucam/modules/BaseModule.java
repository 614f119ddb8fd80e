/*
 * Holds the shared camera flow that every capture module builds on. init reads preferences and
 * starts CameraStartUpThread, which opens the device off the handler thread and reports back
 * through BaseHandler messages: CAMERA_OPEN_DONE finishes UI setup, SETUP_PREVIEW starts preview
 * and START_PREVIEW_DONE makes the module IDLE. mCameraState gates gestures, capture, focus and
 * deferred parameter updates, and preference edits reach Camera.Parameters through
 * setCameraParameters once the camera is idle. A capture sets rotation, location and a reserved
 * media URI from ImageNamer, then hands the JPEG to ImageSaver, a queue-backed worker that
 * post-processes and stores it. onPauseAfterSuper joins the startup thread before closing the
 * camera and drains both worker threads; subclasses supply initializeModuleControls and
 * initPreference and override the empty hooks.
 */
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
import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import com.ixvovo.ucam.ActivityBase;
import com.ixvovo.ucam.UCamApplication;
import com.ixvovo.ucam.compatible.Models;
import com.ixvovo.ucam.settings.CameraSettings;
import com.ixvovo.ucam.utils.CameraUtils;
import com.ixvovo.ucam.utils.CommentUtils;
import com.ixvovo.ucam.utils.LogUtils;
import com.ixvovo.ucam.utils.StorageUtils;
import com.ixvovo.ucam.variant.Build;
import com.ixvovo.ucam.variant.QCamera;
import java.util.Date;
import java.util.Locale;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.OrientationEventListener;
import com.ixvovo.ucam.compatible.ResolutionSize;
import com.ixvovo.ucam.compatible.params.FocusMode;
import com.ixvovo.ucam.compatible.params.PictureSize;
import com.ixvovo.ucam.modules.magiclens.MagiclensInfo;
import com.ixvovo.ucam.utils.Exif;
import com.ixvovo.ucomm.stat.StatApi;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import android.annotation.TargetApi;
import com.ixtanex.selfportrait.util.LogUtil;
import com.ixvovo.ucam.FaceDetectionCallback;
import com.ixvovo.ucam.compatible.CameraProfile;
import com.ixvovo.ucam.compatible.params.FlashMode;
import com.ixvovo.ucam.compatible.params.ISO;
import com.ixvovo.ucam.compatible.params.Metering;
import com.ixvovo.ucam.compatible.params.SceneMode;
import com.ixvovo.ucam.compatible.params.WhiteBalance;
import java.util.Collections;
import android.view.WindowManager;
import com.ixvovo.ucam.compatible.params.ColorEffect;
import com.ixvovo.ucam.compatible.params.PreviewSize;
import android.content.ActivityNotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.TypedValue;
import android.widget.AdapterView;
import com.ixvovo.ucam.MainActivity;
import com.ixvovo.ucam.settings.IconListPreference;
import com.ixvovo.ucam.settings.ui.PhaseWrapper;
import com.ixvovo.ugallery.ViewImage;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.graphics.Color;
import android.widget.TextView;
import android.graphics.ImageFormat;
import android.widget.Toast;
import com.ixvovo.ucam.CameraHardwareException;
import com.ixvovo.ucam.modules.videocamera.VideoCompatible;
import com.ixvovo.ucam.settings.widget.SettingAdvancedActivity;
import com.ixvovo.ucam.utils.BitmapUtils;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.util.Pair;
import com.ixtanex.selfportrait.util.BitmapUtil;
import com.ixtanex.selfportrait.util.ExifUtil;
import com.ixvovo.ucam.jni.ImageProcessJni;
import com.ixvovo.ucam.modules.magiclens.glprocess.CaptureDataProcess;
import com.ixvovo.ucam.utils.RateDialogUtils;
import com.ixvovo.ucomm.sns.ConvertGPS;
import com.ixvovo.ugallery.integration.DialogUtils;
import com.ixtanex.selfportrait.util.Util;
import java.io.IOException;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.SystemClock;
import com.ixtanex.selfportrait.util.ToastUtil;
import com.ixvovo.ucam.CameraDisabledException;
import com.ixvovo.ucam.thumbnail.BaseImage;
import com.ixvovo.ucam.utils.CompatibilityUtil;

/**
 * Abstract base for capture modules; it is its own listener for focus overlay, location, preview
 * layout size, shutter button, preview surface, preference changes and view clicks, so one
 * instance must be registered and unregistered with each of those sources over its lifetime.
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
	
	/**
	 * When non-null and enabled, capture sets the JPEG rotation to 0 and ImageSaver runs the frame
	 * through CaptureDataProcess with the MagiclensInfo taken at save time.
	 */
	public Magiclens mMagiclens = null;
	
	// Define states
	protected static final int PREVIEW_STOPPED = 0;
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
	/**
	 * Public so other code can post it; BaseHandler answers it by calling switchCamera on the
	 * handler thread.
	 */
	public  static final int SWITCH_CAMERA = 7;
	private static final int SWITCH_CAMERA_START_ANIMATION = 8;
	private static final int CAMERA_OPEN_DONE = 9;
	private static final int START_PREVIEW_DONE = 10;
	private static final int OPEN_CAMERA_FAIL = 11;
	private static final int CAMERA_DISABLED = 12;
	private static final int UPDATE_THUMBNAIL = 13;
	private static final int HIDE_THUMBNAIL_IMAGE = 14;
	private static final int ENABLE_ALL_BUTTON = 15;
	/**
	 * Sent by the delay-capture callback when anti-vibrate is on, so the countdown ends in
	 * startVibrating instead of a snap.
	 */
	private static final int START_VIBRATING = 16;
	/**
	 * Posted by autoFocus, either at once or 100 ms later so a flash-mode change pushed just
	 * before can settle; cancelAutoFocus removes a pending one.
	 */
	private static final int AUTO_FOCUS = 17;
	
	/**
	 * Posted by capture; BaseHandler then calls takePicture with the four picture callbacks.
	 */
	private static final int TAKE_PICTURE = 18;
	/**
	 * Sent by storeImage after each saved image so updateRemainingPicNum runs on the handler
	 * thread.
	 */
	private static final int UPDATE_REMAINING_NUM = 19;

	private static final int REMOVE_FLASH_VIEW = 20;
	
	private static final int MSG_START_ANMATION = 21;

	protected static final int CAPTURE_WAIT_TIME = 500;
	
	/**
	 * Sent by the setting list when its extra last row is tapped; opens the advanced settings
	 * screen.
	 */
	public static final int ADVANCESETTING = 23;
    
    /**
     * Both ask the activity to resume the camera, RESUME_CAMERA passing false and RESUME_CAMERAACT
     * passing true; settings that need the stronger restart send the second.
     */
    public static final int RESUME_CAMERA = 24;
    public static final int RESUME_CAMERAACT = 25;
    
    /**
     * Sent by storeImage when StorageUtils.updateImage reports failure, to show the save error
     * toast on the handler thread.
     */
    public static final int SHOW_SAVE_IMAGE_ERR = 26;
    /**
     * Sent 5000 ms after a tap-to-focus; BaseHandler then clears the touch focus area and restores
     * the scene and focus modes.
     */
    public static final int RESETTOCONTINUEFOCUS = 27;
	
    /**
     * Sent before a parameter push on one model when focus is active, so the focus manager cancels
     * its focus first.
     */
    private static final int CANCEL_AUTO_FOCUS = 22;
    
    /**
     * Volatile because postCapture reads it on the ImageSaver thread; getQuickCaptureSettings sets
     * it to the inverse of the preference, so preference "on" means false and each saved picture
     * opens the editor.
     */
    protected volatile boolean mQuickCapture = true; 

    /**
     * Filled by the ImageSaver thread for camera-interface requests; addImage waits on the saver
     * monitor while it is still null.
     */
    public byte[] mCameraInterFaceData = null;

	/**
	 * Preference key of the flash list currently shown, read back when a flash item is chosen.
	 */
	protected String mFlashKey;
	protected ListPreference flashPref;
	public ListPreference mFlashPreference;
	public ListView mFlashListView;
	public LinearLayout mFlashListViewNew;
	/**
	 * Created once on first use of the old flash list and reused; only its flash preference is
	 * swapped.
	 */
	private CameraFlashItemAdapter mFlashItemAdapter;
	private CameraSettingItemAdapter mSettingItemAdapter;
	public ListView mSettingListView;
	/**
	 * Entry values of the flash preference captured by the last initFlashMenuNew call, in
	 * preference order.
	 */
	private CharSequence[] entryValues;
	PopupWindow mPopupWindow;
	View popupView;

	protected ZoomRenderer mZoomRenderer;
	protected GridRenderer mGridRenderer;
	protected FaceView mFaceView;
	protected PreviewSurfaceView mPreviewSurfaceView;
	/**
	 * Volatile because surface callbacks write it on the UI side while CameraStartUpThread reads
	 * it to decide whether to block on mPreviewLock.
	 */
	protected volatile SurfaceHolder mCameraSurfaceHolder;

	/**
	 * Last zoom index pushed to the device; reset to 0 on resume and camera switch so the next
	 * renderer callback with any other index is applied.
	 */
	private int mZoomValue;
	/**
	 * Supported zoom ratios for the current parameters, indexed by zoom index; every lookup clamps
	 * the index to size - 1.
	 */
	private List<Integer> mZoomRatios;
	private Zoom zoom;
	/**
	 * Gesture zoom type read from the zoom-operation preference; 2 is both the default and the
	 * fallback for an unparsable value.
	 */
	private int mZoomType = 2;
	/**
	 * Set when the picture or video size preference changes (and always on one model);
	 * postStartPreview consumes it to rebuild the zoom renderer from fresh parameters.
	 */
	private boolean mNeedReChangeZoom = false;
	private int mGridlineType = 0;
	/**
	 * When true, START_PREVIEW_DONE posts mDoSnapRunnable so a capture fires once preview is up,
	 * and startPreview leaves focus and AE/AWB lock untouched.
	 */
	protected boolean mSnapshotOnIdle = false;
	/**
	 * Tells onPauseAfterSuper that the pause comes from a module switch; postStartPreview clears
	 * it.
	 */
	protected boolean mIsModuleSwitching = false;
	/**
	 * Filled by calcYuvSize from the current parameters; newDataBuffer sizes preview callback
	 * buffers from the bits per pixel.
	 */
	protected int mPreviewFormat = 0;
	protected int mBitPerPixels = 0;

	/**
	 * WAITING until a smile capture is armed, PROCESSING while armed, DONE after one smile fired
	 * the shutter; setFaceDetect drops back to WAITING whenever smile detection is off.
	 */
	protected enum SmileCaptureStatus {
		WAITING, PROCESSING, DONE
	};

	protected SeekBar mStrengthBar;

	/**
	 * Parameters read once right after the device opens; preference building, the focus manager
	 * and the advanced settings screen use them as the device's capability snapshot.
	 */
	protected Camera.Parameters mInitialParams;	
	protected CameraActivity mActivity;
	protected CameraManager.CameraProxy mCameraDevice;
	/**
	 * Non-null while an open is in flight; START_PREVIEW_DONE, the two failure messages and
	 * waitCameraStartUpThread clear it, and onClickSwitchCamera refuses to act while it is set.
	 */
	protected CameraStartUpThread mCameraStartUpThread;
	/**
	 * New thread per resume that loads the latest image or video thumbnail and posts it to the
	 * handler.
	 */
	protected CameraThumbnailThread mCameraThumbnailThread;
	/**
	 * Set before the activity's own pause work and cleared before its resume work; callbacks, the
	 * handler-posted runnables and switchCamera check it to drop late events.
	 */
	protected boolean mPaused;
	/**
	 * Uptime of the last successful preview setup; CHECK_DISPLAY_ROTATION keeps polling for 5000
	 * ms after it.
	 */
	private long mOnResumeTime;
	/**
	 * Set by OPEN_CAMERA_FAIL; onResumeAfterSuper returns early while it or mCameraDisabled is
	 * set.
	 */
	private boolean mOpenCameraFail;

	protected ComboPreferences mPreferences;	
	protected PreferenceGroup mPreferenceGroup;
	protected Camera.Parameters mParameters;

	/**
	 * False until FIRST_TIME_INIT has created the image saver and namer; key handling, tap
	 * handling and face callbacks ignore input before that.
	 */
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

	/**
	 * Screen rectangles of the magic lens preview and menu; a second finger going down inside
	 * either is swallowed by dispatchTouchEvent.
	 */
	protected Rect mMagicOriginalPreviewRect;
	protected Rect mMagicMenuViewRect;
	/**
	 * Hit rectangle of the bottom bar, refreshed by enableAllButton; multi-touch pointer events
	 * inside it are swallowed in the normal and video modules.
	 */
	protected Rect mBottomBarRect = new Rect();

	/**
	 * True while a capture waits for the vibration sensor after startVibrating; gestures are not
	 * dispatched and volume-key zoom and snap are blocked meanwhile.
	 */
	protected boolean mAntiVibrating;

	protected ImageView gridLine;
	protected ImageView timer;
	protected ImageView antiShake;
	protected ImageView touchCapture;
	protected ImageView continuouShooting;
	protected ImageView normalCamera;
	protected ImageView muteVideo;
	protected ImageView muteNotic;
	/**
	 * Overlay drawn over the preview rectangle at each shot and hidden again by REMOVE_FLASH_VIEW.
	 */
	protected FlashView mFlashView;
	protected ViewGroup mRootView;

	/**
	 * Both worker threads are created in initializeFirstTime and again in initializeSecondTime on
	 * each later resume, and finished and nulled on pause and in uninit.
	 */
	protected ImageNamer mImageNamer;
	protected ImageSaver mImageSaver;	

	/**
	 * Camera state: It can be one of PREVIEW_STOPPED, IDLE,
	 * FOCUSING, SNAPSHOT_IN_PROGRESS, or SWITCHING_CAMERA.
	 */
	protected int mCameraState = PREVIEW_STOPPED;

	/**
	 * Opened by surfaceCreated; CameraStartUpThread blocks on it when no surface holder exists
	 * yet, so SETUP_PREVIEW is only sent once a surface is available.
	 */
	protected final ConditionVariable mPreviewLock = new ConditionVariable();
	
	/**
	 * Sensor management
	 */
	public boolean isArcSetting = false;
	/**
	 * Created in init for normal sensors; carries the anti-vibrate sensor and the dynamic-focus
	 * listener.
	 */
	protected CameraSensorManager mSensorManager = null;
	/**
	 * Created once after the first camera open around the focus manager; it triggers focus from
	 * sensor movement only when mDynamicFocus is on and continuous focus is unavailable.
	 */
	private AutoFocusListener mAutoFocusListener = null;
	
	/**
	 * Current values for camera.
	 */
	private int mPendingSwitchCameraId = -1;
	public int mCameraId = Const.CAMERA_BACK;	
	/**
	 * Last known device orientation after rounding; ORIENTATION_UNKNOWN events leave it unchanged.
	 */
	protected int mOrientation = 0;
	/**
	 * Device orientation plus display rotation modulo 360; the face view and zoom renderer are
	 * rotated by it.
	 */
	private int mOrientationCompensation = 0;
	/**
	 * Display rotation seen at the last setDisplayOrientation; CHECK_DISPLAY_ROTATION recomputes
	 * orientation only when the live value differs.
	 */
	private int mDisplayRotation;
	/**
	 * Rotation last applied to the flash lists, stored even while they are hidden so the next open
	 * starts with it.
	 */
	private int mCurrentRotation = 0;

	/**
	 * FocusOverlayManager implementation
	 */
	protected FocusOverlayManager mFocusManager;
	protected FocusRenderer mFocusRenderer;
	/**
	 * Callback objects are created once and reused for every takePicture and autoFocus call; only
	 * the JPEG callback is new per shot.
	 */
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

	/**
	 * Capability flags set by initializeCapabilities from mInitialParams; the area and lock
	 * setters do nothing when the matching flag is false.
	 */
	protected boolean mFocusAreaSupported;
	protected boolean mMeteringAreaSupported;
	protected boolean mAeLockSupported;
	protected boolean mAwbLockSupported;
	
	/** The BufferedPreviewCallback is used in onPreviewFrame() for
     *  processing the preview frames.
     */
    private final class BufferedPreviewCallback implements Camera.PreviewCallback {        
        @Override
        public void onPreviewFrame(byte [] data, Camera camera) {  
        	// The base onPreviewCallback is empty, so frames are dropped unless a subclass
        	// overrides it.
        	onPreviewCallback(data);
        }
    }

    /**
     * Autofocus results arrive on the camera callback thread; while paused they are dropped
     * outright.
     */
    private final class AutoFocusCallback implements Camera.AutoFocusCallback {
        @Override
        public void onAutoFocus(final boolean focused, Camera camera) {
        	if (!mPaused) {
        		// Deliver the focus result on the main thread
        		mHandler.post(new Runnable() {
        			@Override
        			public void run() {
        				// Checked inside the runnable because preview may have stopped between the
        				// callback and the handler running it; only then is the state set IDLE and
        				// the result forwarded with the shutter's pressed state.
        				if (mCameraState != PREVIEW_STOPPED) {
        					setCameraState(IDLE);
        					mFocusManager.onAutoFocus(focused, mShutterButton.isPressed());
        				}
        			}
        		});
        	}
        }
    }

    /**
     * Passed as the raw callback to takePicture; raw data is ignored.
     */
    private final class RawPictureCallback implements Camera.PictureCallback {
        @Override
        public void onPictureTaken(byte [] rawData, Camera camera) {
        }
    }

    /**
     * Passed as the postview callback to takePicture; postview data is ignored.
     */
    private final class PostViewPictureCallback implements Camera.PictureCallback {
        @Override
        public void onPictureTaken(byte [] data, Camera camera) {
        }
    }

    /**
     * Passed to takePicture only when the shutter sound is not muted, so a muted shot neither
     * reaches this nor plays a sound.
     */
    private final class ShutterCallback implements Camera.ShutterCallback {
        @Override
        public void onShutter() {
        	if (mModuleId != MODULE_NORMAL && mModuleId != MODULE_VIDEO && mModuleId == MODULE_SCENERY) {
        	}
        	// Plays the app's own shutter sound at the moment the hardware reports the shutter.
        	mShutterSound.playNormal();
        }
    }
	
	/** The BufferedPreviewCallback is used in onPreviewFrame() for
     *  processing the preview frames.
     */
	protected final BufferedPreviewCallback mBufferedPreviewCallback = new BufferedPreviewCallback();
	
    /**
     * Preview callback buffers allocated by newDataBuffer and rotated by addPreviewBuffer; null
     * until a subclass asks for buffers.
     */
    protected byte [][] mPreviewCallBackBuffer = null;
    /**
     * Index of the buffer last handed to the device; addPreviewBuffer advances it modulo the
     * buffer count.
     */
    protected int mBufIndex = 0;
	
	/**
	 * 500 ms flicker started on the shutter button while waiting for the anti-vibrate sensor;
	 * onBackPressed clears it.
	 */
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
	/**
	 * Preview size actually set on the device by setPreviewSize; newDataBuffer prefers this
	 * product over the size read from parameters.
	 */
	protected int mPreviewHeight = 0;

	/**
	 * Picture size set by setPreviewSize and preTakePicture; savePicture falls back to it when the
	 * current size cannot be read.
	 */
	protected int mPictureWidth = 0;
	protected int mPictureHeight = 0;
	/**
	 * Preview rotation from CommentUtils for the current camera and display; used for the device,
	 * face view, focus manager and rotateToScreen.
	 */
	protected int mCameraDisplayOrientation;

	/**
	 * Bit flags for setCameraParameters: 1 runs the initialize group, 2 zoom and 4 preferences;
	 * 0xFF (255) runs all three, e.g. a pending value of 6 runs preferences and zoom only.
	 */
	protected final static int UPDATE_PARAM_NONE = 0;
	protected final static int UPDATE_PARAM_INITIALIZE = 1;
	protected final static int UPDATE_PARAM_ZOOM = 2;
	protected final static int UPDATE_PARAM_PREFERENCE = 4;
	protected final static int UPDATE_PARAM_ALL = 0xFF;

	protected static final int SCREEN_DELAY = 120000;
	
	protected static final int KEEP_CAMERA_TIMEOUT = 1000; // ms
	/**
	 * Static count of saved pictures, loaded from the "KDDIRateDialog" shared preferences in init,
	 * incremented per save on one build variant and passed to the rate dialog.
	 */
	public static long mRatePictureCount = 0;
	/**
	 * Null when the timestamp preference is "off"; otherwise a Locale.US SimpleDateFormat built
	 * from the stored pattern and used to burn a date into each saved JPEG.
	 */
	protected SimpleDateFormat mTimeStampFormat = null; 

	/**
	 * Update bits waiting for the camera to become idle; setCameraParametersWhenIdle ORs new bits
	 * in and clears them once applied or when no device is open.
	 */
	private int mUpdateSet;

	/**
	 * A Handler built without a Looper argument binds to the looper of the thread that constructs
	 * the module, so every BaseHandler case below runs on that thread.
	 */
	protected BaseHandler mHandler = new BaseHandler();
	/**
	 * True for thumbnails from a fresh capture and false for ones loaded from disk; passed through
	 * to the thumbnail controller.
	 */
	protected boolean mNeedThumbnailAnim = false;
	protected long mLastClickTime = 0L;
	protected boolean mMediaRecorderRecording = false;
	/**
	 * Brightness mode read once in init; -1 means not read yet, and onPauseAfterSuper restores the
	 * stored value.
	 */
	protected int mOriginScreenBrightnessMode = -1;
	/**
	 * Saves counted on one build variant; the handler shows a dialog once the count passes 4 and
	 * resets it to 0.
	 */
	private int mCaptureCount = 0;
	/**
	 * Guards startFaceDetection and stopFaceDetection so each call only acts on a real state
	 * change; closeCamera clears it with the device.
	 */
	protected boolean mFaceDetectionStarted = false;
	/**
	 * Cleared when a capture is refused, when TAKE_PICTURE has called takePicture, when the JPEG
	 * arrives and on resume.
	 */
	protected boolean mIsCapturing = false;
	/**
	 * Cleared by stopPreview and before each takePicture; set by subclasses once preview is really
	 * running.
	 */
	protected boolean mIsStartPreviewDone = false;
	/**
	 * Video size in use, compared in onSharedPreferenceChanged to decide whether a video-size edit
	 * needs a preview restart.
	 */
	protected String mVideoSize = null;
	protected boolean isBroutModeOn = false;
	/**
	 * Set by each face callback; when true setFocusAreasIfSupported uses the face focus area
	 * instead of the touch areas.
	 */
	protected boolean mHasFaceDetected = false;
	protected boolean mBlinkDetectionEnabled = false;
	protected boolean mSmileDetectionEnabled = false;
	protected boolean mFaceFocusEnabled = false;
	protected boolean mEyeBlinking = false;
	protected SmileCaptureStatus mSmileCaptureStatus = SmileCaptureStatus.WAITING;
	/**
	 * Set by a picture or video size change; the next setCameraParameters stops and restarts
	 * preview instead of applying parameters, because startPreview reapplies everything.
	 */
	protected boolean mNeedRestartPreview = false;

	/**
	 * Posted to the handler after START_PREVIEW_DONE when mSnapshotOnIdle is set, so the pending
	 * shot runs once preview is up.
	 */
	protected Runnable mDoSnapRunnable = new Runnable() {
		@Override
		public void run() {
			onShutterButtonClick();
		}
	};

	/**
	 * Touch behaviour read by readTouchSettings and readAdvancedSettings; focus-on-touch and
	 * dynamic focus default to on.
	 */
	private boolean mSnapOnTouch = false;
	private boolean mFocusOnTouch = true;
	private boolean mDynamicFocus = true;

	/**
	 * Bridge from DelayCapture to this module: it updates the countdown UI, answers whether sound
	 * and anti-vibrate apply, and runs the snap when the count reaches zero.
	 */
	private DelayCapture.DelayCaptureCallback mDelayCaptureCallback = new DelayCapture.DelayCaptureCallback() {
		@Override
		public void updateTimerUI(int time) {
			// A positive count shows the countdown, disables the focus renderer and pulses the
			// number; zero or less hides the countdown and re-enables the renderer.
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
			keepScreenOnAwhile();
		}

		@Override
		public boolean isSoundEnable() {
			// The shutter-mute preference reads "off" when sound is on, so only "off" returns
			// true; a missing preference object or any exception returns false.
			boolean enable = false;
			try {
				String val = mPreferences.getString("sf_pref_camera_shuttersoundmute_key",
						Const.defaultShutterSoundMute());
				enable = "off".equals(val);
			} catch (Exception e) {
			}
			return enable;
		}

		@Override
		public boolean delayTimeComplete() {
			// With anti-vibrate on, the countdown end hands over to START_VIBRATING and returns
			// false so the delay capture does not snap yet; otherwise it returns true and the snap
			// proceeds.
			boolean complete;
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
			// Forwards to delayCaptureDoSnapImpl, which is empty here and overridden by modules
			// that snap after the countdown.
			delayCaptureDoSnapImpl();
		}

		@Override
		public void afterStopDelayCapture() {
			// Hides the countdown whenever delay capture stops.
			mDelayTimeLayout.setVisibility(View.GONE);
		}
	};

	/**
	 * Counts failed initializeModuleControls attempts; startInitializeModuleControls gives up once
	 * it reaches 3.
	 */
	int initCount = 0;
	protected AppConfig mAppConfig = AppConfig.getInstance();
	/**
	 * Screen anchor for the flash list: the horizontal centre and top of the flash button, set on
	 * each tap.
	 */
	protected int flashListX = 0;
	protected int flashListY = 0;
	/**
	 * Flash item views kept across openings; slot i is the view with id i, and the list only
	 * grows.
	 */
	private List<RotateImageView> flashListItems = new ArrayList<>();
	/**
	 * Last measured flash list height, used to size a two-item list before items are measured.
	 */
	private int flashListHeight = 0;
	/**
	 * Set after a camera switch starts from the switcher button.
	 */
	protected boolean mClickSwitch = false;
	/**
	 * Guard against re-entering exitSettingPopupWindow while the popup is being dismissed.
	 */
	boolean isExiting = false;
	/**
	 * Module id fixed at construction; getId returns it and the statistics and mode switches below
	 * compare against it.
	 */
	private final int mModuleId;

	/**
	 * Drops a pending ENABLE_ALL_BUTTON, which START_PREVIEW_DONE posts 800 ms ahead.
	 */
	public void RemoveEnableMessage() {
		if(mHandler!=null){
			mHandler.removeMessages(ENABLE_ALL_BUTTON);
		}
	}
	
	/**
	 * Icon per flash list slot, with the current flash value in slot 0.
	 */
	private int[] mIconRes;
	/**
	 * Scene mode last returned by updateParametersSceneMode; focus mode is chosen from it.
	 */
	private String mSceneMode;

	/**
	 * Subclasses pass their module id; everything else is set up in init.
	 */
	protected BaseModule(int mId){
		mModuleId = mId;
	}

	/**
	 * Shrinks the preview's visible rectangle by the screen density rounded to whole pixels
	 * (density 2.0 gives (int)2.5 = 2 px) so the flash overlay sits inside it.
	 */
	protected void addCaptureFlashView() {
		int dxy = (int) (UiUtils.screenDensity() + 0.5);
		Rect surfaceviewRect = new Rect();
		if (mPreviewSurfaceView != null && mFlashView != null) {
			mPreviewSurfaceView.getGlobalVisibleRect(surfaceviewRect);
			surfaceviewRect.inset(dxy, dxy);
			mFlashView.setDrawRect(surfaceviewRect);
			mFlashView.setVisibility(View.VISIBLE);
			// 200 ms fade from 0.1 to full alpha; REMOVE_FLASH_VIEW is queued right after, so the
			// overlay hides as soon as the handler reaches that message.
			Animation animation = new AlphaAnimation(0.1f, 1f);
			animation.setRepeatMode(Animation.REVERSE);
			animation.setDuration(200);
			mFlashView.startAnimation(animation);
			if (mFlashView != null) {
				if (mHandler != null) {
					Message msg = Message.obtain(mHandler, REMOVE_FLASH_VIEW);
					msg.sendToTarget();
				}
			}
		}
	}

    @SuppressLint("NewApi")
	protected void updateRotationUI(int currentOrientation) {
		if (ApiHelper.HAS_VIEW_ROTATION_METHOD) {
			int compensation = 0;
			// The thumbnail shadow turns an extra 180 degrees in the two side orientations: 90
			// becomes 270 and 270 becomes 450, which setRotation treats like 90; 0 and 180 are
			// used as they are.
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
			// The shadow view is looked up in the module root on each call and rotated only if the
			// layout has one.
			if ( (mRootView.findViewById(R.id.review_thumbnail_shadow) != null))
				((View)mRootView.findViewById(R.id.review_thumbnail_shadow))
				.setRotation(compensation);
		}
	}

	/**
	 * Timestamps are on exactly when readTimeStampFormat built a formatter.
	 */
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

	/**
	 * Hook for subclasses; when it returns true, setDynamicFocusSettingIfNeeded registers the
	 * focus sensor after the camera opens.
	 */
	protected boolean needDynamicFocus(){
		return false;
	}

	/**
	 * Reloads every advanced setting into fields and helpers; called from onResumeAfterSuper and
	 * after a camera switch completes, so values follow the per-camera local preferences.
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

		// Reads the quick-capture preference into mQuickCapture, which decides whether postCapture
		// opens the editor.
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

	/**
	 * Each camera has its own key with the index appended; -1 means unset and leaves that camera's
	 * preview rotation alone, e.g. a stored 90 under suffix 1 calls setPreviewRotation(1, 90).
	 */
	protected void enableCameraPreviewRotate(SharedPreferences preferences) {
		if (preferences != null) {
			for (int index = 0; index < CameraHolder.instance().getNumberOfCameras(); index++) {
				int rotation = preferences.getInt("sf_pref_camera_preview_rotate_key_" + index, -1);
				if (rotation != -1) {
					CameraHolder.instance().setPreviewRotation(index, rotation);
				}
			}
		}
	}

	/**
	 * "off" in any case maps to -1; any other value must be a whole number of seconds, e.g. "5"
	 * gives 5, and a non-numeric value throws NumberFormatException.
	 */
	private void setDelayCaptureValues(){
		String timeInterval = mPreferences.getString(
				"sf_pref_camera_delaycapture_key",
				mActivity.getString(R.string.pref_camera_delaycapture_default));
		int delaySeconds = -1;
		// The parsed value is only applied when DelayCapture has been created in init.
		if (!timeInterval.equalsIgnoreCase("off")) {
			delaySeconds = Integer.parseInt(timeInterval);
		}
		if(mDelayCapture != null){
			mDelayCapture.setDelayCaptureTime(delaySeconds);
		}
	}

	/**
	 * Builds the pulse once and caches it in the view's tag: scale 1 to 1.5 around the centre with
	 * alpha 1 to 0.4 over 800 ms, accelerating.
	 */
	private void startDelayTimeAnimator(View view) {
		AnimationSet animSet;
		if (view.getTag() == null) {
			animSet = new AnimationSet(true);
			AlphaAnimation animAlpha = new AlphaAnimation(1, .4f);
			ScaleAnimation anim = new ScaleAnimation(1, 1.5f, 1, 1.5f,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			animSet.addAnimation(anim);
			animSet.addAnimation(animAlpha);
			animSet.setDuration(800);

			animSet.setInterpolator(new AccelerateInterpolator());

			view.setTag(animSet);
		} else {
			// On later ticks the cached set is cancelled and restarted, so every new countdown
			// number begins a fresh pulse.
			animSet = (AnimationSet) view.getTag();
			if(animSet != null){
				animSet.cancel();
			}
		}
		if(animSet != null){
			view.startAnimation(animSet);
		}
	}

	/**
	 * Hook for the end of a delay countdown; empty here.
	 */
	protected void delayCaptureDoSnapImpl() {	  
	}

	protected DelayCapture mDelayCapture = null;
	protected RelativeLayout mDelayTimeLayout = null;
	protected MyRotateTextView mDelayTimerView = null;

	// //////////////Anti-vibrate/////////////
	protected int mAntiVibrateTime = -1;

	/**
	 * mAntiVibrateTime starts at -1 and only a subclass's setAntiVibrate makes it positive, so the
	 * base module never waits for stillness.
	 */
	protected boolean isAntiVibrateOn() {
		return mAntiVibrateTime > 0;
	}

	private boolean mCameraDisabled;
	/**
	 * Hook that subclasses use to read the anti-vibrate preference into mAntiVibrateTime.
	 */
	protected void setAntiVibrate() {	  
	}

	/**
	 * Starts the wait for stillness: registers the vibrate sensor, swaps the shutter icon and
	 * flickers it; onBackPressed reverses each step.
	 */
	public void startVibrating() {
		mAntiVibrating = true;
		mSensorManager.registerSensor(SensorConst.SENSOR_REF_VIBRATE);
		mShutterButton.setImageResource(R.drawable.btn_vibrating);
		mShutterButton.startAnimation(mFlickerAnimation);
	}

	/**
	 * Passes whether the mute preference equals "on" to ShutterSound; a null value leaves the
	 * sound setup untouched.
	 */
	private void setupShutterSound() {
		if (mPreferences != null) {
			String val = mPreferences.getString("sf_pref_camera_shuttersoundmute_key",
					Const.defaultShutterSoundMute());
			if (mShutterSound != null && val != null) {
				mShutterSound.setupShutterSound("on".equals(val));
			}
		}
	}

	// ////////broundary capture mode//////////

	protected void setBroutCaptureMode(){

	}


    /**
     * Chooses the save directory: the stored path when it exists; else the default path when that
     * exists; else the internal default when that exists; otherwise the missing stored path is
     * kept. Any replacement is written back and the matching ListPreference reloaded.
     */
    protected void readStorageDirectory() {
        String directory = mPreferences.getString("sf_pref_ucam_select_path_key", StorageUtils.DEFAULT_DIRECTORY);
        // Entered when the stored path exists or the default is missing; the else branch is the
        // case of a missing stored path with an existing default.
        if (CommentUtils.isPathExist(directory) || !CommentUtils.isPathExist(StorageUtils.DEFAULT_DIRECTORY)) {
            // Only the case of a missing stored path, missing default and existing internal
            // directory changes anything here.
            if (!CommentUtils.isPathExist(directory) && CommentUtils.isPathExist(StorageUtils.DEFAULT_INTERNAL_DIRECTORY)) {
                directory = StorageUtils.DEFAULT_INTERNAL_DIRECTORY;
                mPreferences.setMonitorChanges(false);
                mPreferences.edit().putString("sf_pref_ucam_select_path_key", directory).commit();
                mPreferences.setMonitorChanges(true);
                reloadIfNotNull("sf_pref_ucam_select_path_key");
            }
        } else {
            // Writes bracketed by setMonitorChanges(false) and (true) so the stored path and the
            // in-memory preference agree afterwards.
            directory = StorageUtils.DEFAULT_DIRECTORY;
            mPreferences.setMonitorChanges(false);
            mPreferences.edit().putString("sf_pref_ucam_select_path_key", directory).commit();
            mPreferences.setMonitorChanges(true);
            reloadIfNotNull("sf_pref_ucam_select_path_key");
        }
        // Every outcome ends here, so StorageUtils always holds the directory chosen by this call.
        StorageUtils.setImageDirectory(directory);
    }

    /**
     * Called from readAdvancedSettings; the format drives createTimeStamp and the burned-in date
     * in storeImage.
     */
    private void readTimeStampFormat() {
        String format = mPreferences.getString("sf_pref_camera_timsstamp_format_key",
                                               Const.defaultTimeStamp());
        if ("off".equals(format)) {
            mTimeStampFormat = null;
        } else {
            // The stored value is used as the pattern itself; an invalid pattern makes the
            // SimpleDateFormat constructor throw IllegalArgumentException.
            mTimeStampFormat = new SimpleDateFormat(format, Locale.US);
        }
    }

    /**
     * Dynamic focus means sensor-driven refocusing; it is forced off in the listener whenever the
     * camera can focus continuously on its own.
     */
    protected void setDynamicFocus() {
        String valueStr = mPreferences.getString("sf_pref_camera_dynamicfocus_key", "on");
        mDynamicFocus = "on".equals(valueStr);
        if (mAutoFocusListener != null) {
            // The same rule is applied in initializeAfterCameraOpen, so the listener never runs
            // alongside continuous focus.
            if (canContinueFocus()) {
                mAutoFocusListener.setDynamicFocus(false);
            } else {
                mAutoFocusListener.setDynamicFocus(mDynamicFocus);
            }
        }
    }

    /**
     * Turns sensor-driven focus off unless continuous focus already disables it.
     */
    protected void setDynamicFocusOff() {
        if (mAutoFocusListener != null && !canContinueFocus()) mAutoFocusListener.setDynamicFocus(false);
    }

    /**
     * True only when the current parameters support continuous focus and the platform is at or
     * after the level ApiHelper.AFTER_JB marks.
     */
    protected boolean canContinueFocus() {
        return CameraUtils.isContinousFocusSupported(mParameters) && ApiHelper.AFTER_JB;
    }

    /**
     * Only the normal module takes part: face detection is on when any of smile, blink or
     * face-focus is on, e.g. smile "off", blink "on", focus "off" gives mode "on" with blink
     * tracking only.
     */
    private void setFaceDetect() {
        if (mModuleId == MODULE_NORMAL) {
            String mSmileDetect = mPreferences.getString("sf_pref_face_detect_smile", "off");
            String mBlinkDetect = mPreferences.getString("sf_pref_face_detect_blink", "off");
            String mFaceFocusDetect = mPreferences.getString("sf_pref_camera_face_detect_key", "off");

            // Combined mode that QCamera and the start/stop calls below use.
            String mode = "off";
            if (mSmileDetect.equals("on") || mBlinkDetect.equals("on") || mFaceFocusDetect.equals("on")) {
                mode = "on";
            }

            mSmileDetectionEnabled = "on".equals(mSmileDetect);
            mBlinkDetectionEnabled = "on".equals(mBlinkDetect);
            mFaceFocusEnabled = "on".equals(mFaceFocusDetect);
            if (!mSmileDetectionEnabled) {
                mSmileCaptureStatus = SmileCaptureStatus.WAITING;
            }

            // Detection runs only on the back camera; any other camera stops a running detection,
            // whatever the preferences say.
            if (mCameraId == Const.CAMERA_BACK) {
                QCamera.instance().setFaceDetecteMode(mParameters, mode);
                if (mode.equals("on") && !mFaceDetectionStarted) {
                    startFaceDetection();
                } else if (mode.equals("off") && mFaceDetectionStarted) {
                    stopFaceDetection();
                }
            } else {
                if (mFaceDetectionStarted) {
                    stopFaceDetection();
                }
            }
        }
    }

    /**
     * Reads snap-on-touch and focus-on-touch; turning focus-on-touch off also resets the focus UI
     * position.
     */
    private void readTouchSettings() {
        String snapOnTouch = mPreferences.getString("sf_pref_camera_touch_takingpicture_key",
                Const.defaultTouchTakingPicture());
        mSnapOnTouch = "on".equals(snapOnTouch) ? true : false;
        String focusOnTouch = mPreferences.getString("pref_camera_touchafaec_key",
                "on");
        mFocusOnTouch = "on".equals(focusOnTouch) ? true : false;
        // without touch focus the focus UI goes back to its default position
        if (!mFocusOnTouch && mFocusManager != null) {
            mFocusManager.resetFocusUiPos();
        }
    }

    /**
     * Unparsable values fall back to 2; the value goes to the gesture handler only after it
     * exists, and initializeAfterCameraOpen passes mZoomType when it creates one.
     */
    private void readZoomOperationType() {
        String zoomType = mPreferences.getString("sf_pref_zoom_operation_type_key", "2");
        mZoomType = CommentUtils.parseIntSafely(zoomType, 2);
        if(mGestures != null) {
            mGestures.setZoomType(CommentUtils.parseIntSafely(zoomType, 2));
        }
    }

    /**
     * The grid preference goes through parseIntSafely with 0 as fallback; the renderer is created
     * on first use and re-added to the overlay on each call.
     */
    protected void updateSplitline() {
        String gridlineType = mPreferences.getString("sf_pref_camera_splitline_key", "off");
        mGridlineType = CommentUtils.parseIntSafely(gridlineType, 0);
        // A new renderer gets the mode here; an existing one gets it at the end.
        if(mGridRenderer==null) {
            mGridRenderer = new GridRenderer(mActivity);
            mGridRenderer.setMode(mGridlineType);
        }
        // A null overlay from findViewById throws inside addRenderer; the exception is caught and
        // logged so the rest of the method still runs.
        try {
            if (mRenderOverlay == null) {
                mRenderOverlay = (RenderOverlay) mActivity.findViewById(R.id.render_overlay);
            }
            if (mGridRenderer != null) {
                mRenderOverlay.addRenderer(mGridRenderer);
            }
        } catch (NullPointerException e) {
                e.printStackTrace();
        }
        if (mRenderOverlay != null) {
            mRenderOverlay.requestLayout();
        }
        // The mode is set last so a renderer that already existed picks up the new grid type.
        if(mGridRenderer!=null) {
            mGridRenderer.setMode(mGridlineType);
        }
    }

    /**
     * Only an exact "on" turns location recording on; anything else turns it off.
     */
    private void setRecordLocation() {
        String recordLocation = mPreferences.getString("pref_camera_recordlocation_key",
                "off");
        if (mLocationManager != null) {
            if (recordLocation.equals("on")) {
                mLocationManager.recordLocation(true);
            } else {
                mLocationManager.recordLocation(false);
            }
        }
    }

    /**
     * Inverted on purpose: preference "on" yields mQuickCapture false, which makes postCapture
     * open the editor after each save.
     */
    protected void getQuickCaptureSettings() {
        String key = "sf_pref_camera_quickcapture_key";
        String value = mPreferences.getString(key, "off");
        mQuickCapture = !"on".equals(value);
    }

    /**
     * Returns null when timestamps are off; storeImage only calls it when they are on.
     */
    protected String createTimeStamp(long dateTaken) {
        if (isTimeStampOn()) {
            return mTimeStampFormat.format(new Date(dateTaken));
        }
        return null;
    }

    @Override
    public void init(CameraActivity activity, ViewGroup parent) {
        mFlashListView = (ListView) activity.findViewById(R.id.act_flash_list);
        mFlashListViewNew = (LinearLayout) activity.findViewById(R.id.act_flash_list_new);
        mSettingListView = (ListView) activity.findViewById(R.id.setting_list);
        mCaptureCount = 0;
        // Loads the saved picture count that the rate dialog uses.
        mRatePictureCount = activity.getSharedPreferences("KDDIRateDialog", Context.MODE_PRIVATE).getLong(
                "ratepicturenum", 0);
        mActivity = activity;
        mRootView = parent;
        mContentResolver = mActivity.getContentResolver();
        mPreferences = ComboPreferences.get(mActivity);
        CameraSettings.upgradeGlobalPreferences(mPreferences.getGlobal());
        // Panorama, food and QR modules below force id 0; filter and SelfPMK force id 1 when the
        // device has more than one camera.
        mCameraId = CameraSettings.readPreferredCameraId(mPreferences);
        // Panorama only works for back camera.
        if (activity.mCurrentModule instanceof PanoramaModule || activity.mCurrentModule instanceof PanoramaNewModule) {
            mCameraId = 0;
        }
        //food only works for back camera.
        if (activity.mCurrentModule instanceof FoodModule) {
            mCameraId = 0;
        }
        if(activity.mCurrentModule instanceof QRCodeModule) {
            mCameraId = 0;
        }
        // Only the front-facing modes depend on the camera count; the others assign
        // unconditionally.
        if (activity.mCurrentModule instanceof FilterlModule) {
            // use the front camera when there is one
            if(CameraHolder.instance().getNumberOfCameras() > 1) {
                mCameraId = 1;
            }
        }
        if (activity.mCurrentModule instanceof SelfPMKModule) {
            // use the front camera when there is one
            if(CameraHolder.instance().getNumberOfCameras() > 1) {
                mCameraId = 1;
            }
        }

        // Local preferences are keyed by camera id and module id, so this must follow the final
        // camera id choice.
        mPreferences.setLocalId(mActivity, mCameraId, getId());
        CameraSettings.upgradeLocalPreferences(mPreferences.getLocal());
        // Writes the forced id back so later reads of the preferred id match.
        CameraSettings.writePreferredCameraId(mPreferences, mCameraId);
        // Reads the brightness mode only once so later inits keep the very first value to restore
        // on pause.
        if(mOriginScreenBrightnessMode == -1) {
            mOriginScreenBrightnessMode = CommentUtils.getBrightnessMode(mActivity);
        }
        // Up to three attempts; on the third failure the activity is finished and none of the
        // setup below runs.
        if(!startInitializeModuleControls()) {
            LogUtils.error("BaseModule","init failed three time and finish Activity");
            mActivity.finish();
        }
        else{
            // Every module except revise-orientation and QR code needs the shutter, preview frame
            // and preview surface; any of them missing finishes the activity.
            if(mModuleId!=MODULE_REVISE_ORIENTATION&&mModuleId!=MODULE_QRCODE){
                if (mShutterButton == null || mPreviewFrameLayout == null || mPreviewSurfaceView == null) {
                    mActivity.finish();
                    return;
                }
                CommentUtils.checkNotNull(mShutterButton);
                CommentUtils.checkNotNull(mPreviewFrameLayout);
                CommentUtils.checkNotNull(mPreviewSurfaceView);
            }

            // Shutter sound must exist before readStorageDirectory and the startup thread, since
            // later resume and capture code uses it without a null check.
            mShutterSound = new ShutterSound(getContext());
            readStorageDirectory();
            // The camera opens in the background now, before the activity's resume;
            // onResumeAfterSuper only starts another thread when none is running.
            mCameraStartUpThread = new CameraStartUpThread();
            mCameraStartUpThread.start();
            mLocationManager = new com.ixvovo.ucam.LocationManager(mActivity, this);
            mShutterSound.loadSounds(mActivity);
            mDelayCapture = new DelayCapture(mDelayCaptureCallback);
            mFlickerAnimation = UiUtils.createFlickerAnimation(500);
            mSensorManager = new CameraSensorManager(activity, SensorConst.CameraSensorType.NORMAL_SENSOR);
        }
    }

    // retries the module's control setup, giving up after three failures
    private boolean startInitializeModuleControls(){
        // Recursive retry: an exception bumps initCount and tries again, e.g. two failures then a
        // success leave initCount at 2 and return true.
        try {
            initializeModuleControls();
        }catch (Exception e){
            LogUtils.error("BaseModule", "init failed:", e);
            initCount++;
            if(initCount>=3){
                return false;
            }
            return startInitializeModuleControls();
        }
        return true;
    }

    @Override
    public final int getId() {
        return mModuleId;
    }

    @Override
    public final Context getContext() {
        return mActivity;
    }

    @Override
    public void onUserInteraction() {
        if (!mActivity.isFinishing()) {
            keepScreenOnAwhile();
        }
    }

    @Override
    public void onResumeBeforeSuper() {
        // Cleared first so callbacks that arrive during the activity's resume work are not
        // discarded.
        mPaused = false;
    }

    @Override
    public void onResumeAfterSuper() {
        LogUtils.debug("BaseModule", "onResumeAfterSuper()");
        mIsCapturing = false;
        // After a failed or disabled open nothing is restarted; the error path is already
        // finishing the activity.
        if (mOpenCameraFail || mCameraDisabled) return;
        if (mPreviewSurfaceView != null && (mPreviewSurfaceView.getVisibility() == View.INVISIBLE)) {
            if (Build.isPepper() || "N_04C".equals(Models.getModel())) {
                mPreviewSurfaceView.setVisibility(View.VISIBLE);
            }
        }
        // The local id must be set before registering so change callbacks read the right camera's
        // preferences.
        if (null != mPreferences) {
            mPreferences.setLocalId(mActivity, mCameraId, getId());
            mPreferences.registerOnSharedPreferenceChangeListener(this);
        }

        if (mShutterSound != null) {
            mShutterSound.loadSounds(mActivity);
        }
        readAdvancedSettings();
        mZoomValue = 0;
        // A new thumbnail thread every resume, since the gallery may have changed while paused.
        mCameraThumbnailThread =  new CameraThumbnailThread();
        mCameraThumbnailThread.start();
        // Starts an open only when preview is stopped and no thread from init or a switch is still
        // running.
        if (mCameraState == PREVIEW_STOPPED) {
            if (mCameraStartUpThread == null) {
                mCameraStartUpThread = new CameraStartUpThread();
                mCameraStartUpThread.start();
            }
        }
        // The first resume creates the saver and namer via the handler; later resumes recreate
        // them directly because the pause finished the previous ones.
        if (!mFirstTimeInitialized) {
            mHandler.sendEmptyMessage(FIRST_TIME_INIT);
        } else {
            initializeSecondTime();
        }
        keepScreenOnAwhile();
        // Releases the objects onClickAdvanceSettings stored with put() for the settings screen,
        // and drops the saved activity reference.
        UCamApplication app = (UCamApplication) mActivity.getApplication();
        app.mLicenseCheck.release();
        app.mPreferenceGroup.release();
        app.mInitParameters.release();
        app.mCameraActivity = null;
    }

    @Override
    public void onPauseBeforeSuper() {
        // Set first so late camera and handler callbacks are ignored during the pause.
        mPaused = true;
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onPauseAfterSuper() {
        LogUtils.debug("BaseModule", "onPauseAfterSuper");
        mAntiVibrating = false;
        if (mPreviewSurfaceView != null && (mPreviewSurfaceView.getVisibility() == View.VISIBLE)) {
            if (Build.isPepper() || "N_04C".equals(Models.getModel())) {
                mPreviewSurfaceView.setVisibility(View.INVISIBLE);
            }
        }
        if(null != mFlashView) {
            mFlashView.setVisibility(View.GONE);
        }
        // Joining first prevents the thread from publishing a freshly opened device after
        // closeCamera has run.
        waitCameraStartUpThread();
        mPreferences.unregisterOnSharedPreferenceChangeListener(this);
        mShutterSound.restoreSystemShutterSound();
        // On one build type a pause caused by a module switch asks CameraHolder to keep the camera
        // for 1000 ms and clears the switch flag.
        if (Build.isQrd() && mCameraDevice != null && mIsModuleSwitching) {
            ActivityBase.resetFirstStartAfterScreenOn();
            CameraHolder.instance().keep(1000);
            mIsModuleSwitching = false;
        }
        // cancel any running focus before the camera is closed
        if(mCameraDevice!=null&&mCameraState != PREVIEW_STOPPED) {
            mCameraDevice.cancelAutoFocus();
        }
        // restore the original screen brightness mode
        if (Models.isSupportedBrightnessMode() && (mOriginScreenBrightnessMode != -1) && !Build.isPepper()) {
            // Restores the brightness mode saved in init, except on one build and on models that
            // do not support brightness modes.
            CommentUtils.setScreenBrightnessMode(mActivity, mOriginScreenBrightnessMode);
        }
        // Face detection stops while the device is still open, since stopFaceDetection calls into
        // it.
        stopFaceDetection();
        stopPreview();
        closeCamera();
        resetScreenOn();
        if (mFaceView != null) mFaceView.clear();
        // finish() blocks until every queued picture is written, so no capture is lost on pause.
        if (mFirstTimeInitialized && mImageSaver != null) {
            mImageSaver.finish();
            mImageSaver = null;
            mImageNamer.finish();
            mImageNamer = null;
        }
        // Location updates stop while paused; readAdvancedSettings turns them on again on resume.
        if(null != mLocationManager) {
            mLocationManager.recordLocation(false);
        }

        // Removes the startup, preview, switch, focus and capture messages so none runs against a
        // closed camera after resume.
        mHandler.removeMessages(SETUP_PREVIEW);
        mHandler.removeMessages(FIRST_TIME_INIT);
        mHandler.removeMessages(CHECK_DISPLAY_ROTATION);
        mHandler.removeMessages(SHOW_TAP_TO_FOCUS_TOAST);
        mHandler.removeMessages(SWITCH_CAMERA);
        mHandler.removeMessages(SWITCH_CAMERA_START_ANIMATION);
        mHandler.removeMessages(CAMERA_OPEN_DONE);
        mHandler.removeMessages(START_PREVIEW_DONE);
        mHandler.removeMessages(OPEN_CAMERA_FAIL);
        mHandler.removeMessages(CAMERA_DISABLED);
        mHandler.removeMessages(ENABLE_ALL_BUTTON);
        mHandler.removeMessages(AUTO_FOCUS);
        mHandler.removeMessages(TAKE_PICTURE);
        // A switch in flight is abandoned; the next resume opens whatever mCameraId holds.
        mPendingSwitchCameraId = -1;
        if (null != mFocusManager) {
            mFocusManager.onPause();
            mFocusManager.removeMessages();
        }
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public boolean onBackPressed() {
        // Cancelling the countdown re-enables buttons and gestures and restores the top settings
        // icon.
        if (mDelayCapture.isDelayCapturing()) {
            mDelayCapture.stopDelayCapture();
            enableAllButton();
            setCameraState(IDLE);
            mActivity.showTopSettingsIcon();
            if (null != mMagiclens && mMagiclens.isMagiclenEnable()) {
                mMagiclens.delayCaptureStop();
            }
            return true;
        } else if (isAntiVibrateOn() && mShutterButton.getAnimation() != null) {
            // Undoes startVibrating: the sensor, the flag, the shutter icon and its animation.
            mSensorManager.unRegisterSensor(SensorConst.SENSOR_REF_VIBRATE);
            mAntiVibrating = false;
            mShutterButton.setImageResource(R.drawable.btn_vibrate);
            mShutterButton.clearAnimation();
            return true;
        } else if (Build.LAUNCHERON.isOff() && !Models.getModel().equals("KFTT")) {
        }

        // On two models the preview surface is hidden before the activity goes back.
        if ("SO_02C".equals(Models.getModel()) || (("IS12S").equals(Models.getModel()))) {
            if (mPreviewSurfaceView != null) {
                mPreviewSurfaceView.setVisibility(View.GONE);
            }
        }
        if (isSettingPopupWindowExist()) {
            exitSettingPopupWindow();
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN: {
                AudioManager audioManager = (AudioManager)mActivity.getSystemService(Context.AUDIO_SERVICE);
                boolean isHeadsetOn = audioManager.isWiredHeadsetOn();
                // With a wired headset plugged in, volume keys skip the custom handling and fall
                // straight to the camera-key path.
                if (!isHeadsetOn) {
                    if (processVolumeKeyEvent(keyCode, event)) {
                        return true;
                    }
                }
            }
            // unhandled volume keys act like the camera key
            case KeyEvent.KEYCODE_CAMERA:
                // Repeat count 0 means only the first down event acts, so holding the key does not
                // fire the shutter repeatedly.
                if (mFirstTimeInitialized && event.getRepeatCount() == 0) {
                    // A visible module menu or top settings panel is closed instead of taking a
                    // picture; only when neither was shown is the shutter pressed and clicked.
                    if (null != mActivity && mActivity.isShowModuleMenu()) {
                        mActivity.hideModuleMenu();
                    } else if (null == mActivity || !mActivity.hideArcTopSettings(true)) {
                        if (mShutterButton != null && !mShutterButton.isPressed()) {
                            mShutterButton.setPressed(true);
                            mShutterButton.performClick();
                        }
                    }
                }
                // Camera and fall-through volume keys are always reported as handled, even when
                // nothing was done.
                return true;
            default:
                break;
        }

        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN: {
                AudioManager audioManager = (AudioManager)mActivity.getSystemService(Context.AUDIO_SERVICE);
                boolean isHeadsetOn = audioManager.isWiredHeadsetOn();
                if (!isHeadsetOn) {
                    if (processVolumeKeyUpEvent(keyCode, event)) {
                        return true;
                    }
                }
            }
            // unhandled volume keys act like the camera key
            case KeyEvent.KEYCODE_CAMERA:
                if (mShutterButton != null && event.getRepeatCount() == 0) {
                    mShutterButton.setPressed(false);
                }
                // Reported handled so the system does not also change the volume.
                return true;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent m) {
        // All touches are swallowed during a camera switch and while paused.
        if(mCameraState == SWITCHING_CAMERA) {
            return true;
        }
        if(mPaused) {
            return true;
        }

        // In the normal and video modules, second-finger events inside the bottom bar are
        // swallowed so pinch zoom cannot start there, except during burst capture.
        if ((mModuleId == MODULE_NORMAL || mModuleId == MODULE_VIDEO)
                && !isBurstCapturing() && mBottomBarRect.contains((int) Math.ceil(m.getRawX()), (int) Math.ceil(m.getRawY()))) {
            int actionCode = m.getActionMasked();
            if (actionCode == MotionEvent.ACTION_POINTER_DOWN || actionCode == MotionEvent.ACTION_POINTER_UP) {
                return true;
            }
        }

        // Only the second finger going down is swallowed over the magic views; single touches pass
        // through.
        if (isMagicMenuOn()) {
            if (containMagicOriginalView(m) || containMagicMenuView(m)) {
                if (m.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
                    return true;
                }
            }
        }
        // Gestures are skipped while waiting for stillness, so touches cannot move the camera
        // during anti-vibrate.
        if (mGestures != null && mRenderOverlay != null && !mAntiVibrating) {
            return mGestures.dispatchTouch(m);
        }
        return false;
    }

    
    /**
     * Raw screen coordinates are rounded up to whole pixels before the containment test; a null
     * rectangle never contains a point.
     */
    private boolean containMagicOriginalView(MotionEvent event) {
        return mMagicOriginalPreviewRect != null && mMagicOriginalPreviewRect.contains(
                (int)Math.ceil(event.getRawX()), (int)Math.ceil(event.getRawY()));
    }

    private boolean containMagicMenuView(MotionEvent event) {
        return mMagicMenuViewRect != null && mMagicMenuViewRect.contains(
                (int)Math.ceil(event.getRawX()), (int)Math.ceil(event.getRawY()));
    }

    @Override
    public boolean onSingleTapUp(View view, int x, int y) {
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        if (needReinitViewOnConfChanged()) {
            mRootView.removeAllViews();
            initializeModuleControls();
        }
    } 

    private boolean needReinitViewOnConfChanged() {
        String[] models = { 
            "msm8x30", // asus 
            "MI_2",  // xiaomi
            "GT_I9300", // samsung
            "U8860", "HUAWEI_U8860", "HTL21" 
        };
        // True for every model not in the list.
        return !Arrays.asList(models).contains(Models.getModel()); 
    }

    @Override
    public void installIntentFilter(){
        
    }

    @Override
    public final void onOrientationChanged(int orientation) {
        // We keep the last known orientation. So if the user first orient
        // the camera then point the camera to floor or sky, we still have
        // the correct orientation.
        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
            return;
        }
        // Rounding takes the previous value into account; the compensation then adds display
        // rotation, e.g. orientation 270 with display rotation 90 gives 0.
        mOrientation = CommentUtils.roundOrientation(orientation, mOrientation);
        // Calculate display orientation
        int orientationCompensation = (mOrientation
                + CommentUtils.getDisplayRotation(mActivity)) % 360;
        // One model adds another 90 degrees, e.g. 0 becomes 90 and 270 becomes 0.
        if ("msm8x30".equals(Models.getModel())) {
            orientationCompensation = (orientationCompensation + 90 + 360) % 360;
        }
        
        // UI rotation runs only when the compensation changes, so small sensor jitter inside one
        // rounded step costs nothing.
        if (mOrientationCompensation != orientationCompensation) {
            mOrientationCompensation = orientationCompensation;
            if (mFaceView != null) {
                mFaceView.setOrientation(mOrientationCompensation, true);
            }
            setDisplayOrientation();
            updateRotationUI(mOrientation);
        }

    }


    /**
     * Rotation for the saved JPEG from the current camera and device orientation; mirror is passed
     * on to CommentUtils.getJpegRotation.
     */
    protected int calcJpegRotation(boolean mirror) {

        int cameraId = mCameraId;
        int degree = mOrientation;
        // Two models shift the orientation one step forward with integer arithmetic: 90 gives
        // (180/90*90+360)%360 = 180, and 270 gives (360+360)%360 = 0.
        if ("msm8x30".equals(Models.getModel()) || "CTB_702AK".equals(Models.getModel())) {
            degree = ((degree + 90) / 90 * 90 + 360) % 360;
        }
        return CommentUtils.getJpegRotation(cameraId, degree, mirror);
    }

    @Override
    public boolean updateStorageHintOnResume() {
        return true;
    }
    
    @Override
    public boolean collapseCameraControls() {
        return mActivity.hideArcTopSettings(true);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}
    
    /**
     * Registers the bar, guide, flash list and setting list views with the gesture handler; the
     * bottom bar comes from the module root, the others from the activity.
     */
    protected void addTouchReceivers(PreviewGestures gestures) {
        gestures.addTouchReceiver(mRootView.findViewById(R.id.bottom_bar));
        gestures.addTouchReceiver(mActivity.findViewById(R.id.top_bar));
        gestures.addTouchReceiver(mActivity.findViewById(R.id.rl_main_guide));
        gestures.addTouchReceiver(mActivity.findViewById(R.id.act_flash_list));
        gestures.addTouchReceiver(mActivity.findViewById(R.id.act_flash_list_new));
        gestures.addTouchReceiver(mActivity.findViewById(R.id.setting_list));
    }

    /**
     * Rebuilds the preference group for the current camera from mInitialParams, so it must run
     * after initializeCapabilities; the subclass then adjusts it in initPreference.
     */
    protected void loadCameraPreferences() {
        CameraSettings settings = new CameraSettings(mActivity, mInitialParams,
                mCameraId, CameraHolder.instance().getCameraInfo());
        mPreferenceGroup = settings.getPreferenceGroup(R.xml.camera_preferences);
        // The flash preference is cached for the flash menu and for updateParametersFlashMode,
        // which prefers its in-memory value.
        initPreference(settings, mPreferenceGroup);
        flashPref = mPreferenceGroup.findPreference("pref_camera_flashmode_key");
        mFlashPreference = flashPref;
        mFlashKey = "pref_camera_flashmode_key";
    }
    
    /**
     * Sets the cancel flag, then waits for the thread to end; the thread checks the flag between
     * its steps.
     */
    void waitCameraStartUpThread() {
        try {
            if (mCameraStartUpThread != null) {
                mCameraStartUpThread.cancel();
                mCameraStartUpThread.join();
                mCameraStartUpThread = null;
                // Leaves the state IDLE after a pending open is abandoned; onPauseAfterSuper's
                // stopPreview sets PREVIEW_STOPPED straight after.
                setCameraState(IDLE);
            }
        } catch (InterruptedException e) {
        }
    }

    /**
     * Hook between the handler and startPreview; subclasses override it to add their own preview
     * setup.
     */
    protected void setupPreview() {
        startPreview();
    }

    /**
     * AE/AWB unlock needs the focus manager, so it is skipped before initializeFocusManager has
     * run.
     */
    protected boolean needUnlockAwAeWhenStartPreview() {
        return mFocusManager != null;
    }
    
    /**
     * Sequence for starting preview: hide the flash overlay, cancel a running focus, stop any live
     * preview where required, set orientations, unlock AE/AWB, push all parameters, attach the
     * surface, start preview, then post START_PREVIEW_DONE.
     */
    protected void startPreview() {
        LogUtils.debug("BaseModule", "start preview");
        if (mFlashView != null) {
            // Message 20 is REMOVE_FLASH_VIEW, so the capture overlay is hidden before preview
            // restarts.
            Message.obtain(mHandler, 20).sendToTarget();
        }
        if (mCameraDevice == null) {
            return;
        }

        // A focus in progress is cancelled so its callback does not land on the new preview.
        if (mCameraState == FOCUSING) {
            if (mFocusManager != null) {
                mFocusManager.cancelAutoFocus();
            }
        }

        if (mCameraDevice != null) {
            mCameraDevice.setErrorCallback(mErrorCallback);
        }
        
        // On these platforms, and on one other model, a running preview is stopped before
        // parameters change.
        if ((ApiHelper.IS_ICS || "MI_3".equals(Models.getModel())) && mCameraState != PREVIEW_STOPPED) {
            stopPreview();
        }
        
        setDisplayOrientation();
        
        // With a pending snapshot the current focus and lock are kept so the shot can use them.
        if (!mSnapshotOnIdle) {
            // Continuous-picture focus is cancelled before the parameter push.
            if (mCameraDevice != null 
                    && mFocusManager != null
                    && Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE.equals(mFocusManager.getFocusMode())) {
                mCameraDevice.cancelAutoFocus();
            }
            
            if (needUnlockAwAeWhenStartPreview()) {
                mFocusManager.setAeAwbLock(false); // Unlock AE and AWB.
            }
        }
        
        // 255 is UPDATE_PARAM_ALL; if a size change flagged a restart, setCameraParameters stops
        // and restarts preview and then this call reruns with the flag cleared.
        setCameraParameters(255);
        
        if (mCameraDevice != null) {
            mCameraDevice.setDisplayOrientation(mCameraDisplayOrientation);
            Log.d("BaseModule", mCameraDisplayOrientation+"");
        }
        if (mCameraDevice != null) {
            // Attaches the latest holder; the surface callbacks also attach it when the surface
            // comes later.
            mCameraDevice.setPreviewDisplayAsync(mCameraSurfaceHolder);
        }

        if (mCameraDevice != null) {
            // Preview starts asynchronously; the state stays unchanged until START_PREVIEW_DONE.
            mCameraDevice.startPreviewAsync();
        }

        if (mHandler == null) {
            mHandler = new BaseHandler();
        }

        // Zero delay still queues the message behind anything already pending, so
        // START_PREVIEW_DONE runs after earlier handler work.
        mHandler.sendEmptyMessageDelayed(START_PREVIEW_DONE, 0);
    }

    /**
     * Runs from START_PREVIEW_DONE: brightness, face detection, focus reset, an optional zoom
     * rebuild, and a refresh of the picture-size preference and preference UI.
     */
    protected void postStartPreview() {
        if (!Build.isPepper()) {
            CommentUtils.setScreenBrightness(mActivity);
        }
        // Start camera face detection if possible.
        setFaceDetect();
        mIsModuleSwitching = false;
        // Where focus position cannot survive a preview stop, the focus manager is told preview
        // started so it can reset.
        if (!FocusMode.canKeepPosWhenStopPreview()) {
            mFocusManager.onPreviewStarted();
        }
        // added for zoom
        if ("SH_09D".equals(Models.getModel())) {
            mNeedReChangeZoom = true;
        }
        
        // A flagged zoom rebuild happens only when the launcher build switch is off; otherwise the
        // flag stays for a later preview.
        if (mNeedReChangeZoom && Build.LAUNCHERON.isOff()) {
            mNeedReChangeZoom = false;
            
            // Missing parameters, renderer or zoom helper abandons the rebuild and skips the
            // preference refresh too.
            if (mParameters == null || mZoomRenderer == null || zoom == null) {
                return;
            }
            // Cameras without zoom get a reset renderer and the rest of the method is skipped.
            if (!zoom.isSupported(mParameters)) {
                mZoomRenderer.resetZoomValue();
                return;
            }
            int zoomMax = zoom.getMax(mParameters);

            mZoomRatios = zoom.getSupported(mParameters);
            if (mZoomRenderer != null) {
                mZoomRenderer.setZoomMax(zoomMax);
                mZoomRenderer.setZoom(zoom.get(mParameters));
                if (mZoomRatios != null) {
                    int value = zoom.get(mParameters);
                    // The index is clamped to the last supported ratio, e.g. index 10 with 8
                    // ratios shows ratio 7.
                    mZoomRenderer.setZoomValue(mZoomRatios.get(value >= mZoomRatios.size()
                            ? mZoomRatios.size() - 1
                            : value));
                }
            }
        }
        
        // The picture-size ListPreference is reloaded because the size may have changed while
        // preview was down.
        reloadIfNotNull("pref_camera_picturesize_key");
        updatePreferenceUI();
    }

    /**
     * Idempotent: the device is only told to stop when preview is running, but the state is always
     * set so gestures are disabled.
     */
    protected void stopPreview() {
        LogUtils.debug("BaseModule", "stop preview and mCameraState : " + mCameraState);
        // The state check avoids calling stopPreview on a device that already stopped.
        if (mCameraDevice != null && mCameraState != PREVIEW_STOPPED) {
            LogUtils.debug("BaseModule", "stop preview");
            mCameraDevice.stopPreview();
        }
        
        // Also clears mIsStartPreviewDone so subclasses stop treating preview as live.
        setCameraState(PREVIEW_STOPPED);
        mIsStartPreviewDone = false;
    }

    /**
     * Detaches every listener before releasing through CameraHolder so no callback reaches a
     * released device; does nothing when no device is open.
     */
    protected void closeCamera() {
        if (mCameraDevice != null) {
            // Zoom, face, preview and error listeners are cleared in that order; face detection
            // only where the platform supports it.
            mCameraDevice.setZoomChangeListener(null);
            if (ApiHelper.HAS_FACE_DETECTION) {
                mCameraDevice.setFaceDetectionListener(null);
            }
            mCameraDevice.setPreviewCallback(null);
            mCameraDevice.setErrorCallback(null);
            // QCamera state is torn down before the device goes back to CameraHolder.
            QCamera.instance().uninitialize();
            CameraHolder.instance().release();
            mFaceDetectionStarted = false;
            mCameraDevice = null;
            setCameraState(PREVIEW_STOPPED);
            if (mFocusManager != null) {
                mFocusManager.onCameraReleased();
            }
        }
    }

    /**
     * Refreshes the stored picture size from the parameters just before a shot, then lets
     * subclasses set full-size parameters.
     */
    protected void preTakePicture() {
        ResolutionSize  size = PictureSize.instance(mCameraId).get(mParameters);
        if (size != null) {
            mPictureWidth = size.width;
            mPictureHeight = size.height;
        } else {
            LogUtils.debug("BaseModule", "preTakePicture picture size is null");
        }
        // Hook for subclasses that need different parameters for the full-size picture.
        setFullSizeParam();
    }
    
    /**
     * Capture-time image processing is needed only when the magic lens is present and enabled.
     */
    protected boolean isNeedCaptureImageProcess() {
        return mMagiclens != null && mMagiclens.isMagiclenEnable();
    }
    
    @Override
    public boolean capture() {
        // If we are already in the middle of taking a snapshot then ignore.
        if (mCameraDevice == null
                || mCameraState == SNAPSHOT_IN_PROGRESS
                || mCameraState == SWITCHING_CAMERA) {
            // A refused capture clears the capturing flag so the caller can try again.
            mIsCapturing = false;
            return false;
        }
        if (mParameters == null) return false;
        // Computed with mirroring so front-camera shots get the mirrored rotation.
        mJpegRotation = calcJpegRotation(true); 
        LogUtils.debug("BaseModule", "mJpegRotation = %d", mJpegRotation);
        /*
         * Have to modify jpeg rotation, because magic effect
         * has already handled the rotation.
         */
        if (mParameters != null) {
            // With the magic lens on, the device rotation is 0 because the lens processing in
            // ImageSaver rotates the picture itself.
            if (isNeedCaptureImageProcess()) {
                mParameters.setRotation(0);
            } else {
                mParameters.setRotation(mJpegRotation);
            }
        }
        // Set GPS location.
        mLocation = mLocationManager.getCurrentLocation();
        // GPS parameters are set only when the location manager has a fix.
        long now = System.currentTimeMillis();
        if (mParameters != null && mLocation != null) {
            UiUtils.setGpsParameters(mParameters, mLocation, now);
        }
        // Refreshes the picture size and gives subclasses their chance to change parameters before
        // the push.
        preTakePicture();
        
        // Writes the EXIF date field from the same timestamp the image name uses, in the
        // "yyyy:MM:dd kk:mm:ss" pattern.
        if (mParameters != null && now != 0) {
            String strDateTime = DateFormat.format("yyyy:MM:dd kk:mm:ss", now).toString();
            mParameters.set("exif-datetime", strDateTime);
        }
        // Rotation, GPS, date and subclass changes reach the device in one push before the picture
        // is taken.
        mCameraDevice.setParameters(mParameters);
        // With sensor-driven focus and no continuous focus, the shot waits 100 ms, the same settle
        // time autoFocus uses.
        if (!canContinueFocus() && mDynamicFocus) {    
            mHandler.sendEmptyMessageDelayed(TAKE_PICTURE, 100);
        } else {
            mHandler.sendEmptyMessage(TAKE_PICTURE);
        }
        ResolutionSize size = PictureSize.instance(mCameraId).get(mParameters);
        // Refreshes the save directory before prepareUri asks the namer for a new entry.
        readStorageDirectory();
        // Camera-interface captures return data instead of saving, so no URI is reserved for them.
        if (mImageNamer != null && size != null && mActivity.moduleId != MODULE_CAMERA_INTERFACE) {
            mImageNamer.prepareUri(mContentResolver, now, size.width, size.height, mJpegRotation);
        }
        // Makes later capture calls return false and disables gestures until the JPEG callback
        // restarts preview.
        setCameraState(SNAPSHOT_IN_PROGRESS);
        
        // add for statistics
        int modeid = getId();
        // Statistics events keyed by module; camera-interface captures are all counted under one
        // event.
        if (mActivity.moduleId == MODULE_CAMERA_INTERFACE) {
            StatApi.onEvent(getContext(), "modecapture_event", "normal_interface_modecapture_p");
        } else {
            switch (modeid) {
                case MODULE_NORMAL:
                    StatApi.onEvent(getContext(), "modecapture_event", "normal_modecapture_p");
                    break;
                case MODULE_SCENERY:
                    StatApi.onEvent(getContext(), "modecapture_event", "scene_modelcapture_p");
                    break;
                case MODULE_COLLAGE:
                    StatApi.onEvent(getContext(), "modecapture_event", "collage_modelcapture_p");
                    break;
                case MODULE_FILTER:
                    StatApi.onEvent(getContext(), "modecapture_event", "portrait_modecapture_p");
                    break;
                case MODULE_FOOD:
                    StatApi.onEvent(getContext(), "modecapture_event", "food_modecapturet_p");
                    break;
                case MODULE_GAOXIAO:
                    StatApi.onEvent(getContext(), "modecapture_event", "gaoxiao_modecapturet_p");
                    break;
                case MODULE_ASD:
                    StatApi.onEvent(getContext(), "modecapture_event", "asd_modecapturet_p");
                    break;
                default:
                    break;
            }
        }
        
        return true;
    }
    
    /**
     * Runs on the ImageSaver thread after a successful save; opens the editor unless quick capture
     * is on.
     */
    protected void postCapture(Uri uri, String path, int degree, int width, int height) {
        if (!mQuickCapture) {
            gotoEdit(uri, path, degree);
        }
    }
    
    @Override
    public void playFocusSound(){}
    
    /**
     * EXIF orientation of the JPEG bytes, used to decide whether width and height swap.
     */
    protected int getExifOrientation(byte [] jpegData) {
        return Exif.getOrientation(jpegData);
    }
    
    /**
     * Works out the stored width and height from the JPEG and device rotations, then queues the
     * picture on ImageSaver and records statistics.
     */
    protected void savePicture(byte[] pictureData) {
        // The save directory is refreshed again in case it changed between shutter and callback.
        readStorageDirectory();
        
        ResolutionSize size = PictureSize.instance(mCameraId).get(mParameters);
        int exifOrientation = getExifOrientation(pictureData);
        int orientation = exifOrientation;
        int orientedWidth = mPictureWidth;
        int orientedHeight = mPictureHeight;
        if (size != null) {
            LogUtils.debug("BaseModule", "savePicture, exifOrientation:%d,jpegRotation:%d,picture size :%s",
                            exifOrientation, mJpegRotation, size.toString());
            // Sizes swap when the two rotations add to a side orientation, e.g. a 4000x3000
            // picture with JPEG rotation 90 and EXIF 0 is stored as 3000x4000.
            if ((mJpegRotation + exifOrientation) % 180 == 0) {
                orientedWidth = size.width;
                orientedHeight = size.height;
            } else {
                orientedWidth = size.height;
                orientedHeight = size.width;
            }
        }

        // Without a namer, saver or data nothing is saved or counted.
        if (mImageNamer != null && mImageSaver != null && pictureData != null) {
            // getUri blocks until the namer thread has created the entry requested in capture.
            Uri uri = mImageNamer.getUri();
            String title = mImageNamer.getTitle();
            long date = mImageNamer.getDateTaken();
            LogUtils.debug("BaseModule", "save picture uri : %s, title : %s", uri, title);

            // On one model in the normal module without the magic lens, the saved orientation is
            // recomputed from the device orientation instead of EXIF.
            if ("M040".equals(Models.getModel()) && mModuleId == MODULE_NORMAL) {
                if (mMagiclens != null && mMagiclens.isMagiclenEnable()) {
                    // do nothing
                } else {
                    orientation = calcJpegRotation(true);
                }
            }
            
            // addImage blocks when three requests are already queued.
            mImageSaver.addImage(pictureData, getMagiclensInfo(), uri, date, title, mLocation,
                    orientedWidth, orientedHeight, orientation, mCameraId, mActivity.moduleId);
            // When the capture is not complete, more frames will follow, so the next URI is
            // reserved at once.
            if (!QCamera.instance().isCaptureCompleted() && mActivity.moduleId != MODULE_CAMERA_INTERFACE) {
                mImageNamer.prepareUri(mContentResolver, date, orientedWidth, orientedHeight,
                        mJpegRotation);
            }

            // Storage space and hint are refreshed after each queued picture.
            mActivity.updateStorageSpaceAndHint();
            // Builds per-module statistics maps from camera facing, the phase seek bar's settings
            // and the selected filter name.
            if (getId() == MODULE_NORMAL) {
                Map<String, String> mPhotoParamMap = new HashMap<String, String>();
                Map<String, String> mPhotoParamMap1 = new HashMap<String, String>();
                if (isFrontCamera()) {
                    mPhotoParamMap.put("kzipai", "1");
                } else {
                    mPhotoParamMap.put("kzipai", "0");
                }
                if (mActivity.mPhaseSeekBar != null) {
                    mPhotoParamMap1 = mActivity.mPhaseSeekBar.getSettingsValue();
                    mPhotoParamMap.put("ksce", mPhotoParamMap1.get("pref_camera_scenemode_key"));
                    mPhotoParamMap.put("kiso", mPhotoParamMap1.get("pref_camera_exposure_key"));
                    mPhotoParamMap.put("ksize", mPhotoParamMap1.get("pref_camera_picturesize_key"));
                    mPhotoParamMap.put("kwb", mPhotoParamMap1.get("pref_camera_whitebalance_key"));
                }
                if (AppConfig.getInstance().mMagicSelectName == null) {
                    mPhotoParamMap.put("klvjing", "0");
                } else {
                    mPhotoParamMap.put("klvjing", AppConfig.getInstance().mMagicSelectName);
                }
                StatApi.CY_onEvent(mActivity, "Btn_paizhao1", mPhotoParamMap);
                StatApi.CY_onEvent(mActivity, "Btn_paizhao", mPhotoParamMap);
            } else if (getId() == MODULE_COLLAGE) {
                Map<String, String> mPhotoParamMap = new HashMap<String, String>();
                Map<String, String> mPhotoParamMap1 = new HashMap<String, String>();
                if (isFrontCamera()) {
                    mPhotoParamMap.put("kzipai", "1");
                } else {
                    mPhotoParamMap.put("kzipai", "0");
                }
                if (mActivity.mPhaseSeekBar != null) {
                    mPhotoParamMap1 = mActivity.mPhaseSeekBar.getSettingsValue();
                    mPhotoParamMap.put("ksce", mPhotoParamMap1.get("pref_camera_scenemode_key"));
                    mPhotoParamMap.put("kiso", mPhotoParamMap1.get("pref_camera_exposure_key"));
                    mPhotoParamMap.put("ksize", mPhotoParamMap1.get("pref_camera_picturesize_key"));
                    mPhotoParamMap.put("kwb", mPhotoParamMap1.get("pref_camera_whitebalance_key"));
                }
                mPhotoParamMap.put("klvjing", "0");
                StatApi.CY_onEvent(mActivity, "Btn_paizhao2", mPhotoParamMap);
                StatApi.CY_onEvent(mActivity, "Btn_paizhao", mPhotoParamMap);
            } else if (getId() == MODULE_FILTER) {
                Map<String, String> mPhotoParamMap = new HashMap<String, String>();
                Map<String, String> mPhotoParamMap1 = new HashMap<String, String>();
                if (isFrontCamera()) {
                    mPhotoParamMap.put("kzipai", "1");
                } else {
                    mPhotoParamMap.put("kzipai", "0");
                }
                if (mActivity.mPhaseSeekBar != null) {
                    mPhotoParamMap1 = mActivity.mPhaseSeekBar.getSettingsValue();
                    mPhotoParamMap.put("ksce", mPhotoParamMap1.get("pref_camera_scenemode_key"));
                    mPhotoParamMap.put("kiso", mPhotoParamMap1.get("pref_camera_exposure_key"));
                    mPhotoParamMap.put("ksize", mPhotoParamMap1.get("pref_camera_picturesize_key"));
                    mPhotoParamMap.put("kwb", mPhotoParamMap1.get("pref_camera_whitebalance_key"));
                }
                if (AppConfig.getInstance().mMagicSelectName == null
                        || AppConfig.getInstance().mMagicSelectName.equals("Null")) {
                    mPhotoParamMap.put("klvjing", "0");
                } else {
                    mPhotoParamMap.put("klvjing", AppConfig.getInstance().mMagicSelectName);
                }
                StatApi.CY_onEvent(mActivity, "Btn_paizhao3", mPhotoParamMap);
            }
            // add Logs
            StatApi.onEvent(mActivity, "capturepage_event", "capture_capturepage_p");

            // Filter usage is logged separately when a filter is selected, for the normal and
            // filter modules only.
            if (AppConfig.getInstance().mMagicSelectName != null) {
                if (getId() == MODULE_NORMAL) {
                    StatApi.onEvent(mActivity, "realfiltercapture_event", AppConfig
                            .getInstance().mMagicSelectName);
                }
                if (getId() == MODULE_FILTER) {
                    StatApi.onEvent(mActivity, "beautyfiltercapture_event", AppConfig
                            .getInstance().mMagicSelectName);
                }
            }
        }
    }

    /**
     * Returns null when no processing is needed, which tells ImageSaver to skip the lens path.
     */
    protected MagiclensInfo getMagiclensInfo() {
        MagiclensInfo info = null;
        if (isNeedCaptureImageProcess()) {
            info = mMagiclens.getMagiclensInfo();
            // The lens info carries the JPEG rotation so processing can orient the result.
            info.rotation = mJpegRotation;
        }
        return info;
    }

    /**
     * Runs on the picture callback; restarts preview the way the current mode needs, then saves.
     */
    protected void handlePictureData(byte[] data) {
        LogUtils.debug("BaseModule", "Base handlePictureData :");
        // A picture that arrives after pause is dropped.
        if (!mPaused) {
            // Preview is restarted only after the last frame of a capture.
            if (QCamera.instance().isCaptureCompleted()) {
                // In ZSL mode preview keeps running, so the state goes straight back to IDLE and
                // the preview callback is re-armed.
                if (QCamera.instance().isZSLMode()) {
                    setCameraState(IDLE);
                    preparePreviewCallback();
                } else if (ApiHelper.CAN_START_PREVIEW_IN_JPEG_CALLBACK) {
                    setupPreview();
                } else {
                    mHandler.sendEmptyMessageDelayed(SETUP_PREVIEW, 300);
                }
            }
            
            // Saving happens after the preview decision so the restart does not wait for the
            // queue.
            savePicture(data);
        }
    }


    /**
     * Receives smile and blink results from the face view.
     */
    class MyFaceDetectionCallback implements FaceDetectionCallback {
        @Override
        public void onSmile(boolean smile) {
            if(smile) {
                // A smile fires the shutter once: only while armed, and the status moves to DONE
                // so later smiles are ignored; the face view pauses around the click.
                if (mSmileCaptureStatus == SmileCaptureStatus.PROCESSING) {
                    mFaceView.pause();
                    mSmileCaptureStatus = SmileCaptureStatus.DONE;
                    onShutterButtonClick();
                    mFaceView.resume();
                }
            }
        }

        @Override
        public void onBlink(boolean blink) {
            // Blink state is recorded only while blink detection is enabled.
            if (mBlinkDetectionEnabled) {
                mEyeBlinking = blink;
            }
        }
    }

    /**
     * Hook used after a ZSL picture to re-arm the preview callback; empty here.
     */
    protected void preparePreviewCallback() {}

    @Override
    public void autoFocus(boolean hasFlash) {
        if (mCameraDevice == null || mParameters == null) return;

        // With sensor-driven focus and no continuous focus, the flash mode is adjusted before
        // focusing and the focus waits 100 ms: a flash-capable focus re-applies the preferred mode
        // if flash is off, otherwise flash is forced off.
        if (!canContinueFocus() && mDynamicFocus) {
            if (hasFlash) {
                String flashMode = mParameters.getFlashMode();
                // Only an "off" mode is replaced, so a mode already set is kept.
                if ("off".equals(flashMode)) {
                    updateParametersFlashMode();
                    mCameraDevice.setParameters(mParameters);
                }
            } else {
                String flashMode = mParameters.getFlashMode();
                if (!"off".equals(flashMode)) {
                    //avoid open flash when getting focus.
                    FlashMode.instance(mCameraId).set(mParameters, "off");
                    mCameraDevice.setParameters(mParameters);
                }
            }
            // do the auto focus a little later so the flash setting can take effect
            mHandler.sendEmptyMessageDelayed(AUTO_FOCUS, 100);
        } else {
            // Otherwise focus is requested at once.
            mHandler.sendEmptyMessage(AUTO_FOCUS);
        }

    }

    /**
     * Forwards continuous-focus movement to the focus manager; registered only at or after the
     * platform level ApiHelper.AFTER_JB marks.
     */
    @TargetApi(16)
    private final class AFMoveCallback implements Camera.AutoFocusMoveCallback {
        @Override
        public void onAutoFocusMoving(boolean start, Camera camera) {
            mFocusManager.onAutoFocusMoving(start);
        }
    }

    @Override
    public void cancelAutoFocus() {
        mHandler.removeMessages(AUTO_FOCUS);
        if(mCameraDevice != null) {
            mCameraDevice.cancelAutoFocus();
            setCameraState(IDLE);
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void startFaceDetection() {
        if (!ApiHelper.HAS_FACE_DETECTION) return;

        if (mFaceDetectionStarted || mParameters.getMaxNumDetectedFaces() <= 0) return;

        mFaceDetectionStarted = true;
        mFaceView.clear();
        mFaceView.setVisibility(View.VISIBLE);
        mFaceView.setDisplayOrientation(mCameraDisplayOrientation);
        mFaceView.setMirror(isFrontCamera());
        mFaceView.resume();
        // A new callback and listener per start; the face view is shared with the focus manager
        // for face focus.
        mFaceView.setFaceDetectionCallback(new MyFaceDetectionCallback());
        mFocusManager.setFaceView(mFaceView);
        mCameraDevice.setFaceDetectionListener(new MyFaceDetectionListener());
        mCameraDevice.startFaceDetection();
        LogUtils.debug("BaseModule", "startFaceDetection");
    }

    @SuppressLint("NewApi")
    @Override
    public void stopFaceDetection() {
        if(!ApiHelper.HAS_FACE_DETECTION) return;

        if (!mFaceDetectionStarted || mParameters.getMaxNumDetectedFaces() <= 0) return;

        // The listener is cleared before stopping so no late faces reach the view.
        mFaceDetectionStarted = false;
        mCameraDevice.setFaceDetectionListener(null);
        mCameraDevice.stopFaceDetection();
        if (mFaceView != null) mFaceView.clear();
    }

    @Override
    public void setFocusParameters() {
        LogUtils.debug("BaseModule", "setFocusParameters");
         if(!mPaused) {
             LogUtils.debug("BaseModule", "setFocusParameters");
             setFocusAreasIfSupported();
             setMeteringAreasIfSupported();
             if(mCameraDevice != null) {
                 // Asynchronous push so the handler thread is not blocked by the device.
                 mCameraDevice.setParametersAsync(mParameters);
             }
         }
     }

    /**
     * Applies the groups selected by updateSet and pushes the result; a pending restart takes
     * priority and replaces this call.
     */
    protected void setCameraParameters(int updateSet) {
        // startPreview calls back in with all bits after the flag is cleared, so the restart also
        // applies every parameter.
        if(mNeedRestartPreview) {
            stopPreview();
            mNeedRestartPreview = false;
            startPreview();
            return;
        }

        // Preferences are reloaded when CameraSettings has a different camera id, so this must see
        // the final mCameraId.
        if (CameraSettings.getCameraId() != mCameraId) {
            loadCameraPreferences();
        }
        // update set bits: 1 = initialize, 4 = preference, 2 = zoom
        if ((updateSet & 1) != 0) {
            // Bit 1 is the initialize group, bit 4 the preference group and bit 2 the zoom group,
            // checked in that order.
            updateCameraParametersInitialize();
        }
        if ((updateSet & 4) != 0) {
            updateCameraParametersPreference();
        }
        if ((updateSet & 2) != 0) {
            updateParametersZoom();
        }
        if (mCameraDevice != null){
            // On one model an active focus is cancelled through the handler before the push.
            if ("SC_03D".equals(Models.getModel())) {
                if (mFocusManager.getFocusState() != 0) {
                    mHandler.sendEmptyMessage(CANCEL_AUTO_FOCUS);
                }
            }
            // Nothing reaches the device when it is closed; the computed parameters remain in
            // mParameters.
            mCameraDevice.setParameters(mParameters);
        }
    }

    /**
     * Applies pending updates now if the camera is idle, otherwise retries every second until it
     * is.
     */
    protected void setCameraParametersWhenIdle(int additionalUpdateSet) {
        // Bits accumulate across calls, e.g. 4 now and 2 later apply as 6 together.
        mUpdateSet |= additionalUpdateSet;
        // With no device open the bits are dropped, since the next startPreview applies all
        // groups.
        if (mCameraDevice == null) {
            // We will update all the parameters when we open the device, so
            // we don't need to do anything now.
            mUpdateSet = 0;
            return;
        } else if (isCameraIdle()) {
            setCameraParameters(mUpdateSet);
            updatePreferenceUI();
            mUpdateSet = 0;
        } else {
            // Only one retry message is kept; its handler calls back with 0 so only the
            // accumulated bits are applied.
            if (!mHandler.hasMessages(SET_CAMERA_PARAMETERS_WHEN_IDLE)) {
                mHandler.sendEmptyMessageDelayed(SET_CAMERA_PARAMETERS_WHEN_IDLE, 1000);
            }
        }
    }

    /**
     * Highest supported frame rate, e.g. [15, 24, 30] picks 30, with recording hint and video
     * stabilization off for still capture.
     */
    private void updateCameraParametersInitialize() {
        if(mParameters != null) {
            List<Integer> frameRates = mParameters.getSupportedPreviewFrameRates();
            if (frameRates != null) {
                Integer max = Collections.max(frameRates);
                mParameters.setPreviewFrameRate(max);
            }

            // Still capture runs without the recording hint.
            mParameters.set("recording-hint", "false");
            if (CameraUtils.isVideoStabilizationSupported(mParameters)) {
                mParameters.set("video-stabilization", "false");
            }
        }
    }

    /**
     * Three independent groups: an exception skips the rest of its own group but not the later
     * groups.
     */
    protected void updateCameraParametersPreference() {
        if(mParameters != null) {
            // Vendor compatibility, locks and areas come first.
            try{
                setCameraParamCompatible(mParameters);
                setAutoExposureLockIfSupported();
                setAutoWhiteBalanceLockIfSupported();
                setFocusAreasIfSupported();
                setMeteringAreasIfSupported();
            }catch(Exception e){
            }
            // Then exposure, flash, colour, ISO, quality, antibanding, metering and QCamera
            // settings.
            try{
                setFPS();
                updateParamtersExposure();
                updateParametersFlashMode();
                updateParametersWhiteBanlance();
                updateParametersContrast() ;
                updateParametersBrightness();
                updateParametersIso();
                updateParametersSharpness();
                updateParametersSaturation();
                setJpegQuality();
                updateCameraParametersAntibanding("NOTFOUNDERROR");
                updateCameraParametersMetering("NOTFOUNDERROR");
                updateCameraParameterQCamera();
            }catch(Exception e){
            }
            // Scene mode comes before focus mode because focus depends on it, and picture size
            // before preview size because the preview matches the picture's aspect ratio.
            try{
                mSceneMode = updateParametersSceneMode();
                updateParametersFocusMode(mSceneMode);
                setPictureSize();
                setPreviewSize();
            }catch(Exception e){
            }
        }
    }

    /**
     * Vendor parameters set only where the driver advertises the key; of the three mode keys, only
     * the first one found is written.
     */
    private void setCameraParamCompatible(Camera.Parameters params) {
        if(params == null) return;

        if(!ApiHelper.AFTER_ICS) params.set("record-size","");

        // Checked in order, so a driver with several of these keys only gets the first.
        if(params.get("cam-mode") != null) {
            params.set("cam-mode", "0");
        } else if(params.get("nv-mode-hint") != null) {
            params.set("nv-mode-hint", "still");
        } else if(params.get("camera-mode") != null) {
            // set camera-mode
            if("N_07D".equals(Models.getModel())) {
                params.set("camera-mode","standard");
            } else {
                params.set("camera-mode","0");
            }
        }

        // Registers the focus-move callback when continuous dynamic focus is in use.
        if (canContinueFocus() && mDynamicFocus) {
            if (ApiHelper.AFTER_JB) {
                mCameraDevice.setAutoFocusMoveCallback(new AFMoveCallback());
            }
        }
        if (isFrontCamera() && "GN708W".equals(Models.getModel())) {
            params.set("cam-mode", "1");
        }

        // Samsung Galaxy S/SII/SIII Camera Compatible
        if(Models.isSamsungGalaxySII() || Models.isSamsungGalaxySIII()) {
            // For the models matched by Models, back and front cameras get different driver ids
            // and settings, and the front one is forced to fixed focus with flash off.
            if(mCameraId == Const.CAMERA_BACK) {
                params.set("camera-id",1);
                params.set("cam_mode", 0);
                params.set("video_recording_gamma","off");
                params.set("slow_ae","off");
                params.setAntibanding("50hz");
            } else {
                params.set("camera-id",2);
                params.setFocusMode("fixed");
                params.setFlashMode("off");
                params.set("video_recording_gamma","");
                params.set("slow_ae","");
            }
            params.set("disable-aeawb-lock",0);
        } else if(Models.isSamsungGalaxyS()){
            if (mShutterSound != null && mShutterSound.isMute()) {
                params.set("AppShutterSound",1);
            } else {
                params.set("AppShutterSound",0);
            }

            if(mCameraId == Const.CAMERA_BACK) {
                params.set("video_recording_gamma","off");
                params.set("slow_ae","off");
                params.setAntibanding("50hz");
            } else {
                params.set("focus-mode","auto");
                params.set("video_recording_gamma","");
                params.set("slow_ae","");
            }
            params.set("disable-aeawb-lock",0);
        }
    }

    /**
     * Chooses focus mode by scene: the default scene lets the focus manager decide, and any other
     * scene keeps the focus mode the scene put into the parameters.
     */
    protected void updateParametersFocusMode(String sceneMode) {
        if (null == sceneMode) {
            return;
        }
        if (mParameters == null || mFocusManager == null) {
            return;
        }

        // Default scene: continuous focus when dynamic focus can use it, otherwise the focus
        // manager's mode.
        if(SceneMode.instance(mCameraId).getDefault(mParameters).equals(sceneMode)) {
            mFocusManager.overrideFocusMode(null);
            if (mDynamicFocus && canContinueFocus()) {
                FocusMode.instance(mCameraId).set(mParameters,FocusMode.instance(mCameraId).getContinueFocusMode());
            } else {
                FocusMode.instance(mCameraId).set(mParameters, mFocusManager.getFocusMode());
            }
        } else {
            // Non-default scenes pin the focus manager to the scene's mode until the scene returns
            // to default.
            mFocusManager.overrideFocusMode(mParameters.getFocusMode());
        }
    }

    /**
     * Applies the stored antibanding value only if the camera supports it; errors are logged and
     * skipped.
     */
    protected void updateCameraParametersAntibanding(String defaultValue) {
        try {
            // Some builds and devices use "50hz" as the default instead of the caller's value.
            if (Build.isPepper() || CameraSettings.devicesNeed50HzAsDefault()) {
                defaultValue = "50hz";
            }
            String antibanding = mPreferences.getString("pref_camera_antibanding_key",defaultValue);
            List<String> supportedAntibanding = mParameters.getSupportedAntibanding();
            // Unsupported values leave the current antibanding unchanged.
            if (CameraUtils.isSupported(antibanding, supportedAntibanding)) {
                mParameters.setAntibanding(antibanding);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the stored metering value, or the caller's default, to Metering.
     */
    protected void updateCameraParametersMetering(String defaultValue) {
            String metering = mPreferences.getString("pref_camera_metering_key",defaultValue);
            Metering.Metering.set(mParameters, metering);
    }

    /**
     * Applies ZSL from preferences and always turns HDR off.
     */
    protected void updateCameraParameterQCamera() {
        try {
            String zslMode = mPreferences.getString("pref_qcamera_zsl_key", "off");
            if ("on".equals(zslMode)) {
                // On small-memory devices with a large picture size, ZSL is switched off and
                // written back so the preference and parameters agree.
                if (CameraSettings.isSmallMemory(getContext())) {
                    ResolutionSize size = PictureSize.instance(mCameraId).get(mParameters);
                    boolean isLargePicture = PictureSize.isLargePictureSize(size);
                    if (isLargePicture) {
                        try {
                            // setMonitorChanges(true) is restored in finally even if the write
                            // throws.
                            mPreferences.setMonitorChanges(false);
                            SharedPreferences.Editor editor = mPreferences.edit();
                            editor.putString("pref_qcamera_zsl_key", "off");
                            editor.commit();
                            reloadIfNotNull("pref_qcamera_zsl_key");
                            zslMode = "off";
                        } finally {
                            mPreferences.setMonitorChanges(true);
                        }
                    }
                }
            }
            // A null pointer anywhere in this method skips the rest silently.
            QCamera.instance().setZSLMode(mParameters, zslMode);
            QCamera.instance().setHDRMode(mParameters, "off");
        } catch (NullPointerException e) {
        }
    }

    /**
     * Exposure is applied only within the camera's range, e.g. range -2..2 rejects a stored 3 and
     * keeps the current value.
     */
    protected void updateParamtersExposure() {
        try{
            if(mParameters == null) return;

            int exposure = CameraSettings.readExposure(mPreferences);
            int max = mParameters.getMaxExposureCompensation();
            int min = mParameters.getMinExposureCompensation();
            // Out-of-range values are only logged.
            if (exposure >= min && exposure <= max) {
                mParameters.setExposureCompensation(exposure);
            } else {
                LogUtils.debug("BaseModule", "invalid exposure range: " + exposure);
            }
        }catch(NullPointerException e){
        }
    }

    /**
     * The in-memory flash ListPreference wins over the stored value because the flash menu may
     * have changed it without a commit.
     */
    protected void updateParametersFlashMode() {
        String flashMode;
        // Without the preference object, the stored value is used with the camera's default as
        // fallback.
        if(mFlashPreference != null) {
            flashMode = mFlashPreference.getValue();
            FlashMode.instance(mCameraId).set(mParameters, flashMode);
        } else{
            flashMode = mPreferences.getString("pref_camera_flashmode_key",getDefaultFlashMode());
            FlashMode.instance(mCameraId).set(mParameters, flashMode);
        }
    }

    /**
     * Same flash choice as updateParametersFlashMode but pushed to the device straight away.
     */
    protected void updateFlashBeforeCapture() {
        String flashMode;
        // Skipped without a device or while snapping or switching.
        if (mCameraDevice == null || (mCameraState == SNAPSHOT_IN_PROGRESS || mCameraState == SWITCHING_CAMERA)) {
            return;
        }

        if(mFlashPreference != null) {
            flashMode = mFlashPreference.getValue();
            FlashMode.instance(mCameraId).set(mParameters, flashMode);
            mCameraDevice.setParameters(mParameters);
        } else{
            flashMode = mPreferences.getString("pref_camera_flashmode_key",getDefaultFlashMode());
            FlashMode.instance(mCameraId).set(mParameters, flashMode);
            mCameraDevice.setParameters(mParameters);
        }
    }

    /**
     * Applies the stored white balance with the camera default as fallback and returns what was
     * requested.
     */
    protected String updateParametersWhiteBanlance() {
        WhiteBalance wb = WhiteBalance.instance(mCameraId);
        String defaultValue = wb.getDefault(mParameters);
        String whiteBalance = mPreferences.getString("pref_camera_whitebalance_key", defaultValue);
        wb.set(mParameters,whiteBalance);
        return whiteBalance;
    }

    /**
     * Returns the scene in effect: the stored scene when supported, otherwise the scene the
     * parameters already hold, or "auto" when they hold none.
     */
    protected String updateParametersSceneMode() {
        if (mParameters == null) return null;
        SceneMode sm = SceneMode.instance(mCameraId);
        // Without preferences the parameters' current scene is returned unchanged.
        if(mPreferences == null) {
            return sm.get(mParameters);
        }
        String defaultValue = sm.getDefault(mParameters);
        String sceneMode = mPreferences.getString("pref_camera_scenemode_key", defaultValue);
        // Nothing is pushed when the stored scene is unsupported or already set.
        if (CameraUtils.isSupported(sceneMode, sm.getSupported(mParameters))) {
            if (!sceneMode.equals(sm.get(mParameters))) {
                // One model is reset to the default scene first when switching to a non-default
                // scene.
                if ("ZTE_V987".equals(Models.getModel())) {
                    if (!sceneMode.equals(sm.getDefault(mParameters))&& mCameraDevice != null) {
                        sm.set(mParameters,sm.getDefault(mParameters));
                        mCameraDevice.setParameters(mParameters);
                    }
                }
                // One model gets the scene after re-reading the parameters instead of here.
                if (!"HTL21".equals(Models.getModel())) {
                    sm.set(mParameters, sceneMode);
                }
                // Outside ZSL mode the scene is pushed and the parameters re-read, since the
                // driver may change other values on a scene change.
                if (!QCamera.instance().isZSLMode() && mCameraDevice != null) {
                    if (mParameters == null) return null;
                    // White balance taken before the push; in "auto" scene the stored preference
                    // replaces it.
                    String whiteBalance = mParameters.getWhiteBalance();
                    // in auto scene mode, restore the white balance from the preferences
                    if("auto".equals(sceneMode)) {
                        whiteBalance = mPreferences.getString("pref_camera_whitebalance_key", WhiteBalance.instance(mCameraId).getDefault(mParameters));
                    }
                    mCameraDevice.setParameters(mParameters);
                    // re-read the parameters from the device
                    Camera.Parameters params = mCameraDevice.getParameters();
                    if (params != null) {
                        // Later code works on the re-read parameters, with white balance restored
                        // and, on one model, the stored flash mode reapplied.
                        mParameters = params;
                        if ("HTL21".equals(Models.getModel())) {
                            sm.set(mParameters, sceneMode);
                        }
                        WhiteBalance.instance(mCameraId).set(mParameters, whiteBalance);
                        if (Models.getModel().equals("MI_3")) {
                            String flashMode = mPreferences.getString("pref_camera_flashmode_key", FlashMode.instance(mCameraId).getDefault(mParameters));
                            FlashMode.instance(mCameraId).set(mParameters, flashMode);
                        }
                    } else {
                        LogUtils.error("BaseModule", "Get null Parameters");
                    }
                }
                // no focus in landscape mode on some devices
                if (SceneMode.landscapeNotSupportFocus()&&"landscape".equals(sceneMode)&&mFocusManager!=null) {
                    mFocusManager.clearFocusUI();
                }
            }
        } else {
            // Unsupported stored scene: report the parameters' own scene instead of the
            // preference.
            sceneMode = sm.get(mParameters);
            if (sceneMode == null) {
                sceneMode = "auto";
            }
        }
        return sceneMode;
    }

    /**
     * Maps the quality preference to a JPEG quality: level 3, also the fallback for unparsable
     * values, means 100, and other levels come from CameraProfile.
     */
    protected void setJpegQuality() {
        try {
            int val = CommentUtils.parseIntSafely(
                    mPreferences.getString("pref_camera_jpegquality_key", Const.defaultJpegQuality()),
                    3);
            LogUtils.debug("BaseModule", "x = " + val);
            int jpegQuality = 0;
            try {
                if(val == 3) {
                    jpegQuality = 100;
                } else {
                    // If the profile lookup throws, quality falls back to 100.
                    jpegQuality = CameraProfile.getJpegEncodingQualityParameter(mCameraId, val);
                }
                LogUtils.debug("BaseModule", "quality = " + jpegQuality);
            } catch (Exception e) {
                LogUtils.error("BaseModule", "setJpegQuality() quality= " + jpegQuality);
                jpegQuality = 100;
            }finally {
                mParameters.setJpegQuality(jpegQuality);
            }
        } catch (NullPointerException e) {
            LogUtil.logE("BaseModule", "setJpegQuality NullPointerException");
            e.printStackTrace();
        }
    }

    protected void updateParametersContrast() {
        // Default is the midpoint of the driver's range; cameras without a range (max not above
        // min) skip contrast entirely.
        String defaultValue = getAverageValue("contrast");
        if (null != defaultValue) {
            String contrast = mPreferences.getString("pref_camera_contrast_key", defaultValue);
            mParameters.set("contrast", contrast);
        }
    }

    /**
     * Brightness is applied only when the driver reports a range and a preference value exists;
     * the sentinel default marks a missing preference.
     */
    private void updateParametersBrightness() {
        int min = CameraSettings.getParameterInt(mParameters, "brightness","min");
        int max = CameraSettings.getParameterInt(mParameters, "brightness","max");
        if (min != max) {
            String defaultValue = "NOTFOUNDERROR";// null instead will cause an exception.
            String brightness = mPreferences.getString("pref_camera_brightness_key", defaultValue);
            if (!brightness.equals(defaultValue)) {
                mParameters.set("brightness", brightness);
            }
        }
    }

    /**
     * The stored ISO, or the sentinel when none is stored, is handed to ISO for this camera.
     */
    private void updateParametersIso() {
        if (mParameters != null) {
            String defaultValue = "NOTFOUNDERROR";
            String iso = mPreferences.getString("pref_camera_iso_key", defaultValue);
            ISO.instance(mCameraId).set(mParameters,iso);
        }
    }

    /**
     * Saturation uses the range midpoint as default and is skipped for cameras without a range.
     */
    protected void updateParametersSaturation() {
        if(mParameters != null) {
            String defaultValue = getAverageValue("saturation");
            if (null != defaultValue) {
                String saturation = mPreferences.getString("pref_camera_saturation_key",defaultValue);
                mParameters = (mParameters == null) ? mCameraDevice.getParameters():mParameters;
                if(mParameters != null){
                    mParameters.set("saturation", saturation);
                }
            }
        }
    }

    /**
     * Sharpness is applied only when a preference exists and the driver reports a range.
     */
    protected void updateParametersSharpness() {
        String defaultValue = "NOTFOUNDERROR";
        String sharpness = mPreferences.getString("pref_camera_sharpness_key", defaultValue);
        if (!defaultValue.equals(sharpness)) {
            int min = CameraSettings.getParameterInt(mParameters, "sharpness", "min");
            int max = CameraSettings.getParameterInt(mParameters, "sharpness", "max");
            if (min != max) {
                mParameters.set("sharpness", sharpness);
            }
        }
    }

    /**
     * Re-reads the supported ratios and clamps the current zoom index to the last one, e.g. index
     * 12 with 10 ratios becomes 9.
     */
    private void updateParametersZoom() {
        if (mParameters!=null) {
            if(zoom!=null){
                mZoomRatios = zoom.getSupported(mParameters);
            }
            if(mZoomRatios!=null &&  zoom!=null && zoom.get(mParameters)>=mZoomRatios.size()) {
                Zoom.instance(mCameraId).set(mParameters,mZoomRatios.size()-1);
            } else if(zoom!=null){
                Zoom.instance(mCameraId).set(mParameters, zoom.get(mParameters));
            }
        }
    }

	
    @SuppressLint("NewApi")
	private void setAutoExposureLockIfSupported() {
        if (mAeLockSupported) {
            if (mParameters != null && mFocusManager != null) {
            	mParameters.setAutoExposureLock(mFocusManager.getAeAwbLock());
            }
        }
    }
    
    @SuppressLint("NewApi")
	private void setAutoWhiteBalanceLockIfSupported() {
        if (mAwbLockSupported) {
            if (mParameters != null && mFocusManager != null) {
            	mParameters.setAutoWhiteBalanceLock(mFocusManager.getAeAwbLock());
            }
        }
    }
    
    @SuppressLint("NewApi")
	private void setFocusAreasIfSupported() {
        if (mFocusAreaSupported) {
            if (mParameters != null && mFocusManager != null) {
                if(mHasFaceDetected){
                	mParameters.setFocusAreas(mFocusManager.getFaceFocusArea());
                }else{
                	mParameters.setFocusAreas(mFocusManager.getFocusAreas());
                }
            }
        }
    }
    
    @SuppressLint("NewApi")
	private void setMeteringAreasIfSupported() {
        if (mMeteringAreaSupported) {
            if (mParameters != null && mFocusManager != null) {
            	mParameters.setMeteringAreas(mFocusManager
                        .getMeteringAreas());
            }
        }
    }
	
	/**
	 * No stored size lets CameraSettings choose a default for this module; otherwise the stored
	 * string is parsed by ResolutionSize.
	 */
	protected void setPictureSize(){
		String pictureSize = mPreferences.getString("pref_camera_picturesize_key", null);
		if(pictureSize==null){
			CameraSettings.initialNormalPictureSize(mActivity,mParameters,getId());
		}else{
			PictureSize.instance(mCameraId).set(mParameters, new ResolutionSize(pictureSize));
		}
	}

	protected void setFPS() {
	}
	
	/**
	 * Picks the preview size that best matches the picture's aspect ratio and pushes it only when
	 * it differs from the current one.
	 */
	protected void setPreviewSize() {
		ResolutionSize resolution = PictureSize.instance(mCameraId).get(mParameters);
		// One model has one picture size replaced before the preview is matched.
		if(Models.getModel().equals("Redmi_Note_2") && resolution != null && resolution.width==2592 && resolution.height==1920) {
		    resolution = new ResolutionSize(2560,1920);
		    PictureSize.instance(mCameraId).set(mParameters,resolution);
        }
		if (resolution != null) {
			mPictureWidth = resolution.width;
			mPictureHeight = resolution.height;
			List<ResolutionSize> prSizes = PreviewSize.instance(mCameraId).getSupported(mParameters);
			// A 4000x3000 picture asks for a preview near 4000/3000 = 1.333.
			ResolutionSize previewSize = UiUtils.getOptimalPreviewSize(mActivity,
					prSizes, (double) resolution.width / resolution.height);
			// Device-specific preview size overrides
			if(Models.isLaJiaoPepper() && mPictureWidth == 4224 && mPictureHeight == 3000){
				// The model checks below override the computed preview for specific picture sizes.
				previewSize = new ResolutionSize(1280,960);
			}
			if("KFTT".equals(Models.getModel())){
				if(getId()!=MODULE_SCENERY){
					if(mPictureWidth==160 && mPictureHeight==120){
						previewSize = new ResolutionSize(176,144);
					}else if(mPictureWidth==320 && mPictureHeight == 240){
						previewSize = new ResolutionSize(720,480);
					}else if(mPictureWidth==640 && mPictureHeight == 480){
						previewSize = new ResolutionSize(720,480);
					}else if(mPictureWidth==1024 && mPictureHeight == 768){
						previewSize = new ResolutionSize(1280,720);
					}
				}
			}
			if("SH_06E".equals(Models.getModel())){
				if(mPictureWidth==1920 && mPictureHeight==1080){
					previewSize = new ResolutionSize(1280,720);
				}else if(mPictureWidth==1440 && mPictureHeight==1080){
					previewSize = new ResolutionSize(960,720);
				}else if(mPictureWidth==3840 && mPictureHeight==2160){
					previewSize = new ResolutionSize(1280,720);
				}
			}
			if("H60_L02".equals(Models.getModel()) && mPictureWidth==2592 && mPictureHeight==1952){
				previewSize = new ResolutionSize(960,720);
			}
			ResolutionSize preResolution = PreviewSize.instance(mCameraId).get(mParameters);
			// Nothing is applied or recorded without a computed size, a current size or an open
			// device.
			if (previewSize==null || preResolution==null || mCameraDevice==null) {
				return;
			}
			// An unchanged preview is recorded without a push.
			if (preResolution.width == previewSize.width
					&& preResolution.height == previewSize.height) {
				mPreviewWidth = preResolution.width;
				mPreviewHeight = preResolution.height;
			} else {
				// The push is followed by a re-read so mParameters holds what the driver accepted.
				mParameters.setPreviewSize(previewSize.width, previewSize.height);
				mPreviewWidth = previewSize.width;
				mPreviewHeight = previewSize.height;
				mCameraDevice.setParameters(mParameters);
				Camera.Parameters parameters = mCameraDevice.getParameters();
				if(parameters != null){
					mParameters = parameters;
				}else{
					LogUtils.error("BaseModule", "Get null Parameters");
				}
			}
			Log.d("BaseModule","Picture size is "+mPictureWidth+ "x" +mPictureHeight);
			Log.d("BaseModule","Preview size is "+previewSize.width+ "x" +previewSize.height);
		}
	}
	
		
	/**
	 * Hook for modules that write GPS tags into EXIF after saving.
	 */
	protected boolean needAddGpsInfo() {
		return false;
	}
	
	@Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,  int height){
		LogUtils.debug("BaseModule", "surfaceChanged:%s, %dx%d", holder, width, height);
		mCameraSurfaceHolder = holder;
        if (mCameraDevice != null) {
            mCameraDevice.setPreviewDisplayAsync(holder);
        }		
    }
       
	@Override
    public void surfaceCreated(SurfaceHolder holder){
	    LogUtils.debug("BaseModule", "surfaceCreated: " + holder);
        mCameraSurfaceHolder = holder;
        mPreviewLock.open();
        if (mCameraDevice != null) {
        	mCameraDevice.setPreviewDisplayAsync(holder);
            if (mCameraState == PREVIEW_STOPPED) {
                setupPreview();
            }
        }
    }
    
	@Override
    public void surfaceDestroyed(SurfaceHolder holder){
    	LogUtils.debug("BaseModule", "surfaceDestroyed: " + holder);
        mCameraSurfaceHolder = null;
    }
	
	/**
	 * Keeps the screen on and drops any pending CLEAR_SCREEN_DELAY.
	 */
	protected void keepScreenOnAwhile() {
		mHandler.removeMessages(CLEAR_SCREEN_DELAY);
		mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * Lets the screen turn off again; called on pause.
	 */
	protected void resetScreenOn() {
		mHandler.removeMessages(CLEAR_SCREEN_DELAY);
		mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * Formats the capture time with the app's file-name pattern in Locale.US.
	 */
	protected String createName(long dateTaken) {
		Date date = new Date(dateTaken);
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				mActivity.getString(R.string.image_file_name_format), Locale.US);
		return dateFormat.format(date);
	}
	
	/**
	 * Recomputes display rotation and preview rotation, then passes them to the face view, focus
	 * manager and zoom renderer.
	 */
	protected void setDisplayOrientation() {
		mDisplayRotation = CommentUtils.getDisplayRotation(mActivity);
		mCameraDisplayOrientation = CommentUtils.getPreviewDisplayOrientation(
				mActivity, mCameraId);
		if(mFaceView!=null){
            mFaceView.setDisplayOrientation(mCameraDisplayOrientation);
        }
		if(mFocusManager!=null){
			mFocusManager.setDisplayOrientation(mCameraDisplayOrientation);
		}
		if(mZoomRenderer!=null){
			mZoomRenderer.setRotation(mOrientationCompensation);
		}
	}
	
	/**
	 * Every state change also enables or disables touch gestures.
	 */
	protected void setCameraState(int state) {
        LogUtils.debug("BaseModule", "setCameraState : "+state);
		mCameraState = state;
		// Gestures are off when preview is stopped, a shot is in progress or the camera is
		// switching.
		switch (state) {
		case PREVIEW_STOPPED:
		case SNAPSHOT_IN_PROGRESS:
		case SWITCHING_CAMERA:
			if (mGestures != null) {
				mGestures.setEnabled(false);
			}
			break;
		// Gestures come back in IDLE and FOCUSING, except while a countdown runs.
		case IDLE:
		case FOCUSING:
			if(mGestures!=null){
				if(!mDelayCapture.isDelayCapturing()){
					mGestures.setEnabled(true);
				}
			}
			break;
		}
	}
	
	/**
	 * Runs on the startup thread after the device opens; an existing manager is reused with the
	 * new mirror, parameters and camera id.
	 */
	private void initializeFocusManager() {
		mRenderOverlay = (RenderOverlay) mActivity.findViewById(R.id.render_overlay);
		// if mFocusManager not null, reuse it
		// otherwise create a new instance
		boolean mirror = CameraHolder.instance().isFrontCamera(mCameraId);
		if (mFocusManager != null) {
			mFocusManager.removeMessages();
			mFocusManager.setMirror(mirror);
			mFocusManager.setParameters(mInitialParams);
		} else {
			String[] defaultFocusModes = mActivity.getResources().getStringArray(R.array.pref_camera_focusmode_default_array);
			// Created with the main looper so its own messages run on the main thread.
			mFocusManager = new FocusOverlayManager(mPreferences,
					defaultFocusModes, mInitialParams, this, mirror,
					mActivity.getMainLooper());
		}
		mFocusManager.setCameraId(mCameraId);
	}
	
	/**
	 * Snapshots the device's parameters and the four area and lock capability flags right after
	 * open.
	 */
	protected void initializeCapabilities() {
		mInitialParams = mCameraDevice.getParameters();
		mFocusAreaSupported = CameraUtils.isFocusAreaSupported(mInitialParams, mCameraId);
		mMeteringAreaSupported = CameraUtils.isMeteringAreaSupported(mInitialParams, mCameraId);
		mAeLockSupported = CameraUtils.isAutoExposureLockSupported(mInitialParams, mCameraId);
        mAwbLockSupported =  CameraUtils.isAutoWhiteBalanceLockSupported(mInitialParams);
	}
	
	@Override
	public void showGpsOnScreenIndicator(boolean hasGpsSignal) {
	}

	@Override
	public void hideGpsOnScreenIndicator() {
	}
	
	/**
	 * Hook that receives each preview frame; empty here.
	 */
	protected void onPreviewCallback(byte[] data){
		
	}
	
	/**
	 * Requires an idle camera and more than 50,000,000 bytes of storage.
	 */
	protected boolean canTakePicture(){
		return (isCameraIdle() && (mActivity.getStorageSpace() > 50000000L));
	}
	
	/**
	 * FOCUSING still counts as idle once focus has completed, unless a shot or switch is underway.
	 */
	protected boolean isCameraIdle() {
		return (mCameraState == IDLE) 
				|| ((mFocusManager != null) && mFocusManager.isFocusCompleted() 
						&& mCameraState != SWITCHING_CAMERA
						&& mCameraState != SNAPSHOT_IN_PROGRESS);
	}


	@Override
	public void onSizeChanged() {
		if (mFocusManager != null) {
			mFocusManager.setPreviewSize(mPreviewFrameLayout.getWidth(), mPreviewFrameLayout.getHeight());
		}
	}

	/**
	 * Sets up the zoom renderer from the parameters and installs its listener.
	 */
	private void initializeZoom() {
		zoom = Zoom.instance(mCameraId);
		if ((mParameters == null) || (mZoomRenderer == null)){
			return;
		}
		// Cameras without zoom reset the renderer and get no listener.
		if (!zoom.isSupported(mParameters)) {
			mZoomRenderer.resetZoomValue();
			return;
		}
		int ratio_type = 0;
		int max = zoom.getMax(mParameters);
		mZoomRatios = zoom.getSupported(mParameters);
		if (mZoomRenderer != null) {
			mZoomRenderer.setZoomMax(max);
			mZoomRenderer.setZoom(zoom.get(mParameters));
			if (mZoomRatios != null && mZoomRatios.size() > 0) {
				ratio_type = zoom.get(mParameters);
				// An out-of-range index shows the first ratio instead.
				if (ratio_type >= mZoomRatios.size() || ratio_type < 0) {
					ratio_type = 0;
				}
				mZoomRenderer.setZoomValue(mZoomRatios.get(ratio_type));
			}
			// The listener blocks focus taps while pinching, except on one model, and applies each
			// new zoom index.
			mZoomRenderer.setOnZoomChangeListener(new ZoomRenderer.OnZoomChangedListener() { 
				@Override
				public void onZoomStart() {
					if(mFocusRenderer!=null && !"SM_N900".equals(Models.getModel())){
						mFocusRenderer.setBlockFocus(true);
					}
				}

				@Override
				public void onZoomEnd() {
					if(mFocusRenderer!=null && !"SM_N900".equals(Models.getModel())){
					    mFocusRenderer.setBlockFocus(false);
					}
				}
				@Override
				public void onZoomValueChanged(int index) {
					// Changes are dropped while paused or without parameters or device.
					if (mPaused ||mParameters == null	|| mCameraDevice == null) {
						return;
					}
					// Each new index is pushed asynchronously, then read back from the device so
					// the renderer shows the ratio actually in effect.
					if(mZoomValue!=index){
						mZoomValue = index; // index == the zoom value;
						Zoom.instance(mCameraId).set(mParameters, mZoomValue);
						mCameraDevice.setParametersAsync(mParameters);
						if (mZoomRenderer != null) {
							int bar_index = -1;
							if (mZoomRatios != null) {
								Camera.Parameters parameters = mCameraDevice.getParameters();
								int ratio_index = Zoom.instance(mCameraId).get(parameters);
								// The read-back index is clamped to the last ratio.
								if (ratio_index >= mZoomRatios.size()) {
									ratio_index = mZoomRatios.size() -1;
								}
								bar_index = mZoomRatios.get(ratio_index);
							}
							mZoomRenderer.setZoomValue(bar_index);
						}
					}
				}
			});
		}
	}
	
	/**
	 * Forces zoom index 1 with the same push and read-back as the renderer listener.
	 */
	public void panoramaResetZoom() {
		if (mPaused || mParameters == null	|| mCameraDevice == null) {
			return;
		}
		if(mZoomValue != 1){
			mZoomValue = 1; // index == the zoom value;
			Zoom.instance(mCameraId).set(mParameters, mZoomValue);
			mCameraDevice.setParametersAsync(mParameters);
			if (mZoomRenderer != null) {
				int bar_index = -1;
				if (mZoomRatios != null) {
					Camera.Parameters parameters = mCameraDevice.getParameters();
					int ratio_index = Zoom.instance(mCameraId).get(parameters);
					if (ratio_index >= mZoomRatios.size()) {
						ratio_index = mZoomRatios.size() -1;
					}
					bar_index = mZoomRatios.get(ratio_index);
				}
				mZoomRenderer.setZoomValue(bar_index);
			}
		}
	}
	
	/**
	 * Runs once per module lifetime through FIRST_TIME_INIT; the flag gates later key, tap and
	 * face handling.
	 */
	protected void initializeFirstTime() {
		if (mFirstTimeInitialized) {
			return;
		}
		mImageSaver = new ImageSaver();
		mImageNamer = new ImageNamer();
		mFirstTimeInitialized = true;
	}
	
	/**
	 * Each later resume recreates the saver and namer that the pause finished, and rebuilds zoom.
	 */
	protected void initializeSecondTime() {
		mImageSaver = new ImageSaver();
		mImageNamer = new ImageNamer();
		initializeZoom();
	}
	
	/**
	 * Runs on CAMERA_OPEN_DONE after the device opened: creates renderers and gestures once,
	 * reloads preferences, wires the overlay, sizes preview and focus, rebuilds zoom and sets
	 * dynamic focus.
	 */
	protected void initializeAfterCameraOpen(){
		if (mFocusRenderer == null) {
			mFocusRenderer = new FocusRenderer(mActivity);
		}
		if (mZoomRenderer == null) {
			mZoomRenderer =new ZoomRenderer(mActivity);
			mZoomRenderer.setRotation(mOrientationCompensation);
		}
		if (mGridRenderer == null) {
			mGridRenderer = new GridRenderer(mActivity);
			mGridRenderer.setMode(mGridlineType);
		}
		if (mGestures == null) {
			mGestures =new PreviewGestures(mActivity, this, mZoomRenderer);
			mGestures.setZoomType(mZoomType);
		}
		// Preferences are rebuilt here because mInitialParams now belongs to the newly opened
		// camera.
		loadCameraPreferences();
		initializeRenderOverlay();
		mFocusManager.setPreviewSize(mPreviewFrameLayout.getWidth(),
				mPreviewFrameLayout.getHeight());
		
		// Preview layout follows the new camera's preview size.
		setPreviewFrameLayoutAspectRatio();
		initializeZoom();
		updatePreferenceUI();
		setDynamicFocusSettingIfNeeded();
		// The sensor focus listener is made once and reused across switches.
		if (mAutoFocusListener==null) {
			mAutoFocusListener = new AutoFocusListener(mFocusManager);
		}
		mSensorManager.setAutoFocusListener(mAutoFocusListener);
		mAutoFocusListener.setListener(new AutoFocusListerner());
		if (canContinueFocus()) {
			mAutoFocusListener.setDynamicFocus(false);
		} else {
			mAutoFocusListener.setDynamicFocus(mDynamicFocus);
		}
	}
	
	/**
	 * Adds focus, zoom and grid renderers and rewires touch receivers; safe to call on each open
	 * because receivers are cleared first.
	 */
	private void initializeRenderOverlay() {
		if (mRenderOverlay == null) {
			mRenderOverlay = (RenderOverlay) mRootView.findViewById(R.id.render_overlay);
		}
		if (mFocusRenderer != null) {
			mRenderOverlay.addRenderer(mFocusRenderer);
			mFocusManager.setFocusRenderer(mFocusRenderer);
		}
		if (mZoomRenderer != null) {
			mRenderOverlay.addRenderer(mZoomRenderer);
		}
		if (mGridRenderer != null) {
			mRenderOverlay.addRenderer(mGridRenderer);
		}
		if (mGestures != null) {
			mGestures.clearTouchReceivers();
			mGestures.setRenderOverlay(mRenderOverlay);
			addTouchReceivers(mGestures);
		}
		mRenderOverlay.requestLayout();
	}
	
	/**
	 * Sensor-triggered focus is allowed only while the camera is idle.
	 */
	class AutoFocusListerner implements AutoFocusListener.OnAutoFocusListener{
		@Override
		public boolean isNeedFocus() {
			return isCameraIdle();
		}
	}
	
	/**
	 * Writes the default exposure, scene, colour effect and white balance where the stored value
	 * differs, in one commit.
	 */
	private void resetCameraDefaults() {		
		String data[][] = {
				{"pref_camera_exposure_key", "0"}, 
				{"pref_camera_scenemode_key",  SceneMode.instance(mCameraId).getDefault(null)},
				{"pref_camera_coloreffect_key",  ColorEffect.instance(mCameraId).getDefault(null)},
				{"pref_camera_whitebalance_key",  WhiteBalance.instance(mCameraId).getDefault(null)}
		};
		SharedPreferences.Editor editor = mPreferences.edit();
		for (int i = 0; i<data.length; i++) {
			String value = mPreferences.getString(data[i][0], data[i][1]);
			if (!data[i][1].equals(value)) {
				editor.putString(data[i][0], data[i][1]);
			}
		}
		editor.commit();
	}
	
	/**
	 * Resets exposure to "0" only when it differs.
	 */
	private void resetExposureDefault() {
		SharedPreferences prefs = mPreferences;
		if (!prefs.getString("pref_camera_exposure_key", "0").equals("0")) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("pref_camera_exposure_key", "0");
			editor.commit();
		}
	}
	
	
	/**
	 * Refreshes flash icon, preview layout, top settings and remaining count, loading preferences
	 * first if needed.
	 */
	protected void updatePreferenceUI() {
		if (mPreferenceGroup == null) {
			loadCameraPreferences();
		}
		updateFlashUI();
		setPreviewFrameLayoutAspectRatio();
		updateTopSettingsUI();
		// The UI refresh passes true to updateRemainingPicNum.
		updateRemainingPicNum(true);
	}
	
	protected void updateRemainingPicNum(boolean updateUI) {
		
	}



    /**
     * 设置预览界面的宽高
     */
    protected void setPreviewFrameLayoutAspectRatio() {
        // The preview frame is sized to the screen height with the preview's aspect ratio.
        ResolutionSize previewSize = PreviewSize.instance(mCameraId).get(mParameters);

        //红米Note1LTETD在该模式下固定使用960x720的预览尺寸
        if(mModuleId == MODULE_SCENERY && Models.getModel().equals("HM_NOTE_1LTETD")) {
            // In the scenery module one model always uses a 960x720 preview.
            previewSize = new  ResolutionSize(960, 720);
        }

        //按屏幕高度设置预览布局的宽高
        try{
            if (mPreviewFrameLayout != null) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mPreviewFrameLayout.getLayoutParams();
                if (params != null) {
                    // E.g. a 1080 px screen height and a 1440x1080 preview give a width of
                    // 1080*1440/1080 = 1440; a null preview size throws and is swallowed.
                    params.width = UiUtils.screenHeight() *  previewSize.width /  previewSize.height;
                    params.height = UiUtils.screenHeight();
                    mPreviewFrameLayout.setLayoutParams(params);
                }
            }
        }catch(Exception e){}


        if (mPreviewFrameLayout != null && previewSize != null) {
            // Rotated cameras get the inverted ratio, e.g. 1440x1080 gives 0.75.
            if (CommentUtils.calcNeedRevert(mCameraId)) {
                // Portrait need revert the width/height
                mPreviewFrameLayout.setAspectRatio((double) previewSize.height / previewSize.width);
            } else {
                // landscape
                mPreviewFrameLayout.setAspectRatio((double) previewSize.width / previewSize.height);
            }
        }
    }

    /**
     * 设置拍照预览图
     * 
     * @param uri
     * @param bitmap
     */
    protected void setLastPictureThumb(Uri uri, Bitmap bitmap) {
        // Passes the animation flag set by whoever produced the thumbnail.
        if (mThumbController != null) {
            mThumbController.setData(uri, bitmap, mNeedThumbnailAnim);
        }
    }

    /**
     * 更新顶部设置按钮的显示
     */
    protected void updateTopSettingsIcon() {
        // The switcher icon shows only when the device has more than one camera.
        boolean isFlashSupported = isShowFlash();
        mActivity.updateTopSettingsIcon(isFlashSupported, CameraHolder.instance().getNumberOfCameras() > 1);
    }

    /**
     * 判断是否机器是否有支持闪光灯的设置
     * @return
     */
    protected boolean isShowFlash(){
        // Flash is offered only with more than one mode, since a single mode leaves nothing to
        // choose.
        return ((FlashMode.instance(mCameraId).getSupported(mParameters) != null) &&
                         (FlashMode.instance(mCameraId).getSupported(mParameters).size() > 1));
    }

    /**
     * 更新闪光灯按钮的显示
     */
    protected void updateFlashUI(){
        // An icon of -1 means the preference has none, so the top icon is left alone.
        if(mPreferenceGroup != null){
            IconListPreference pref = (IconListPreference) mPreferenceGroup.findPreference("pref_camera_flashmode_key");
            if(pref != null){
                int icon = pref.getIcon();
                if(icon != -1){
                    mActivity.enabledTopIcon(true);
                    mActivity.updateFlashIcon(icon);
                }
            }
        }
    }

    /**
     * 更新顶部设置按钮的显示和设置预览值状态显示
     */
    protected void updateTopSettingsUI() {
        // Each phase wrapper is bound to the preference with its key from the current group.
        updateTopSettingsIcon();
        for (PhaseWrapper pw : mActivity.getPhaseWrappers()) {
            if(pw != null && mPreferenceGroup != null){
                pw.setPreference((IconListPreference) mPreferenceGroup.findPreference(pw.getKey()));
            }
        }
    }

    /**
     * 根据相关key设置参数更改之后更新相应的影响变量
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Camera id changes are handled by the switch path, so they are ignored here.
        LogUtils.debug("BaseModule", "changed: %s", key);

        // camera id changes are ignored here
        if ("pref_camera_id_key".equals(key)) {
            return;
        }

        // A picture size different from the current parameters, or a video size different from
        // mVideoSize, flags a preview restart and a zoom rebuild.
        if (sharedPreferences != null && mParameters != null) {
            // picture size
            if (("pref_camera_picturesize_key".equals(key) && (!sharedPreferences.getString(key, "").equals(
                            new ResolutionSize(mParameters.getPictureSize()).toString())))
                    // video size
                    || ("pref_video_framesize_key".equals(key)
                    && (mVideoSize != null && !mVideoSize.equals(sharedPreferences.getString(key, ""))))) {
                mNeedRestartPreview = true;
                mNeedReChangeZoom = true;
            }
        }
        // Conflicting settings are reset before parameters are applied, so the push sees the
        // resolved values.
        resolveConflicts(key);
        // Preference bit only; applied now if idle, otherwise retried every second.
        setCameraParametersWhenIdle(4);

    }

    /**
     * 根据拍照模式更改相关设置
     * 
     * @param key 相关设置key
     */
    protected void resolveConflicts(String key) {
        // Keeps scene and manual settings mutually exclusive: a non-default scene resets the
        // manual settings, and a non-default manual setting resets the scene to default.
        try {
            // setMonitorChanges(true) is restored in finally even when a lookup throws.
            mPreferences.setMonitorChanges(false);

            String sceneModeDefault, whitebalanceDefault, coloreffectDefault, flashModeDefault, contrastDefault, saturationDefault, focusDefault;

            sceneModeDefault = SceneMode.instance(mCameraId).getDefault(mParameters);
            whitebalanceDefault = WhiteBalance.instance(mCameraId).getDefault(mParameters);
            coloreffectDefault = ColorEffect.instance(mCameraId).getDefault(mParameters);
            flashModeDefault = getDefaultFlashMode();
            contrastDefault = getAverageValue("contrast");
            saturationDefault = getAverageValue("saturation");
            focusDefault = FocusMode.instance(mCameraId).getDefault(mParameters);
            // With usable continuous dynamic focus the focus default is the continuous mode.
            if (mDynamicFocus && this.canContinueFocus()) {
                focusDefault = FocusMode.instance(mCameraId).getContinueFocusMode();
            }

            SharedPreferences.Editor editor = mPreferences.edit();

            // Choosing a non-default scene resets white balance, effect, flash, contrast,
            // saturation, focus, ISO to "auto", exposure to "0" and video flash to "off".
            if ("pref_camera_scenemode_key".equals(key)) {
                if (!sceneModeDefault.equals(mPreferences.getString(key, null))) {
                    editor.putString("pref_camera_whitebalance_key", whitebalanceDefault);
                    editor.putString("pref_camera_coloreffect_key", coloreffectDefault);
                    editor.putString("pref_camera_flashmode_key", flashModeDefault);
                    editor.putString("pref_camera_contrast_key", contrastDefault);
                    editor.putString("pref_camera_saturation_key", saturationDefault);
                    editor.putString("pref_camera_focusmode_key", focusDefault);
                    editor.putString("pref_camera_iso_key", "auto");
                    editor.putString("pref_camera_exposure_key", "0");
                    editor.putString("pref_camera_video_flashmode_key", "off");
                }
            } else if ("pref_camera_whitebalance_key".equals(key)) {
                // Non-default white balance resets scene, colour effect and saturation.
                if (!whitebalanceDefault.equals(mPreferences.getString(key, null))) {
                    editor.putString("pref_camera_scenemode_key", sceneModeDefault);
                    editor.putString("pref_camera_coloreffect_key", coloreffectDefault);
                    editor.putString("pref_camera_saturation_key", saturationDefault);
                }
            } else if ("pref_camera_coloreffect_key".equals(key)) {
                if (!coloreffectDefault.equals(mPreferences.getString(key, null))) {
                    editor.putString("pref_camera_scenemode_key", sceneModeDefault);
                    editor.putString("pref_camera_whitebalance_key", whitebalanceDefault);
                }
            } else if ("pref_camera_flashmode_key".equals(key)) {
                if (!flashModeDefault.equals(mPreferences.getString(key, null))) {
                    editor.putString("pref_camera_scenemode_key", sceneModeDefault);
                }
            } else if ("pref_camera_contrast_key".equals(key)) {
                if (contrastDefault != null && !contrastDefault.equals(mPreferences.getString(key, null))) {
                    editor.putString("pref_camera_scenemode_key", sceneModeDefault);
                }
            } else if ("pref_camera_saturation_key".equals(key)) {
                if (saturationDefault != null && !saturationDefault.equals(mPreferences.getString(key, null))) {
                    editor.putString("pref_camera_scenemode_key", sceneModeDefault);
                    editor.putString("pref_camera_whitebalance_key", whitebalanceDefault);
                }
            } else if ("pref_camera_focusmode_key".equals(key)) {
                // Any manual change away from its default resets the scene to default.
                if (!focusDefault.equals(mPreferences.getString(key, null))) {
                    editor.putString("pref_camera_scenemode_key", sceneModeDefault);
                }
            } else if ("pref_camera_iso_key".equals(key)) {
                if (!"auto".equals(mPreferences.getString(key, null))) {
                    editor.putString("pref_camera_scenemode_key", sceneModeDefault);
                }
            } else if ("pref_camera_exposure_key".equals(key)) {
                if (!"0".equals(mPreferences.getString(key, null))) {
                    editor.putString("pref_camera_scenemode_key", sceneModeDefault);
                }
            } else if ("pref_camera_video_flashmode_key".equals(key)) {
                if (!"off".equals(mPreferences.getString(key, null))) {
                    editor.putString("pref_camera_scenemode_key", sceneModeDefault);
                }
            }

            // One commit for all resets.
            editor.commit();
            // Reloads every affected ListPreference so in-memory values match the commit.
            reloadIfNotNull("pref_camera_scenemode_key",
                            "pref_camera_whitebalance_key",
                            "pref_camera_coloreffect_key",
                            "pref_camera_flashmode_key",
                            "pref_camera_contrast_key",
                            "pref_camera_saturation_key",
                            "pref_camera_focusmode_key",
                            "pref_camera_iso_key",
                            "pref_camera_exposure_key",
                            "pref_camera_video_flashmode_key");

        } finally {
            mPreferences.setMonitorChanges(true);
        }
    }

    /**
     * 获取参数最小值与最大值的均值
     * 
     * @param key 关键字
     * @return 均值，最大值不大于最小值时为null
     */
    private String getAverageValue(String key) {
        int min = CameraSettings.getParameterInt(mParameters, key, "min");
        int max = CameraSettings.getParameterInt(mParameters, key, "max");
        // Integer midpoint, e.g. min -3 and max 3 give "0", min 0 and max 5 give "2"; null when
        // max is not above min.
        return max > min ? String.valueOf((min + max) / 2) : null;
    }

    /**
     * Keys missing from the group are skipped.
     */
    private void reloadIfNotNull(String... keys) {
        if (mPreferenceGroup != null) {
            for (String key : keys) {
                ListPreference pref = mPreferenceGroup.findPreference(key);
                if (pref != null) pref.reloadValue();
            }
        }
    }
    @SuppressLint("NewApi") @Override
    public void onViewClick(View v) {
        if (v == null) return;
        int viewid = v.getId();
        switch (viewid) {
        	// Home reorders the main activity to the front and finishes the camera activity.
        	case R.id.top_homepage_button:
        		if(mActivity != null && !mActivity.isFinishing()){
        			Intent intent = new Intent(mActivity,MainActivity.class);
        			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        			intent.putExtra("FromCamera", true);
        			mActivity.startActivity(intent);
        			mActivity.finish();
        		}
        		break;
            // With a flash preference the flash list opens at the button's centre; without one the
            // subclass switches flash mode directly.
            case R.id.top_flash_button:
				isArcSetting = false;
                if (flashPref != null) {
                    StatApi.CY_onEvent(mActivity, "Btn_flash");
                    // The arc settings and setting list are closed before the flash list opens.
                    if (mFlashListView.getVisibility() == View.GONE) {
                        if(mActivity.mArcTopSettings.isShown())
                        mActivity.hideArcTopSettings(true);
                        if(null != mSettingListView && mSettingListView.getVisibility() == View.VISIBLE)
                            mSettingListView.setVisibility(View.GONE);
                        int[] location = new int[2];
                        v.getLocationOnScreen(location);
                        // The list anchor is the button's horizontal centre and top.
                        flashListX = location[0] + v.getWidth() / 2;
                        flashListY = location[1];
                        showFlashMenu(flashPref, "pref_camera_flashmode_key");
                    }else{
                        mFlashListView.setVisibility(View.GONE);
                    }
                }else{
                    onClickSwitchFlashMode();
                    StatApi.onEvent(mActivity, "capturepage_event", "light_capturepage_p");

                }
                break;
            case R.id.top_switcher_button:
                // At most one switch per 1000 ms; the timestamp is shared with the
                // advanced-settings guard.
                if (System.currentTimeMillis() - mLastClickTime >= 1000) {// 防止快速重复点击
                    mLastClickTime = System.currentTimeMillis();
                    onClickSwitchCamera();
                    StatApi.onEvent(mActivity, "capturepage_event", "switchcamera_capturepage_p");
                    
                }
                break;
            case R.id.btn_advance_settings:
                if(this.getId() == MODULE_PANORAMA) {
                    StatApi.onEvent(mActivity, "capturepage_event", "setting_capturepage_p");
                }
                StatApi.CY_onEvent(mActivity, "Btn_chilun1");
                onClickAdvanceSettings();
                break;
            default:
                break;
        }
    }

    @Override
    public void viewLastPicture() {

            this.disableAllButton();
            String entry = "normal";

            String storage = "external";
            Uri uri = mThumbController.getUri();
            StorageUtils.getImageBucketId();

            Intent intent = new Intent();
            intent.setClass(mActivity, ViewImage.class);
            intent.putExtra("extra_image_entry", entry);
            intent.putExtra("extra_image_storage", storage);
            intent.putExtra("EXTRA_IMAGE_FROM_CAMERA",true);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setData(uri);
            try {
                mActivity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
             // ignore
            }
            StatApi.onEvent(mActivity, "capturepage_event", "gallery_capturepage_p");
    }

        /**
         * Preference screen used by the advanced settings activity; subclasses may override.
         */
        protected int getSettingsPrefenceXml() {
            return R.xml.camera_preferences_screen;
        }




        /**
         * Hook for modules without a flash preference; empty here.
         */
        protected void onClickSwitchFlashMode(){

        }

    @SuppressLint("NewApi") 
    private void initFlashMenu() {
        if (mFlashListView != null && mFlashListView.getVisibility() != View.VISIBLE) {
            if(mFlashItemAdapter==null){
                mFlashItemAdapter = new CameraFlashItemAdapter(mActivity);
                mFlashListView.setAdapter(mFlashItemAdapter);
            }
            mFlashItemAdapter.setFlashPreference(mFlashPreference);
            
            mFlashListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int itemPosition, long id) {
                    if (itemPosition == 0) {
                        mFlashListView.setVisibility(View.GONE);
                        return;
                    }

                    String persistValue = mFlashPreference.getPersistValue();
                    // The clicked row is translated to an entry index because the current value is
                    // displayed first.
                    int curItemVAL_position = getCurrentClicItemIndex(persistValue, itemPosition);

                    mFlashListView.setVisibility(View.GONE);
                    mFlashPreference.setValue((String) mFlashPreference.getEntryValues()[curItemVAL_position]);
                    mPreferenceGroup.findPreference(mFlashKey);
                    updateFlashUI();
                    StatApi.CY_onEvent(mActivity, "flash-Btn_choose");
                }
            });

            // itemWidth may be 0, so fall back to a margin of 20dp converted to pixels
            float flash_list_margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, mActivity.getResources()
                            .getDisplayMetrics());

            RelativeLayout.LayoutParams btnLp = (RelativeLayout.LayoutParams)mFlashListView.getLayoutParams();
            // Before measuring, a 20 dp margin stands in for half the width.
            int listViewWidth = (mFlashListView.getWidth() == 0 ? (int)flash_list_margin : mFlashListView.getWidth() / 2);
            btnLp.setMargins(flashListX - listViewWidth, flashListY, 0, 0);

            mFlashListView.requestLayout();
            mFlashListView.setVisibility(View.VISIBLE);
            // New views get the stored rotation.
            setFlashListRotate(mCurrentRotation);
        }
    }

    /**
     * Builds the flash icons with the current value in slot 0 and the others in entry order after
     * it.
     */
    private void initFlashMenuNew() {
        if (mFlashPreference != null) {
            entryValues = mFlashPreference.getEntryValues();
            int len = entryValues.length;
            mIconRes = new int[len];
            String persistValue = mFlashPreference.getPersistValue();
    
            // the current value takes the first slot, the others follow it
            int offest = mFlashPreference.findIndexOfValue(persistValue) < 0 ? 0 : 1;
            // E.g. entries [off, auto, on, torch] with "on" stored: off goes to slot 1, auto to 2,
            // on to 0 and torch to 3, since the offset drops to 0 after the current value.
            for (int i = 0; i < len; i++) {
                int icon_id = 0;
                if (persistValue.equals(entryValues[i])) {
                    icon_id = 0;
                    offest = 0;
                } else {
                    icon_id = i + offest;
                }
    
                // Values other than auto, on and off all use the fourth icon.
                if (entryValues[i].equals("auto")) {
                    mIconRes[icon_id] = R.drawable.ic_top_flash_auto_select;
                } else if (entryValues[i].equals("on")) {
                    mIconRes[icon_id] = R.drawable.ic_top_flash_open_select;
                } else if (entryValues[i].equals("off")) {
                    mIconRes[icon_id] = R.drawable.ic_top_flash_close_select;
                } else {
                    mIconRes[icon_id] = R.drawable.ic_top_flash_keep_select;
                }
            }

            // Item views are created or reused before they are added in slot order.
            initFlashItem(mIconRes);
    
            mFlashListViewNew.removeAllViews();
    
            for (int i = 0; i < mIconRes.length; i++) {
                mFlashListViewNew.addView(flashListItems.get(i));
            }
    
            // The list is positioned at the button and rotated to match the device.
            showFlashListViewPosition(mFlashListViewNew);
            setFlashListRotateNew(mCurrentRotation);
        }
    }

    /**
     * Reuses item views by slot index; a view's id is its slot, so a click on id 0 (the current
     * value) only closes the list.
     */
    private void initFlashItem(int[] iconRes) {
        View.OnClickListener mClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == 0) {
                    mFlashListViewNew.setVisibility(View.GONE);
                    return;
                }

                String persistValue = mFlashPreference.getPersistValue();
                // Other slots map back to entry values through getCurrentClicItemIndex.
                int curItemVAL_position = getCurrentClicItemIndex(persistValue, view.getId());

                mFlashListViewNew.setVisibility(View.GONE);
                mFlashPreference.setValue((String) mFlashPreference.getEntryValues()[curItemVAL_position]);
                mPreferenceGroup.findPreference(mFlashKey);
                updateFlashUI();
                StatApi.CY_onEvent(mActivity, "flash-Btn_choose");
            }
        };

        // Views are only added, never removed, so the list holds the largest count ever needed.
        for (int i = flashListItems.size(); i < iconRes.length; i++) {
            RotateImageView rotateImg = new RotateImageView(mActivity);
            rotateImg.setId(i);
            rotateImg.setOrientation(mCurrentRotation, false);
            rotateImg.setOnClickListener(mClickListener);
            flashListItems.add(rotateImg);
        }

        for (int i = 0; i < iconRes.length; i++) {
            flashListItems.get(i).setImageResource(iconRes[i]);
            flashListItems.get(i).requestLayout();
        }

        // Decodes only the icon bounds to get its height.
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.ic_top_flash_keep_pressed, opt);
        int listHeight = 0;
        listHeight = (opt.outHeight + flashListItems.get(0).getPaddingBottom() * 2) * iconRes.length;

        // for high dpi
        int totalHeight = flashListItems.get(0).getHeight() * iconRes.length;
        // Measured items set the height directly; the result is remembered for later openings.
        if (totalHeight != 0) {
            RelativeLayout.LayoutParams btnLp = (RelativeLayout.LayoutParams)mFlashListViewNew.getLayoutParams();
            btnLp.height = totalHeight;
            mFlashListViewNew.setLayoutParams(btnLp);
            flashListHeight = totalHeight;
        } else {
            // Before items are measured, a two-item list takes three icon heights the first time,
            // or half the last measured height.
            if (iconRes.length == 2) {
                RelativeLayout.LayoutParams btnLp = (RelativeLayout.LayoutParams)mFlashListViewNew.getLayoutParams();
                if (flashListHeight == 0) {
                    btnLp.height = opt.outHeight * 3;
                } else {
                    btnLp.height = flashListHeight / 2;
                }
                mFlashListViewNew.setLayoutParams(btnLp);
            }
        }
    }

    /**
     * Centres the list on the button's horizontal centre just below its top.
     */
    private void showFlashListViewPosition(View flashListView){
        float flash_list_margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, mActivity.getResources()
                .getDisplayMetrics());

        RelativeLayout.LayoutParams btnLp = (RelativeLayout.LayoutParams)flashListView.getLayoutParams();
        // Before measuring, 20 dp stands in for half the width.
        int listViewWidth = (flashListView.getWidth() == 0 ? (int)flash_list_margin : flashListView.getWidth() / 2);
        btnLp.setMargins(flashListX - listViewWidth, flashListY, 0, 0);

        flashListView.requestLayout();
        flashListView.setVisibility(View.VISIBLE);
    }
    /**
     * Flash List item click callback
     *
     * @param value current value
     * @param item  current item
     * @return return current adapter item index
     */
    private int getCurrentClicItemIndex(String value, int item) {
        // Undoes the reordering of initFlashMenuNew, assuming entry order off, auto, on, torch:
        // slots before the current value's entry index shift back by one, slots after it keep
        // their index.
        int curItemVAL_position = 0;
        // E.g. with "on" current, slot 1 gives entry 0 (off), slot 2 gives entry 1 (auto) and slot
        // 3 gives entry 3 (torch); with "off" current the slot equals the entry.
        if (value.equals("off")) {
            curItemVAL_position = item;
        } else if (value.equals("auto")) {
            if (item > 1) {
                curItemVAL_position = item;
            } else {
                curItemVAL_position = item - 1;
            }
        } else if (value.equals("on")) {
            if (item > 2) {
                curItemVAL_position = item;
            } else {
                curItemVAL_position = item - 1;
            }
        } else if (value.equals("torch")) {
            if (item > 3) {
                curItemVAL_position = item;
            } else {
                curItemVAL_position = item - 1;
            }
        }
        // Unknown current values map every slot to entry 0.
        return curItemVAL_position;
    }

    /**
     * Set menu item style rotating while the rotation of mobile phone changed
     * 
     * @param rotation
     */
    public void setFlashListRotate(int rotation) {

        // The rotation is stored even when the list is hidden.
        mCurrentRotation = rotation;
        if (mFlashItemAdapter != null && mFlashListView.getVisibility()== View.VISIBLE) {
            Log.d("updateRotation", "setFlashListRotate("+rotation+")");
            mFlashItemAdapter.setRotate(rotation, true);
        }
    }

    /**
     * Rotates each visible flash item with animation.
     */
    public void setFlashListRotateNew(int rotation) {
        mCurrentRotation = rotation;
        if(mFlashListViewNew != null && mFlashListViewNew.getVisibility() == View.VISIBLE) {
            Log.d("updateRotation", "setFlashListRotate("+rotation+")");
            for(int i = 0; i < mFlashListViewNew.getChildCount(); i++){
                ((RotateImageView)mFlashListViewNew.getChildAt(i)).setOrientation(rotation, true);
            }
        }
    }
    
    /**
     * Records the preference and key, then builds and shows the icon list.
     */
    public void showFlashMenu(ListPreference preference, String key){
        mFlashPreference = preference;
        mFlashKey = key;
        initFlashMenuNew();
    }
    
    /**
     * Builds the quick setting list: toggle keys flip on and off, list keys cycle to the next
     * value, and the row after the last key opens advanced settings.
     */
    private void initSettingPopup(final String[] keys, final int[] textIds){
        if(null != mSettingListView) {
            mSettingItemAdapter = new CameraSettingItemAdapter(mActivity, mPreferenceGroup, keys, textIds, mHandler);
            mSettingListView.setAdapter(mSettingItemAdapter);
            
            mSettingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                        long id) {
                    CameraSettingItemAdapter.ViewHolder viewHolder = (CameraSettingItemAdapter.ViewHolder)view.getTag();
                    // The extra row at index keys.length opens advanced settings.
                    if(position == keys.length) {
                        mHandler.sendEmptyMessage(ADVANCESETTING);
                        StatApi.CY_onEvent(mActivity, "chilun1-Btn_senior");
                    } else if(keys != null && (keys[position].equalsIgnoreCase("sf_pref_camera_touch_takingpicture_key") ||
                    		keys[position].equalsIgnoreCase("sf_pref_camera_shuttersoundmute_key") ||
                    		keys[position].equalsIgnoreCase("pref_video_mute_key"))){
                        ListPreference listPref = null;
                        if(keys != null && keys[position].equalsIgnoreCase("sf_pref_camera_touch_takingpicture_key")){
                            listPref = mPreferenceGroup.findPreference("sf_pref_camera_touch_takingpicture_key");                        	
                        }
                        if(keys != null && keys[position].equalsIgnoreCase("sf_pref_camera_shuttersoundmute_key")){
                        	listPref = mPreferenceGroup.findPreference("sf_pref_camera_shuttersoundmute_key");                        	
                        	StatApi.CY_onEvent(mActivity, "chilun1-Btn_noise");
                        }
                        if(keys != null && keys[position].equalsIgnoreCase("pref_video_mute_key")){
                        	listPref = mPreferenceGroup.findPreference("pref_video_mute_key");                        	
                        }
                        // Toggles flip between "off" and "on" and mirror the new state in the
                        // checkbox.
                        if(listPref.getValue().equals("off")) {
                        	viewHolder.checkBox.setChecked(true);
                        	listPref.setValue("on");
                        } else {
                        	viewHolder.checkBox.setChecked(false);
                        	listPref.setValue("off");
                        }
                    	// && binds tighter than ||: video mute always takes the stronger restart;
                    	// shutter mute takes it only on one model.
                    	if(keys != null && keys[position].equalsIgnoreCase("pref_video_mute_key") ||
                    			keys != null && keys[position].equalsIgnoreCase("sf_pref_camera_shuttersoundmute_key") && Models.getModel().equals("ZTE_V987")){
                    		mHandler.sendEmptyMessage(RESUME_CAMERAACT);
                    	}else{
                    		mHandler.sendEmptyMessage(RESUME_CAMERA);
                    	}
                    } else {
                    	ListPreference listPref = null;
                    	if(keys != null && keys[position].equals("sf_pref_camera_delaycapture_key")){
                    		listPref = mPreferenceGroup.findPreference("sf_pref_camera_delaycapture_key");
                    		StatApi.CY_onEvent(mActivity, "chilun1-Btn_delay");
                    	}
                    	if(keys != null && keys[position].equals("sf_pref_camera_antivibrate_key")){
                    		listPref = mPreferenceGroup.findPreference("sf_pref_camera_antivibrate_key");                    		
                    	}
                    	if(keys != null && keys[position].equalsIgnoreCase("sf_pref_camera_splitline_key")){
                    		listPref = mPreferenceGroup.findPreference("sf_pref_camera_splitline_key");
                    		StatApi.CY_onEvent(mActivity, "chilun1-Btn_line");
                    	}
                    	if(keys != null && keys[position].equalsIgnoreCase("pref_camera_picsize_key")){
                    		listPref = mPreferenceGroup.findPreference("pref_camera_picsize_key");
                    	}
                        // List settings advance one step and wrap, e.g. index 3 of 4 values goes
                        // to 0.
                        listPref.setValueIndex((listPref.getValueIndex() + 1) % listPref.size());
                        viewHolder.mTextParams.setText(listPref.getEntry());
                        
	                    // Picture size changes in the filter and gaoxiao modules take the stronger
	                    // restart; elsewhere preferences reload and parameters reapply without
	                    // one.
	                    if(keys != null && keys[position].equalsIgnoreCase("pref_camera_picsize_key")) {
	                    	
	                    	if(getId() == MODULE_FILTER || getId() == MODULE_GAOXIAO){
	                    		mHandler.sendEmptyMessage(RESUME_CAMERAACT);	                    		
	                    	} else {                    	
		                    	mActivity.enabledTopIcon(false);
		                        loadCameraPreferences();
		                        setCameraParametersWhenIdle(4);
		                        updateTopSettingsIcon();
		                        mPreferenceGroup.findPreference("pref_camera_picsize_key").getEntry();
	                    	}
	                    } else {
	                        mHandler.sendEmptyMessage(RESUME_CAMERA);
	                    }
                    }
                }
            });
            mSettingListView.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Shows the quick setting list for the given keys and labels.
     */
    public void showSettingMenu(final String[] keys, final int[] textIds){
    	initSettingPopup(keys, textIds);
    }
    
    /**
     * On click switch camera
     */
    private void onClickSwitchCamera() {
        // Switches only when not paused, no switch is pending, the camera is not already switching
        // and no open is in flight.
        if(!mPaused && mPendingSwitchCameraId == -1 &&
                mCameraState != SWITCHING_CAMERA
                && mCameraStartUpThread == null) {
            if(mCameraState == FOCUSING){
                mFocusManager.cancelAutoFocus();
            }
            mFocusManager.clearFocusUI();
            // SWITCHING_CAMERA disables gestures and blocks capture during the switch.
            setCameraState(SWITCHING_CAMERA);

            ListPreference pref = mPreferenceGroup.findPreference("pref_camera_id_key");
            if(pref != null) {
                CharSequence[] entryValues = pref.getEntryValues();
                // The next entry after the current one, wrapping, e.g. values ["0", "1"] at index
                // 1 give "0".
                CharSequence nextValue = CommentUtils.cycleNext(entryValues, pref.getValueIndex());
                try {
                    pref.setValue(String.valueOf(nextValue));//set camera switch
                } catch (IllegalArgumentException ex) {
                    return;
                }
                // The entry value is parsed as the camera id to open.
                mPendingSwitchCameraId = Integer.parseInt(String.valueOf(nextValue));
                switchCamera();
                mClickSwitch = true;
            }
        }
    }
    
    protected void onBeforeSwitchCamera(){
    }
    
    protected void onSwitchCameraDone(int id) {
    }
    
    /**
     * Switch camera
     */
    private void switchCamera() {
        // Closes the current camera and starts a new startup thread for mPendingSwitchCameraId;
        // CAMERA_OPEN_DONE later completes the switch.
        if(mPaused) {
            return ;
        }
        LogUtils.debug("BaseModule","Start switch to camera id= %d", mPendingSwitchCameraId);
        disableAllButton();
        mActivity.enabledTopIcon(false);
        
        onBeforeSwitchCamera();
        
        // The new id is committed before closing so local preferences and the startup thread see
        // it.
        mCameraId = mPendingSwitchCameraId;
        mZoomValue = 0;
        
        closeCamera();
        collapseCameraControls();

        if(mFaceView != null) {
            mFaceView.clear();
        }

        if(mFocusManager != null) {
            mFocusManager.removeMessages();
        }

        // Local preferences follow the new camera id.
        mPreferences.setLocalId(mActivity, mCameraId, getId());
        CameraSettings.upgradeLocalPreferences(mPreferences.getLocal());

        Map<String, String> tempMap = new HashMap<String, String>();
        if (mCameraId == Const.CAMERA_FRONT) {
            tempMap.put("kzipai", "1");
        } else {
            tempMap.put("kzipai", "0");
        }
        StatApi.CY_onEvent(mActivity, "Btn_zipai", tempMap);

        // The pending id stays set until CAMERA_OPEN_DONE calls onSwitchCameraDone.
        mCameraStartUpThread = new CameraStartUpThread();
        mCameraStartUpThread.start();
    }
    
    /**
     * Hides both flash lists and the setting list where shown.
     */
    public void hideTopBarView() {
        if(mFlashListView.getVisibility() == View.VISIBLE) {
            mFlashListView.setVisibility(View.GONE);
        }
        
        if(mFlashListViewNew != null && mFlashListViewNew.getVisibility() == View.VISIBLE) {
            mFlashListViewNew.setVisibility(View.GONE);
        }
        
        if(mSettingListView.getVisibility() == View.VISIBLE) {
            mSettingListView.setVisibility(View.GONE);
        }
    }
    /**
     * Shows the full-screen settings popup unless one is already showing.
     */
    protected void showAdvanceSettingsPopupWindow(String []key) {    	
        if(!isSettingPopupWindowExist()) {
            popupView = mActivity.getLayoutInflater().inflate(R.layout.camera_setting_popup_window, null);
            initPopupContrl(popupView, key);
            mPopupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, true);
            mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
            mPopupWindow.setTouchable(true);
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(0xaf000000));
            // Not focusable, so key events keep reaching the activity.
            mPopupWindow.setFocusable(false);
            mPopupWindow.showAtLocation((View) mActivity.findViewById(R.id.content), Gravity.NO_GRAVITY, 0, 0);
        }
    }
    
    /**
     * True only while the popup exists and is showing.
     */
    public boolean isSettingPopupWindowExist() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            return true;
        }
        return false;
    }    
    
    /**
     * Returns whether a popup was showing; isExiting blocks a re-entrant second dismiss.
     */
    public boolean exitSettingPopupWindow() {
        boolean exist = false;
        if(isSettingPopupWindowExist()) {
            exist = true;
            if (isExiting) {
                return exist;
            }
            isExiting = true;
            if (isSettingPopupWindowExist()) {
                isExiting = false;
                mPopupWindow.dismiss();
            }
        }
        return exist;
    }
      
    
    /**
     * Binds the settings popup icons: each is disabled unless its key is in the list, then drawn
     * from its preference value; the click listener cycles values and keeps conflicting capture
     * modes apart.
     */
    protected void initPopupContrl(View rootView, String[] key){
    	//Init Popup contrls
        touchCapture = (ImageView)rootView.findViewById(R.id.cameraSettingTouchScreen);
        // Icons for keys not passed in stay disabled; video mute replaces shutter mute in the
        // layout.
        continuouShooting = (ImageView)rootView.findViewById(R.id.cameraSettingContinuousShooting);
        timer = (ImageView)rootView.findViewById(R.id.cameraSettingTiming);
        antiShake = (ImageView)rootView.findViewById(R.id.cameraSettingAntiShake);
        gridLine = (ImageView)rootView.findViewById(R.id.cameraSettingGridLine);
        muteNotic = (ImageView)rootView.findViewById(R.id.cameraSettingMute);
        muteVideo = (ImageView)rootView.findViewById(R.id.cameraSettingVideoMute);
        moreSetting = (ImageView)rootView.findViewById(R.id.cameraSettingMoreSetting);
        
        touchCapture.setEnabled(false);
        continuouShooting.setEnabled(false);
        timer.setEnabled(false);
        antiShake.setEnabled(false);
        gridLine.setEnabled(false);
        muteNotic.setEnabled(false);
        //Set the enable state of icons by the preference
        for (int i = 0; i < key.length; i++) {
	        // Continuous shooting is enabled only outside the camera-interface module.
	        if (key[i].equals("sf_pref_camera_shuttersoundmute_key")) {
	            muteNotic.setEnabled(true);
	        } else if (key[i].equals("sf_pref_camera_touch_takingpicture_key")) {
	        	touchCapture.setEnabled(true);
	        } else if (key[i].equals("sf_pref_camera_broutcapture_key") && mActivity.moduleId != MODULE_CAMERA_INTERFACE) {
	        	continuouShooting.setEnabled(true);
	        } else if (key[i].equals("sf_pref_camera_delaycapture_key")) {
	            timer.setEnabled(true);
	        } else if (key[i].equals("sf_pref_camera_antivibrate_key")) {
	        	antiShake.setEnabled(true);
	        } else if (key[i].equals("sf_pref_camera_splitline_key")) {
	        	gridLine.setEnabled(true);
	        } else if (key[i].equals("pref_video_mute_key")) {
	        	muteNotic.setVisibility(View.GONE);
	        	rootView.findViewById(R.id.cameraSettingMuteText).setVisibility(View.GONE);
	        	muteVideo.setVisibility(View.VISIBLE);
	        	rootView.findViewById(R.id.cameraSettingVideoMuteText).setVisibility(View.VISIBLE);
	        }
        }
        
        // Without a preference group the icons keep their default drawables and no listeners are
        // attached.
        if (mPreferenceGroup == null) {
        	return;
        }
        
        if (null != mPreferenceGroup.findPreference("sf_pref_camera_touch_takingpicture_key")) {
	        if (touchCapture.isEnabled()) {
	        	if(mPreferenceGroup.findPreference("sf_pref_camera_touch_takingpicture_key").getValue().equals("off")){
		            touchCapture.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.touch_screen_selector));
		            ((TextView)rootView.findViewById(R.id.cameraSettingTouchScreenText)).setTextColor(Color.parseColor("#ffffff"));
		        }else {
		        	touchCapture.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.touch_screen_pressed));
		        	((TextView)rootView.findViewById(R.id.cameraSettingTouchScreenText)).setTextColor(Color.parseColor("#6dd4bf"));
		        }
	        } 
        }
        
        if (null != mPreferenceGroup.findPreference("sf_pref_camera_broutcapture_key")) {
        	if (continuouShooting.isEnabled()) {
        		if(mPreferenceGroup.findPreference("sf_pref_camera_broutcapture_key").getValue().equals("off")){
	        		continuouShooting.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.continuous_shooting_selector));
	        		((TextView)rootView.findViewById(R.id.cameraSettingContinuousShootingText)).setTextColor(Color.parseColor("#ffffff"));
	        	}else{
	        		continuouShooting.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.continuous_shooting_pressed));
	        		((TextView)rootView.findViewById(R.id.cameraSettingContinuousShootingText)).setTextColor(Color.parseColor("#6dd4bf"));
	        	}
        	} 	
        }
       
	    // Timer and anti-shake labels start highlighted and switch back only when the value is
	    // "off".
	    if (null != mPreferenceGroup.findPreference("sf_pref_camera_delaycapture_key")) {	        
	        if (timer.isEnabled()) {
	            String valval = mPreferenceGroup.findPreference("sf_pref_camera_delaycapture_key").getValue();
	            ((TextView)rootView.findViewById(R.id.cameraSettingTimingText)).setTextColor(Color.parseColor("#6dd4bf"));
	            if(valval.equals("off")){
		    		timer.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.timing_selector));
		            ((TextView)rootView.findViewById(R.id.cameraSettingTimingText)).setTextColor(Color.parseColor("#ffffff"));
		    	}else if(valval.equals("3")){
		    		timer.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.timing_pressed_3));
		    	}else if(valval.equals("5")){
		    		timer.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.timing_pressed_5));
		    	}else if(valval.equals("10")){
		    		timer.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.timing_pressed_10));
		    	}
	            }
            }  
        
	    if (null != mPreferenceGroup.findPreference("sf_pref_camera_antivibrate_key")) {
	        
	        if (antiShake.isEnabled()) {
	        	String valval = mPreferenceGroup.findPreference("sf_pref_camera_antivibrate_key").getValue();
	            ((TextView)rootView.findViewById(R.id.cameraSettingAntiShakeText)).setTextColor(Color.parseColor("#6dd4bf"));
	            if(valval.equals("off")){
		    		antiShake.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.anti_shake_selector));
		            ((TextView)rootView.findViewById(R.id.cameraSettingAntiShakeText)).setTextColor(Color.parseColor("#ffffff"));
		    	}else if(valval.equals("0.5")){
		    		antiShake.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.anti_shake_pressed_0));
		    	}else if(valval.equals("1")){
		    		antiShake.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.anti_shake_pressed_1));
		    	}else if(valval.equals("2")){
		    		antiShake.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.anti_shake_pressed_2));
		    	}      	
	          } 
        }    
       
	    if (null != mPreferenceGroup.findPreference("sf_pref_camera_splitline_key")) {
	        
	        if (gridLine.isEnabled()) {
	            if (mPreferenceGroup.findPreference("sf_pref_camera_splitline_key").getValue().equals("0")) {
	                ((TextView)rootView.findViewById(R.id.cameraSettingGridLineText)).setTextColor(Color.parseColor("#ffffff"));
	                gridLine.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.grid_selector));
	            } else {
	                ((TextView)rootView.findViewById(R.id.cameraSettingGridLineText)).setTextColor(Color.parseColor("#6dd4bf"));
	                gridLine.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.grid_pressed));
	            }
	        }
        }      
       
	    if (null != mPreferenceGroup.findPreference("sf_pref_camera_shuttersoundmute_key")) {
	        if (muteNotic.isEnabled()) {
	            if(mPreferenceGroup.findPreference("sf_pref_camera_shuttersoundmute_key").getValue().equals("off")){   
	            	((TextView)rootView.findViewById(R.id.cameraSettingMuteText)).setTextColor(Color.parseColor("#ffffff"));
	            	muteNotic.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.mute_selector));
	            }else{
	            	((TextView)rootView.findViewById(R.id.cameraSettingMuteText)).setTextColor(Color.parseColor("#6dd4bf"));
	            	muteNotic.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.mute_pressed));
	            }
	        }
        }
	    
	    if (null != mPreferenceGroup.findPreference("pref_video_mute_key")) {
	        if (mPreferenceGroup.findPreference("pref_video_mute_key").getValue().equals("off")) {
	            ((TextView)rootView.findViewById(R.id.cameraSettingVideoMuteText)).setTextColor(Color.parseColor("#ffffff"));
	            muteVideo.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.mute_selector));
	        } else {
	            ((TextView)rootView.findViewById(R.id.cameraSettingVideoMuteText)).setTextColor(Color.parseColor("#6dd4bf"));
	            muteVideo.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.mute_pressed));
	        }
        }
        
        //Add all click listeners to icons
        View.OnClickListener mOnClickListener = new View.OnClickListener() {        	
    		@Override
			public void onClick(View view) {
    			int id = view.getId();
                // Timer cycles to the next delay; landing on 3 s also turns continuous shooting
                // off, since a delay and a burst conflict.
                if(id == R.id.cameraSettingTiming){
                	ListPreference preference = mPreferenceGroup.findPreference("sf_pref_camera_delaycapture_key");
                	StatApi.CY_onEvent(mActivity,"chilun1-Btn_delay");
                	preference.setValueIndex((preference.getValueIndex() + 1) % preference.size());           
                	String a = preference.getEntry();
                	// The close entry is matched by the localized string, the others by their
                	// visible text.
                	if(a.equals(mActivity.getString(R.string.pref_camera_delaycapture_entry_close))){
    	    			timer.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.timing_selector));
    	    			((TextView)rootView.findViewById(R.id.cameraSettingTimingText)).setTextColor(Color.parseColor("#ffffff"));
    	    		}else if(a.equals("3s")){
    	    			timer.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.timing_pressed_3));
    	    			((TextView)rootView.findViewById(R.id.cameraSettingTimingText)).setTextColor(Color.parseColor("#6dd4bf"));
    	    			try {
	    					mPreferenceGroup.findPreference("sf_pref_camera_broutcapture_key").setValue("off");
	    					
	    					continuouShooting.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.continuous_shooting_selector));
	    					((TextView)rootView.findViewById(R.id.cameraSettingContinuousShootingText)).setTextColor(Color.parseColor("#ffffff"));
	    				} catch (NullPointerException e) {
	    					
	    				}
            		}else if(a.equals("5s")){
            			timer.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.timing_pressed_5));            			
            		}else if(a.equals("10s")){
            			timer.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.timing_pressed_10));            			
            		}
                	mHandler.sendEmptyMessage(RESUME_CAMERA);
                }else if(id == R.id.cameraSettingAntiShake){
                	// Anti-shake cycles the same way; landing on 0.5 s turns continuous shooting
                	// off.
                	ListPreference preference = mPreferenceGroup.findPreference("sf_pref_camera_antivibrate_key");
                	preference.setValueIndex((preference.getValueIndex() + 1) % preference.size());                	
                	String a = preference.getEntry();                	
                	if(a.equals(mActivity.getString(R.string.pref_camera_antivibrate_entry_off))){
                		antiShake.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.anti_shake_selector));
                		((TextView)rootView.findViewById(R.id.cameraSettingAntiShakeText)).setTextColor(Color.parseColor("#ffffff"));
    	    		}else if(a.equals("0.5s")){
    	    			antiShake.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.anti_shake_pressed_0));
    	    			((TextView)rootView.findViewById(R.id.cameraSettingAntiShakeText)).setTextColor(Color.parseColor("#6dd4bf"));
    	    			try {
	    					mPreferenceGroup.findPreference("sf_pref_camera_broutcapture_key").setValue("off");
	    					
	    					continuouShooting.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.continuous_shooting_selector));
	    					((TextView)rootView.findViewById(R.id.cameraSettingContinuousShootingText)).setTextColor(Color.parseColor("#ffffff"));
	    				} catch (NullPointerException e) {
	    					
	    				}
            		}else if(a.equals("1s")){
            			antiShake.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.anti_shake_pressed_1));
    	    			
            		}else if(a.equals("2s")){
            			antiShake.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.anti_shake_pressed_2));            			
            		}
                	mHandler.sendEmptyMessage(RESUME_CAMERA);
                }else if(id == R.id.cameraSettingGridLine){
                	// Grid lines cycle; any value other than the close entry highlights the icon.
                	ListPreference preference = mPreferenceGroup.findPreference("sf_pref_camera_splitline_key");
                	StatApi.CY_onEvent(mActivity,"chilun1-Btn_line");
                	preference.setValueIndex((preference.getValueIndex() + 1) % preference.size()); 
                	String a = preference.getEntry();
                	if(a.equals(mActivity.getString(R.string.pref_camera_splitline_entry_close))){
    	    			gridLine.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.grid_selector));
    	    			((TextView)rootView.findViewById(R.id.cameraSettingGridLineText)).setTextColor(Color.parseColor("#ffffff"));
    	    		}else{
    	    			gridLine.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.grid_pressed));
	    	    		((TextView)rootView.findViewById(R.id.cameraSettingGridLineText)).setTextColor(Color.parseColor("#6dd4bf"));
    	    		}
	    			mHandler.sendEmptyMessage(RESUME_CAMERA);
	    			mHandler.sendEmptyMessage(RESUME_CAMERA);
                }else if(id == R.id.cameraSettingMute){
                	// Shutter mute toggles between "off" and "on".
                	ListPreference preference = mPreferenceGroup.findPreference("sf_pref_camera_shuttersoundmute_key");
                	StatApi.CY_onEvent(mActivity,"chilun1-Btn_noise");
                	if (preference.getValue().equals("off")) {
                		muteNotic.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.mute_pressed));
                		((TextView)rootView.findViewById(R.id.cameraSettingMuteText)).setTextColor(Color.parseColor("#6dd4bf"));
                		preference.setValue("on");
    	    		}else{
    	    			muteNotic.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.mute_selector));
    	    			((TextView)rootView.findViewById(R.id.cameraSettingMuteText)).setTextColor(Color.parseColor("#ffffff"));
    	    			preference.setValue("off");
    	    		}
                	mHandler.sendEmptyMessage(RESUME_CAMERA);
                	
                }else if(id == R.id.cameraSettingVideoMute){
                	// Video mute toggles and takes the stronger restart.
                	ListPreference preference = mPreferenceGroup.findPreference("pref_video_mute_key");
                	if (preference.getValue().equals("off")) {
                		muteVideo.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.mute_pressed));
                		((TextView)rootView.findViewById(R.id.cameraSettingVideoMuteText)).setTextColor(Color.parseColor("#6dd4bf"));
                		preference.setValue("on");
                	} else {
                		muteVideo.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.mute_selector));
                		((TextView)rootView.findViewById(R.id.cameraSettingVideoMuteText)).setTextColor(Color.parseColor("#ffffff"));
                		preference.setValue("off");
                	} 
                	mHandler.sendEmptyMessage(RESUME_CAMERAACT);
    	    		
                }else if(id == R.id.cameraSettingMoreSetting){
    	            onClickAdvanceSettings();    	            
                }else {
    	    		// Touch capture and continuous shooting exclude each other; turning continuous
    	    		// shooting on also resets anti-shake and delay to their first value and touch
    	    		// capture to off.
    	    		switch (view.getId()) {
                	case R.id.cameraSettingTouchScreen:
                		ListPreference preference = mPreferenceGroup.findPreference("sf_pref_camera_touch_takingpicture_key");
                		if (preference.getValue().equals("off")) {
                			touchCapture.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.touch_screen_pressed));
                			((TextView)rootView.findViewById(R.id.cameraSettingTouchScreenText)).setTextColor(Color.parseColor("#6dd4bf"));
                			preference.setValue("on");
                			try {
                				mPreferenceGroup.findPreference("sf_pref_camera_broutcapture_key").setValue("off");
            					((TextView)rootView.findViewById(R.id.cameraSettingContinuousShootingText)).setTextColor(Color.parseColor("#ffffff"));
            					continuouShooting.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.continuous_shooting_selector));            					
            				} catch (NullPointerException e) {
            					
            				}
        	    		}else{
        	    			touchCapture.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.touch_screen_selector));
        	    			((TextView)rootView.findViewById(R.id.cameraSettingTouchScreenText)).setTextColor(Color.parseColor("#ffffff"));
        	    			preference.setValue("off");
        	    		}
    	    			
                		
    	    			break;
                	case R.id.cameraSettingContinuousShooting:
                		ListPreference preference3 = mPreferenceGroup.findPreference("sf_pref_camera_broutcapture_key");
                		if (preference3.getValue().equals("off")) {
                			continuouShooting.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.continuous_shooting_pressed));
                			((TextView)rootView.findViewById(R.id.cameraSettingContinuousShootingText)).setTextColor(Color.parseColor("#6dd4bf"));
                			preference3.setValue("on");
            				
                			ListPreference preference1 = mPreferenceGroup.findPreference("sf_pref_camera_antivibrate_key");
            				
            					preference1.setValueIndex(0);
            				
            					antiShake.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.anti_shake_selector));
            					((TextView)rootView.findViewById(R.id.cameraSettingAntiShakeText)).setTextColor(Color.parseColor("#ffffff"));
            						            				
            				
            					preference1 = mPreferenceGroup.findPreference("sf_pref_camera_delaycapture_key");
            				
            					preference1.setValueIndex(0);
            				
        					preference1 = mPreferenceGroup.findPreference("sf_pref_camera_touch_takingpicture_key");
                			((TextView)rootView.findViewById(R.id.cameraSettingTouchScreenText)).setTextColor(Color.parseColor("#ffffff"));
                			preference1.setValue("off");
                			touchCapture.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.touch_screen_selector));
            				timer.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.timing_selector));
            				((TextView)rootView.findViewById(R.id.cameraSettingTimingText)).setTextColor(Color.parseColor("#ffffff"));
		    					            					
    					}else{
    						continuouShooting.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.continuous_shooting_selector));
    						((TextView)rootView.findViewById(R.id.cameraSettingContinuousShootingText)).setTextColor(Color.parseColor("#ffffff"));
    						preference3.setValue("off");
    					}
                		break;                
                	default:
                		break;
    	    		}
                    // All branches in this else end with a normal camera resume.
                    mHandler.sendEmptyMessage(RESUME_CAMERA);
                }
    		}
    	};
    	
    	//Set click listeners
    	touchCapture.setOnClickListener(mOnClickListener);    	
    	continuouShooting.setOnClickListener(mOnClickListener);    	   	
    	timer.setOnClickListener(mOnClickListener);    	
    	antiShake.setOnClickListener(mOnClickListener);
    	gridLine.setOnClickListener(mOnClickListener);
    	muteNotic.setOnClickListener(mOnClickListener);
    	muteVideo.setOnClickListener(mOnClickListener);
    	moreSetting.setOnClickListener(mOnClickListener);
    	
    	// A touch on the popup root itself closes it; the listener removes itself first so a
    	// second touch does nothing.
    	View.OnTouchListener mOnTouchListener=new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupView == v) {
					popupView.setOnTouchListener(null);
					exitSettingPopupWindow();
				}
				return false;
			}
		};
		
		rootView.setOnTouchListener(mOnTouchListener);
    }


    /**
     * Opens the advanced settings activity, at most once per 500 ms, handing over the preference
     * group, initial parameters and license check as tokens.
     */
    public void onClickAdvanceSettings() {
        long timeInternel = System.currentTimeMillis() - mLastClickTime;
        if (timeInternel >= 500) {
            mActivity.mSettingButton.setImageResource(R.drawable.btn_function_more_select);
            mSettingListView.setVisibility(View.GONE);

            try {
                Intent intent;
                mLastClickTime = System.currentTimeMillis();
                UCamApplication app = (UCamApplication) mActivity.getApplication();
                // The activity reference is kept for the settings screen and released again in
                // onResumeAfterSuper.
                app.mCameraActivity = mActivity; // Save the current activity
                // put() returns a token carried in the intent; onResumeAfterSuper releases the
                // stored objects.
                intent = new Intent(mActivity, SettingAdvancedActivity.class)
                        .putExtra("extra_pref_xml", getSettingsPrefenceXml())
                        .putExtra("extra_preference_group", app.mPreferenceGroup.put(mPreferenceGroup))
                        .putExtra("extra_camera_module", mModuleId)
                        .putExtra("extra_init_parameters", app.mInitParameters.put(mInitialParams))
                        .putExtra("extra_is_from_camera_interface", true);

                // With the launcher switch off the screen is started for a result with request
                // code 703709.
                if (Build.LAUNCHERON.isOff()) {
                    intent.putExtra("extra_license_check",
                            app.mLicenseCheck.put(mActivity.getLicenseCheck()));
                    mActivity.startActivityForResult(intent, 703709);
                } else {
                    mActivity.startActivity(intent);
                }
            } catch (Exception e) {
                LogUtils.error("BaseModule","Multiple click advance button exception : "+e);
                return;
            }

            // The arc settings are hidden after the start call, on the handler thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mActivity.hideArcTopSettings(false);
                }
            });
        }
    }

    /**
     * Stores the preference group and returns the token that identifies it.
     */
    public long getPreferenceGroupToken() {
        UCamApplication app = (UCamApplication) mActivity.getApplication();
        return app.mPreferenceGroup.put(mPreferenceGroup);
    }

    /**
     * Round-robin over the buffers; with the single buffer newDataBuffer creates, the index stays
     * 0.
     */
    protected void addPreviewBuffer() {
        if (mCameraDevice != null && mPreviewCallBackBuffer != null) {
            mBufIndex = (mBufIndex + 1) % mPreviewCallBackBuffer.length;
            mCameraDevice.addCallbackBuffer(mPreviewCallBackBuffer[mBufIndex]);
        }
    }


    /**
     * Allocates the preview callback buffer to match the preview size and pixel format,
     * reallocating only when the size changes.
     */
    protected void newDataBuffer() {
        ResolutionSize size = PreviewSize.instance(mCameraId).get(mParameters);
        int pixelsize = 0;
        if (size != null) {
            pixelsize = size.width * size.height;
        } else {
            pixelsize = 384000;
        }
        // The size set by setPreviewSize wins over the parameter value; 384000 pixels is the
        // fallback when neither is known.
        if (pixelsize != (mPreviewWidth * mPreviewHeight))
            pixelsize = mPreviewWidth * mPreviewHeight;
        calcYuvSize();
        // E.g. 1280x720 at 12 bits per pixel needs 921600*12/8 = 1,382,400 bytes.
        int frameSize = pixelsize * mBitPerPixels / 8;
        while (true) {
            // Out of memory drops the buffer, runs gc and tries again.
            if (mPreviewCallBackBuffer == null || ((mPreviewCallBackBuffer[0].length != frameSize))) {
                try {
                    mPreviewCallBackBuffer = new byte[1][];
                    for (int i = 0; i < mPreviewCallBackBuffer.length; i++) {
                        mPreviewCallBackBuffer[i] = new byte[frameSize];
                    }
                } catch (OutOfMemoryError e) {
                    mPreviewCallBackBuffer = null;
                    System.gc();
                }
            } else {
                break;
            }
        }
        LogUtils.debug("BaseModule", "new callback Buffer " + frameSize + " bytes."
                + "preViewSize=" + mPreviewWidth + "x" + mPreviewHeight);
    }

    /**
     * Bits per pixel of the preview format; one model is forced to 14.
     */
    protected void calcYuvSize() {
        if (mParameters != null) {
            mPreviewFormat = mParameters.getPreviewFormat();
            mBitPerPixels = ImageFormat.getBitsPerPixel(mPreviewFormat);
            if ("sp7710ga".equals(Models.getModel()))
            {
                mBitPerPixels = 14;
            }
            LogUtils.debug("BaseModule", "CameraActivity.calcYuvSize(): mPreviewFormat = " + mPreviewFormat
                    + ", mBitPerPixels = " + mBitPerPixels);
            // ImageFormat.getBitsPerPixel returns -1 for unknown formats, so those fall back to
            // NV21 at 12 bits.
            if (mBitPerPixels < 0) {
                mBitPerPixels = 12;
                mPreviewFormat = ImageFormat.NV21;
            }
        }
    }

    /**
     * Registers the focus sensor only for subclasses that ask for dynamic focus.
     */
    private void setDynamicFocusSettingIfNeeded() {
        if (needDynamicFocus() && mSensorManager != null) {
            mSensorManager.registerSensor(SensorConst.SENSOR_REF_FOCUS);
        }
    }

    /**
     * Asks CameraHolder whether the current camera faces front.
     */
    protected boolean isFrontCamera() {
        return CameraHolder.instance().isFrontCamera(mCameraId);
    }

    /**
     * Opens the editor in the same package with the saved picture, its degree and file name; the
     * ID photo module gets an extra entry flag.
     */
    protected void gotoEdit(Uri saveUri, String filepath, int degree){
        try {
            Intent intent = new Intent();
            intent.setClassName("com.ixvovo.ucam", "com.ixvovo.uphoto.ImageEditControlActivity");
            intent.setDataAndType(saveUri, "image/*");
            intent.putExtra("PictureDegree", degree);
            intent.putExtra("extra_from_inner", true);
            intent.putExtra("ImageFileName", filepath);
            if (mModuleId == MODULE_IDPHOTO) {
                intent.putExtra("entry_uphoto_module", 20);
            }
            mActivity.startActivity(intent);
            mActivity.overridePendingTransition(0, 0);
        } catch (Exception e) {
            // This can run on the ImageSaver thread, so the failure toast is posted to the
            // handler.
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(mActivity, R.string.text_activity_is_not_found,
                            Toast.LENGTH_LONG).show();
                }
            });

            LogUtils.error("BaseModule",
                    "Fail start com.ixvovo.ucam/com.ixvovo.uphoto.ImageEditControlActivity"
                            + "uri=" + saveUri + "fullname="
                            + filepath + "degree=" + degree);
        }
    }

    /**
     * Tap handling: focuses at the tap when focus-on-touch is on, and snaps when snap-on-touch is
     * on, only with an open, initialized camera that is not stopped, snapping or switching.
     */
    protected void touchOperationTapUp(View r, int x, int y) {
        boolean snapped = false;
        // The tap is ignored while paused, before first-time init or without a device.
        if (!mPaused && mCameraDevice != null && mFirstTimeInitialized && mCameraState != SNAPSHOT_IN_PROGRESS
                && mCameraState != SWITCHING_CAMERA && mCameraState != PREVIEW_STOPPED) {
            if (mFocusRenderer != null && "SM_N900".equals(Models.getModel())
                        && mFocusRenderer.getState() == 1)
                return;
            // Tap focus sets the manager's focus mode, focuses the area and schedules
            // RESETTOCONTINUEFOCUS in 5000 ms, replacing any earlier pending reset.
            if (isFocusOnTouch()) {
                mHandler.removeMessages(RESETTOCONTINUEFOCUS);
                FocusMode.instance(mCameraId).set(mParameters, mFocusManager.getFocusMode());
                mFocusManager.handleAreaFocus(2, x, y);
                mHandler.sendEmptyMessageDelayed(RESETTOCONTINUEFOCUS, 5000L);
                snapped = true;
            }

            // When tap focus already ran, the shutter's focus press is skipped; the click fires
            // only when the activity's power status is false.
            if (isSnapOnTouch()) {
                if (!snapped) {
                    onShutterButtonFocus(true);
                }
                if (!mActivity.getPowerStatus()) {
                    onShutterButtonClick();
                    onShutterButtonFocus(false);
                }
            }
        }
    }

    @Override
    public void decodePic(Intent data) {
	}

    @Override
	public boolean hideEffectFilterView() {
		return false;
	}

    /**
     * Rotates a decoded picture for display from the device orientation, with mode- and
     * model-specific corrections.
     */
    protected Bitmap rotateToScreen(Bitmap source, int degree) {
        int rotation;
        // Base rotation undoes the device orientation, e.g. 90 gives -90, normalized to 270 below.
        if (mOrientation != OrientationEventListener.ORIENTATION_UNKNOWN) {
            rotation = -mOrientation;
        } else {
            rotation = mCameraDisplayOrientation;
        }
        // A non-zero degree equal to the JPEG rotation uses the display orientation instead.
        if (degree == mJpegRotation && degree != 0) {
            rotation = mCameraDisplayOrientation;
        }

        Bitmap rotated;
        // Where front data is already vertical and mirrored, only the rotation is applied.
        if (Models.isFrontVerticalDataMirror() && isFrontCamera()) {
            rotated = BitmapUtils.rotateAndMirror(source, rotation, false);
        } else {
            // E.g. -90 becomes (−90+360)%360 = 270.
            rotation = (rotation + 360) % 360;
            if ("M031".equals(Models.getModel())
                    && isFrontCamera() && rotation%180 == 0)
            {
                rotation = 270;
            }

            // M040 front camera correction
            if ("M040".equals(Models.getModel())
                    && isFrontCamera()) {
                if (rotation % 180 == 0) {
                    rotation = ((rotation - 90) + 360) % 360;
                } else {
                    rotation = 270;
                }
            }

            // In the camera-interface module, the food, scenery and magic lens paths add fixed
            // offsets per orientation.
            if (mActivity.moduleId == MODULE_CAMERA_INTERFACE) {
                if (getId() == MODULE_FOOD
                        && !isFrontCamera()) {
                    rotated = BitmapUtils.rotateAndMirror(source, mOrientation + rotation, isFrontCamera());
                } else {
                    if (getId() == MODULE_SCENERY) {
                        if (!isFrontCamera()) {
                            switch (mOrientation) {
                            case 0:
                            case 90:
                                return BitmapUtils.rotateAndMirror(source, mOrientation + rotation, isFrontCamera());
                            case 180:
                            case 270:
                                return BitmapUtils.rotateAndMirror(source, rotation + 270, isFrontCamera());
                            default:
                                break;
                            }
                        } else {
                            switch (mOrientation) {
                            case 0:
                                return BitmapUtils.rotateAndMirror(source, rotation + 90, isFrontCamera());
                            case 90:
                                return BitmapUtils.rotateAndMirror(source, rotation + 180, isFrontCamera());
                            case 180:
                                return BitmapUtils.rotateAndMirror(source, rotation + 270, isFrontCamera());
                            case 270:
                                return BitmapUtils.rotateAndMirror(source, rotation, isFrontCamera());
                            default:
                                break;
                            }
                        }
                    }
                    // With the magic lens, 0 gains 90 and 180 gains 270.
                    if (mMagiclens != null && mMagiclens.isMagiclenEnable()) {
                        switch (rotation) {
                        case 0:
                            return BitmapUtils.rotateAndMirror(source, rotation + 90, false);
                        case 180:
                            return BitmapUtils.rotateAndMirror(source, rotation + 270, false);
                        default:
                            break;
                        }
                    }
                    rotated = BitmapUtils.rotateAndMirror(source, rotation, false);
                }
            } else {
                // Other modules rotate and mirror front-camera pictures.
                rotated = BitmapUtils.rotateAndMirror(source, rotation, isFrontCamera());
            }
        }

        return rotated;
    }

    /**
     * Same rotation as rotateToScreen without the camera-interface corrections.
     */
    protected Bitmap rotateToScreenScenery(Bitmap source, int degree) {
        int rotation;
        if (mOrientation != OrientationEventListener.ORIENTATION_UNKNOWN) {
            rotation = -mOrientation;
        } else {
            rotation = mCameraDisplayOrientation;
        }
        if (degree == mJpegRotation && degree != 0) {
            rotation = mCameraDisplayOrientation;
        }

        Bitmap rotated;
        if (Models.isFrontVerticalDataMirror() && isFrontCamera()) {
            rotated = BitmapUtils.rotateAndMirror(source, rotation, false);
        } else {
            rotation = (rotation + 360) % 360;
            if ("M031".equals(Models.getModel())
                    && isFrontCamera() && rotation%180 == 0)
            {
                rotation = 270;
            }

            // M040 front camera correction
            if ("M040".equals(Models.getModel())
                    && isFrontCamera()) {
                if (rotation % 180 == 0) {
                    rotation = ((rotation - 90) + 360) % 360;
                } else {
                    rotation = 270;
                }
            }
            rotated = BitmapUtils.rotateAndMirror(source, rotation, isFrontCamera());
        }

        return rotated;
    }

    /**
     * Volume-key down: closes open menus, then acts by the configured mode; true consumes the key,
     * false lets onKeyDown fall through to the camera-key shutter.
     */
    protected boolean processVolumeKeyEvent(int keyCode, KeyEvent event) {
        boolean handled = false;

        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (mActivity != null && mActivity.isShowModuleMenu()) {
                mActivity.hideModuleMenu();
            }
            if (mActivity != null && mActivity.isShowArcTopSettings()) {
                mActivity.hideArcTopSettings(true);
            }
            if (mActivity != null && mActivity.isShowFlashListView()) {
                mActivity.hideFlashListView();
            }
            if (mActivity != null && mActivity.isShowSettingListView()) {
                mActivity.hideSettingListView();
            }
            // No default mode from CameraSettings means the key is consumed and ignored.
            String locVolumeHandleMode = CameraSettings.probeDefaultVolumeMode();
            if (locVolumeHandleMode == null) {
                return true;
            }

            String customKey = "sf_pref_camera_volumekey_custom_key";

            // Mode "none" consumes the key with no effect.
            String volumeHandleMode = mPreferences.getString(customKey, locVolumeHandleMode);
            if ("none".equals(volumeHandleMode)) {
                return true;
            }

            // Outside snap mode a running focus is cancelled, unless a countdown or anti-vibrate
            // wait is active.
            if (mCameraState == FOCUSING
                    && !mDelayCapture.isDelayCapturing()
                    && !mAntiVibrating
                    && !"snap".equals(volumeHandleMode)) {
                mFocusManager.cancelAutoFocus();
            }

            // volume keys used for zoom
            if ("focus".equals(volumeHandleMode)) {
                // Zoom mode steps the zoom renderer by +1 or -1 per key event while idle; every
                // outcome consumes the key.
                if (mCameraState == IDLE) {
                    if (!VideoCompatible.isICS() && mMediaRecorderRecording) {
                        return true;
                    }
                    if (mParameters == null) {
                        return handled;
                    }

                    if (!Zoom.instance(mCameraId).isSupported(mParameters)) {
                        return true;
                    }

                    if (Zoom.instance(mCameraId).getMax(mParameters) <= 0) {
                        return true;
                    }

                    if (KeyEvent.KEYCODE_VOLUME_UP == keyCode
                            && !mDelayCapture.isDelayCapturing()
                            && !mAntiVibrating) {
                        mZoomRenderer.onScaleBegin();
                        mZoomRenderer.onScale(1);
                        return true;
                    } else if (KeyEvent.KEYCODE_VOLUME_DOWN == keyCode
                            && !mDelayCapture.isDelayCapturing()
                            && !mAntiVibrating) {
                        mZoomRenderer.onScaleBegin();
                        mZoomRenderer.onScale(-1);
                        return true;
                    }
                }
                return true;
            } else if (("snap".equals(volumeHandleMode))
                    && ((KeyEvent.KEYCODE_VOLUME_DOWN == keyCode) || (KeyEvent.KEYCODE_VOLUME_UP == keyCode))) {
                // Snap mode returns false, so the shutter fires, only when no countdown or
                // anti-vibrate wait runs and the power status is false.
                if (!mDelayCapture.isDelayCapturing() && !mAntiVibrating) {
                    // consume the key only while the power status blocks capturing
                    if (mActivity.getPowerStatus()) {
                        return true;
                    }
                } else {
                    return true;
                }
            }
        }

        // Other keys and an allowed snap return false.
        return handled;
    }

    /**
     * Volume-key up: in zoom mode ends the scale gesture; in snap mode returns false so the
     * shutter is released by onKeyUp.
     */
    protected boolean processVolumeKeyUpEvent(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (mActivity != null && mActivity.isShowModuleMenu()) {
                mActivity.hideModuleMenu();
            }
            if (mActivity != null && mActivity.isShowArcTopSettings()) {
                mActivity.hideArcTopSettings(true);
            }
            if (mActivity != null && mActivity.isShowFlashListView()) {
                mActivity.hideFlashListView();
            }
            if (mActivity != null && mActivity.isShowSettingListView()) {
                mActivity.hideSettingListView();
            }

            String locVolumeHandleMode = CameraSettings.probeDefaultVolumeMode();
            if (locVolumeHandleMode == null) {
                return true;
            }

            String customKey = "sf_pref_camera_volumekey_custom_key";

            // Without preferences the mode is treated as "none".
            String customValue = "none";
            if (mPreferences!=null) {
                customValue = mPreferences.getString(customKey, locVolumeHandleMode);
            }
            if ("none".equals(customValue)) {
                return true;
            }

            if (mZoomRenderer != null && "focus".equals(customValue)) {
                mZoomRenderer.onScaleEnd();
                return true;
            }
        }

        return handled;
    }

    /**
     * False when 50,000,000 bytes or less remain.
     */
    protected boolean checkStorage() {
        boolean ret = true;
        long remaining = mActivity.getStorageSpace();
        if (remaining <= 50000000L) {
            ret = false;
            LogUtils.debug("BaseModule", "Not enough space or storage not ready. remaining= %d",
                    mActivity.getStorageSpace());
        }
        return ret;
    }

    /**
     * Refreshes the bottom bar hit rectangle that dispatchTouchEvent uses for its multi-touch
     * filter.
     */
    protected void enableAllButton() {
        View bottombar = mRootView.findViewById(R.id.bottom_bar);
        if (bottombar != null)
            bottombar.getHitRect(mBottomBarRect);
    }


    protected void disableAllButton() {
    }
    protected void setFullSizeParam() {

    }

    /**
     * Low power disables the shutter button; normal power enables it again.
     */
    public void setPowerStatus(boolean isLow) {
        if (isLow) {
            if (mShutterButton != null) {
                mShutterButton.setEnabled(false);
            }
        } else {
            if (mShutterButton != null) {
                mShutterButton.setEnabled(true);
            }
        }
    }

    /**
     * Hook for burst modes; true lifts the bottom-bar multi-touch filter.
     */
    protected boolean isBurstCapturing() {
        return false;
    }

    /**
     * Opens the back camera briefly to set the picture-in-picture key on, then releases it; an
     * open failure returns quietly.
     */
    protected void setQCamPipParameters(){
        Camera.Parameters QCamPipParameters = null;
        CameraManager.CameraProxy fd = null;
        try{
            fd = CameraHolder.instance().tryOpen(Const.CAMERA_BACK);
        }catch (CameraHardwareException e){
            return;
        }

        QCamPipParameters = fd.getParameters();
        if(QCamPipParameters != null && fd != null){
            QCamPipParameters.set("qc-pip-mode","On");
            fd.setParameters(QCamPipParameters);
            CameraHolder.instance().release();
        }
    }

    /**
     * Turns the picture-in-picture key off on the open camera.
     */
    protected void restoreQCamPipParameters(){
       if(mParameters != null && mCameraDevice != null){
           mParameters.set("qc-pip-mode","Off");
           mCameraDevice.setParameters(mParameters);
       }

    }

    @Override
    public void onVisible(int visibility) {

    }

    @Override
    public boolean isMagicMenuOn() {
        return false;
    }

    /**
     * Default flash mode for the current camera and parameters.
     */
    protected String getDefaultFlashMode() {
        return FlashMode.instance(mCameraId).getDefault(mParameters);
    }

    @Override
    public void onChangeModule() {

    }

    // Drops the volume-key zoom option, falling back to "none" if it was selected
    protected void removeVolumeKeyFocus(PreferenceGroup pg) {
        // The volume preference is moved off "focus" before filtering so its value stays among the
        // kept entries.
        ListPreference volumePref = pg.findPreference("sf_pref_camera_volumekey_custom_key");
        List<String> unSupportedFeatures = new ArrayList<String>();
        unSupportedFeatures.add("snap");
        unSupportedFeatures.add("none");
        if(volumePref.getValue().equals("focus")) {
            volumePref.setValue("none");
        }
        volumePref.filterUnsupported(unSupportedFeatures);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onShutterButtonFocus(boolean pressed) {

    }

    @Override
    public void onShutterButtonClick() {

    }

    @Override
    public void onFlipTouchEvent(MotionEvent ev) {

    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public long getToken() {
        return 0L;
    }


    @Override
    public void uninit() {
        if (mSensorManager != null) {
            mSensorManager.unRegisterSensor(SensorConst.SENSOR_REF_ALL);
        }
        // Stops receiving preference changes for this module.
        mPreferences.unregisterOnSharedPreferenceChangeListener(this);
        // Camera callbacks are cleared before preview stops so no late frames or focus events
        // arrive.
        if (mCameraDevice != null) {
            mCameraDevice.setAutoFocusMoveCallback(null);
            mCameraDevice.cancelAutoFocus();
            mCameraDevice.setPreviewCallback(null);
            mCameraDevice.setPreviewCallbackWithBuffer(null);
            stopPreview();
        }
        stopPreview();
        // Removes this module as surface callback so a later module gets the surface events.
        if (mPreviewSurfaceView != null && mPreviewSurfaceView.getHolder() != null) {
            mPreviewSurfaceView.getHolder().removeCallback(this);
        }
        if (mFocusManager != null) {
            mFocusManager.setListener(null);
            mFocusManager.setFocusRenderer(null);
        }
        if (mRenderOverlay != null) {
            mRenderOverlay.removeAllRenderers();
        }
        if (mFaceView != null) {
            mFaceView.clear();
        }
        // Waits for queued pictures before the views go away.
        if (mFirstTimeInitialized && mImageSaver != null) {
            mImageSaver.finish();
            mImageSaver = null;
            mImageNamer.finish();
            mImageNamer = null;
        }
        mRootView.removeAllViews();
    }

    /**
     * Called by loadCameraPreferences so a subclass can filter and adjust the freshly built group.
     */
    protected abstract void initPreference(CameraSettings settings, PreferenceGroup group);

    /**
     * Called from init with up to three attempts and again on configuration changes; must set the
     * shutter, preview frame and preview surface that init checks.
     */
    protected abstract void initializeModuleControls();
    
    /**
     * One queued capture: JPEG bytes, optional lens info, reserved URI, timestamp, title, location
     * copy, oriented size, orientation and target module.
     */
    protected static class SaveRequest {
        byte[] data;
        MagiclensInfo magiclens;
        Uri uri;
        long dateTaken;
        int width, height, orientation, cameraid, moduleid;
        Location loc;
        String title;
    }
    
    /** 
     * save the camera data into storage card
     */
    class ImageSaver extends Thread {
        /**
         * addImage blocks while this many requests wait.
         */
        protected static final int QUEUE_LIMIT = 3;
    
        /**
         * Guarded by the saver's monitor; the head stays in the queue while being processed so
         * waitDone also waits for it.
         */
        protected ArrayList<SaveRequest> mQueue;
        /**
         * Set by finish under the monitor; run exits only once the queue is empty.
         */
        protected boolean mStop;
        /**
         * Lens processor created on first use on the saver thread and released when run ends.
         */
        CaptureDataProcess mProc = null;
    
        /**
         * The thread starts as soon as the saver is built.
         */
        public ImageSaver() {
            mQueue = new ArrayList<SaveRequest>();
            start();
        }
        
        /**
         * Applies lens processing or front-camera mirroring to the request's data and orientation
         * before storing.
         */
        private void processImage(SaveRequest r) {
        	if (r != null) {
				// Front camera data on some devices is re-encoded with the
				// mirror and orientation applied before and after the filter
	            if (r.magiclens != null) {
	        		// The lens path mirrors front pictures on some devices before and after
	        		// processing.
	        		if (mProc == null) {
	        			mProc = new CaptureDataProcess(getContext());
	        			mProc.init();
	        		}
	
	        		// On the matched devices, front data is re-encoded mirrored with orientation
	        		// tag 0 before processing.
	        		if ((Models.isSamsungSM_N920() || Models.isNexus_5X()) && 
	                    r.cameraid == Camera.CameraInfo.CAMERA_FACING_FRONT) {
	                    Bitmap bmp = BitmapUtil.getBitmap(r.data, 1600, 1600, false);
	                    bmp = BitmapUtil.MirrorConvert(bmp, r.orientation, true);
	                    r.data = BitmapUtil.SaveBitmapToMemory(bmp, Bitmap.CompressFormat.JPEG);
	                    r.data = ImageProcessJni.SetJpegOrientation(r.data, 0);
	                    r.orientation = 0;
	        		}

	        		// Processing consumes and returns JPEG bytes.
	        		r.data = mProc.process(r.data, r.magiclens);

	        		// Front-camera orientation is mirrored, e.g. 90 becomes 270.
	        		if (r.cameraid == Camera.CameraInfo.CAMERA_FACING_FRONT) {
						r.orientation = (360 - r.orientation) % 360; // compensate the mirror
					}

	        		// Remember whether a non-zero orientation was passed in
	        		boolean orientationSet = false;
	        		// Records whether any orientation remains before the EXIF orientation is
	        		// added.
	        		if (0 != r.orientation) {
	        			orientationSet = true;
	        		}
					
					// here we need to set the orientation tag to jpeg file
					r.orientation = (r.orientation + ExifUtil.getOrientation(r.data));
	                // The matched devices get another 180 degrees and a second mirror re-encode,
	                // ending at orientation 0.
	                if ((Models.isSamsungSM_N920() || Models.isNexus_5X()) && 
	                    r.cameraid == Camera.CameraInfo.CAMERA_FACING_FRONT) {
	                	r.orientation += 180;
	                    Bitmap bmp = BitmapUtil.getBitmap(r.data, 1600, 1600, false);
	                    bmp = BitmapUtil.MirrorConvert(bmp, r.orientation, true);
	                    r.data = BitmapUtil.SaveBitmapToMemory(bmp, Bitmap.CompressFormat.JPEG);
	                    r.data = ImageProcessJni.SetJpegOrientation(r.data, 0);
	                    r.orientation = 0;
	        		}
	
	        		// E.g. 270 plus EXIF 90 gives 360, reduced here to 0, and written into the
	        		// JPEG.
	        		r.orientation = r.orientation % 360;
	        		r.data = ImageProcessJni.SetJpegOrientation(r.data, r.orientation);
	
					if (orientationSet) {
						r.data = ImageProcessJni.SetJpegOrientation(r.data, r.orientation);
					}
	            } else {
		            // Without the lens, front pictures outside the beauty module are mirrored and
		            // re-encoded with orientation 0; any error or out-of-memory keeps the original
		            // bytes.
		            if (r.cameraid == Camera.CameraInfo.CAMERA_FACING_FRONT) {
		                try {
							if (r.moduleid != MODULE_BEAUTY) {
			                    Bitmap bmp = BitmapUtil.getBitmap(r.data, 1600, 1600, false);
			                    bmp = BitmapUtil.MirrorConvert(bmp, r.orientation, true);
			                    r.data = BitmapUtil.SaveBitmapToMemory(bmp, Bitmap.CompressFormat.JPEG);
			                    r.data = ImageProcessJni.SetJpegOrientation(r.data, 0);
			                    r.orientation = 0;
							}
		                } catch (java.lang.OutOfMemoryError e) {
		                	
		                } catch (Exception e) {
		                	
		                }
		            }
	            }
	        }	
    	}
    
        /** add the buffer into request queue */
        public void addImage(final byte[] data, MagiclensInfo magiclens,
                final Uri uri, final long dateTaken, final String title,
                final Location loc, final int width, final int height, final int orientation, int camid, int target) {
            // Builds the request on the caller's thread; the location is copied so later updates
            // do not change it.
            SaveRequest r = new SaveRequest();
            r.data = data;
            r.magiclens = magiclens;
            r.uri = uri;
            r.dateTaken = dateTaken;
            r.title = title;
            r.loc = (loc == null) ? null : new Location(loc);   // make a copy
            r.width = width;
            r.height = height;
            r.orientation = orientation;
            r.cameraid = camid;
            r.moduleid = target;
            // Blocks under the monitor while three requests are queued; the saver's notifyAll
            // after each removal wakes it.
            synchronized (this) {
                while (mQueue.size() >= QUEUE_LIMIT) {
                    try {
                        wait();
                    } catch (InterruptedException ex) {
                        // ignore.
                    }
                }
                // notifyAll wakes the saver thread waiting for work.
                mQueue.add(r);
                notifyAll(); // Tell saver thread there is new work to do.
                /* Only for InterFace: the caller waits until the saver thread
                   has produced the data */
                if(r.moduleid == MODULE_CAMERA_INTERFACE){
                	// Camera-interface captures also wait for the saver to publish
                	// mCameraInterFaceData, woken by its notifyAll after the request is removed.
                	if (mCameraInterFaceData == null) {
                		try {
                			this.wait(); 
                		} catch (InterruptedException e) {
                			e.printStackTrace();
                		}
                	}
                }
            }
        }
    
        @Override
        public void run() {
            while (true) {
                SaveRequest r;
                synchronized (this) {
                    // An empty queue notifies waiters, exits if stopping, and otherwise waits for
                    // new work.
                    if (mQueue.isEmpty()) {
                        notifyAll(); // notify that the queue is empty
                        if (mStop) break;
                        try {
                            wait();
                        } catch (InterruptedException ex) {
                            // ignore.
                        }
                        continue;
                    }
                    // The head is only peeked so the queue still counts it while it is processed.
                    r = mQueue.get(0);
                }
                if (r != null) {
                    // Camera-interface requests return data instead of storing it.
                    if (r.moduleid == MODULE_CAMERA_INTERFACE) {
                    	processImage(r);
                    	
                    	// Rotate the pixels so the returned data needs no orientation tag
                    	int orientation = ExifUtil.getOrientation(r.data);
                
                    	// Processed data with a rotation is rotated in pixels and re-encoded so
                    	// the returned JPEG needs no orientation tag.
                    	if (r.magiclens != null && orientation != 0) {
							Bitmap bmp = BitmapFactory.decodeByteArray(r.data, 0, r.data.length);
							bmp = Util.rotate(bmp, orientation);
							mCameraInterFaceData = BitmapUtil
									.SaveBitmapToMemory(bmp, Bitmap.CompressFormat.JPEG);
							bmp.recycle();
						} else {
							mCameraInterFaceData = r.data;
						}
                    	
                    } else {
                        // Other requests are processed and written to storage.
                        processImage(r);
                        storeImage(r.data, r.uri, r.dateTaken,
                            r.title, r.loc, r.width, r.height, r.orientation);
                    }
                }
                // Removal and notification release producers blocked on the limit and waitDone.
                synchronized (this) {
                    mQueue.remove(0);
                    notifyAll();
                }
            }

            // The lens processor is released on the saver thread that created it.
            if (mProc != null) {
            	mProc.uninit();
            	mProc = null;
            }
        }
    
        /**
         * Blocks until every queued request has been removed.
         */
        public void waitDone() {
            synchronized (this) {
                while (!mQueue.isEmpty()) {
                    try {
                        wait();
                    } catch (InterruptedException ex) {
                        // ignore.
                    }
                }
            }
        }
    
        /**
         * Drains the queue, stops the loop and joins, so after return all pictures are stored and
         * the thread has ended.
         */
        public void finish() {
            waitDone();
            synchronized (this) {
                mStop = true;
                notifyAll();
            }
            try {
                join();
            } catch (InterruptedException ex) {
                // ignore.
            }
        }
    
        /**
         * Real store to storage card and add to DB
         * @param data Jpeg stream
         * @param uri  Uri from where image saved
         * @param dateTaken Date of image taken
         * @param title Title of image
         * @param loc   GPS info for image
         * @param width 
         * @param height
         * @param orientation  Orientation of image snap
         */
        protected void storeImage(final byte[] data, Uri uri, long dateTaken,
                String title, Location loc, int width, int height, int orientation) {
            // Stores one JPEG: builds the thumbnail, optionally stamps the time, writes through
            // StorageUtils, then on success fixes EXIF, updates counters and calls postCapture.
            Message message = null;
            // prepare the thumbnail update
            if (mThumbController != null) {
                // The thumbnail message is built before saving but only sent after a successful
                // save.
                mNeedThumbnailAnim = true;
                Bitmap extBmp = createThumbnail(data, orientation);
                message = mHandler.obtainMessage(UPDATE_THUMBNAIL, Pair.create(uri, extBmp));
            }
    
            // One model needs the orientation written into the JPEG bytes.
            byte[] jpegData;
            if ("ZTE_T_U880".equals(Models.getModel())) {
                jpegData = ImageProcessJni.SetJpegOrientation(data, orientation);
            } else {
                jpegData = data;
            }
            byte[] dataTime;
            // With timestamps on, the formatted date is burned into the image by the native code.
            if (isTimeStampOn()) {
                String strDateTime = createTimeStamp(dateTaken);
                dataTime = ImageProcessJni.ImageTimeStamp(jpegData, jpegData.length, strDateTime);
            } else {
                dataTime = jpegData;
            }
            // Writes data and metadata to the reserved URI; the return value decides success or
            // failure handling.
            boolean saved = StorageUtils.updateImage(mContentResolver, uri, title, dateTaken,
                    loc, orientation, dataTime, width, height);
            
            // File path derived from the title, used for the EXIF edits below.
            String imageloc = StorageUtils.generateFilepath(title);
            if (saved) {
                if (message != null) {
                	//send thumb process
                    message.sendToTarget();
                }
                ///Send Media scanner notification
                UiUtils.broadcastNewPicture(mActivity, uri);
    
                // GPS is written only when the subclass asks, a location exists and it is not 0,0.
                if (needAddGpsInfo()) {
                    if (mLocation != null) {
                        // tag GPS to image
                        double geoLatitude = mLocation.getLatitude();
                        double geoLongitude = mLocation.getLongitude();
                        if (geoLatitude != 0 || geoLongitude != 0) {
                            try {
                                ExifInterface exif = new ExifInterface(imageloc);
                                String gpsLatitude = ConvertGPS.convertToText(geoLatitude);
                                String gpsLongitude = ConvertGPS.convertToText(geoLongitude);
                                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, gpsLatitude);
                                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, gpsLongitude);
                                exif.saveAttributes();
                            } catch (IOException e) {
                            }
                        }
                    }
                }
                // Empty Make or Model tags are filled from the device's manufacturer and model; IO
                // errors are ignored.
                try {
                    ExifInterface exif = new ExifInterface(imageloc);
                    String make = exif.getAttribute(ExifInterface.TAG_MAKE);
                    String model = exif.getAttribute(ExifInterface.TAG_MODEL);
                    // If A Make/Model tag does not exist, still create the tag.
                    if (TextUtils.isEmpty(make) 
                            || make.trim().length() == 0) {
                        make = android.os.Build.MANUFACTURER;
                        exif.setAttribute(ExifInterface.TAG_MAKE, make);
                    }
                    if (TextUtils.isEmpty(model)
                            || model.trim().length() == 0) {
                        model = android.os.Build.MODEL;
                        exif.setAttribute(ExifInterface.TAG_MODEL, model);
                    }
                    exif.saveAttributes();
                } catch (IOException e) {
                }
    
                //send display after taking pictures
                if (Build.isDocomo()) {
                    // On one build variant, every fifth saved picture shows a dialog, with the
                    // count reset to 0.
                    mCaptureCount++;
                    mHandler.post(new Runnable() {
                        public void run() {
                            if (mCaptureCount > 4) {
                                mCaptureCount = 0;
                                //Show app Advertise dialog pictures after taking
                                DialogUtils.showDialog(mActivity, true);
                            }
                        }
                    });
                }
                // On another build variant, every save bumps the rate counter and the rate dialog
                // is asked to show.
                if (Build.isKDDI()) {
                	//count the saved picture number
                    mRatePictureCount ++;
                    mHandler.post(new Runnable() {
                        
                        @Override
                        public void run() {
                            //Show rate dialog after taking pictures
                            new RateDialogUtils(mActivity).showDialog(mRatePictureCount);
                        }
                    });
                }
                
                // Remaining count updates on the handler thread.
                mHandler.sendEmptyMessage(UPDATE_REMAINING_NUM);
    
                //Post picked intent
                postCapture (uri, StorageUtils.getImageDirectory() + "/" + title + ".jpg", orientation, width, height);
                
                // One model writes the Make and Model tags again unconditionally.
                if ("ZTE_V987".equals(Models.getModel())) {
                    try {
                        ExifInterface exif = new ExifInterface(StorageUtils.generateFilepath(title));
                        exif.setAttribute(ExifInterface.TAG_MAKE, android.os.Build.MANUFACTURER);
                        exif.setAttribute(ExifInterface.TAG_MODEL, android.os.Build.MODEL);
                        exif.saveAttributes();
                    } catch (IOException e) {
                    }
                }
            } else {
                // Failure shows the save error toast except on one model.
                if (!Models.getModel().equals("GN151")) {
                    mHandler.sendEmptyMessage(SHOW_SAVE_IMAGE_ERR);
                }
            }
        }
    
        /**
         * Create a bitmap with properly orientated
         * @param data  Jpeg data stream for decoding 
         * @param orientation Orientation to rotate the thumbnail by
         * @return Target bitmap which is reorientation
         */
        private Bitmap createThumbnail(final byte[] data, int orientation) {
            // Builds a thumbnail with BitmapUtils.makeBitmap and the 16384 limit, then rotates it
            // by the picture orientation.
            final int THUMBNAIL_THRESHOLD = 16384;
            Bitmap thumImg = BitmapUtils.makeBitmap(data, THUMBNAIL_THRESHOLD);
            return CommentUtils.rotate(thumImg,orientation);
        }
    }
    
    @SuppressLint("NewApi")
	class MyFaceDetectionListener implements Camera.FaceDetectionListener {
       /**
        * Faces shown last time; a drop to zero clears the view once.
        */
       private int mFaceNumber = 0;
       /**
        * Previous face array for the movement test.
        */
       private Camera.Face[] mLastFaces;
   	   @Override
       public void onFaceDetection(final Camera.Face[] faces, Camera camera) {
       	Message.obtain(mHandler, new Runnable() {
               @Override
               @SuppressLint("NewApi")
       		public void run() {
               		// Faces are ignored while paused, before first init or outside an active
               		// preview.
               		if (mPaused || mCameraDevice == null || !mFirstTimeInitialized || mCameraState == SNAPSHOT_IN_PROGRESS
               				|| mCameraState == SWITCHING_CAMERA || mCameraState == PREVIEW_STOPPED) {
               			return;
               		}

            		mHasFaceDetected = faces != null && faces.length > 0;
            		// No faces, or detection stopped, clears the view if it showed faces.
            		if (!mHasFaceDetected || !mFaceDetectionStarted) {
            			// Clear the faceView for no face detected.
            			if (mFaceNumber > 0) {
            				mFaceView.clear();
            				mFaceNumber = 0;
            			}
            			return;
            		}

                   mFaceNumber = faces.length;
                   // Faces are drawn unless the focus type is 2 with a non-zero focus state.
                   if (mFocusManager.getFocusType() != 2) {
            	       mFaceView.setFaces(faces);
            	   } else if (mFocusManager.getFocusState() == 0) {
            		   mFaceView.setFaces(faces);
            	   }
                // A refocus on the first face's centre happens only when the faces changed enough.
                if (shouldStartFaceFocus(faces)) {
                	mFocusManager.handleAreaFocus(1, faces[0].rect.centerX(), faces[0].rect.centerY());
                	}
                mFocusManager.updateFocusUI();
                mLastFaces = faces;
           }
           
           @SuppressLint("NewApi")
		private boolean shouldStartFaceFocus(Camera.Face[] faces) {
        	   // Same face count: refocus when the focus type is 2 with state 0, or when any
        	   // face's size or centre moved by more than 50 in the camera's face coordinates.
        	   if (mLastFaces != null && faces.length == mLastFaces.length) {
        		   if (mFocusManager.getFocusType() == 2 &&
        				   mFocusManager.getFocusState() == 0) {
        			   return true;
        		   }

        		   for (int i = 0; i < faces.length; ++i) { 
        			   if (Math.abs(faces[i].rect.width() - mLastFaces[i].rect.width()) > 50
        					   || Math.abs(faces[i].rect.height() - mLastFaces[i].rect.height()) > 50
        					   || Math.abs(faces[i].rect.centerX() - mLastFaces[i].rect.centerX()) > 50
        			 		   || Math.abs(faces[i].rect.centerY() - mLastFaces[i].rect.centerY()) > 50){
        				   return true;
        			   }	
        		   }
        		   return false;
        	   }
        	   // A first detection or a changed face count always refocuses.
        	   return true;
           }
               
           }).sendToTarget();
       }
   }
    
    /**
     * Reserves media URIs ahead of saving: capture calls prepareUri, the thread creates the entry,
     * and getUri blocks until it exists.
     */
    static class ImageNamer extends Thread {
        /**
         * True from prepareUri until the thread has generated the entry.
         */
        protected boolean mRequestPending;
        protected long mDateTaken;
        protected int mWidth, mHeight;
        protected ContentResolver mResolver;
        protected Uri mUri;
        protected boolean mStop;
        protected String mTitle;
    
        /**
         * The thread starts at construction.
         */
        public ImageNamer() {
            start();
        }
    
        /**
         * Records one request and wakes the thread; a newer request before processing replaces the
         * older one.
         */
        public synchronized void prepareUri(ContentResolver resolver, long dateTaken, int width, int height, int orientation) {
            // Side orientations swap the sizes, e.g. 4000x3000 at 90 degrees becomes 3000x4000.
            if (orientation % 180 != 0) {
                int tmp = width;
                width = height;
                height = tmp;
            }
            mRequestPending = true;
            mResolver = resolver;
            mDateTaken = dateTaken;
            mWidth = width;
            mHeight = height;
            notifyAll();
        }
    
        // Waits until the pending request is handled, then returns the URI
        // used for saving a picture taken.
        public synchronized Uri getUri() {
            // Waits until the request is served, then hands the URI over and clears it so
            // cleanOldUri will not delete a claimed entry.
            while (mRequestPending) {
                try {                    
                    wait();
                } catch (InterruptedException ex) {
                    // ignore.
                }
            }
            Uri uri = mUri;
            mUri = null;
            return uri;
        }
    
        public synchronized String getTitle() {
            return mTitle;
        }
    
        public long getDateTaken() {
            return mDateTaken;
        }
    
        @Override
        public synchronized void run() {
            // run holds the monitor but wait() releases it, so prepareUri and getUri can enter
            // between requests.
            while (!mStop) {
                // An unclaimed URI from an earlier request is deleted before a new one is made.
                if (mRequestPending) {
                    cleanOldUri();
                    generateUri();
                    mRequestPending = false;
                    notifyAll();
                } else {
                    try {
                        wait();
                    } catch (InterruptedException ex) {
                        // ignore.
                    }
                }
            }
            // An unclaimed URI left at stop is deleted.
            cleanOldUri();
        }
    
        /**
         * Only flags the stop; it does not wait for the thread to end.
         */
        public synchronized void finish() {
            mStop = true;
            notifyAll();
        }
    
        /**
         * Title from the capture time, then a new media entry with that title and size.
         */
        protected void generateUri() {
            mTitle = StorageUtils.createJpegName(mDateTaken);
            mUri = StorageUtils.newImage(mResolver, mTitle, mDateTaken,
                    mWidth, mHeight);
        }
    
        /**
         * Deletes a reserved entry that was never claimed by getUri.
         */
        protected void cleanOldUri() {
            if (mUri == null) return;
            StorageUtils.deleteImage(mResolver, mUri);
            mUri = null;
        }
    }


    /**
     * Loads the most recent picture or video for the thumbnail button off the handler thread.
     */
    class CameraThumbnailThread extends Thread {
        @Override
        public void run() {
            BaseImage image = null;
            // Video modules show the latest video; the others show the latest image.
            if (mModuleId == MODULE_VIDEO ||
                    mModuleId == MODULE_QCAM_VIV) {
                image = mImageManager.getLastVideo(mActivity,
                        mContentResolver, StorageUtils.getImageBucketId());
            } else {
                // Two models search a bucket list, falling back to the single bucket when none is
                // returned.
                if(!Models.getModel().equals("Coolpad")&&
                    !Models.getModel().equals("HM_NOTE_1LTETD")){
                    image = mImageManager.getLastImage(mActivity,
                            mContentResolver, StorageUtils.getImageBucketId());
                }else{
                    String[] buckets = StorageUtils.getImageBucketId(mContentResolver);
                    if(buckets != null){
                        image = mImageManager.getLastImage(mActivity,
                                mContentResolver, buckets);
                    }else{
                        image = mImageManager.getLastImage(mActivity,
                                mContentResolver, StorageUtils.getImageBucketId());
                    }
                }
            }
            // A found image with a bitmap is shown; one without a bitmap gets the missing-picture
            // drawable; none clears the controller and hides the thumbnail.
            if (image != null && image.getUri() != null && image.getBitmap() != null) {
                // Load the thumbnail from the disk.

                mNeedThumbnailAnim = false;
                mHandler.obtainMessage(UPDATE_THUMBNAIL,
                        Pair.create(image.getUri(), image.getBitmap()))
                        .sendToTarget();
            } else if (image != null && image.getUri() != null && image.getBitmap() == null) {

                mNeedThumbnailAnim = false;
                mHandler.obtainMessage(UPDATE_THUMBNAIL,
                        Pair.create(image.getUri(), ((BitmapDrawable)mActivity.getResources().getDrawable(R.drawable.missing_thumbnail_picture)).getBitmap()))
                        .sendToTarget();
            } else {
                if (mThumbController != null)
                    mThumbController.setData(null, null, false);
                mHandler.sendEmptyMessage(HIDE_THUMBNAIL_IMAGE);
            }
        }
    }

    /**
     * Opens the camera off the handler thread, then drives the rest of startup through handler
     * messages.
     */
    protected class CameraStartUpThread extends Thread {
        /**
         * Volatile so cancel from the handler thread is seen between steps.
         */
        protected volatile boolean mCancelled;

        public void cancel() {
            mCancelled = true;
        }

        @Override
        public void run() {
            try {
                // A cancelled thread does nothing at all.
                if(!mCancelled){
                    // The device is published only when the open returned one.
                    final CameraManager.CameraProxy camera = CameraUtils.openCamera(mActivity, mCameraId);
                    if (camera != null) {
                        mCameraDevice = camera;
                    }
                    // No device at all ends the start with OPEN_CAMERA_FAIL.
                    if(mCameraDevice == null){
                        Log.d("CameraStartUp", "mCameraDevice == null");
                        mHandler.sendEmptyMessage(OPEN_CAMERA_FAIL);
                    }else{
                        // Parameters, preview size, QCamera, capabilities and the focus manager
                        // are set up here before the UI is told the camera is open.
                        mParameters = mCameraDevice.getParameters();
                        setPreviewSize();
                        QCamera.instance().initialize(mCameraDevice);
                        initializeCapabilities();
                        initializeFocusManager();

                        if (!mCancelled) {
                            // Send UI message.
                            mHandler.sendEmptyMessage(CAMERA_OPEN_DONE);
                            // A cancel after CAMERA_OPEN_DONE still stops the preview setup.
                            if (!mCancelled) {

                                // Blocks until surfaceCreated opens the lock when no surface
                                // exists yet.
                                if (mCameraSurfaceHolder == null) {
                                    mPreviewLock.block();
                                }
                                mHandler.sendEmptyMessage(SETUP_PREVIEW);
                                // For handle camera resume in five seconds.
                                mOnResumeTime = SystemClock.uptimeMillis();
                                // Starts the 5000 ms display rotation poll.
                                mHandler.sendEmptyMessage(CHECK_DISPLAY_ROTATION);
                            }
                        }

                    }

                }
            } catch (CameraHardwareException fail) {
                // Open errors become handler messages that show an error and finish the activity.
                Log.d("CameraStartUp", "CameraHardwareException");
                mHandler.sendEmptyMessage(OPEN_CAMERA_FAIL);
            } catch (CameraDisabledException fail) {
                Log.d("CameraStartUp", "CameraDisabledException");
                mHandler.sendEmptyMessage(CAMERA_DISABLED);
            }
        }
    }

    /**
     * Created fresh for each takePicture.
     */
    private final class JpegPictureCallback implements Camera.PictureCallback {

        @Override
        public void onPictureTaken(final byte [] jpegData, final Camera camera) {
            // On the devices matched there, the camera is reopened when the magic lens is on.
            if(CompatibilityUtil.isMT6589() || android.os.Build.MODEL.equals("Nexus 7")){
                if(mMagiclens!=null && mMagiclens.isMagiclenEnable()) {
                    CameraHolder.instance().reopen();
                }
            }
            // Lets QCamera count the frame before handlePictureData checks whether the capture is
            // complete.
            QCamera.instance().onPictureReceived();
            handlePictureData(jpegData);
            mIsCapturing = false;
            // Ends a delay capture once its picture has arrived.
            if (mDelayCapture != null && mDelayCapture.isDelayCapturing()) {
                mDelayCapture.setDelayCapture(false);
            }

            mFocusManager.updateFocusUI(); // Ensure focus indicator is hidden.
        }
    }


    /**
     * Handles every message the module posts, on the thread that built the module.
     */
    class BaseHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // Preview setup after open, or 300 ms after a picture.
                case SETUP_PREVIEW:
                    setupPreview();
                    break;

                case FIRST_TIME_INIT:
                    initializeFirstTime();
                    break;

                // Lets the screen turn off.
                case CLEAR_SCREEN_DELAY:
                    mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    break;

                // Retries pending parameter bits; 0 adds nothing new.
                case SET_CAMERA_PARAMETERS_WHEN_IDLE:
                    setCameraParametersWhenIdle(0);
                    break;

                // Re-derives orientation when the display rotation changed.
                case CHECK_DISPLAY_ROTATION: {
                    int degree = CommentUtils.getDisplayRotation(mActivity);
                    if (degree != mDisplayRotation) {
                        setDisplayOrientation();
                    }
                    // Keep checking every 100 milliseconds for five seconds after resume.
                    if (SystemClock.uptimeMillis() - mOnResumeTime < 5000) {
                        // Polls every 100 ms until 5000 ms after startup.
                        mHandler.sendEmptyMessageDelayed(CHECK_DISPLAY_ROTATION, 100);
                    }
                    break;
                }

                // Switch requested from outside this class.
                case SWITCH_CAMERA: {
                    switchCamera();
                    break;
                }

                // UI setup after open; a pending switch finishes with the subclass hook, cleared
                // id and reread settings.
                case CAMERA_OPEN_DONE: {
                    initializeAfterCameraOpen();

                    if (mPendingSwitchCameraId != -1) {
                        onSwitchCameraDone(mCameraId);
                        mPendingSwitchCameraId = -1;
                        readAdvancedSettings ();
                    }
                    break;
                }

                // Preview is running: the startup thread is done, the state goes IDLE, the surface
                // is reattached and buttons are enabled 800 ms later.
                case START_PREVIEW_DONE:
                    mCameraStartUpThread = null;
                    setCameraState(IDLE);
                    if(mCameraDevice!=null) {
                        mCameraDevice.setPreviewDisplayAsync(mCameraSurfaceHolder);
                    }
                    // Enable all buttons after a short delay.
                    this.sendEmptyMessageDelayed(ENABLE_ALL_BUTTON,800);
                    postStartPreview ();

                    // A shot requested while preview was down fires now.
                    if (mSnapshotOnIdle) {
                        mHandler.post(mDoSnapRunnable);
                    }
                    break;

                // Remembers the failure so onResumeAfterSuper skips restarts, then shows an error
                // and finishes.
                case OPEN_CAMERA_FAIL:
                    mCameraStartUpThread = null;
                    mOpenCameraFail = true;
                    UiUtils.showErrorAndFinish(mActivity, R.string.cannot_connect_camera);
                    break;

                // Same for a camera disabled by policy.
                case CAMERA_DISABLED:
                    mCameraStartUpThread = null;
                    mCameraDisabled = true;
                    UiUtils.showErrorAndFinish(mActivity, R.string.camera_disabled);
                    break;
                case UPDATE_THUMBNAIL:
                    // Only the thumbnail thread posts UPDATE_THUMBNAIL, always with a Pair of URI and
                    // Bitmap.
                    final Pair<Uri,Bitmap> obj = (Pair<Uri,Bitmap>) msg.obj;
                    setLastPictureThumb(obj.first, obj.second);
                    break;
                // No thumbnail found, so both thumbnail views show the placeholder.
                case HIDE_THUMBNAIL_IMAGE:
                    if(mThumbnailView != null){
                        mThumbnailView.setImageResource(R.drawable.camera_photo_normal);
                    }
                    if(mThumbnailViewSub != null){
                        mThumbnailViewSub.setImageResource(R.drawable.camera_photo_normal);
                    }
                    break;
                // Refreshes the touch filter rectangle and the top icons.
                case ENABLE_ALL_BUTTON:
                    enableAllButton();
                    updateTopSettingsIcon();
                    break;

                case START_VIBRATING: {
                    startVibrating();
                    break;
                }

                // The state becomes FOCUSING after the request; the autofocus callback sets it
                // back to IDLE.
                case AUTO_FOCUS: {
                    if (mCameraDevice != null) {
                        mCameraDevice.autoFocus(mAutoFocusCallback);
                        setCameraState(FOCUSING);
                    }
                    break;
                }

                // Runs the actual shot: hides overlays, clears preview callbacks, shows the flash
                // overlay and calls takePicture.
                case TAKE_PICTURE: {
                    if(mCameraDevice != null) {
                        // Prepares QCamera before the shot.
                        QCamera.instance().prepareCapture();
                        if (mFocusRenderer != null) {
                            mFocusRenderer.setVisible(false);
                        }
                        if (mZoomRenderer != null) {
                            mZoomRenderer.setVisible(false);
                        }

                        // Preview counts as not running from this point.
                        mIsStartPreviewDone = false;

                        mCameraDevice.setPreviewCallback(null);
                        mCameraDevice.setPreviewCallbackWithBuffer(null);

                        addCaptureFlashView();

                        // A null shutter callback when muted, so no shutter sound; a new JPEG
                        // callback per shot.
                        mCameraDevice.takePicture(
                                mShutterSound.isMute() ? null : mShutterCallback,
                                mRawPictureCallback,
                                mPostViewPictureCallback,
                                new JpegPictureCallback());
                        // The capturing flag clears once takePicture has been called.
                        mIsCapturing = false;
                        if (mShutterSound.isMute() && mModuleId != MODULE_NORMAL
                                && mModuleId != MODULE_VIDEO && mModuleId == MODULE_SCENERY) {
                        }
                    }
                    break;
                }

                case UPDATE_REMAINING_NUM: {
                    updateRemainingPicNum(false);
                    break;

                }

                // Hides the capture flash overlay.
                case REMOVE_FLASH_VIEW: {
                    mFlashView.setVisibility(View.GONE);
                    break;
                }

                // Focus cancel requested before a parameter push on one model.
                case CANCEL_AUTO_FOCUS: {
                    if (mFocusManager != null) {
                        mFocusManager.cancelAutoFocus();
                    }
                    break;
                }

                case ADVANCESETTING: {
                    onClickAdvanceSettings();
                    break;
                }
                // Both resume messages go to the activity with different flags.
                case RESUME_CAMERA:
                    if (mActivity != null) {
                        mActivity.resumeCamera(false);
                    }
                    break;
                case RESUME_CAMERAACT:
                    if (mActivity != null) {
                        mActivity.resumeCamera(true);
                    }
                    break;

                // Save failures reach the user as a short toast.
                case SHOW_SAVE_IMAGE_ERR: {
                    if (mActivity != null) {
                        ToastUtil.showShortToast(mActivity, R.string.save_image_err);
                    }
                    break;

                }

                // Five seconds after a tap focus: restores continuous dynamic focus, clears touch
                // areas, reapplies scene and focus modes and pushes the parameters.
                case RESETTOCONTINUEFOCUS:
                    if(mCameraDevice != null ){
                        if (canContinueFocus() && mDynamicFocus) {
                            if (ApiHelper.AFTER_JB) {
                                mCameraDevice.setAutoFocusMoveCallback(new AFMoveCallback());
                            }
                        }

                        if (mFocusManager != null) {
                            mFocusManager.resetTouchFocus();
                        }
                        setFocusAreasIfSupported();
                        setMeteringAreasIfSupported();
                        mSceneMode = updateParametersSceneMode();
                        updateParametersFocusMode(mSceneMode);
                        if("SC_03D".equals(Models.getModel()) && (mFocusManager.getFocusState() != 0)){
                            mHandler.sendEmptyMessage(CANCEL_AUTO_FOCUS);
                        }
                        if(mFocusRenderer != null){
                            mFocusRenderer.resetPosition();
                        }
                        mCameraDevice.setParameters(mParameters);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
