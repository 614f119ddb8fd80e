package com.ixvovo.ucam.modules;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.ListView;
import com.ixvovo.ucam.ActivityBase;
import com.ixvovo.ucam.CameraActivity;
import com.ixvovo.ucam.CameraHolder;
import com.ixvovo.ucam.CameraManager;
import com.ixvovo.ucam.CameraModule;
import com.ixvovo.ucam.Const;
import com.ixvovo.ucam.FocusOverlayManager;
import com.ixvovo.ucam.LocationManager;
import com.ixvovo.ucam.R;
import com.ixvovo.ucam.UCamApplication;
import com.ixvovo.ucam.compatible.Models;
import com.ixvovo.ucam.delaycapture.DelayCapture;
import com.ixvovo.ucam.modules.magiclens.Magiclens;
import com.ixvovo.ucam.modules.menu.OnModuleMenuVisibleListener;
import com.ixvovo.ucam.sensormanager.AutoFocusListener;
import com.ixvovo.ucam.sensormanager.CameraSensorManager;
import com.ixvovo.ucam.sensormanager.SensorConst;
import com.ixvovo.ucam.settings.CameraSettings;
import com.ixvovo.ucam.settings.ComboPreferences;
import com.ixvovo.ucam.sound.ShutterSound;
import com.ixvovo.ucam.ui.FaceView;
import com.ixvovo.ucam.ui.PreviewFrameLayout;
import com.ixvovo.ucam.ui.PreviewGestures;
import com.ixvovo.ucam.ui.PreviewSurfaceView;
import com.ixvovo.ucam.ui.ShutterButton;
import com.ixvovo.ucam.ui.overlay.GridRenderer;
import com.ixvovo.ucam.ui.overlay.RenderOverlay;
import com.ixvovo.ucam.utils.ApiHelper;
import com.ixvovo.ucam.utils.CameraUtils;
import com.ixvovo.ucam.utils.CommentUtils;
import com.ixvovo.ucam.utils.LogUtils;
import com.ixvovo.ucam.utils.StorageUtils;
import com.ixvovo.ucam.utils.UiUtils;
import com.ixvovo.ucam.variant.Build;
import com.ixvovo.ucam.variant.QCamera;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class BaseModule implements CameraModule,
        FocusOverlayManager.Listener,
        LocationManager.Listener,
        PreviewFrameLayout.OnSizeChangedListener,
        ShutterButton.OnShutterButtonListener,
        SurfaceHolder.Callback,
        SharedPreferences.OnSharedPreferenceChangeListener,
        View.OnClickListener,
        OnModuleMenuVisibleListener {

    // magic lens
    public Magiclens mMagiclens = null;
    protected Camera.Parameters mParameters;
    protected int mCameraState = 0;
    // sensor manager
    protected CameraSensorManager mSensorManager = null;
    //auto focus listener
    private AutoFocusListener mAutoFocusListener = null;
    public static long mRatePictureCount;
    protected CameraActivity mActivity;
    protected CameraManager.CameraProxy mCameraDevice;
    protected ComboPreferences mPreferences;
    public ListView mFlashListView;
    public LinearLayout mFlashListViewNew;
    public ListView mSettingListView;
    protected PreviewSurfaceView mPreviewSurfaceView;
    protected ViewGroup mRootView;
    private boolean mOpenCameraFail;
    private boolean mCameraDisabled;
    private int mPendingSwitchCameraId = -1;
    public int mCameraId = Const.CAMERA_BACK;
    protected boolean mPaused;
    protected PreviewFrameLayout mPreviewFrameLayout;
    protected ContentResolver mContentResolver;
    protected LocationManager mLocationManager;
    protected ShutterButton mShutterButton;
    protected volatile boolean mQuickCapture = true;
    protected boolean mIsModuleSwitching = false;
    protected RenderOverlay mRenderOverlay;
    protected GridRenderer mGridRenderer;
    protected FocusOverlayManager mFocusManager;
    protected ShutterSound mShutterSound;
    protected PreviewGestures mGestures;
    protected Animation mFlickerAnimation;
    protected ImageSaver mImageSaver;
    protected ImageNamer mImageNamer;
    protected BaseHandler mHandler = new BaseHandler();
    protected DelayCapture mDelayCapture = null;
    protected CameraStartUpThread mCameraStartUpThread;
    protected boolean mAntiVibrating;
    protected boolean mFirstTimeInitialized;
    protected CameraThumbnailThread mCameraThumbnailThread;
    protected Rect mBottomBarRect = new Rect();
    private int mZoomValue;
    private int mCaptureCount = 0;
    /* Smile Capture
        WAITING: waiting for face showing up
        PROCESSING: waiting for smile or auto capture
        DONE: waiting for face releasing
     */
    protected enum SmileCaptureStatus {
        WAITING, PROCESSING, DONE
    }
    // face detection
    protected boolean mFaceDetectionStarted = false;
    protected boolean mIsCapturing = false;
    protected boolean mBlinkDetectionEnabled = false;
    protected boolean mSmileDetectionEnabled = false;
    protected boolean mFaceFocusEnabled = false;
    protected SmileCaptureStatus mSmileCaptureStatus
            = SmileCaptureStatus.WAITING;
    protected FlashView mFlashView;
    // view for face detection
    protected FaceView mFaceView;
    protected SimpleDateFormat mTimeStampFormat = null;
    private boolean mSnapOnTouch = false;
    private boolean mFocusOnTouch = true;
    private boolean mDynamicFocus = true;
    private int mGridlineType = 0;
    private int mZoomType = 2;
    private final int mModuleId;
    protected int mOriginScreenBrightnessMode = -1;

    protected void readStorageDirectory() {
        String directory = mPreferences.getString("sf_pref_ucam_select_path_key", StorageUtils.DEFAULT_DIRECTORY);
        // Keeps the saved path if it exists. If it is missing and the default directory exists,
        // the default is saved instead. If both are missing, the internal directory is used when
        // it exists; otherwise the missing path is kept.
        if (CommentUtils.isPathExist(directory) || !CommentUtils.isPathExist(StorageUtils.DEFAULT_DIRECTORY)) {
            if (!CommentUtils.isPathExist(directory) && CommentUtils.isPathExist(StorageUtils.DEFAULT_INTERNAL_DIRECTORY)) {
                directory = StorageUtils.DEFAULT_INTERNAL_DIRECTORY;
                // Monitoring is switched off only around the write, and the key is reloaded by
                // hand right after.
                mPreferences.setMonitorChanges(false);
                mPreferences.edit().putString("sf_pref_ucam_select_path_key", directory).commit();
                mPreferences.setMonitorChanges(true);
                reloadIfNotNull("sf_pref_ucam_select_path_key");
            }
        } else {
            directory = StorageUtils.DEFAULT_DIRECTORY;
            mPreferences.setMonitorChanges(false);
            mPreferences.edit().putString("sf_pref_ucam_select_path_key", directory).commit();
            mPreferences.setMonitorChanges(true);
            reloadIfNotNull("sf_pref_ucam_select_path_key");
        }
        StorageUtils.setImageDirectory(directory);
    }

    private void readTimeStampFormat() {
        String format = mPreferences.getString("sf_pref_camera_timsstamp_format_key",
                                               Const.defaultTimeStamp());
        // The value "off" turns timestamps off, and createTimeStamp then returns null.
        if ("off".equals(format)) {
            mTimeStampFormat = null;
        } else {
            // Locale.US keeps the stamp text the same whatever the device locale is. A malformed
            // pattern makes this constructor throw IllegalArgumentException.
            mTimeStampFormat = new SimpleDateFormat(format, Locale.US);
        }
    }

    protected void setDynamicFocus() {
        String valueStr = mPreferences.getString("sf_pref_camera_dynamicfocus_key", "on");
        mDynamicFocus = "on".equals(valueStr);
        if (mAutoFocusListener != null) {
            // When continuous focus is usable (supported and JB or later), dynamic focus stays off
            // whatever the preference says.
            if (canContinueFocus()) {
                mAutoFocusListener.setDynamicFocus(false);
            } else {
                mAutoFocusListener.setDynamicFocus(mDynamicFocus);
            }
        }
    }

    protected void setDynamicFocusOff() {
        if (mAutoFocusListener != null && !canContinueFocus()) mAutoFocusListener.setDynamicFocus(false);
    }

    protected boolean canContinueFocus() {
        return CameraUtils.isContinousFocusSupported(mParameters) && ApiHelper.AFTER_JB;
    }

    private void setFaceDetect() {
        // Only module 1 reads the face settings; other modules leave the detection flags as they
        // are.
        if (mModuleId == 1) {
            String mSmileDetect = mPreferences.getString("sf_pref_face_detect_smile", "off");
            String mBlinkDetect = mPreferences.getString("sf_pref_face_detect_blink", "off");
            String mFaceFocusDetect = mPreferences.getString("sf_pref_camera_face_detect_key", "off");

            String mode = "off";
            // One shared detection mode serves all three features, so it is on if any one of them
            // is on.
            if (mSmileDetect.equals("on") || mBlinkDetect.equals("on") || mFaceFocusDetect.equals("on")) {
                mode = "on";
            }

            mSmileDetectionEnabled = "on".equals(mSmileDetect);
            mBlinkDetectionEnabled = "on".equals(mBlinkDetect);
            mFaceFocusEnabled = "on".equals(mFaceFocusDetect);
            // Reset so that turning smile capture back on starts again from WAITING.
            if (!mSmileDetectionEnabled) {
                mSmileCaptureStatus = SmileCaptureStatus.WAITING;
            }

            // Only the back camera gets the face detection parameter; on any other camera a
            // running detection is always stopped.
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

    private void readZoomOperationType() {
        String zoomType = mPreferences.getString("sf_pref_zoom_operation_type_key", "2");
        // A value that is not a number falls back to zoom type 2.
        mZoomType = CommentUtils.parseIntSafely(zoomType, 2);
        if(mGestures != null) {
            mGestures.setZoomType(CommentUtils.parseIntSafely(zoomType, 2));
        }
    }

    protected void updateSplitline() {
        String gridlineType = mPreferences.getString("sf_pref_camera_splitline_key", "off");
        // The default "off" is not a number, so it parses to 0, which is the mode used for no
        // grid.
        mGridlineType = CommentUtils.parseIntSafely(gridlineType, 0);
        // The renderer is created only once; its mode is applied again below on every call.
        if(mGridRenderer==null) {
            mGridRenderer = new GridRenderer(mActivity);
            mGridRenderer.setMode(mGridlineType);
        }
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
        mRenderOverlay.requestLayout();
        if(mGridRenderer!=null) {
            mGridRenderer.setMode(mGridlineType);
        }
    }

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

    protected void getQuickCaptureSettings() {
        String key = "sf_pref_camera_quickcapture_key";
        String value = mPreferences.getString(key, "off");
        // The logic is inverted: "on" sets mQuickCapture to false, and anything else, including
        // the default "off", sets it to true.
        mQuickCapture = !"on".equals(value);
    }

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
        // Static field read from a private preferences file (0 if absent), so all module instances
        // share it.
        mRatePictureCount = activity.getSharedPreferences("KDDIRateDialog", Context.MODE_PRIVATE).getLong(
                "ratepicturenum", 0);
        mActivity = activity;
        mRootView = parent;
        mContentResolver = mActivity.getContentResolver();
        mPreferences = ComboPreferences.get(mActivity);
        CameraSettings.upgradeGlobalPreferences(mPreferences.getGlobal());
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

        // Local preferences are keyed by the final camera and module ids, so this must follow the
        // overrides. The chosen id is then saved as the preferred one.
        mPreferences.setLocalId(mActivity, mCameraId, getId());
        CameraSettings.upgradeLocalPreferences(mPreferences.getLocal());
        CameraSettings.writePreferredCameraId(mPreferences, mCameraId);
        // -1 means not yet captured, so the original mode is read only once and a later init does
        // not overwrite it. It is restored on pause.
        if(mOriginScreenBrightnessMode == -1) {
            mOriginScreenBrightnessMode = CommentUtils.getBrightnessMode(mActivity);
        }
        // On a third failure of control setup, the activity finishes and nothing below runs.
        if(!startInitializeModuleControls()) {
            LogUtils.error("BaseModule","init failed three time and finish Activity");
            mActivity.finish();
        }
        else{
            // Modules 19 and 35 skip the view check. Other modules finish the activity if the
            // shutter, frame layout or preview surface is missing.
            if(mModuleId!=19&&mModuleId!=35){
                if (mShutterButton == null || mPreviewFrameLayout == null || mPreviewSurfaceView == null) {
                    mActivity.finish();
                    return;
                }
                CommentUtils.checkNotNull(mShutterButton);
                CommentUtils.checkNotNull(mPreviewFrameLayout);
                CommentUtils.checkNotNull(mPreviewSurfaceView);
            }

            mShutterSound = new ShutterSound(getContext());
            readStorageDirectory();
            mCameraStartUpThread = new CameraStartUpThread();
            mCameraStartUpThread.start();
            mLocationManager = new com.ixvovo.ucam.LocationManager(mActivity, this);
            mShutterSound.loadSounds(mActivity);
            mDelayCapture = new DelayCapture(mDelayCaptureCallback);
            mFlickerAnimation = UiUtils.createFlickerAnimation(500);
            mSensorManager = new CameraSensorManager(activity, SensorConst.CameraSensorType.NORMAL_SENSOR);
        }
    }

    /**
     * Only ever incremented, never reset, so the three-failure limit counts every init on this
     * instance.
     */
    int initCount = 0;

    // retries the module's control setup, giving up after three failures
    private boolean startInitializeModuleControls(){
        try {
            initializeModuleControls();
        }catch (Exception e){
            LogUtils.error("BaseModule", "init failed:", e);
            initCount++;
            if(initCount>=3){
                return false;
            }
            // Retries by recursion. The third failure returns false, and each failure is logged.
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
        mPaused = false;
    }

    @Override
    public void onResumeAfterSuper() {
        LogUtils.debug("BaseModule", "onResumeAfterSuper()");
        mIsCapturing = false;
        // When the camera failed to open or is disabled, the rest of resume is skipped, including
        // listener registration.
        if (mOpenCameraFail || mCameraDisabled) return;
        // Only on these models is the preview hidden on pause, and it is shown again here.
        if (mPreviewSurfaceView != null && (mPreviewSurfaceView.getVisibility() == View.INVISIBLE)) {
            if (Build.isPepper() || "N_04C".equals(Models.getModel())) {
                mPreviewSurfaceView.setVisibility(View.VISIBLE);
            }
        }
        if (null != mPreferences) {
            mPreferences.setLocalId(mActivity, mCameraId, getId());
            mPreferences.registerOnSharedPreferenceChangeListener(this);
        }

        if (mShutterSound != null) {
            mShutterSound.loadSounds(mActivity);
        }
        readAdvancedSettings();
        mZoomValue = 0;
        mCameraThumbnailThread =  new CameraThumbnailThread();
        mCameraThumbnailThread.start();
        // A start-up thread is created only when the camera state is 0 and no thread exists; init
        // has usually started one already.
        if (mCameraState == 0) {
            if (mCameraStartUpThread == null) {
                mCameraStartUpThread = new CameraStartUpThread();
                mCameraStartUpThread.start();
            }
        }
        // First-time setup goes through handler message 2, which pause removes. Later resumes
        // initialize directly.
        if (!mFirstTimeInitialized) {
            mHandler.sendEmptyMessage(2);
        } else {
            initializeSecondTime();
        }
        keepScreenOnAwhile();
        UCamApplication app = (UCamApplication) mActivity.getApplication();
        app.mLicenseCheck.release();
        app.mPreferenceGroup.release();
        app.mInitParameters.release();
        app.mCameraActivity = null;
    }

    @Override
    public void onPauseBeforeSuper() {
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
        // Runs before face detection and preview are stopped and the camera is closed further
        // down.
        waitCameraStartUpThread();
        mPreferences.unregisterOnSharedPreferenceChangeListener(this);
        mShutterSound.restoreSystemShutterSound();
        // The flag is cleared, so this runs once per module switch.
        if (Build.isQrd() && mCameraDevice != null && mIsModuleSwitching) {
            ActivityBase.resetFirstStartAfterScreenOn();
            CameraHolder.instance().keep(1000);
            mIsModuleSwitching = false;
        }
        // cancel any running focus before the camera is closed
        if(mCameraDevice!=null&&mCameraState != 0) {
            mCameraDevice.cancelAutoFocus();
        }
        // restore the original screen brightness mode
        if (Models.isSupportedBrightnessMode() && (mOriginScreenBrightnessMode != -1) && !Build.isPepper()) {
            CommentUtils.setScreenBrightnessMode(mActivity, mOriginScreenBrightnessMode);
        }
        stopFaceDetection();
        stopPreview();
        closeCamera();
        resetScreenOn();
        if (mFaceView != null) mFaceView.clear();
        // Both are set to null, so a later resume must create new ones.
        if (mFirstTimeInitialized && mImageSaver != null) {
            mImageSaver.finish();
            mImageSaver = null;
            mImageNamer.finish();
            mImageNamer = null;
        }
        if(null != mLocationManager) {
            mLocationManager.recordLocation(false);
        }

        // Queued handler work is dropped so none of it runs against the closed camera.
        mHandler.removeMessages(1);
        mHandler.removeMessages(2);
        mHandler.removeMessages(5);
        mHandler.removeMessages(6);
        mHandler.removeMessages(7);
        mHandler.removeMessages(8);
        mHandler.removeMessages(9);
        mHandler.removeMessages(10);
        mHandler.removeMessages(11);
        mHandler.removeMessages(12);
        mHandler.removeMessages(15);
        mHandler.removeMessages(17);
        mHandler.removeMessages(18);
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
        // Back first cancels a pending delayed capture, then stops anti-vibrate. Each consumes the
        // event; otherwise false lets the activity handle back.
        if (mDelayCapture.isDelayCapturing()) {
            mDelayCapture.stopDelayCapture();
            enableAllButton();
            setCameraState(1);
            mActivity.showTopSettingsIcon();
            if (null != mMagiclens && mMagiclens.isMagiclenEnable()) {
                mMagiclens.delayCaptureStop();
            }
            return true;
        } else if (isAntiVibrateOn() && mShutterButton.getAnimation() != null) {
            mSensorManager.unRegisterSensor(SensorConst.SENSOR_REF_VIBRATE);
            mAntiVibrating = false;
            mShutterButton.setImageResource(R.drawable.btn_vibrate);
            mShutterButton.clearAnimation();
            return true;
        } else if (Build.LAUNCHERON.isOff() && !Models.getModel().equals("KFTT")) {
        }

        // On these models the preview surface is hidden before leaving.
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
                // With a wired headset on, the volume handler is skipped. Volume keys reach the
                // camera case and always return true, so they never change the volume from here.
                if (!isHeadsetOn) {
                    if (processVolumeKeyEvent(keyCode, event)) {
                        return true;
                    }
                }
            }
            // unhandled volume keys act like the camera key
            case KeyEvent.KEYCODE_CAMERA:
                // A held key fires only once. An open module menu or arc top settings is closed
                // first instead of taking a shot.
                if (mFirstTimeInitialized && event.getRepeatCount() == 0) {
                    if (null != mActivity && mActivity.isShowModuleMenu()) {
                        mActivity.hideModuleMenu();
                    } else if (null == mActivity || !mActivity.hideArcTopSettings(true)) {
                        // The shutter fires only when hideArcTopSettings returns false and the
                        // button is not already pressed.
                        if (mShutterButton != null && !mShutterButton.isPressed()) {
                            mShutterButton.setPressed(true);
                            mShutterButton.performClick();
                        }
                    }
                }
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
                // Releases the pressed state set on key down.
                if (mShutterButton != null && event.getRepeatCount() == 0) {
                    mShutterButton.setPressed(false);
                }
                return true;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent m) {
        // While the camera state is 4 or the module is paused, every touch is consumed and
        // dropped.
        if(mCameraState == 4) {
            return true;
        }
        if(mPaused) {
            return true;
        }

        // In modules 1 and 16, second-finger down and up inside the bottom bar are swallowed
        // unless a burst is running. Raw coordinates are rounded up, e.g. 10.2 becomes 11.
        if ((mModuleId == 1 || mModuleId == 16)
                && !isBurstCapturing() && mBottomBarRect.contains((int) Math.ceil(m.getRawX()), (int) Math.ceil(m.getRawY()))) {
            int actionCode = m.getActionMasked();
            if (actionCode == MotionEvent.ACTION_POINTER_DOWN || actionCode == MotionEvent.ACTION_POINTER_UP) {
                return true;
            }
        }

        if (isMagicMenuOn()) {
            if (containMagicOriginalView(m) || containMagicMenuView(m)) {
                // A second finger landing on the magic views is swallowed; other actions go on to
                // the gestures.
                if (m.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
                    return true;
                }
            }
        }
        // Gestures get touches only when an overlay exists and anti-vibrate is not running;
        // otherwise the touch goes unhandled.
        if (mGestures != null && mRenderOverlay != null && !mAntiVibrating) {
            return mGestures.dispatchTouch(m);
        }
        return false;
    }
}
