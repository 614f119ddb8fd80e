package com.ixvovo.ucam.modules;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.hardware.Camera;
import android.location.Location;
import android.net.Uri;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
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
import com.ixvovo.ucam.compatible.Models;
import com.ixvovo.ucam.compatible.ResolutionSize;
import com.ixvovo.ucam.compatible.params.FocusMode;
import com.ixvovo.ucam.compatible.params.PictureSize;
import com.ixvovo.ucam.compatible.params.Zoom;
import com.ixvovo.ucam.modules.magiclens.Magiclens;
import com.ixvovo.ucam.modules.magiclens.MagiclensInfo;
import com.ixvovo.ucam.modules.menu.OnModuleMenuVisibleListener;
import com.ixvovo.ucam.settings.CameraSettings;
import com.ixvovo.ucam.settings.ListPreference;
import com.ixvovo.ucam.settings.PreferenceGroup;
import com.ixvovo.ucam.ui.FaceView;
import com.ixvovo.ucam.ui.PreviewFrameLayout;
import com.ixvovo.ucam.ui.PreviewGestures;
import com.ixvovo.ucam.ui.ShutterButton;
import com.ixvovo.ucam.ui.overlay.ZoomRenderer;
import com.ixvovo.ucam.utils.ApiHelper;
import com.ixvovo.ucam.utils.CommentUtils;
import com.ixvovo.ucam.utils.Exif;
import com.ixvovo.ucam.utils.LogUtils;
import com.ixvovo.ucam.utils.UiUtils;
import com.ixvovo.ucam.variant.Build;
import com.ixvovo.ucam.variant.QCamera;
import com.ixvovo.ucomm.stat.StatApi;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseModule implements CameraModule,
FocusOverlayManager.Listener, LocationManager.Listener, PreviewFrameLayout.OnSizeChangedListener,
ShutterButton.OnShutterButtonListener, SurfaceHolder.Callback,
SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener,
OnModuleMenuVisibleListener {

    protected CameraActivity mActivity;
    private final int mModuleId;

    public Magiclens mMagiclens = null;

    protected ViewGroup mRootView;
    protected Rect mMagicMenuViewRect;
    protected Rect mMagicOriginalPreviewRect;
    protected FaceView mFaceView;
    protected FlashView mFlashView;

    // camera state flags
    protected int mCameraState = 0;
    // camera hardware
    protected CameraManager.CameraProxy mCameraDevice;
    public int mCameraId = Const.CAMERA_BACK;
    protected int mOrientation = 0;
    private int mOrientationCompensation = 0;
    private final CameraErrorCallback mErrorCallback = new CameraErrorCallback();
    
    // parameters
    protected Camera.Parameters mParameters;
    protected Camera.Parameters mInitialParams;
    protected PreferenceGroup mPreferenceGroup;
    // components
    protected Location mLocation;
    
    protected FocusOverlayManager mFocusManager;
    protected ZoomRenderer mZoomRenderer;
    protected LocationManager mLocationManager;
    
    // callback handler or receiver
    protected ContentResolver mContentResolver;
    protected volatile boolean mQuickCapture = true;
    protected boolean mSnapshotOnIdle = false;
    
    protected volatile SurfaceHolder mCameraSurfaceHolder;
    protected boolean mPaused;
    protected boolean mIsModuleSwitching = false;
    
    protected BaseHandler mHandler = new BaseHandler();
    protected ImageSaver mImageSaver;
    protected ImageNamer mImageNamer;
    
    protected CameraStartUpThread mCameraStartUpThread;
    
    protected int mJpegRotation;
    protected int mCameraDisplayOrientation;
    protected int mPictureWidth = 0;
    protected int mPictureHeight = 0;
    
    protected boolean mFaceDetectionStarted = false;
    protected boolean mIsCapturing = false;
    protected boolean mIsStartPreviewDone = false;

    public ListPreference mFlashPreference;
    protected String  mFlashKey;

    protected ListPreference flashPref;
    
    // added for zoom
    private  Zoom zoom;
    private  List<Integer> mZoomRatios;
    private boolean mNeedReChangeZoom = false;
    private boolean mDynamicFocus = true;
    
    /**
     * Hit test against the magic-lens original preview area in raw screen coordinates, rounding
     * the touch point up. False when the area has not been set.
     */
    private boolean containMagicOriginalView(MotionEvent event) {
        return mMagicOriginalPreviewRect != null && mMagicOriginalPreviewRect.contains(
                (int)Math.ceil(event.getRawX()), (int)Math.ceil(event.getRawY()));
    }

    /**
     * Same test for the magic menu area; false when that area is unset.
     */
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
        // Listed models keep their views across configuration changes; every other model rebuilds
        // the module controls from an empty root.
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
        // Only a change in the compensated value reaches the face view and the rotation UI, so
        // repeated sensor events at the same angle cost nothing.
        mOrientation = CommentUtils.roundOrientation(orientation, mOrientation);
        // Calculate display orientation
        int orientationCompensation = (mOrientation
                + CommentUtils.getDisplayRotation(mActivity)) % 360;
        // This model needs an extra quarter turn. Example: orientation 0 and display rotation 270
        // give 270, and the shift makes it 0.
        if ("msm8x30".equals(Models.getModel())) {
            orientationCompensation = (orientationCompensation + 90 + 360) % 360;
        }
        
        if (mOrientationCompensation != orientationCompensation) {
            mOrientationCompensation = orientationCompensation;
            if (mFaceView != null) {
                mFaceView.setOrientation(mOrientationCompensation, true);
            }
            setDisplayOrientation();
            updateRotationUI(mOrientation);
        }

    }


    protected int calcJpegRotation(boolean mirror) {

        int cameraId = mCameraId;
        int degree = mOrientation;
        // Shifts the degree up one quarter turn and floors it to a multiple of 90 by integer
        // division. Example: 0 gives 90, 90 gives 180, 270 gives 0, and 45 gives 90.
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
    
    protected void addTouchReceivers(PreviewGestures gestures) {
        gestures.addTouchReceiver(mRootView.findViewById(R.id.bottom_bar));
        gestures.addTouchReceiver(mActivity.findViewById(R.id.top_bar));
        gestures.addTouchReceiver(mActivity.findViewById(R.id.rl_main_guide));
    }

    protected void loadCameraPreferences() {
        CameraSettings settings = new CameraSettings(mActivity, mInitialParams,
                mCameraId, CameraHolder.instance().getCameraInfo());
        // flashPref and mFlashPreference point at the same preference object, looked up under the
        // same key stored in mFlashKey.
        mPreferenceGroup = settings.getPreferenceGroup(R.xml.camera_preferences);
        initPreference(settings, mPreferenceGroup);
        flashPref = mPreferenceGroup.findPreference("pref_camera_flashmode_key");
        mFlashPreference = flashPref;
        mFlashKey = "pref_camera_flashmode_key";
    }
    
    void waitCameraStartUpThread() {
        try {
            if (mCameraStartUpThread != null) {
                // Cancel first, then block until the thread ends. The state becomes 1 only after
                // join returns; an interrupt leaves both the thread reference and the state as
                // they were.
                mCameraStartUpThread.cancel();
                mCameraStartUpThread.join();
                mCameraStartUpThread = null;
                setCameraState(1);
            }
        } catch (InterruptedException e) {
        }
    }

    protected void setupPreview() {
        startPreview();
    }

    protected boolean needUnlockAwAeWhenStartPreview() {
        // The default unlocks only when a focus manager exists, which is what keeps the call in
        // startPreview from hitting null.
        return mFocusManager != null;
    }
    
    protected void startPreview() {
        LogUtils.debug("BaseModule", "start preview");
        if (mFlashView != null) {
            // This message is posted whenever a flash view exists, even if there is no camera
            // device and the method returns next.
            Message.obtain(mHandler, 20).sendToTarget();
        }
        if (mCameraDevice == null) {
            return;
        }

        if (mCameraState == 2) {
            if (mFocusManager != null) {
                mFocusManager.cancelAutoFocus();
            }
        }

        if (mCameraDevice != null) {
            mCameraDevice.setErrorCallback(mErrorCallback);
        }
        
        // On these platforms an active preview is stopped before it is restarted; state 0 means
        // nothing needs stopping.
        if ((ApiHelper.IS_ICS || "MI_3".equals(Models.getModel())) && mCameraState != 0) {
            stopPreview();
        }
        
        setDisplayOrientation();
        
        // When a snapshot is pending on idle, autofocus and the AE/AWB locks are left alone.
        if (!mSnapshotOnIdle) {
            if (mCameraDevice != null 
                    && mFocusManager != null
                    && Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE.equals(mFocusManager.getFocusMode())) {
                mCameraDevice.cancelAutoFocus();
            }
            
            if (needUnlockAwAeWhenStartPreview()) {
                mFocusManager.setAeAwbLock(false); // Unlock AE and AWB.
            }
        }
        
        // The display orientation is computed before the parameters are applied, and both happen
        // before the surface is attached and the preview starts asynchronously.
        setCameraParameters(255);
        
        if (mCameraDevice != null) {
            mCameraDevice.setDisplayOrientation(mCameraDisplayOrientation);
            Log.d("BaseModule", mCameraDisplayOrientation+"");
        }
        if (mCameraDevice != null) {
            mCameraDevice.setPreviewDisplayAsync(mCameraSurfaceHolder);
        }

        if (mCameraDevice != null) {
            mCameraDevice.startPreviewAsync();
        }

        // The handler can be null here, so it is recreated before the follow-up message. A zero
        // delay still runs that message after the current one finishes.
        if (mHandler == null) {
            mHandler = new BaseHandler();
        }

        mHandler.sendEmptyMessageDelayed(10, 0);
    }

    protected void postStartPreview() {
        if (!Build.isPepper()) {
            CommentUtils.setScreenBrightness(mActivity);
        }
        // Start camera face detection if possible.
        setFaceDetect();
        mIsModuleSwitching = false;
        // Devices that cannot keep the focus position across a stop get the focus manager told
        // that the preview has restarted.
        if (!FocusMode.canKeepPosWhenStopPreview()) {
            mFocusManager.onPreviewStarted();
        }
        // added for zoom
        if ("SH_09D".equals(Models.getModel())) {
            // On this model zoom is reapplied after every preview start.
            mNeedReChangeZoom = true;
        }
        
        if (mNeedReChangeZoom && Build.LAUNCHERON.isOff()) {
            // The flag is cleared before the checks, so a failed reapply is not retried. An early
            // return here also skips the picture-size reload and the preference UI update.
            mNeedReChangeZoom = false;
            
            if (mParameters == null || mZoomRenderer == null || zoom == null) {
                return;
            }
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
                    // An out-of-range zoom index is clamped to the last ratio. Example: value 30
                    // with 25 ratios uses index 24.
                    mZoomRenderer.setZoomValue(mZoomRatios.get(value >= mZoomRatios.size()
                            ? mZoomRatios.size() - 1
                            : value));
                }
            }
        }
        
        reloadIfNotNull("pref_camera_picturesize_key");
        updatePreferenceUI();
    }

    protected void stopPreview() {
        LogUtils.debug("BaseModule", "stop preview and mCameraState : " + mCameraState);
        // The hardware is only stopped when the state is not 0, but the state and the preview-done
        // flag are reset either way.
        if (mCameraDevice != null && mCameraState != 0) {
            LogUtils.debug("BaseModule", "stop preview");
            mCameraDevice.stopPreview();
        }
        
        setCameraState(0);
        mIsStartPreviewDone = false;
    }

    protected void closeCamera() {
        if (mCameraDevice != null) {
            // Callbacks are detached before the holder releases the device. The device is then set
            // to null, so a later startPreview returns early.
            mCameraDevice.setZoomChangeListener(null);
            if (ApiHelper.HAS_FACE_DETECTION) {
                mCameraDevice.setFaceDetectionListener(null);
            }
            mCameraDevice.setPreviewCallback(null);
            mCameraDevice.setErrorCallback(null);
            QCamera.instance().uninitialize();
            CameraHolder.instance().release();
            mFaceDetectionStarted = false;
            mCameraDevice = null;
            setCameraState(0);
            if (mFocusManager != null) {
                mFocusManager.onCameraReleased();
            }
        }
    }

    protected void preTakePicture() {
        ResolutionSize  size = PictureSize.instance(mCameraId).get(mParameters);
        if (size != null) {
            mPictureWidth = size.width;
            mPictureHeight = size.height;
        } else {
            // If no picture size is found, the width and height from the previous capture stay in
            // place.
            LogUtils.debug("BaseModule", "preTakePicture picture size is null");
        }
        setFullSizeParam();
    }
    
    protected boolean isNeedCaptureImageProcess() {
        return mMagiclens != null && mMagiclens.isMagiclenEnable();
    }
    
    @Override
    public boolean capture() {
        // If we are already in the middle of taking a snapshot then ignore.
        if (mCameraDevice == null
                || mCameraState == 3
                || mCameraState == 4) {
            // Only this rejection clears mIsCapturing. A null mParameters returns false and leaves
            // it as it is.
            mIsCapturing = false;
            return false;
        }
        if (mParameters == null) return false;
        mJpegRotation = calcJpegRotation(true); 
        LogUtils.debug("BaseModule", "mJpegRotation = %d", mJpegRotation);
        /*
         * Have to modify jpeg rotation, because magic effect
         * has already handled the rotation.
         */
        if (mParameters != null) {
            if (isNeedCaptureImageProcess()) {
                // When magic-lens processing runs, the JPEG is left unrotated and the rotation
                // travels in the magic-lens info instead.
                mParameters.setRotation(0);
            } else {
                mParameters.setRotation(mJpegRotation);
            }
        }
        // Set GPS location.
        mLocation = mLocationManager.getCurrentLocation();
        long now = System.currentTimeMillis();
        if (mParameters != null && mLocation != null) {
            UiUtils.setGpsParameters(mParameters, mLocation, now);
        }
        // Rotation, GPS, size, full-size and date settings all go into mParameters first, so a
        // single setParameters call below applies them together.
        preTakePicture();
        
        if (mParameters != null && now != 0) {
            // Colon-separated date in the EXIF DateTime layout.
            String strDateTime = DateFormat.format("yyyy:MM:dd kk:mm:ss", now).toString();
            mParameters.set("exif-datetime", strDateTime);
        }
        mCameraDevice.setParameters(mParameters);
        // Without continuous focus, and with dynamic focus on, message 18 is delayed 100 ms.
        // Otherwise it is sent at once.
        if (!canContinueFocus() && mDynamicFocus) {    
            mHandler.sendEmptyMessageDelayed(18, 100);
        } else {
            mHandler.sendEmptyMessage(18);
        }
        ResolutionSize size = PictureSize.instance(mCameraId).get(mParameters);
        readStorageDirectory();
        // The URI is prepared with the unrotated size; savePicture prepares any later ones with
        // oriented sizes. Module 17 never prepares a URI here.
        if (mImageNamer != null && size != null && mActivity.moduleId != 17) {
            mImageNamer.prepareUri(mContentResolver, now, size.width, size.height, mJpegRotation);
        }
        setCameraState(3);
        
        // add for statistics
        int modeid = getId();
        if (mActivity.moduleId == 17) {
            StatApi.onEvent(getContext(), "modecapture_event", "normal_interface_modecapture_p");
        } else {
            switch (modeid) {
                case 1:
                    StatApi.onEvent(getContext(), "modecapture_event", "normal_modecapture_p");
                    break;
                case 4:
                    StatApi.onEvent(getContext(), "modecapture_event", "scene_modelcapture_p");
                    break;
                case 5:
                    StatApi.onEvent(getContext(), "modecapture_event", "collage_modelcapture_p");
                    break;
                case 32:
                    StatApi.onEvent(getContext(), "modecapture_event", "portrait_modecapture_p");
                    break;
                case 33:
                    StatApi.onEvent(getContext(), "modecapture_event", "food_modecapturet_p");
                    break;
                case 36:
                    StatApi.onEvent(getContext(), "modecapture_event", "gaoxiao_modecapturet_p");
                    break;
                case 37:
                    StatApi.onEvent(getContext(), "modecapture_event", "asd_modecapturet_p");
                    break;
                default:
                    break;
            }
        }
        
        return true;
    }
    
    protected void postCapture(Uri uri, String path, int degree, int width, int height) {
        // Edit is opened only when quick capture is off.
        if (!mQuickCapture) {
            gotoEdit(uri, path, degree);
        }
    }
    
    @Override
    public void playFocusSound(){}
    
    protected int getExifOrientation(byte [] jpegData) {
        return Exif.getOrientation(jpegData);
    }
    
    protected void savePicture(byte[] pictureData) {
        readStorageDirectory();
        
        ResolutionSize size = PictureSize.instance(mCameraId).get(mParameters);
        // Width and height swap unless the JPEG rotation plus the EXIF orientation is a multiple
        // of 180. Example: a 4000x3000 size with rotation 90 and EXIF 0 is stored as 3000x4000,
        // while 90 plus 90 keeps 4000x3000.
        int exifOrientation = getExifOrientation(pictureData);
        int orientation = exifOrientation;
        int orientedWidth = mPictureWidth;
        int orientedHeight = mPictureHeight;
        // With no known size, the values saved by preTakePicture are used unchanged.
        if (size != null) {
            LogUtils.debug("BaseModule", "savePicture, exifOrientation:%d,jpegRotation:%d,picture size :%s",
                            exifOrientation, mJpegRotation, size.toString());
            if ((mJpegRotation + exifOrientation) % 180 == 0) {
                orientedWidth = size.width;
                orientedHeight = size.height;
            } else {
                orientedWidth = size.height;
                orientedHeight = size.width;
            }
        }

        if (mImageNamer != null && mImageSaver != null && pictureData != null) {
            Uri uri = mImageNamer.getUri();
            String title = mImageNamer.getTitle();
            long date = mImageNamer.getDateTaken();
            LogUtils.debug("BaseModule", "save picture uri : %s, title : %s", uri, title);

            // For this model in module 1 without magic lens, the orientation written comes from
            // the device angle rather than from the JPEG EXIF.
            if ("M040".equals(Models.getModel()) && mModuleId == 1) {
                if (mMagiclens != null && mMagiclens.isMagiclenEnable()) {
                    // do nothing
                } else {
                    orientation = calcJpegRotation(true);
                }
            }
            
            mImageSaver.addImage(pictureData, getMagiclensInfo(), uri, date, title, mLocation,
                    orientedWidth, orientedHeight, orientation, mCameraId, mActivity.moduleId);
            // While QCamera reports the capture as not completed, a URI is prepared at once for
            // the next image, reusing this image's date and oriented size.
            if (!QCamera.instance().isCaptureCompleted() && mActivity.moduleId != 17) {
                mImageNamer.prepareUri(mContentResolver, date, orientedWidth, orientedHeight,
                        mJpegRotation);
            }

            mActivity.updateStorageSpaceAndHint();
            // Statistics differ by module: only 1 and 32 report the selected filter name, and 32
            // also treats "Null" as no filter.
            if (getId() == 1) {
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
            } else if (getId() == 5) {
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
            } else if (getId() == 32) {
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

            if (AppConfig.getInstance().mMagicSelectName != null) {
                if (getId() == 1) {
                    StatApi.onEvent(mActivity, "realfiltercapture_event", AppConfig
                            .getInstance().mMagicSelectName);
                }
                if (getId() == 32) {
                    StatApi.onEvent(mActivity, "beautyfiltercapture_event", AppConfig
                            .getInstance().mMagicSelectName);
                }
            }
        }
    }

    /**
     * Returns null when no capture processing is needed. Otherwise the info carries the rotation
     * that was withheld from the JPEG.
     */
    protected MagiclensInfo getMagiclensInfo() {
        MagiclensInfo info = null;
        if (isNeedCaptureImageProcess()) {
            info = mMagiclens.getMagiclensInfo();
            info.rotation = mJpegRotation;
        }
        return info;
    }

    protected void handlePictureData(byte[] data) {
        LogUtils.debug("BaseModule", "Base handlePictureData :");
        // A picture that arrives while paused is dropped: nothing restarts and nothing is saved.
        if (!mPaused) {
            // The preview restart is chosen before saving. ZSL only resets the state and the
            // preview callback, some platforms restart inside the JPEG callback, and the rest wait
            // 300 ms for message 1.
            if (QCamera.instance().isCaptureCompleted()) {
                if (QCamera.instance().isZSLMode()) {
                    setCameraState(1);
                    preparePreviewCallback();
                } else if (ApiHelper.CAN_START_PREVIEW_IN_JPEG_CALLBACK) {
                    setupPreview();
                } else {
                    mHandler.sendEmptyMessageDelayed(1, 300);
                }
            }
            
            savePicture(data);
        }
    }

}
