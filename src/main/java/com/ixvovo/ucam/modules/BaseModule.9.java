package com.ixvovo.ucam.modules;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;
import com.ixvovo.ucam.CameraActivity;
import com.ixvovo.ucam.CameraHardwareException;
import com.ixvovo.ucam.CameraHolder;
import com.ixvovo.ucam.CameraManager;
import com.ixvovo.ucam.CameraModule;
import com.ixvovo.ucam.Const;
import com.ixvovo.ucam.FocusOverlayManager;
import com.ixvovo.ucam.LocationManager;
import com.ixvovo.ucam.R;
import com.ixvovo.ucam.UCamApplication;
import com.ixvovo.ucam.compatible.Models;
import com.ixvovo.ucam.compatible.ResolutionSize;
import com.ixvovo.ucam.compatible.params.FlashMode;
import com.ixvovo.ucam.compatible.params.FocusMode;
import com.ixvovo.ucam.compatible.params.PreviewSize;
import com.ixvovo.ucam.compatible.params.Zoom;
import com.ixvovo.ucam.delaycapture.DelayCapture;
import com.ixvovo.ucam.modules.magiclens.Magiclens;
import com.ixvovo.ucam.modules.menu.OnModuleMenuVisibleListener;
import com.ixvovo.ucam.modules.videocamera.VideoCompatible;
import com.ixvovo.ucam.sensormanager.CameraSensorManager;
import com.ixvovo.ucam.sensormanager.SensorConst;
import com.ixvovo.ucam.settings.CameraSettings;
import com.ixvovo.ucam.settings.ComboPreferences;
import com.ixvovo.ucam.settings.ListPreference;
import com.ixvovo.ucam.settings.PreferenceGroup;
import com.ixvovo.ucam.settings.widget.SettingAdvancedActivity;
import com.ixvovo.ucam.ui.PreviewFrameLayout;
import com.ixvovo.ucam.ui.ShutterButton;
import com.ixvovo.ucam.ui.overlay.FocusRenderer;
import com.ixvovo.ucam.ui.overlay.ZoomRenderer;
import com.ixvovo.ucam.utils.BitmapUtils;
import com.ixvovo.ucam.utils.LogUtils;
import com.ixvovo.ucam.variant.Build;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseModule
    implements CameraModule,
        FocusOverlayManager.Listener,
        LocationManager.Listener,
        PreviewFrameLayout.OnSizeChangedListener,
        ShutterButton.OnShutterButtonListener,
        SurfaceHolder.Callback,
        SharedPreferences.OnSharedPreferenceChangeListener,
        View.OnClickListener,
        OnModuleMenuVisibleListener
{
    protected boolean mPaused;
    public int mCameraId = Const.CAMERA_BACK;
    protected PreferenceGroup mPreferenceGroup;
    protected int mPreviewWidth = 0;   // Used to calculate callback buffer size
    protected int mPreviewHeight = 0;  // Used to calculate callback buffer size
    protected CameraManager.CameraProxy mCameraDevice;
    protected int mPreviewFormat = 0; // default preview format
    protected int mBitPerPixels = 0; // bits per pixel in the preview format
    protected Camera.Parameters mParameters;
    protected Camera.Parameters mInitialParams;
    protected boolean mFirstTimeInitialized;
    private final int mModuleId;

    protected BaseHandler mHandler = new BaseHandler();
    protected boolean mMediaRecorderRecording = false;
    protected FocusOverlayManager mFocusManager;

    protected ViewGroup  mRootView;
    public ListView mSettingListView;
    protected ComboPreferences mPreferences;
    protected ShutterButton mShutterButton;
    protected CameraActivity mActivity;
    protected FocusRenderer mFocusRenderer;
    protected ZoomRenderer mZoomRenderer;
    protected long mLastClickTime = 0;
    protected Rect mBottomBarRect = new Rect();

    // for delay capture mode
    protected DelayCapture  mDelayCapture = null;

    /**
     * Clicks less than 500 ms after the last launch are ignored. The timestamp is set only when a
     * launch is attempted.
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
                app.mCameraActivity = mActivity; // Save the current activity
                // The preference group and initial parameters are stored on the application, and
                // only the returned tokens travel in the intent.
                intent = new Intent(mActivity, SettingAdvancedActivity.class)
                        .putExtra("extra_pref_xml", getSettingsPrefenceXml())
                        .putExtra("extra_preference_group", app.mPreferenceGroup.put(mPreferenceGroup))
                        .putExtra("extra_camera_module", mModuleId)
                        .putExtra("extra_init_parameters", app.mInitParameters.put(mInitialParams))
                        .putExtra("extra_is_from_camera_interface", true);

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

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mActivity.hideArcTopSettings(false);
                }
            });
        }
    }

    public long getPreferenceGroupToken() {
        UCamApplication app = (UCamApplication) mActivity.getApplication();
        return app.mPreferenceGroup.put(mPreferenceGroup);
    }

    protected int                mCameraDisplayOrientation;
    protected int                mJpegRotation;
    protected int                mOrientation = 0;
    protected int                mCameraState = 0;
    protected boolean            mAntiVibrating;
    protected byte[][]           mPreviewCallBackBuffer = null;

    /**
     * Does nothing until newDataBuffer has allocated buffers and a camera is open. The index
     * advances before use and wraps, so with the one buffer it always hands back index 0.
     */
    protected void addPreviewBuffer() {
        if (mCameraDevice != null && mPreviewCallBackBuffer != null) {
            mBufIndex = (mBufIndex + 1) % mPreviewCallBackBuffer.length;
            mCameraDevice.addCallbackBuffer(mPreviewCallBackBuffer[mBufIndex]);
        }
    }


    /**
     * Allocates the single preview callback buffer. The preview width times height always decides
     * the pixel count, so the queried preview size, or 384000 when none is returned, is replaced
     * whenever it differs. For example, 640x480 at 12 bits per pixel gives 307200 * 12 / 8 =
     * 460800 bytes.
     */
    protected void newDataBuffer() {
        ResolutionSize size = PreviewSize.instance(mCameraId).get(mParameters);
        int pixelsize = 0;
        if (size != null) {
            pixelsize = size.width * size.height;
        } else {
            pixelsize = 384000;
        }
        if (pixelsize != (mPreviewWidth * mPreviewHeight))
            pixelsize = mPreviewWidth * mPreviewHeight;
        calcYuvSize();
        int frameSize = pixelsize * mBitPerPixels / 8;
        // The buffer is reallocated only when it is missing or its length differs from frameSize.
        // After an OutOfMemoryError the reference is dropped, a collection is requested and the
        // allocation is tried again, so the loop exits only once a buffer of exactly frameSize
        // bytes exists.
        while (true) {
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

    protected int mBufIndex = 0;

    /**
     * Leaves the previous format and bit depth untouched when no parameters are loaded.
     */
    protected void calcYuvSize() {
        if (mParameters != null) {
            mPreviewFormat = mParameters.getPreviewFormat();
            mBitPerPixels = ImageFormat.getBitsPerPixel(mPreviewFormat);
            // This model's bit depth is forced to 14. The override happens before the negative
            // check, so it is kept.
            if ("sp7710ga".equals(Models.getModel()))
            {
                mBitPerPixels = 14;
            }
            LogUtils.debug("BaseModule", "CameraActivity.calcYuvSize(): mPreviewFormat = " + mPreviewFormat
                    + ", mBitPerPixels = " + mBitPerPixels);
            // getBitsPerPixel returns -1 for formats it does not know. Falling back to NV21 at 12
            // bits keeps frameSize in newDataBuffer positive.
            if (mBitPerPixels < 0) {
                mBitPerPixels = 12;
                mPreviewFormat = ImageFormat.NV21;
            }
        }
    }

    protected CameraSensorManager mSensorManager = null;

    private void setDynamicFocusSettingIfNeeded() {
        if (needDynamicFocus() && mSensorManager != null) {
            mSensorManager.registerSensor(SensorConst.SENSOR_REF_FOCUS);
        }
    }

    protected boolean isFrontCamera() {
        return CameraHolder.instance().isFrontCamera(mCameraId);
    }

    protected void gotoEdit(Uri saveUri, String filepath, int degree){
        try {
            Intent intent = new Intent();
            intent.setClassName("com.ixvovo.ucam", "com.ixvovo.uphoto.ImageEditControlActivity");
            intent.setDataAndType(saveUri, "image/*");
            intent.putExtra("PictureDegree", degree);
            intent.putExtra("extra_from_inner", true);
            intent.putExtra("ImageFileName", filepath);
            // Only module id 25 adds the entry_uphoto_module extra.
            if (mModuleId == 25) {
                intent.putExtra("entry_uphoto_module", 20);
            }
            mActivity.startActivity(intent);
            mActivity.overridePendingTransition(0, 0);
        } catch (Exception e) {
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
     * Taps are ignored while paused, before first-time init, and in camera states 0, 3 and 4.
     */
    protected void touchOperationTapUp(View r, int x, int y) {
        boolean snapped = false;
        if (!mPaused && mCameraDevice != null && mFirstTimeInitialized && mCameraState != 3
                && mCameraState != 4 && mCameraState != 0) {
            // On this model, a tap is dropped while the focus renderer is in state 1.
            if (mFocusRenderer != null && "SM_N900".equals(Models.getModel())
                        && mFocusRenderer.getState() == 1)
                return;
            if (isFocusOnTouch()) {
                // Removing message 27 before re-sending it keeps only one pending 5-second timeout
                // per tap.
                mHandler.removeMessages(27);
                FocusMode.instance(mCameraId).set(mParameters, mFocusManager.getFocusMode());
                mFocusManager.handleAreaFocus(2, x, y);
                mHandler.sendEmptyMessageDelayed(27, 5000L);
                snapped = true;
            }

            // When touch focus already ran, the focus press is not simulated again. Capture
            // happens only while getPowerStatus is false, matching setPowerStatus disabling the
            // shutter when power is low.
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
     * The start angle is the negated device orientation, for example 90 becomes -90 and is
     * normalised to 270. When the orientation is unknown, the display orientation is used. When
     * degree matches the JPEG rotation and is non-zero, the display orientation is always used.
     */
    protected Bitmap rotateToScreen(Bitmap source, int degree) {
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
        // On devices whose front data is already mirrored vertically, the angle is passed on
        // without normalising and without mirroring.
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

            // The angles built below are not reduced modulo 360, so values such as 270 + 270 reach
            // rotateAndMirror as they are.
            if (mActivity.moduleId == 17) {
                if (getId() == 33
                        && !isFrontCamera()) {
                    rotated = BitmapUtils.rotateAndMirror(source, mOrientation + rotation, isFrontCamera());
                } else {
                    if (getId() == 4) {
                        if (!isFrontCamera()) {
                            // An unknown orientation (-1) matches no case and falls through to the
                            // general rotation below.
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
                    // Magiclens adds a quarter turn at 0 and three quarters at 180. Other angles
                    // keep the plain rotation.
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
                rotated = BitmapUtils.rotateAndMirror(source, rotation, isFrontCamera());
            }
        }

        return rotated;
    }

    /**
     * Same angle rules as rotateToScreen without the module-specific and Magiclens branches. On
     * the normal path the front camera is always mirrored.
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
     * Returning true consumes the key. A missing default volume mode or the "none" mode consumes
     * it without any action. mPreferences, mDelayCapture and mFocusManager must be non-null once a
     * volume key reaches the mode checks.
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
            String locVolumeHandleMode = CameraSettings.probeDefaultVolumeMode();
            if (locVolumeHandleMode == null) {
                return true;
            }

            String customKey = "sf_pref_camera_volumekey_custom_key";

            String volumeHandleMode = mPreferences.getString(customKey, locVolumeHandleMode);
            if ("none".equals(volumeHandleMode)) {
                return true;
            }

            // In state 2, a running autofocus is cancelled unless the key is used for snapping or
            // a delay capture or anti-vibration is in progress.
            if (mCameraState == 2
                    && !mDelayCapture.isDelayCapturing()
                    && !mAntiVibrating
                    && !"snap".equals(volumeHandleMode)) {
                mFocusManager.cancelAutoFocus();
            }

            // volume keys used for zoom
            if ("focus".equals(volumeHandleMode)) {
                if (mCameraState == 1) {
                    // Before ICS, zoom is skipped while recording.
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

        return handled;
    }

    /**
     * Ends the zoom gesture that the key-down handler began in "focus" mode. Without preferences
     * the mode counts as "none", so the key is consumed.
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
     * Storage at or below 50,000,000 bytes counts as insufficient.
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
     * Caches the bottom bar's hit rectangle. The previous rectangle stays if the view is absent.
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

    protected boolean isBurstCapturing() {
        return false;
    }

    /**
     * Opens the back camera only long enough to switch the "qc-pip-mode" key on, then releases it.
     * Returns without changes if the camera cannot be opened.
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
     * Turns "qc-pip-mode" off on the open device. Does nothing without parameters or a device.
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

    public Magiclens mMagiclens = null;

    protected String getDefaultFlashMode() {
        return FlashMode.instance(mCameraId).getDefault(mParameters);
    }

    @Override
    public void onChangeModule() {

    }

    // Drops the volume-key zoom option, falling back to "none" if it was selected
    protected void removeVolumeKeyFocus(PreferenceGroup pg) {
        // The preference must exist in the group and hold a non-null value.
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
}
