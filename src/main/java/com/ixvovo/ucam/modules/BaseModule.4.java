package com.ixvovo.ucam.modules;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.View;
import com.ixtanex.selfportrait.util.LogUtil;
import com.ixvovo.ucam.CameraManager;
import com.ixvovo.ucam.CameraModule;
import com.ixvovo.ucam.Const;
import com.ixvovo.ucam.FaceDetectionCallback;
import com.ixvovo.ucam.FocusOverlayManager;
import com.ixvovo.ucam.LocationManager;
import com.ixvovo.ucam.compatible.CameraProfile;
import com.ixvovo.ucam.compatible.Models;
import com.ixvovo.ucam.compatible.ResolutionSize;
import com.ixvovo.ucam.compatible.params.FlashMode;
import com.ixvovo.ucam.compatible.params.FocusMode;
import com.ixvovo.ucam.compatible.params.ISO;
import com.ixvovo.ucam.compatible.params.Metering;
import com.ixvovo.ucam.compatible.params.PictureSize;
import com.ixvovo.ucam.compatible.params.SceneMode;
import com.ixvovo.ucam.compatible.params.WhiteBalance;
import com.ixvovo.ucam.compatible.params.Zoom;
import com.ixvovo.ucam.modules.menu.OnModuleMenuVisibleListener;
import com.ixvovo.ucam.settings.CameraSettings;
import com.ixvovo.ucam.settings.ComboPreferences;
import com.ixvovo.ucam.settings.ListPreference;
import com.ixvovo.ucam.sound.ShutterSound;
import com.ixvovo.ucam.ui.FaceView;
import com.ixvovo.ucam.ui.PreviewFrameLayout;
import com.ixvovo.ucam.ui.ShutterButton;
import com.ixvovo.ucam.utils.ApiHelper;
import com.ixvovo.ucam.utils.CameraUtils;
import com.ixvovo.ucam.utils.CommentUtils;
import com.ixvovo.ucam.utils.LogUtils;
import com.ixvovo.ucam.variant.Build;
import com.ixvovo.ucam.variant.QCamera;
import java.util.Collections;
import java.util.List;

public abstract class BaseModule implements CameraModule,
        FocusOverlayManager.Listener, LocationManager.Listener, PreviewFrameLayout.OnSizeChangedListener, View.OnClickListener,
        ShutterButton.OnShutterButtonListener, SurfaceHolder.Callback, SharedPreferences.OnSharedPreferenceChangeListener,
        OnModuleMenuVisibleListener {

    //Camera state
    protected int mCameraState = 0;

    protected FocusOverlayManager mFocusManager;

    //Camera propeties
    public int mCameraId = Const.CAMERA_BACK;
    protected int mCameraDisplayOrientation;

    /**
     * Message 17 starts a focus request, sent by autoFocus and removed by cancelAutoFocus. Message
     * 4 retries a deferred parameter update.
     */
    protected BaseHandler mHandler = new BaseHandler();

    protected boolean mFaceDetectionStarted = false;
    protected boolean mPaused;
    /**
     * One-shot flag; setCameraParameters clears it when it restarts the preview.
     */
    protected boolean mNeedRestartPreview = false;

    protected Camera.Parameters mParameters;
    protected CameraManager.CameraProxy mCameraDevice;
    private String mSceneMode;
    private Zoom zoom;
    public ListPreference mFlashPreference;

    private List<Integer> mZoomRatios;

    protected ComboPreferences mPreferences;
    protected ShutterSound mShutterSound;
    protected FaceView mFaceView;

    /**
     * Pending update bits: 1 = initialize, 2 = zoom, 4 = preference.
     */
    private int mUpdateSet;

    /**
     * When true and continuous focus is supported, continuous focus mode is used.
     */
    private boolean mDynamicFocus = true;

    /**
     * The smile state moves to DONE before the shutter click, so one PROCESSING state yields at
     * most one capture. The face view is paused around the click.
     */
    class MyFaceDetectionCallback implements FaceDetectionCallback {
        @Override
        public void onSmile(boolean smile) {
            if(smile) {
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
            // Blink results are ignored while blink detection is disabled, so mEyeBlinking keeps
            // its last value.
            if (mBlinkDetectionEnabled) {
                mEyeBlinking = blink;
            }
        }
    }

    protected void preparePreviewCallback() {}

    /**
     * The flash is adjusted only when continuous focus is not in use. Without flash it is forced
     * off during focus; with flash, an "off" mode is replaced by the preference. Message 17 is
     * then delayed 100 ms so the pushed flash setting applies first; otherwise it is sent at once.
     */
    @Override
    public void autoFocus(boolean hasFlash) {
        if (mCameraDevice == null || mParameters == null) return;

        if (!canContinueFocus() && mDynamicFocus) {
            if (hasFlash) {
                String flashMode = mParameters.getFlashMode();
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
            mHandler.sendEmptyMessageDelayed(17, 100);
        } else {
            mHandler.sendEmptyMessage(17);
        }

    }

    @TargetApi(16)
    private final class AFMoveCallback implements Camera.AutoFocusMoveCallback {
        @Override
        public void onAutoFocusMoving(boolean start, Camera camera) {
            mFocusManager.onAutoFocusMoving(start);
        }
    }

    @Override
    public void cancelAutoFocus() {
        // Removing message 17 keeps a delayed focus request from firing after the cancel.
        mHandler.removeMessages(17);
        if(mCameraDevice != null) {
            mCameraDevice.cancelAutoFocus();
            setCameraState(1);
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void startFaceDetection() {
        if (!ApiHelper.HAS_FACE_DETECTION) return;

        // mParameters must be non-null here. The started flag keeps a second call from registering
        // the listener twice, and devices reporting zero faces are skipped.
        if (mFaceDetectionStarted || mParameters.getMaxNumDetectedFaces() <= 0) return;

        mFaceDetectionStarted = true;
        mFaceView.clear();
        mFaceView.setVisibility(View.VISIBLE);
        mFaceView.setDisplayOrientation(mCameraDisplayOrientation);
        mFaceView.setMirror(isFrontCamera());
        mFaceView.resume();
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

        // The flag is cleared before the device is stopped, so a later start is allowed again.
        mFaceDetectionStarted = false;
        mCameraDevice.setFaceDetectionListener(null);
        mCameraDevice.stopFaceDetection();
        if (mFaceView != null) mFaceView.clear();
    }

    @Override
    public void setFocusParameters() {
        LogUtils.debug("BaseModule", "setFocusParameters");
         // Skipped while paused. The focus and metering areas are pushed asynchronously.
         if(!mPaused) {
             LogUtils.debug("BaseModule", "setFocusParameters");
             setFocusAreasIfSupported();
             setMeteringAreasIfSupported();
             if(mCameraDevice != null) {
                 mCameraDevice.setParametersAsync(mParameters);
             }
         }
     }

    /**
     * A pending preview restart takes priority and returns early, so the updateSet bits are not
     * applied on that call. Example: updateSet 5 runs initialize and preference but not zoom.
     */
    protected void setCameraParameters(int updateSet) {
        if(mNeedRestartPreview) {
            stopPreview();
            mNeedRestartPreview = false;
            startPreview();
            return;
        }

        if (CameraSettings.getCameraId() != mCameraId) {
            loadCameraPreferences();
        }
        // update set bits: 1 = initialize, 4 = preference, 2 = zoom
        if ((updateSet & 1) != 0) {
            updateCameraParametersInitialize();
        }
        if ((updateSet & 4) != 0) {
            updateCameraParametersPreference();
        }
        if ((updateSet & 2) != 0) {
            updateParametersZoom();
        }
        // Without a device the changes stay only in mParameters. On SC_03D, message 22 is sent
        // before the push whenever the focus state is non-zero.
        if (mCameraDevice != null){
            if ("SC_03D".equals(Models.getModel())) {
                if (mFocusManager.getFocusState() != 0) {
                    mHandler.sendEmptyMessage(22);
                }
            }
            mCameraDevice.setParameters(mParameters);
        }
    }

    /**
     * Bits accumulate across calls until applied, so a zoom request (2) followed by a preference
     * request (4) is applied once as 6. Without a device the bits are discarded, because
     * everything is set when the device opens. While the camera is busy, message 4 is scheduled at
     * most once, 1000 ms later.
     */
    protected void setCameraParametersWhenIdle(int additionalUpdateSet) {
        mUpdateSet |= additionalUpdateSet;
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
            if (!mHandler.hasMessages(4)) {
                mHandler.sendEmptyMessageDelayed(4, 1000);
            }
        }
    }

    /**
     * Selects the highest supported preview frame rate. A non-null but empty list makes
     * Collections.max throw NoSuchElementException.
     */
    private void updateCameraParametersInitialize() {
        if(mParameters != null) {
            List<Integer> frameRates = mParameters.getSupportedPreviewFrameRates();
            if (frameRates != null) {
                Integer max = Collections.max(frameRates);
                mParameters.setPreviewFrameRate(max);
            }

            mParameters.set("recording-hint", "false");
            if (CameraUtils.isVideoStabilizationSupported(mParameters)) {
                mParameters.set("video-stabilization", "false");
            }
        }
    }

    /**
     * The three groups fail independently. An exception skips the rest of its own group and is
     * swallowed silently. Scene mode must come before focus mode, because focus mode depends on
     * the scene returned.
     */
    protected void updateCameraParametersPreference() {
        if(mParameters != null) {
            try{
                setCameraParamCompatible(mParameters);
                setAutoExposureLockIfSupported();
                setAutoWhiteBalanceLockIfSupported();
                setFocusAreasIfSupported();
                setMeteringAreasIfSupported();
            }catch(Exception e){
            }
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
     * Only the first present key among cam-mode, nv-mode-hint and camera-mode is written. The
     * GN708W front-camera override runs after that chain, so it wins. When continuous focus is
     * used on JB or later, mCameraDevice must be non-null here.
     */
    private void setCameraParamCompatible(Camera.Parameters params) {
        if(params == null) return;

        if(!ApiHelper.AFTER_ICS) params.set("record-size","");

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
     * Only the default scene lets the module choose focus: continuous when dynamic focus is on and
     * supported, otherwise the focus manager's mode. Any other scene forces the focus manager to
     * use whatever focus mode the parameters already hold.
     */
    protected void updateParametersFocusMode(String sceneMode) {
        if (null == sceneMode) {
            return;
        }
        if (mParameters == null || mFocusManager == null) {
            return;
        }

        if(SceneMode.instance(mCameraId).getDefault(mParameters).equals(sceneMode)) {
            mFocusManager.overrideFocusMode(null);
            if (mDynamicFocus && canContinueFocus()) {
                FocusMode.instance(mCameraId).set(mParameters,FocusMode.instance(mCameraId).getContinueFocusMode());
            } else {
                FocusMode.instance(mCameraId).set(mParameters, mFocusManager.getFocusMode());
            }
        } else {
            mFocusManager.overrideFocusMode(mParameters.getFocusMode());
        }
    }

    protected void updateCameraParametersAntibanding(String defaultValue) {
        try {
            if (Build.isPepper() || CameraSettings.devicesNeed50HzAsDefault()) {
                defaultValue = "50hz";
            }
            String antibanding = mPreferences.getString("pref_camera_antibanding_key",defaultValue);
            List<String> supportedAntibanding = mParameters.getSupportedAntibanding();
            if (CameraUtils.isSupported(antibanding, supportedAntibanding)) {
                mParameters.setAntibanding(antibanding);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    protected void updateCameraParametersMetering(String defaultValue) {
            String metering = mPreferences.getString("pref_camera_metering_key",defaultValue);
            Metering.Metering.set(mParameters, metering);
    }

    /**
     * ZSL is turned off and persisted only when the device has small memory and the picture size
     * is large. Change monitoring is restored in finally even if the write throws. HDR is always
     * set off.
     */
    protected void updateCameraParameterQCamera() {
        try {
            String zslMode = mPreferences.getString("pref_qcamera_zsl_key", "off");
            if ("on".equals(zslMode)) {
                if (CameraSettings.isSmallMemory(getContext())) {
                    ResolutionSize size = PictureSize.instance(mCameraId).get(mParameters);
                    boolean isLargePicture = PictureSize.isLargePictureSize(size);
                    if (isLargePicture) {
                        try {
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
            QCamera.instance().setZSLMode(mParameters, zslMode);
            QCamera.instance().setHDRMode(mParameters, "off");
        } catch (NullPointerException e) {
        }
    }

    /**
     * A stored value outside the device range is logged and ignored, so the previous compensation
     * stays. Example: range -2..2, stored 3, unchanged.
     */
    protected void updateParamtersExposure() {
        try{
            if(mParameters == null) return;

            int exposure = CameraSettings.readExposure(mPreferences);
            int max = mParameters.getMaxExposureCompensation();
            int min = mParameters.getMinExposureCompensation();
            if (exposure >= min && exposure <= max) {
                mParameters.setExposureCompensation(exposure);
            } else {
                LogUtils.debug("BaseModule", "invalid exposure range: " + exposure);
            }
        }catch(NullPointerException e){
        }
    }

    protected void updateParametersFlashMode() {
        String flashMode;
        if(mFlashPreference != null) {
            flashMode = mFlashPreference.getValue();
            FlashMode.instance(mCameraId).set(mParameters, flashMode);
        } else{
            flashMode = mPreferences.getString("pref_camera_flashmode_key",getDefaultFlashMode());
            FlashMode.instance(mCameraId).set(mParameters, flashMode);
        }
    }

    /**
     * Skipped without a device or in states 3 and 4. The flash preference object takes precedence
     * over the stored preference.
     */
    protected void updateFlashBeforeCapture() {
        String flashMode;
        if (mCameraDevice == null || (mCameraState == 3 || mCameraState == 4)) {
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

    protected String updateParametersWhiteBanlance() {
        WhiteBalance wb = WhiteBalance.instance(mCameraId);
        String defaultValue = wb.getDefault(mParameters);
        String whiteBalance = mPreferences.getString("pref_camera_whitebalance_key", defaultValue);
        wb.set(mParameters,whiteBalance);
        return whiteBalance;
    }

    /**
     * Returns null only when there are no parameters. Without preferences the current mode is
     * returned unchanged. A stored mode the device does not support is never applied; the current
     * mode is returned instead, or "auto" if the device reports none.
     */
    protected String updateParametersSceneMode() {
        if (mParameters == null) return null;
        SceneMode sm = SceneMode.instance(mCameraId);
        if(mPreferences == null) {
            return sm.get(mParameters);
        }
        String defaultValue = sm.getDefault(mParameters);
        String sceneMode = mPreferences.getString("pref_camera_scenemode_key", defaultValue);
        if (CameraUtils.isSupported(sceneMode, sm.getSupported(mParameters))) {
            if (!sceneMode.equals(sm.get(mParameters))) {
                if ("ZTE_V987".equals(Models.getModel())) {
                    // On ZTE_V987, switching to a non-default scene first resets to the default
                    // and pushes it before the new mode is set.
                    if (!sceneMode.equals(sm.getDefault(mParameters))&& mCameraDevice != null) {
                        sm.set(mParameters,sm.getDefault(mParameters));
                        mCameraDevice.setParameters(mParameters);
                    }
                }
                // On HTL21 the scene mode is set only after the parameters are re-read from the
                // device, so the re-read cannot drop it.
                if (!"HTL21".equals(Models.getModel())) {
                    sm.set(mParameters, sceneMode);
                }
                if (!QCamera.instance().isZSLMode() && mCameraDevice != null) {
                    if (mParameters == null) return null;
                    String whiteBalance = mParameters.getWhiteBalance();
                    // in auto scene mode, restore the white balance from the preferences
                    if("auto".equals(sceneMode)) {
                        whiteBalance = mPreferences.getString("pref_camera_whitebalance_key", WhiteBalance.instance(mCameraId).getDefault(mParameters));
                    }
                    // The push and re-read are skipped in ZSL mode or without a device. After the
                    // re-read, mParameters is a new object, so any reference taken earlier is
                    // stale. White balance is re-applied from the value captured before the push:
                    // in "auto" scene that is the stored preference, otherwise the value the
                    // parameters held.
                    mCameraDevice.setParameters(mParameters);
                    // re-read the parameters from the device
                    Camera.Parameters params = mCameraDevice.getParameters();
                    if (params != null) {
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
            sceneMode = sm.get(mParameters);
            if (sceneMode == null) {
                sceneMode = "auto";
            }
        }
        return sceneMode;
    }

    /**
     * A value of 3 maps to quality 100, and so does any lookup failure. The finally block always
     * writes the quality. A null mParameters throws there and is caught by the outer handler.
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

    /**
     * Contrast is left untouched when no average value is available.
     */
    protected void updateParametersContrast() {
        String defaultValue = getAverageValue("contrast");
        if (null != defaultValue) {
            String contrast = mPreferences.getString("pref_camera_contrast_key", defaultValue);
            mParameters.set("contrast", contrast);
        }
    }

    /**
     * Set only when the device reports a real range (min != max) and a value is stored. The
     * sentinel marks no stored value.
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

    private void updateParametersIso() {
        if (mParameters != null) {
            String defaultValue = "NOTFOUNDERROR";
            String iso = mPreferences.getString("pref_camera_iso_key", defaultValue);
            ISO.instance(mCameraId).set(mParameters,iso);
        }
    }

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
     * Same rule as brightness, but the stored value is checked before the range is read.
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
     * Clamps the zoom index to the last supported ratio, for example index 12 with 10 ratios
     * becomes 9. Nothing happens while zoom is null.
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

}
