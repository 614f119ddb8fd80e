package com.ixvovo.ucam.modules;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.util.Pair;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import com.ixtanex.selfportrait.util.ToastUtil;
import com.ixvovo.ucam.CameraActivity;
import com.ixvovo.ucam.CameraDisabledException;
import com.ixvovo.ucam.CameraHardwareException;
import com.ixvovo.ucam.CameraHolder;
import com.ixvovo.ucam.CameraManager;
import com.ixvovo.ucam.CameraModule;
import com.ixvovo.ucam.Const;
import com.ixvovo.ucam.FocusOverlayManager;
import com.ixvovo.ucam.LocationManager;
import com.ixvovo.ucam.R;
import com.ixvovo.ucam.compatible.Models;
import com.ixvovo.ucam.delaycapture.DelayCapture;
import com.ixvovo.ucam.modules.magiclens.Magiclens;
import com.ixvovo.ucam.modules.menu.OnModuleMenuVisibleListener;
import com.ixvovo.ucam.sensormanager.AutoFocusListener;
import com.ixvovo.ucam.sound.ShutterSound;
import com.ixvovo.ucam.thumbnail.BaseImage;
import com.ixvovo.ucam.thumbnail.BaseImageManager;
import com.ixvovo.ucam.thumbnail.ThumbnailController;
import com.ixvovo.ucam.ui.PreviewFrameLayout;
import com.ixvovo.ucam.ui.RotateCircleImageView;
import com.ixvovo.ucam.ui.ShutterButton;
import com.ixvovo.ucam.ui.overlay.FocusRenderer;
import com.ixvovo.ucam.ui.overlay.ZoomRenderer;
import com.ixvovo.ucam.utils.ApiHelper;
import com.ixvovo.ucam.utils.CameraUtils;
import com.ixvovo.ucam.utils.CommentUtils;
import com.ixvovo.ucam.utils.CompatibilityUtil;
import com.ixvovo.ucam.utils.StorageUtils;
import com.ixvovo.ucam.utils.UiUtils;
import com.ixvovo.ucam.variant.QCamera;

/**
 * Base for the camera modules. Camera opening runs on a worker thread, and every UI-facing step
 * goes back through mHandler by message number.
 */
public abstract class BaseModule implements CameraModule,
                                     FocusOverlayManager.Listener,
                                     LocationManager.Listener,
                                     PreviewFrameLayout.OnSizeChangedListener,
                                     ShutterButton.OnShutterButtonListener,
                                     SurfaceHolder.Callback,
                                     SharedPreferences.OnSharedPreferenceChangeListener,
                                     View.OnClickListener,OnModuleMenuVisibleListener {

    public Magiclens mMagiclens = null;
    protected CameraActivity mActivity;
    protected ContentResolver mContentResolver;
    protected CameraManager.CameraProxy mCameraDevice;

    // UI managers
    protected FocusOverlayManager mFocusManager;

    // From CameraManager
    protected Camera.Parameters mParameters;

    protected BaseImageManager mImageManager = new BaseImageManager();
    private String mSceneMode;
    private int mDisplayRotation;

    private boolean mOpenCameraFail;
    private boolean mCameraDisabled;

    protected ZoomRenderer mZoomRenderer;
    protected FocusRenderer mFocusRenderer;
    protected ThumbnailController mThumbController;

    protected RotateCircleImageView mThumbnailView;

    protected RotateCircleImageView mThumbnailViewSub;

    /**
     * The start-up thread waits on this while no preview surface holder is set.
     */
    protected final ConditionVariable mPreviewLock = new ConditionVariable();
    protected volatile SurfaceHolder mCameraSurfaceHolder;
    /**
     * -1 means no camera switch is pending. Message 9 finishes a pending switch and resets it to
     * -1.
     */
    private int mPendingSwitchCameraId = -1;
    public int mCameraId = Const.CAMERA_BACK;
    private final ShutterCallback mShutterCallback = new ShutterCallback();
    private final PostViewPictureCallback
            mPostViewPictureCallback = new PostViewPictureCallback();
    private final RawPictureCallback mRawPictureCallback = new RawPictureCallback();
    private final AutoFocusCallback mAutoFocusCallback = new AutoFocusCallback();

    protected boolean mSnapshotOnIdle = false;
    private long mOnResumeTime;

    /**
     * Built with the no-argument Handler constructor, so messages run on the looper of the thread
     * that creates the module.
     */
    protected BaseHandler mHandler = new BaseHandler();

    private final int mModuleId;

    protected CameraStartUpThread mCameraStartUpThread;
    protected ShutterSound mShutterSound;
    protected boolean mNeedThumbnailAnim = false;

    protected DelayCapture mDelayCapture = null;

    protected boolean mIsCapturing = false;

    protected boolean mIsStartPreviewDone = false;

    protected FlashView mFlashView;

    // Takes a picture once the preview is ready.
    protected Runnable mDoSnapRunnable = new Runnable() {
        @Override
        public void run() {
            BaseModule.this.onShutterButtonClick();
        }
    };

    private boolean mDynamicFocus = true;

    /**
     * Auto-focus is requested only while the camera is idle, so sensor-driven focus never
     * interrupts a capture or a focus already running.
     */
    class AutoFocusListerner implements AutoFocusListener.OnAutoFocusListener {
        @Override
        public boolean isNeedFocus() {
            return isCameraIdle();
        }
    }

    /**
     * Looks up the newest media item off the UI thread. Results reach the views only through
     * messages 13 and 14.
     */
    class CameraThumbnailThread extends Thread {
        @Override
        public void run() {
            BaseImage image = null;
            // Modules 16 and 8 show the last video rather than the last image.
            if (mModuleId == 16 ||
                    mModuleId == 8) {
                image = mImageManager.getLastVideo(mActivity,
                        mContentResolver, StorageUtils.getImageBucketId());
            } else {
                // On these two models the image may sit in any of several buckets. All of them are
                // searched, falling back to the single default bucket when the list is null.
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
            // A thumbnail is posted only when a URI was found. A missing bitmap is replaced by a
            // placeholder so the entry stays tappable.
            if (image != null && image.getUri() != null && image.getBitmap() != null) {
                // Load the thumbnail from the disk.

                mNeedThumbnailAnim = false;
                mHandler.obtainMessage(13,
                        Pair.create(image.getUri(), image.getBitmap()))
                        .sendToTarget();
            } else if (image != null && image.getUri() != null && image.getBitmap() == null) {

                mNeedThumbnailAnim = false;
                mHandler.obtainMessage(13,
                        Pair.create(image.getUri(), ((BitmapDrawable)mActivity.getResources().getDrawable(R.drawable.missing_thumbnail_picture)).getBitmap()))
                        .sendToTarget();
            } else {
                // Nothing found: the controller data is cleared and message 14 shows the default
                // icon.
                if (mThumbController != null)
                    mThumbController.setData(null, null, false);
                mHandler.sendEmptyMessage(14);
            }
        }
    }

    /**
     * Opens the camera and prepares parameters off the UI thread. mCancelled is checked again
     * before each message so a cancelled start-up stops posting UI work.
     */
    protected class CameraStartUpThread extends Thread {
        protected volatile boolean mCancelled;

        public void cancel() {
            mCancelled = true;
        }

        @Override
        public void run() {
            try {
                if(!mCancelled){
                    final CameraManager.CameraProxy camera = CameraUtils.openCamera(mActivity, mCameraId);
                    // A null result leaves any previously held device in place. Start-up fails
                    // only if no device is held at all.
                    if (camera != null) {
                        mCameraDevice = camera;
                    }
                    if(mCameraDevice == null){
                        Log.d("CameraStartUp", "mCameraDevice == null");
                        mHandler.sendEmptyMessage(11);
                    }else{
                        // Order matters. Parameters must be read before the preview size and
                        // capabilities are set from them, and the focus manager is built last.
                        mParameters = mCameraDevice.getParameters();
                        setPreviewSize();
                        QCamera.instance().initialize(mCameraDevice);
                        initializeCapabilities();
                        initializeFocusManager();

                        if (!mCancelled) {
                            // Send UI message.
                            mHandler.sendEmptyMessage(9);
                            if (!mCancelled) {

                                // Preview setup (message 1) needs a surface, so the thread blocks
                                // here until one is supplied.
                                if (mCameraSurfaceHolder == null) {
                                    mPreviewLock.block();
                                }
                                mHandler.sendEmptyMessage(1);
                                // For handle camera resume in five seconds.
                                mOnResumeTime = SystemClock.uptimeMillis();
                                mHandler.sendEmptyMessage(5);
                            }
                        }

                    }

                }
            } catch (CameraHardwareException fail) {
                Log.d("CameraStartUp", "CameraHardwareException");
                mHandler.sendEmptyMessage(11);
            } catch (CameraDisabledException fail) {
                Log.d("CameraStartUp", "CameraDisabledException");
                mHandler.sendEmptyMessage(12);
            }
        }
    }

    private final class ShutterCallback implements Camera.ShutterCallback {

        @Override
        public void onShutter() {
            // With the device's shutter callback, the sound plays on the shutter event. When
            // muted, message 18 passes null and this never runs.
            if (mModuleId != 1 && mModuleId != 16 && mModuleId == 4) {
            }
            mShutterSound.playNormal();
        }
    }

    private final class PostViewPictureCallback implements Camera.PictureCallback {
        @Override
        public void onPictureTaken(
                byte[] data, Camera camera) {

        }
    }

    private final class RawPictureCallback implements Camera.PictureCallback {
        @Override
        public void onPictureTaken(
                byte [] rawData, Camera camera) {

        }
    }

    /**
     * Camera.AutoFocusMoveCallback exists only from API 16. Message 27 registers it only when
     * ApiHelper.AFTER_JB holds.
     */
    @TargetApi(16)
    private final class AFMoveCallback implements Camera.AutoFocusMoveCallback {
        @Override
        public void onAutoFocusMoving(boolean bStart, Camera arg1) {
            mFocusManager.onAutoFocusMoving(bStart);
        }
    }

    private final class JpegPictureCallback implements Camera.PictureCallback {

        @Override
        public void onPictureTaken(final byte [] jpegData, final Camera camera) {
            // On MT6589 devices and the Nexus 7, the camera is reopened after a Magiclens capture
            // before the picture is handled.
            if(CompatibilityUtil.isMT6589() || android.os.Build.MODEL.equals("Nexus 7")){
                if(mMagiclens!=null && mMagiclens.isMagiclenEnable()) {
                    CameraHolder.instance().reopen();
                }
            }
            QCamera.instance().onPictureReceived();
            handlePictureData(jpegData);
            // Capture state and any delayed-capture flag are reset only after the picture data is
            // handled.
            mIsCapturing = false;
            if (mDelayCapture != null && mDelayCapture.isDelayCapturing()) {
                mDelayCapture.setDelayCapture(false);
            }

            mFocusManager.updateFocusUI(); // Ensure focus indicator is hidden.
        }
    }

    protected enum SmileCaptureStatus {
        WAITING, PROCESSING, DONE;
    }


    /**
     * Runs on the handler's looper. Every view and camera call triggered by message number happens
     * here, not on the worker threads.
     */
    class BaseHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1:
                    setupPreview();
                    break;

                case 2:
                    initializeFirstTime();
                    break;

                case 3:
                    mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    break;

                case 4:
                    setCameraParametersWhenIdle(0);
                    break;

                case 5: {
                    int degree = CommentUtils.getDisplayRotation(mActivity);
                    // Display orientation is reapplied only when the rotation changed since the
                    // last setting.
                    if (degree != mDisplayRotation) {
                        setDisplayOrientation();
                    }
                    // Keep checking every 100 milliseconds for five seconds after resume.
                    if (SystemClock.uptimeMillis() - mOnResumeTime < 5000) {
                        mHandler.sendEmptyMessageDelayed(5, 100);
                    }
                    break;
                }

                case 7: {
                    switchCamera();
                    break;
                }

                case 9: {
                    initializeAfterCameraOpen();

                    if (mPendingSwitchCameraId != -1) {
                        onSwitchCameraDone(mCameraId);
                        mPendingSwitchCameraId = -1;
                        readAdvancedSettings ();
                    }
                    break;
                }

                case 10:
                    // Start-up has finished, so the thread reference is dropped.
                    mCameraStartUpThread = null;
                    setCameraState(1);
                    if(mCameraDevice!=null) {
                        mCameraDevice.setPreviewDisplayAsync(mCameraSurfaceHolder);
                    }
                    // Enable all buttons after a short delay.
                    this.sendEmptyMessageDelayed(15,800);
                    postStartPreview ();

                    // A shutter press made before the camera was ready is replayed here once
                    // preview is running.
                    if (mSnapshotOnIdle) {
                        mHandler.post(mDoSnapRunnable);
                    }
                    break;

                case 11:
                    mCameraStartUpThread = null;
                    mOpenCameraFail = true;
                    UiUtils.showErrorAndFinish(mActivity, R.string.cannot_connect_camera);
                    break;

                case 12:
                    mCameraStartUpThread = null;
                    mCameraDisabled = true;
                    UiUtils.showErrorAndFinish(mActivity, R.string.camera_disabled);
                    break;
                case 13:
                    // Only the thumbnail thread posts message 13, always with a Pair of URI and
                    // Bitmap.
                    final Pair<Uri,Bitmap> obj = (Pair<Uri,Bitmap>) msg.obj;
                    setLastPictureThumb(obj.first, obj.second);
                    break;
                case 14:
                    if(mThumbnailView != null){
                        mThumbnailView.setImageResource(R.drawable.camera_photo_normal);
                    }
                    if(mThumbnailViewSub != null){
                        mThumbnailViewSub.setImageResource(R.drawable.camera_photo_normal);
                    }
                    break;
                case 15:
                    enableAllButton();
                    updateTopSettingsIcon();
                    break;

                case 16: {
                    startVibrating();
                    break;
                }

                case 17: {
                    if (mCameraDevice != null) {
                        mCameraDevice.autoFocus(mAutoFocusCallback);
                        // State 2 is set only after autoFocus is issued, so a null device leaves
                        // the state unchanged.
                        setCameraState(2);
                    }
                    break;
                }

                case 18: {
                    if(mCameraDevice != null) {
                        QCamera.instance().prepareCapture();
                        if (mFocusRenderer != null) {
                            mFocusRenderer.setVisible(false);
                        }
                        if (mZoomRenderer != null) {
                            mZoomRenderer.setVisible(false);
                        }

                        // Preview is treated as stopped from here until it restarts after the
                        // capture.
                        mIsStartPreviewDone = false;

                        // Both preview callbacks are removed before takePicture, so no preview
                        // frames arrive during capture.
                        mCameraDevice.setPreviewCallback(null);
                        mCameraDevice.setPreviewCallbackWithBuffer(null);

                        addCaptureFlashView();

                        mCameraDevice.takePicture(
                                mShutterSound.isMute() ? null : mShutterCallback,
                                mRawPictureCallback,
                                mPostViewPictureCallback,
                                new JpegPictureCallback());
                        // Cleared right after takePicture is issued. JpegPictureCallback clears it
                        // again once the data arrives.
                        mIsCapturing = false;
                        if (mShutterSound.isMute() && mModuleId != 1
                                && mModuleId != 16 && mModuleId == 4) {
                        }
                    }
                    break;
                }

                case 19: {
                    updateRemainingPicNum(false);
                    break;

                }

                case 20: {
                    mFlashView.setVisibility(View.GONE);
                    break;
                }

                case 22: {
                    if (mFocusManager != null) {
                        mFocusManager.cancelAutoFocus();
                    }
                    break;
                }

                case 23: {
                    onClickAdvanceSettings();
                    break;
                }
                case 24:
                    if (mActivity != null) {
                        mActivity.resumeCamera(false);
                    }
                    break;
                case 25:
                    if (mActivity != null) {
                        mActivity.resumeCamera(true);
                    }
                    break;

                case 26: {
                    if (mActivity != null) {
                        ToastUtil.showShortToast(mActivity, R.string.save_image_err);
                    }
                    break;

                }

                case 27:
                    if(mCameraDevice != null ){
                        // Continuous-focus movement is reported only when continuous focus is
                        // supported and dynamic focus is on.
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
                        // The scene mode is resolved first because the focus mode is chosen from
                        // it.
                        mSceneMode = updateParametersSceneMode();
                        updateParametersFocusMode(mSceneMode);
                        // On this model, a focus operation still in progress is cancelled through
                        // message 22 before the new parameters are applied.
                        if("SC_03D".equals(Models.getModel()) && (mFocusManager.getFocusState() != 0)){
                            mHandler.sendEmptyMessage(22);
                        }
                        if(mFocusRenderer != null){
                            mFocusRenderer.resetPosition();
                        }
                        // Applied last, so every area and mode change above reaches the device in
                        // one setParameters call.
                        mCameraDevice.setParameters(mParameters);
                    }
                    break;
                default:
                    break;
            }
        }
    }

}
