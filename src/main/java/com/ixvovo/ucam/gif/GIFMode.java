/*
 * Runs a camera screen that gathers a set number of square preview frames for a GIF and shows
 * on-screen sliders for switching camera and mode. onResume reads the frame count and frame size
 * from preferences, allocates mGIFBitmaps and resets mGIFPicTaken. The shutter button then clears
 * mCapturePrepared, so onFrameCaptured starts passing each preview frame to a new GifFrameSaveTask
 * thread. cropAndRotateFrame turns raw YUV preview data into a rotated square bitmap of the
 * configured size. The remaining-count digits and the editor hand-off both read the shared
 * counters mGIFPicNumber and mGIFPicTaken.
 */
package com.ixvovo.ucam.gif;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvovo.ucam.AppComponents;
import com.ixvovo.ucam.CameraActivity;
import com.ixvovo.ucam.CameraConfigHelper;
import com.ixvovo.ucam.CameraInfo;
import com.ixvovo.ucam.CameraInitializer;
import com.ixvovo.ucam.CameraPreferences;
import com.ixvovo.ucam.CameraUtil;
import com.ixvovo.ucam.Compatible;
import com.ixvovo.ucam.ModeExitHelper;
import com.ixvovo.ucam.PreviewFrameLayout;
import com.ixvovo.ucam.R;
import com.ixvovo.ucam.RotateImageView;
import com.ixvovo.ucam.Switcher;
import com.ixvovo.ucam.jni.ImageProcessJni;

import java.util.List;

public class GIFMode extends CameraActivity {
    /**
     * Handler for this mode's delayed messages; enableKeepScreenOn posts message 4 on it, and
     * onCreate and onStart register it with the base class.
     */
    final Handler mHandler = new GifModeHandler(this);

    private Switcher cameraSwitcher,frontBackSwitcher;
    private SurfaceView mPreviewSurface;
    private TranslateAnimation mAnimSlideUp, mAnimSlideUpShort;
    private ImageView mCameraFrontSwitch;
    private ImageView mCameraBackSwitch;
    private ImageView mCameraSwSlide;
    private TextView mGifTrueNum2;
    private TextView mGifTrueNum3;
    // GIF Draw parameters
    static final int digitDrawables[] = { R.drawable.num_0, R.drawable.num_1, R.drawable.num_2,
            R.drawable.num_3, R.drawable.num_4, R.drawable.num_5, R.drawable.num_6,
            R.drawable.num_7, R.drawable.num_8, R.drawable.num_9
    };
    ImageView front;
    ImageView singleShoot;
    ImageView gifShoot;
    ImageView back;
    private RotateImageView mGifEditSetting;

    // GIF Frames parameters
    boolean mIsFirstGIF = true;
    private boolean mIsReady = true;
    /**
     * While true, onFrameCaptured drops every frame. The shutter sets it false; onResume and
     * onClickSwitchCamera set it back to true.
     */
    private boolean mCapturePrepared = true;
    int mGIFPicNumber = 0;                     // picture number for GIF
    int mGIFPicTaken = 0;                      // picture number taken for gif
    Bitmap [] mGIFBitmaps = null;                    // bitmaps used for GIF compose process
    boolean mPendingGIFEdit = false;
    boolean mGIFCompleted = false;
    RotateImageView mEditFinishButton = null;
    private OrientationEventListener mOrientationListener;
    private int GIFPic_Size = 0;               // gif pic size
    private boolean mIsGIFEdit = false;
    private Context mContext = null;
    /**
     * Starts true and is cleared on the first shutter press. While it or mIsFirstGIF is true,
     * dispatchTouchEvent drives the sliders.
     */
    boolean mShutterPressed = true;
    /**
     * Taken from the "outCall" intent extra in onCreate; it decides whether back asks for
     * confirmation or exits at once.
     */
    private boolean mHavOut;
    /**
     * The slider hit by the last ACTION_DOWN, or null; later MOVE, UP and CANCEL events go only to
     * it.
     */
    Switcher mCurrentSwitcher = null;

    /**
     * Hit-tests a touch against the two slider strips. It checks the vertical range of
     * camera_relativelayout, then the horizontal bounds of each switch layout. The front/back
     * slider is offered only when more than one camera exists.
     */
    private Switcher findSwitcherAt(int x, int y) {
        int previewTop = findViewById(R.id.camera_relativelayout).getTop();
        int previewBottom = findViewById(R.id.camera_relativelayout).getBottom();
        int previewLeft = findViewById(R.id.front_back_camera_switch_linearlayout).getLeft();
        int previewRight = findViewById(R.id.front_back_camera_switch_linearlayout).getRight();
        int previewLeft2 = findViewById(R.id.camera_switch_linearlayout).getLeft();
        int previewRight2 = findViewById(R.id.camera_switch_linearlayout).getRight();
        if (previewTop <= y && y <= previewBottom) {
            if (0 <=x && x <= previewLeft + previewRight
                    && mCameraStatus.getNumberOfCameras() > 1) {
                return frontBackSwitcher;
            } else if(previewLeft2 - previewLeft <= x && x <= previewLeft+ previewRight2) {
                return cameraSwitcher;
            }
        }
        return null;
    }

    /**
     * Shows a fatal error dialog for camera failures; onError calls it for every error code.
     */
    private void showCameraError() {
        Resources res = getResources();
        CameraUtil.showFatalError(
                GIFMode.this,
                res.getString(R.string.camera_application_stopped),
                res.getString(R.string.camera_driver_needs_reset));
    }

    /**
     * Refuses capture while mVoiceMode is 1 or 2, and when neither status flag 64 nor state bit 2
     * is set.
     */
    private boolean isCaptureAllowed() {
        if ((mVoiceMode == 1)
                || (mVoiceMode == 2)
                || (!mCameraStatus.isFlagSet(64) && !mCameraStatus
                .isStateSet(2))) {
            return false;
        }
        return true;
    }

    /**
     * Also cancels the pending message 4, so a timer armed earlier cannot fire after pause.
     */
    private void disableKeepScreenOn() {
        mHandler.removeMessages(4);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Removing message 4 before posting it again keeps only one timer. That timer fires 120000 ms,
     * or two minutes, after the latest call, and onUserInteraction re-arms it.
     */
    private void enableKeepScreenOn() {
        mHandler.removeMessages(4);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mHandler.sendEmptyMessageDelayed(4,
                120000L);
    }


    @Override
    protected void selectCamera(final int cameraId) {
        super.selectCamera(cameraId);
    }

    /**
     * The argument works in reverse: passing true makes the front/back slider untouchable and
     * swaps in the disabled images, and false restores both.
     */
    public void setCameraSwitchEnabled(boolean disable){
        if(disable){
            frontBackSwitcher.setTouchable(false);
            mCameraFrontSwitch.setImageResource(R.drawable.switch_to_front_camera_disable);
            mCameraBackSwitch.setImageResource(R.drawable.switch_to_back_camera_disable);
            mCameraSwSlide.setImageResource(R.drawable.slide_btn_new_disable);

        }else{
            frontBackSwitcher.setTouchable(true);
            mCameraFrontSwitch.setImageResource(R.drawable.switch_to_front_camera);
            mCameraBackSwitch.setImageResource(R.drawable.switch_to_back_camera);
            mCameraSwSlide.setImageResource(R.drawable.slide_btn_new);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Slider handling runs only before the first GIF shot or before the shutter is pressed. In
        // every case the event still goes on to the normal view dispatch.
        if ((mIsFirstGIF || mShutterPressed)) {
            // While state bit 4 is set, every touch is consumed here and no view receives it.
            if(mCameraStatus.isStateSet(4)){
                return true;
            }
            int previewTop = findViewById(R.id.camera_relativelayout).getTop();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    Switcher mIsPressedSwitcher = findSwitcherAt((int) event.getX(), (int) event.getY());
                    mCurrentSwitcher = mIsPressedSwitcher;
                    if (mIsPressedSwitcher != null) {
                        // Setting animStartTime to -1 marks the slider's animation as not running
                        // before the finger takes over.
                        mCurrentSwitcher.animStartTime = -1;
                        mCurrentSwitcher.setPressed(true);
                        mCurrentSwitcher.updatePosition(event,previewTop);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (mCurrentSwitcher != null) {
                        mCurrentSwitcher.updatePosition(event,previewTop);
                        // The on/off decision reads the active switcher's own position. The switch
                        // flips on once the thumb passes
                        // half of maxPosition.
                        mCurrentSwitcher.setOn(mCurrentSwitcher.mPosition >= mCurrentSwitcher.maxPosition/2);
                        mCurrentSwitcher.setPressed(false);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mCurrentSwitcher != null) {
                        mCurrentSwitcher.updatePosition(event,previewTop);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    if (mCurrentSwitcher != null) {
                        // On cancel the slider returns to its previous on value instead of
                        // following the finger.
                        mCurrentSwitcher.setOn(mCurrentSwitcher.on);
                        mCurrentSwitcher.setPressed(false);
                    }
                    break;
            }
            return super.dispatchTouchEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Decodes a YUV frame in native code into an int pixel array and wraps it as an RGB_565
     * bitmap. The array must hold at least w*h pixels, or Bitmap.createBitmap throws.
     */
    public Bitmap yuvToBitmap(byte[] data, int w, int h) {
        int[] pixeltmp = null;
        pixeltmp = ImageProcessJni.Yuv2RGB888(data, w, h);
        Bitmap mbmp = Bitmap.createBitmap(pixeltmp, w, h, Bitmap.Config.RGB_565);
        return mbmp;
    }

    @Override
    protected boolean isGifCaptureAllowed() {
        // Stricter than isCaptureAllowed: state bit 2 alone is not enough, and flag 64 must be
        // set.
        return isCaptureAllowed() && mCameraStatus.isFlagSet(64);
    }

    @Override
    protected boolean setupPreviewSize() {
        double targetRatio = (double) PreviewFrameLayout.mMetrics.heightPixels / PreviewFrameLayout.mMetrics.widthPixels;
        Camera.Size maxPreviewSize = null;
        List<Camera.Size> sizes = mParameters.getSupportedPreviewSizes();
        maxPreviewSize = getOptimalPreviewSize(sizes, 4d / 3);

        if (maxPreviewSize != null) {
            mParameters.setPreviewSize(maxPreviewSize.width, maxPreviewSize.height);
        } else {
            maxPreviewSize = mParameters.getPreviewSize();
        }
        PreviewFrameLayout previewLayout = (PreviewFrameLayout)findViewById(R.id.gif_frame_layout);
        // Portrait cameras get the inverted ratio: a 640x480 preview gives 0.75 there and about
        // 1.333 otherwise. mLayoutChanged is set only when setAspectRatio reports a change.
        if(CameraUtil.isPortraitCamera(mCameraId)) {
            if (previewLayout.setAspectRatio((double) maxPreviewSize.height / maxPreviewSize.width, true)) {
                mLayoutChanged = true;
            }
        } else {
            if (previewLayout.setAspectRatio((double) maxPreviewSize.width / maxPreviewSize.height, false)) {
                mLayoutChanged = true;
            }


        }
        mParameters.setColorEffect(Camera.Parameters.EFFECT_NONE);
        mPreviewWidth = maxPreviewSize.width;
        mPreviewHeight = maxPreviewSize.height;
        return true;
    }

    @Override
    protected void setPreviewMode() {
        mPreviewMode = 6;
        updatePreviewMode();
    }

    @Override
    protected void setupFocusMode() {
        mFocusMode = mParameters.getFocusMode();
        final List<String> supportedFocusModes = mParameters.getSupportedFocusModes();
        if(!isSupported(mFocusMode, supportedFocusModes) && supportedFocusModes != null){
            if (supportedFocusModes.size() > 0) {
                mFocusMode = null;
            }
        }
        if (Compatible.instance().ignoreFocusMode) {
            mFocusMode = null;
        }
    }

    @Override
    protected boolean isSwitchCameraEnabled() {
        return true;
    }

    @Override
    protected void reopenCamera() {
        CameraPreferences preferences = CameraPreferences.forMode(com.ixvovo.ucam.Camera.sCameraMode);
        mCameraId = com.ixvovo.ucam.CameraConfigHelper.readPreferredCameraId(preferences);
        Log.d(TAG, "switchCameraOpenNew to mCameraId=" + mCameraId);
        preferences.setLocalId(this, mCameraId);
        CameraConfigHelper.upgradeLocal(preferences.getLocal());
        super.reopenCamera();
    }

    @Override
    public void onFrameCaptured(byte[] data) {
        // frames are only kept after the shutter has been pressed
        if (mCapturePrepared || !isGifCaptureAllowed() || !mCameraStatus.isFlagSet(4)) {
            return;
        }

        // Each accepted frame gets its own thread, so the preview callback does not wait for the
        // conversion and saving work.
        new Thread(new GifFrameSaveTask(this, data)).start();
    }

    @Override
    public Handler getHandler() {
        return mHandler;
    }

    @Override
    public void onBackPressed() {
        boolean ret = true;
        if (mVoiceMode == 1
                || mVoiceMode == 2) {
            return;
        }

        // For an in-app launch the exit dialog decides. For an outside launch the activity closes
        // right away, and ret stays true.
        if (!mHavOut) {
            ret = ModeExitHelper.confirmExit(mContext);
        } else {
            super.onBackPressed();
        }
        // After any confirmed or outside exit, the shared camera instance and the stored
        // preference are both reset to camera 0.
        if (ret) {
            if (com.ixvovo.ucam.Camera.instance != null) {
                CameraActivity instance = com.ixvovo.ucam.Camera.instance;
                if (instance != null ) {
                    instance.mCameraId = 0;
                }
                CameraConfigHelper.writePreferredCameraId(mPreferences, 0);
            }
        }
    }

    public void onClick2Gallary(View view) {
        Intent intent = new Intent();
        intent.setClass(this, ImageGifAlbumActivity.class);
        startActivity(intent);
    }

    public void onClickGifModeSetting(View view) {
        startActivity(new Intent(this, GifModeSettingsActivity.class));
    }

    public void onClickShowAllGifs(View view) {
        // Once a GIF set is complete, this button opens the editor instead of the browser.
        if (mGIFCompleted) {
            openGifEditor();
            return;
        }
        startActivity(new Intent(this, GifBrowser.class));
    }

    public void onClickShutterButton(View view) {
        // do nothing if all GIF pictures are taken or capture is not allowed
        if (mGIFPicNumber == mGIFPicTaken || !isGifCaptureAllowed()) {
            return;
        }

        // On the first GIF run the shutter toggles mPendingGIFEdit. The first press disables
        // camera switching. A second press opens the editor when more than one frame exists, and
        // otherwise shows a tip.
        if (mIsFirstGIF) {
            if (mPendingGIFEdit == false) {
                setCameraSwitchEnabled(true);
                mPendingGIFEdit = true;
            } else {
                mPendingGIFEdit = false;
                if (mGIFPicTaken > 1) {
                    openGifEditor();
                } else {
                    android.widget.Toast.makeText(
                            this,
                            this.getResources().getString(
                                    R.string.gif_compose_edit_tips), Toast.LENGTH_SHORT)
                            .show();
                }
            }
        }

        // Only the first press after mShutterPressed is set sends camera command 116 and clears
        // mCapturePrepared, which lets onFrameCaptured start accepting frames. The sound
        // controller is reset only after the first GIF run.
        if (mShutterPressed) {
            mShutterPressed = false;
            if (!mIsFirstGIF) {
                mSoundController.reset();
            }
            sendCameraCommand(116,0,0,null);
            mCapturePrepared = false;
        }
        // The settings button stays disabled until onResume re-enables it, so preferences cannot
        // change in the middle of a capture.
        mGifEditSetting.setClickable(false);
        mGifEditSetting.setImageResource(R.drawable.gif_mode_setting_btn_pressed);
    }



    public void onClickSwitchCamera() {
        // Frame capture is stopped before the switch, and 1 - mCameraId flips between camera ids 0
        // and 1.
        mCapturePrepared = true;
        selectCamera(1 - mCameraId);
    }

    public void onClickToDelPic(View view) {
        // do nothing if it is first time in.
        if (mIsFirstGIF || mGIFPicTaken <= 0) {
            return;
        }

        // The two listeners receive this activity, so they can act on its frame state once the
        // user answers.
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Delete")
                .setMessage("Are you sure to Delete current pic?")
                .setPositiveButton(android.R.string.ok, new DeleteConfirmListener(this))
                .setNegativeButton(android.R.string.cancel, new DeleteCancelListener(this)).show();
    }

    @Override
    protected void onCreate(Bundle icicle) {

        super.onCreate(icicle);

        TAG = "GIFMode";

        // When startup is blocked, onCreate stops after super.onCreate and none of the views below
        // are bound.
        if (CameraUtil.isStartupBlocked(this)) {
            return;
        }

        mContext = this;
        mHavOut = getIntent().getBooleanExtra("outCall", false);
        registerHandler(this, mHandler);

        com.ixvovo.ucam.ImageManager.ensureInitialized(this);

        setContentView(R.layout.gif_mode_layout);
        mPreviewSurface = (SurfaceView) findViewById(R.id.camera_preview);
        mCameraId = 0;
        sCameraMode = 8;
        // Preferences are created only on first use; a new set is upgraded and pinned to camera 0
        // before initPreferences reads it.
        if (mPreferences == null) {
            mPreferences = new CameraPreferences(this, sCameraMode);

            com.ixvovo.ucam.CameraConfigHelper.upgradeGlobal(mPreferences.getGlobal());
            mPreferences.setLocalId(this, mCameraId);
            com.ixvovo.ucam.CameraConfigHelper.writePreferredCameraId(mPreferences, 0);
        }
        initPreferences(mPreferences);
        startPreview();
        SurfaceHolder holder = mPreviewSurface.getHolder();
        holder.addCallback(this);
        // Push-buffer surfaces are the type the legacy Camera preview needs on older platform
        // versions.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        mGifTrueNum2 = (TextView) findViewById(R.id.gif_true_num_2);
        mGifTrueNum3 = (TextView) findViewById(R.id.gif_true_num_3);
        front = (ImageView) findViewById(R.id.show_front_camera);
        singleShoot = (ImageView) findViewById(R.id.show_single_taken);
        gifShoot = (ImageView) findViewById(R.id.show_continue_taken);
        back = (ImageView) findViewById(R.id.show_back_camera);
        mCameraFrontSwitch = (ImageView) findViewById(R.id.front_camera_switch_icon);
        mCameraBackSwitch = (ImageView) findViewById(R.id.back_camera_switch_icon);
        mCameraSwSlide = (ImageView) findViewById(R.id.front_back_camera_switch);
        mGifEditSetting  = (RotateImageView) findViewById(R.id.edit_setting_button);
        // Both animations move a view up over 200 ms, by 34 and 30 pixels. setFillAfter keeps the
        // view at its end position.
        mAnimSlideUp =  new TranslateAnimation(0, 0, 0, -34);
        mAnimSlideUp.setDuration(200);
        mAnimSlideUp.setFillAfter(true);

        mAnimSlideUpShort =  new TranslateAnimation(0, 0, 0, -30);
        mAnimSlideUpShort.setDuration(200);
        mAnimSlideUpShort.setFillAfter(true);

        cameraSwitcher = (Switcher) findViewById(R.id.camera_switch);
        frontBackSwitcher = (Switcher) findViewById(R.id.front_back_camera_switch);
        cameraSwitcher.setSwitcherListener(new CameraSwitchListener(this));
        frontBackSwitcher.setSwitcherListener(new FrontBackSwitchListener(this));
        mEditFinishButton = (RotateImageView) findViewById(R.id.edit_finish_button);
        CameraInitializer.initialize(getApplicationContext());
        initControls(true);
        mSoundController.setShutterSound(getString(R.string.pref_camera_shuttersoundselect_default));
        Log.d(TAG, "onCreate exit");
    }

    /**
     * Codes 1, 2 and 3 only select the log line; any code, known or not, ends in the fatal error
     * dialog.
     */
    @Override
    protected void onError(final int err) {
        switch (err) {
            case 1:
                Log.e(TAG, "connect failed");
                break;
            case 2:
                Log.e(TAG, "Camera Driver Error");
                break;
            case 3:
                Log.e(TAG, "media server died");
                break;
        }

        showCameraError();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Volume, focus and camera keys are consumed on release, so they neither change the
            // volume nor reach the base class.
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_FOCUS:
            case KeyEvent.KEYCODE_CAMERA:
                return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        mPausing = true;
        // A pause before the first GIF flips mPendingGIFEdit from false to true, and any other
        // pause clears it. onResume sets it to false again either way.
        if (mIsFirstGIF && (mPendingGIFEdit == false)) {
            mPendingGIFEdit = true;
        } else {
            mPendingGIFEdit = false;
        }
        stopPreview();
        disableKeepScreenOn();
        closeCamera();
        if (mHandler != null) {
        }
        if (mOrientationListener != null) {
            Log.v(TAG, "onPause, mOrientationListener.disable()");
            mOrientationListener.disable();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsGIFEdit = false;
        // Both preferences are stored as strings, and Integer.valueOf throws NumberFormatException
        // if either one is not a number.
        String strGIF_Pic_Size = mPreferences.getString(
                "pref_gif_mode_pic_size_key",
                getString(R.string.pref_gif_mode_pic_size_default));

        String strGIFPicNumber = mPreferences.getString(
                "pref_gif_mode_pic_number_key",
                getString(R.string.pref_gif_mode_pic_num_default));

        GIFPic_Size = Integer.valueOf(strGIF_Pic_Size);
        mPendingGIFEdit = false;
        mGIFPicNumber = Integer.valueOf(strGIFPicNumber);
        mCapturePrepared = true;
        mGIFCompleted = false;

        // A fresh array is allocated on each resume and the taken count is reset, so frames from
        // before the pause are no longer referenced here.
        mGIFBitmaps = new Bitmap[mGIFPicNumber];
        mGIFPicTaken = 0;
        updateCountDisplay();
        // Check number of cameras installed
        if(mCameraStatus.getNumberOfCameras() == 1) {
            setCameraSwitchEnabled(true);
        }else{
            setCameraSwitchEnabled(false);
        }
        mGifEditSetting.setClickable(true);
        mGifEditSetting.setImageResource(R.drawable.btn_gif_mode_setting);
        mEditFinishButton.setImageResource(R.drawable.btn_gif_mode_edit_finish);
        if(mCameraStatus.isStateSet(4))
        {
            startPreview();
        }
        enableKeepScreenOn();
        // A new listener is created on each resume; onPause disables the latest one.
        mOrientationListener  = new GifOrientationListener(this,this);

        if (mOrientationListener != null) {
            mOrientationListener.enable();
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        sCameraMode = 8;
        registerHandler(this, this.mHandler);
        Log.d(TAG, "onStart exit");
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        enableKeepScreenOn();
    }

    /**
     * Splits the remaining frame count into a tens digit and a ones digit; for example, 12
     * remaining shows 1 and 2. The remaining count must stay within 0 to 99, because each digit
     * indexes the ten-entry digitDrawables.
     */
    public void updateCountDisplay(){
        int picTaken = 0;
        int picLeft = 0;
        if(mGIFPicNumber - mGIFPicTaken !=0){
            picTaken = (mGIFPicNumber - mGIFPicTaken) / 10;
            picLeft = (mGIFPicNumber - mGIFPicTaken) % 10;
        }

        mGifTrueNum2.setBackgroundResource(digitDrawables[picTaken]);
        mGifTrueNum3.setBackgroundResource(digitDrawables[picLeft]);
    }

    /**
     * Passes the frame array and the count taken to the editor through the Application object.
     * This requires the application class to be BitMapArrayClass, or the cast throws. Nothing
     * happens while slot 0 is still empty.
     */
    public void openGifEditor() {

        if(mGIFBitmaps[0] == null) {
            return;
        }
        // ignore repeated clicks while the editor is being opened
        if (mIsGIFEdit == true)
            return;
        // onResume clears this flag, so the editor can open again after returning from it.
        mIsGIFEdit = true;

        BitMapArrayClass tempApp = (BitMapArrayClass) getApplication();
        tempApp.setBitmaps(mGIFBitmaps);
        tempApp.setBitmapCount(mGIFPicTaken);
        Intent intent = new Intent(this, GIFEditActivity.class);
        intent.putExtra("fromOutSide", false);
        startActivity(intent);
    }

    public Bitmap cropAndRotateFrame(byte[] data) {

        int cropSize = this.GIFPic_Size;
        Bitmap tempBitmap = yuvToBitmap(data, mPreviewWidth, mPreviewHeight);
        Bitmap targetBitmap;
        Bitmap rotatedBitmap;
        int offsetX;
        int offsetY;

        // Crops the centre square of the shorter side. For example, a 640x480 frame gives offsetX
        // 80 and cropSize 480. A GIFPic_Size of 240 then gives scale 0.5 and a 240x240 result.
        if(tempBitmap.getWidth() > tempBitmap.getHeight()) {
            offsetX = (tempBitmap.getWidth() - tempBitmap.getHeight()) / 2;
            cropSize = tempBitmap.getHeight();
            offsetY = 0;
        } else {
            offsetY = (tempBitmap.getHeight() - tempBitmap.getWidth()) / 2;
            cropSize = tempBitmap.getWidth();
            offsetX = 0;
        }
        Matrix matrix = new Matrix();
        float scale = (float) this.GIFPic_Size / cropSize;
        matrix.postScale(scale, scale);
        targetBitmap = Bitmap.createBitmap(tempBitmap, offsetX, offsetY,cropSize,cropSize, matrix, true);
        int orientation = CameraUtil.getDisplayRotation(this, mCameraId, false);
        CameraInfo info = AppComponents.getInstance().getCameraInfos()[mCameraId];
        // The rotation angle is info.orientation when the display rotation is 0 or
        // skipFrameRotation is set. When it is not 0 and skipFrameRotation is off, the angle is
        // info.orientation for camera 1 if any keepsFrontOrientation flag is set, and
        // info.orientation + 180 in every other case.
        rotatedBitmap = rotateBitmap(targetBitmap, (orientation != 0 && !Compatible.instance().skipFrameRotation) ? (mCameraId == 1 && (Compatible.instance().keepsFrontOrientation1|| Compatible.instance().keepsFrontOrientation2 || Compatible.instance().keepsFrontOrientation3 || Compatible.instance().keepsFrontOrientation4 || Compatible.instance().keepsFrontOrientation5 || Compatible.instance().keepsFrontOrientation6 || Compatible.instance().keepsFrontOrientation7 || Compatible.instance().keepsFrontOrientation8) ? info.orientation: info.orientation + 180) : info.orientation);
        return rotatedBitmap;
    }

   
}
