/*
 * Runs a three-shot self-portrait panorama: the first shot is taken straight ahead, then a guided
 * sweep to one side, then the other. mPmkState combines a phase bit with a direction bit. A
 * shutter press starts the sweep. Each saved JPEG is passed to PanoramaEngine and moves the state
 * on. While a PREVIEW phase is active, the gyroscope (or native tracking on preview frames when
 * there is no gyroscope) moves SelfPmkView's offset until it asks for the next shot. stopCapture
 * ends every sweep: it restores the UI, saves the stitched image when asked, and releases the
 * engine.
 */
package com.ixvovo.ucam.modules;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import com.ixtanex.selfportrait.util.CameraUtil;
import com.ixtanex.selfportrait.util.DensityUtil;
import com.ixvovo.ucam.CameraHolder;
import com.ixvovo.ucam.R;
import com.ixvovo.ucam.compatible.ResolutionSize;
import com.ixvovo.ucam.compatible.params.PictureSize;
import com.ixvovo.ucam.jni.PanoramaEngine;
import com.ixvovo.ucam.jni.PanoramaTrackInfo;
import com.ixvovo.ucam.modules.videocamera.VideoUtils;
import com.ixvovo.ucam.settings.CameraSettings;
import com.ixvovo.ucam.settings.ListPreference;
import com.ixvovo.ucam.settings.PreferenceGroup;
import com.ixvovo.ucam.thumbnail.ThumbnailController;
import com.ixvovo.ucam.ui.PreviewFrameLayout;
import com.ixvovo.ucam.ui.PreviewSurfaceView;
import com.ixvovo.ucam.ui.RotateCircleImageView;
import com.ixvovo.ucam.ui.RotateImageView;
import com.ixvovo.ucam.ui.SelfPmkView;
import com.ixvovo.ucam.ui.ShutterButton;
import com.ixvovo.ucam.utils.CommentUtils;
import com.ixvovo.ucam.utils.Rotate3dAnimation;
import com.ixvovo.ucam.utils.UiUtils;
import com.ixvovo.ucam.variant.Build;
import com.ixvovo.ucomm.stat.StatApi;

import java.util.List;

@SuppressLint("NewApi")
public class SelfPMKModule extends NormalModule implements Animation.AnimationListener, SensorEventListener {

    /**
     * Direction bits (0x10, 0x8, 4) never overlap the phase bits (1, 2), so adding them works like
     * OR. For example, PMK_STATE_PREVIEW + PMK_DIR_LEFT is 0x12, and masking off PREVIEW leaves
     * 0x10.
     */
    private static final int PMK_DIR_LEFT = 0x10;
    private static final int PMK_DIR_RIGHT = 0x8;
    private static final int PMK_DIR_CENTER = 4;
    private static final int PMK_STATE_IDLE = 0;
    private static final int PMK_STATE_CAPTURE = 1;
    private static final int PMK_STATE_PREVIEW = 2;

    /**
     * Native stitcher shared through getInstance. Init is called when a sweep starts and UnInit
     * when it stops.
     */
    private PanoramaEngine mEngine = PanoramaEngine.getInstance();
    private PanoramaTrackInfo mPanoramaTrackInfo = null;
    private SelfPmkView mPmkView = null;

    /**
     * Zero only when no sweep is running; several methods check for exactly PMK_STATE_IDLE to
     * decide whether controls may be enabled.
     */
    private int mPmkState = PMK_STATE_IDLE;

    private View mArrowLeft = null;
    private View mArrowRight = null;
    private View mHelpLeft = null;
    private View mHelpRight = null;
    private View mIvLeft = null;
    private View mIvRight =  null;

    private Animation mAnimArrowLeft = null;
    private Animation mAnimArrowRight = null;

    private SensorManager mSensorManager = null;
    private Sensor mGyrSensor = null;
    /**
     * Nanosecond timestamp of the previous gyroscope event. Zero means there is no earlier sample
     * yet.
     */
    private long mLastTime = 0L;

    protected SelfPMKModule(){
        super(MODULE_SELFPMK);

    }

    @Override
    public void initPreference(CameraSettings settings, PreferenceGroup group) {
        // Under the full-size flag, the picture-size list is limited to the sizes returned by
        // getOnly43PictureSizeList. The preference is removed when fewer than two choices remain,
        // since there would be nothing to pick.
        if(group != null && settings != null) {
            if (Build.UCAM_FULL_SIZE.isOn()) {
                ListPreference pPictureSize = group.findPreference("pref_camera_picturesize_key");
                if (pPictureSize != null) {
                    List<ResolutionSize> listSize = PictureSize.instance(mCameraId).getSupported(mParameters);
                    if(listSize == null || listSize.size() < 2) {
                        CameraSettings.removePreference(group, "pref_camera_picturesize_key");
                    } else{
                        List<ResolutionSize> listUse43 = CommentUtils.getOnly43PictureSizeList(listSize);
                        if(listUse43 == null || listUse43.size() < 2) {
                            CameraSettings.removePreference(group, "pref_camera_picturesize_key");

                        } else{
                            String[] labels = new String[listUse43.size()];
                            String[] values = new String[listUse43.size()];
                            for (int i = 0; i < listUse43.size(); i++) {
                                ResolutionSize rs = listUse43.get(i);
                                values[i] = rs.toString();
                                labels[i] = rs.toDisplayString();
                            }
                            pPictureSize.setEntries(labels);
                            pPictureSize.setEntryValues(values);
                        }
                    }
                }
                CameraSettings.removePreference(group, "sf_pref_zoom_operation_type_key");
                removeVolumeKeyFocus(group);
            } else {
                CameraSettings.removePreference(group, "pref_camera_picturesize_key");
            }
            CameraSettings.removePreference(group, "sf_pref_camera_dynamicfocus_key");
        }
    }

    @Override
    protected void initializeModuleControls() {
        // Reused output object that PreviewTrackingSelf fills on every tracked preview frame.
        mPanoramaTrackInfo = new PanoramaTrackInfo();

        mActivity.setmNeedGestureDetector(false);
        LayoutInflater inflater = mActivity.getLayoutInflater();
        inflater.inflate(R.layout.selfpmk_module, mRootView);

        // Set the preview frame
        mPreviewFrameLayout = (PreviewFrameLayout) mActivity.findViewById(R.id.frame);
        mPreviewFrameLayout.setOnSizeChangedListener(this);

        mPreviewSurfaceView = (PreviewSurfaceView) mActivity.findViewById(R.id.preview_surface_view);
        mPreviewSurfaceView.setVisibility(View.VISIBLE);
        mCameraSurfaceHolder = mPreviewSurfaceView.getHolder();
        mPreviewSurfaceView.getHolder().addCallback(this);

        mShutterButton = (ShutterButton) mRootView.findViewById(R.id.shutter_button);
        mShutterButton.setOnShutterButtonListener(this);

        mBtnSettingView = (RotateImageView) mRootView.findViewById(R.id.top_setting_button);
        mBtnSettingView.setOnClickListener(this);

        mThumbnailLayout= (RelativeLayout) mRootView.findViewById(R.id.review_thumbnail_layout);

        mThumbnailView = (RotateCircleImageView) mRootView.findViewById(R.id.review_thumbnail);
        mThumbnailView.setOnClickListener(this);
        mThumbnailViewSub = (RotateCircleImageView) mRootView.findViewById(R.id.review_thumbnail_substitute);
        mThumbnailViewSub.setOnClickListener(this);
        mRootView.findViewById(R.id.review_thumbnail_layout).setOnClickListener(this);

        mThumbController = new ThumbnailController(mActivity.getResources(), mThumbnailView, mContentResolver);
        mThumbController.setLastImageButton(mThumbnailViewSub);
        mThumbController.setLayout((RelativeLayout) mRootView.findViewById(R.id.review_thumbnail_layout));

        // pmk
        mPmkView = (SelfPmkView) mRootView.findViewById(R.id.selfpmkview);
        mArrowLeft = (View) mRootView.findViewById(R.id.selftpmk_img_left);
        mArrowRight = (View) mRootView.findViewById(R.id.selftpmk_img_right);
        mHelpLeft = (View) mRootView.findViewById(R.id.selftpmk_help_left);
        mHelpRight = (View) mRootView.findViewById(R.id.selftpmk_help_right);
        mIvLeft = (View) mRootView.findViewById(R.id.selfpmk_help_left_iv);
        mIvRight = (View) mRootView.findViewById(R.id.selfpmk_help_right_iv);
        mAnimArrowLeft = AnimationUtils.loadAnimation(mActivity, R.anim.selfpmk_move_left);
        mAnimArrowRight = AnimationUtils.loadAnimation(mActivity, R.anim.selfpmk_move_right);
        mAnimArrowLeft.setAnimationListener(this);
        mAnimArrowRight.setAnimationListener(this);

        // mGyrSensor stays null on devices without a gyroscope. That null is what switches the
        // module to image-based tracking in onPreviewCallback and onShutterButtonClick.
        mSensorManager = (SensorManager)mActivity.getSystemService(Context.SENSOR_SERVICE);
        mGyrSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
    }

    /**
     * Starts an endlessly repeating 3D rotation on a help icon. refreshHelp uses it to swing the
     * icon 0 to 60 degrees (right) or 0 to -60 degrees (left) over 1500 ms.
     */
    private void applyRotation(View v, float startAngle, float endAngle, float depthZ, int duration)
    {
        try {
            v.clearAnimation();
        } catch (Exception e) {
        }
        // Before layout the width is 0, so a 16 dp width is used to keep the pivot off the left
        // edge.
        int width = v.getWidth() == 0 ? DensityUtil.dip2px(mActivity, 16) : v.getWidth();
        final float centerX = width / 2.0f;
        final float centerY = v.getHeight() / 2.0f;
        Rotate3dAnimation rotation = new Rotate3dAnimation(startAngle, endAngle,
                centerX, centerY, depthZ, true);
        // A repeat count of -1 is Animation.INFINITE and mode 1 is Animation.RESTART, so the swing
        // replays from the start until clearAnimation is called.
        rotation.setRepeatCount(-1);
        rotation.setRepeatMode(1);
        rotation.setDuration(duration);
        rotation.setInterpolator(new DecelerateInterpolator());

        rotation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        v.startAnimation(rotation);
    }

    @Override
    protected void initializeAfterCameraOpen() {
        // After the base setup, zoom is disabled in every path (renderer, gestures, current zoom)
        // and the focus UI is hidden. This keeps all shots of a sweep at the same framing.
        super.initializeAfterCameraOpen();
        // Remove the zoom UI
        if (mRenderOverlay != null) {
            mRenderOverlay.remove(mZoomRenderer);
        }
        if (mFocusRenderer!= null) {
            mFocusRenderer.setmHideFocusUI(true);
        }
        if (mGestures != null) {
            mGestures.setEmptyZoom();
        }
        panoramaResetZoom();
        if (mMagiclens != null) {
            mMagiclens.showEffectView(true);
            // The effect type is posted rather than set directly; the callback checks mMagiclens
            // again because it may have become null before the post runs.
            mNormalHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mMagiclens != null) {
                        mMagiclens.setEffectType("filter_makeupnofilter.fs");
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.top_setting_button:
            StatApi.onEvent(mActivity, "capturepage_event", "parameter_capturepage_p");
            mFlashListView.setVisibility(View.GONE);
            // The flag toggles: the first press opens the top settings if they are not already
            // shown, and the next press only clears the flag.
            if (!isArcSetting && !mActivity.mArcTopSettings.isShown()) {
                mActivity.showArcTopSettings();
                isArcSetting  = true;
            } else {
                isArcSetting  = false;
            }
            break;
        case R.id.review_thumbnail:
        case R.id.review_thumbnail_substitute:
        case R.id.review_thumbnail_layout:
            isArcSetting  = false;
            mFlashListView.setVisibility(View.GONE);
            viewLastPicture();
            break;
        default:
            break;
        }

    }

    @Override
    protected void startPreview() {
        super.startPreview();
        // Buffers are recreated on each preview start. One buffer, chosen by advancing mBufIndex
        // round-robin, is queued so that frames arrive through mBufferedPreviewCallback.
        newDataBuffer();
        if (mCameraDevice == null || null == mPreviewCallBackBuffer) {
            return;
        }

        mBufIndex = (mBufIndex + 1) % mPreviewCallBackBuffer.length;
        mCameraDevice.addCallbackBuffer(mPreviewCallBackBuffer[mBufIndex]);
        mCameraDevice.setPreviewCallbackWithBuffer(mBufferedPreviewCallback);
    }

    @Override
    protected void onPreviewCallback(byte[] data) {
        // The buffer is handed back first so preview frames keep flowing even when tracking below
        // is skipped.
        addPreviewBuffer();
        if(mMagiclens != null){
            mMagiclens.setPreviewData(data, mBitPerPixels);
        }
        // Image tracking runs only without a gyroscope and only while a PREVIEW phase bit is set,
        // which stops tracking between a capture() and its savePicture.
        if (mGyrSensor == null && (mPmkState & PMK_STATE_PREVIEW) != 0) {
            int rotation = CameraUtil.getPictureRotation(mCameraId,mOrientation);
            mEngine.PreviewTrackingSelf(data, mPreviewWidth, mPreviewHeight, rotation, mPanoramaTrackInfo);
            int x = mPanoramaTrackInfo.getX();
            int y = mPanoramaTrackInfo.getY();
            // For a rotation of 90 or 270 the frame is sideways to the screen, so the engine's x
            // and y are swapped before reaching the view.
            if(rotation%180 != 0){
                x = mPanoramaTrackInfo.getY();
                y = mPanoramaTrackInfo.getX();
            }
            mPmkView.setOffset(x,y);
            if(mPmkView.needCapture()){
                capture();
                // Clearing PREVIEW and setting CAPTURE keeps the direction bit. For example, 0x12
                // becomes 0x11, which savePicture matches as the left shot.
                mPmkState &= ~PMK_STATE_PREVIEW;
                mPmkState |= PMK_STATE_CAPTURE;
            }
        }
    }

    @Override
    public void onShutterButtonClick() {
        if(checkStorage()){
            // An idle press starts a sweep. With a gyroscope the limit is 0.8 in the integrated
            // angle units of onSensorChanged. Otherwise it is 4/5 of the preview side that runs
            // across the sweep, so 1080 px gives 864.
            if (mPmkState == PMK_STATE_IDLE) {
                if (mGyrSensor != null) {
                    mPmkView.setMaxOffset(0.8f, 0);
                    mLastTime = 0;
                    mSensorManager.registerListener(this, mGyrSensor, SensorManager.SENSOR_DELAY_UI);
                } else {
                    if (mOrientation % 180 == 0) {
                        mPmkView.setMaxOffset(mPreviewHeight * 4 / 5, 0);
                    } else {
                        mPmkView.setMaxOffset(mPreviewWidth * 4 / 5, 0);
                    }
                }
                mPmkView.reset();
                Camera.Size s = mParameters.getPictureSize();
                // The engine is initialised with both preview and picture sizes, since it tracks
                // on preview frames and stitches full JPEGs.
                mEngine.Init(mPreviewWidth, mPreviewHeight, s.width, s.height);

                mShutterButton.setImageResource(R.drawable.ic_control_video_mode_pressed);
                setOtherBtnVisible(false);
                mPmkState = (PMK_STATE_CAPTURE + PMK_DIR_CENTER);
                capture();
                setAEAWLock(true);
                prepareUri();
            } else if (mPmkState == (PMK_STATE_CAPTURE + PMK_DIR_CENTER)) { // stop capture
                stopCapture(false);
            } else {
                stopCapture(true);
            }
        }
    }

    /**
     * Ends any sweep. The stitched result is read with workImage before UnInit releases the
     * engine, and the state is reset before refreshHelp so that it hides the help views.
     */
    private void stopCapture(boolean bSave) {
        setAEAWLock(false);
        if(mGyrSensor != null){
            mSensorManager.unregisterListener(this);
        }
        mPmkView.setVisibility(View.GONE);
        mArrowLeft.clearAnimation();
        mArrowLeft.setVisibility(View.GONE);
        mArrowRight.clearAnimation();
        mArrowRight.setVisibility(View.GONE);
        mShutterButton.setImageResource(R.drawable.ic_camera_mode_select);
        setOtherBtnVisible(true);
        if (bSave) {
            byte[] res = mEngine.workImage();
            if ( res != null && res.length > 0) {
                super.savePicture(res);
            }
        }
        mEngine.UnInit();
        mPmkState = 0;
        refreshHelp();
    }

    /**
     * The focus manager holds the lock flag. The camera parameters copy it only for the locks the
     * device supports, and setParameters then applies it to the camera device.
     */
    private void setAEAWLock(boolean toogle){
        if(mFocusManager!= null){
            mFocusManager.setAeAwbLock(toogle);
        }
        if(mAeLockSupported && mParameters!= null && mFocusManager!= null){
            mParameters.setAutoExposureLock(mFocusManager.getAeAwbLock());
        }
        if(mAwbLockSupported && mParameters!= null && mFocusManager!= null){
            mParameters.setAutoWhiteBalanceLock(mFocusManager.getAeAwbLock());
        }
        if(mParameters!= null && mCameraDevice!=null){
            mCameraDevice.setParameters(mParameters);
        }
    }

    @Override
    protected void savePicture(byte[] data) {
        // Receives each JPEG of the sweep. The state steps CAPTURE+CENTER → PREVIEW+LEFT →
        // CAPTURE+LEFT → PREVIEW+RIGHT → CAPTURE+RIGHT, and the last shot ends the sweep with a
        // save. Other states ignore the data.
        switch (mPmkState) {
        case (PMK_STATE_CAPTURE + PMK_DIR_CENTER):
            mEngine.setImage(data);
            // The preview buffer is queued again so tracking frames resume for the next direction.
            addPreviewBuffer();
            mPmkView.setVisibility(View.VISIBLE);
            mPmkView.setDirection(false);
            mPmkState = (PMK_STATE_PREVIEW + PMK_DIR_LEFT);
            mArrowLeft.setVisibility(View.VISIBLE);
            mArrowLeft.startAnimation(mAnimArrowLeft);
            refreshHelp();
            break;
        case (PMK_STATE_CAPTURE + PMK_DIR_RIGHT):
            mEngine.setImage(data);
            stopCapture(true);
            break;
        case (PMK_STATE_CAPTURE + PMK_DIR_LEFT):
            mEngine.setImage(data);
            addPreviewBuffer();
            mPmkView.setDirection(true);
            mPmkState = (PMK_STATE_PREVIEW + PMK_DIR_RIGHT);
            // The engine's direction tracking is reset before the right-hand sweep starts, at the
            // same point the view is switched with setDirection(true).
            mEngine.resetDirection();
            mArrowLeft.clearAnimation();
            mArrowLeft.setVisibility(View.GONE);
            mArrowRight.setVisibility(View.VISIBLE);
            mArrowRight.startAnimation(mAnimArrowRight);
            refreshHelp();
            break;
        default:
            break;
        }
    }

    private void refreshHelp() {
        mHelpLeft.setVisibility(View.GONE);
        mHelpRight.setVisibility(View.GONE);
        // Masking off the PREVIEW bit leaves just the direction while the user is sweeping.
        // CAPTURE states keep bit 1 and idle is 0, so both fall to the default branch, which stops
        // the help animations.
        int sta = (mPmkState & (~PMK_STATE_PREVIEW));
        switch (sta) {
            case PMK_DIR_RIGHT:
                mHelpRight.setVisibility(View.VISIBLE);
                applyRotation(mIvRight, 0, 60, 0, 1500);
                break;
            case PMK_DIR_LEFT:
                mHelpLeft.setVisibility(View.VISIBLE);
                applyRotation(mIvLeft, 0, -60, 0, 1500);
                break;
            default:
                try {
                    mIvLeft.clearAnimation();
                    mIvRight.clearAnimation();
                } catch (Exception e) {
                }
                break;
        }
    }

    /**
     * Passing false locks the UI for a sweep: navigation buttons are disabled, the thumbnail and
     * settings are hidden, and the shutter flickers. Passing true undoes this, and the switcher is
     * enabled only when there is more than one camera.
     */
    private void setOtherBtnVisible(boolean isStop) {
        if (isStop) {
            mThumbnailLayout.setVisibility(View.VISIBLE);
            mBtnSettingView.setVisibility(View.VISIBLE);
            mShutterButton.clearAnimation();
            mActivity.mSettingButton.setEnabled(true);
            mActivity.mHomePageButton.setEnabled(true);
            mActivity.mSwitcherButton.setEnabled(
                    CameraHolder.instance().getNumberOfCameras() > 1);
        } else {
            mActivity.mHomePageButton.setEnabled(false);
            mActivity.mSwitcherButton.setEnabled(false);
            mActivity.mSettingButton.setEnabled(false);
            mThumbnailLayout.setVisibility(View.GONE);
            mBtnSettingView.setVisibility(View.GONE);
            mShutterButton.startAnimation(VideoUtils.createFlickerAnimation(800));
        }
    }

    private void prepareUri() {
        // The JPEG rotation, location and media URI are fixed once when the sweep starts, using
        // the current picture size. Later shots of the same sweep reuse them.
        mJpegRotation = calcJpegRotation(true);
        //get current location
        mLocation = mLocationManager.getCurrentLocation();

        //set Gps parameters which sent to HAL here
        long dateTaken = System.currentTimeMillis();
        if(mParameters != null && mLocation != null){
            UiUtils.setGpsParameters(mParameters, mLocation, dateTaken);
        }
        ResolutionSize rs = PictureSize.instance(mCameraId).get(mParameters);
        if(mImageNamer != null && rs != null && mActivity.moduleId != MODULE_CAMERA_INTERFACE)
            mImageNamer.prepareUri(mContentResolver, dateTaken, rs.width, rs.height, mJpegRotation);
    }

    @Override
    public boolean onBackPressed() {
        boolean handled = true;
        // During a sweep, Back cancels it without saving and is reported as handled instead of
        // leaving the module.
        if(mPmkState != PMK_STATE_IDLE){
            stopCapture(false);
        }
        else{
            handled = super.onBackPressed();
        }
        return handled;
    }

    @Override
    public void onPauseAfterSuper() {
        // A pause mid-sweep discards it, so the engine is released before the base class pauses.
        if(mPmkState != PMK_STATE_IDLE){
            stopCapture(false);
        }
        super.onPauseAfterSuper();
    }

    @Override
    protected void setPictureSize() {
        String szPicture = mPreferences.getString("pref_camera_picturesize_key", null);
        // With no stored preference, initialSceneryPictureSize is run and the preference is read
        // again. If it is still absent, the picture size is left unchanged.
        if (szPicture == null) {
            CameraSettings.initialSceneryPictureSize(mActivity, mParameters);
            szPicture = mPreferences.getString("pref_camera_picturesize_key", null);
            if(szPicture != null)
                PictureSize.instance(mCameraId).set(mParameters, new ResolutionSize(szPicture));
        } else {
            PictureSize.instance(mCameraId).set(mParameters, new ResolutionSize(szPicture));
        }
    }

    @Override
    protected void updateTopSettingsIcon() {
        // While a sweep runs, the settings button stays disabled and the top icons are not
        // refreshed.
        if (mPmkState == PMK_STATE_IDLE) {
            super.updateTopSettingsIcon();
            mActivity.mSettingButton.setEnabled(true);
        }
        else
            mActivity.mSettingButton.setEnabled(false);
    }

    @Override
    protected boolean isNeedCaptureImageProcess() {
        return false;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Only the two arrow animations use this listener, so the else branch handles
        // mAnimArrowRight. Each arrow is hidden after it plays once.
        if (animation == mAnimArrowLeft) {
            mArrowLeft.clearAnimation();
             mArrowLeft.setVisibility(View.GONE);
        }
        else{
            mArrowRight.clearAnimation();
            mArrowRight.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onViewClick(View v) {
        if(v != null){
            switch(v.getId())
            {
                case R.id.btn_advance_settings:
                    if(getId() == MODULE_PANORAMA)
                        StatApi.onEvent(mActivity, "capturepage_event", "setting_capturepage_p");
                    StatApi.CY_onEvent(mActivity, "Btn_chilun1");
                    onClickAdvanceSettings();
                    break;
                case R.id.top_switcher_button:
                    if (mActivity != null) {
                        disableAllButton();
                        mActivity.enabledTopIcon(false);
                        // The switcher leaves for one of two panorama modules, chosen by
                        // ASDModule.isARMV5orV6.
                        if(ASDModule.isARMV5orV6()){
                            mActivity.changeModule(MODULE_PANORAMA);
                        }else{
                            mActivity.changeModule(MODULE_PANORAMANEW);
                        }
                    }
                    break;
                default:
                    super.onViewClick(v);
                    break;
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // While sweeping, the y-axis rate in rad/s is multiplied by the seconds since the last
        // event. For example, 1.5 rad/s over 20,000,000 ns gives 0.03. The first sample uses a
        // step of 0 so it does not integrate from timestamp zero.
        if ((mPmkState & PMK_STATE_PREVIEW) != 0) {
            float timeStep = (event.timestamp - mLastTime) / 1000000000.0f;
            if (mLastTime == 0) {
                timeStep = 0.0f;
            }
            mPmkView.moveOffset(event.values[1] * timeStep, 0);
            if (mPmkView.needCapture()) {
                capture();
                mPmkState &= ~PMK_STATE_PREVIEW;
                mPmkState |= PMK_STATE_CAPTURE;
            }
            mLastTime = event.timestamp;
        } else {
            // Clearing the timestamp outside PREVIEW means the next sweep direction also starts
            // with a zero step.
            mLastTime = 0;
        }
    }

    @Override
    protected boolean needUnlockAwAeWhenStartPreview() {
        // Answers false for this module; the AE/AWB lock taken at sweep start is released in
        // stopCapture instead.
        return false;
    }

    @Override
    protected void setAntiVibrate() {
    }

    @Override
    protected void enableAllButton() {

        if(mMagiclens == null || mMagiclens.isMagiclenEnable() || mDelayCapture == null ||
                    !mDelayCapture.isDelayCapturing()){
            View mBottomBar = mRootView.findViewById(R.id.bottom_bar);
            if(mBottomBar != null){
                mBottomBar.getHitRect(mBottomBarRect);
            }
            if (!mActivity.getPowerStatus()) {
                mShutterButton.setEnabled(true);
            }
            if(mThumbnailViewSub != null){
                mThumbnailViewSub.setEnabled(true);
            }
            if(mEffectButton != null){
                mEffectButton.setEnabled(true);
            }
            if(mSwitchPicSize != null ){
                mSwitchPicSize.setEnabled(true);
            }
            if(mBtnSettingView != null ){
                mBtnSettingView.setEnabled(true);
            }
            // The top settings, switcher, home and flash buttons are enabled again only when idle,
            // so they stay disabled during a sweep.
            if(mActivity.mSettingButton != null && mPmkState == PMK_STATE_IDLE){
                mActivity.mSettingButton.setEnabled(true);
            }
            if(mActivity.mSwitcherButton != null && mPmkState == PMK_STATE_IDLE){
                mActivity.mSwitcherButton.setEnabled(true);
            }
            if(mActivity.mHomePageButton != null && mPmkState == PMK_STATE_IDLE){
                mActivity.mHomePageButton.setEnabled(true);
            }
            if(isShowFlash() && mActivity.mFlashButton != null && mPmkState == PMK_STATE_IDLE){
                mActivity.mFlashButton.setEnabled(true);
            }
        }
     }
}
