/*
 * Runs camera 0 as a magnifier with zoom, a torch toggle and a focus indicator, built on
 * CameraActivity's shared fields (parameters, focusState, cameraFlags, pendingUpdate). onCreate
 * starts the preview and builds the ZoomController. onPreviewReady then sets the zoom to its
 * maximum, checks the focus mode and reveals the flash button when torch is supported. State and
 * flash changes set pendingUpdate and call applyPendingUpdate. Handler message 4 bounds how long
 * the screen is kept awake, and any user interaction restarts that countdown.
 */
package com.ixvovo.ucam;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.List;

public class ScreenMagnifier extends CameraActivity implements View.OnClickListener, CameraStateListener {

    private final Handler mHandler = new CameraHandler(this);

    private SurfaceView previewSurface;

    ZoomController zoomController = null;

    private ImageView flashButton = null;
    private View flashRootView = null;
    private boolean flashOn = false;

    private OrientationEventListener orientationListener;
    private GestureDetector gestureDetector;

    private FocusRectangle focusRectangle;

    private void showCameraError() {
        Resources ress = getResources();
        CameraUtil.showErrorDialog(this, ress.getString(R.string.camera_application_stopped), ress.getString(R.string.camera_driver_needs_reset));
    }

    final boolean canToggleFlash() {
        // True only while focusState is neither 1 nor 2 and the camera reports capability 64 or
        // status 2; onBackPressed uses the same 1/2 test.
        if ((focusState != 1) && (focusState != 2) && (cameraFlags.hasCapability(64) || cameraFlags.hasStatus(2))) {
            return true;
        }
        return false;
    }

    private void clearKeepScreenOn() {
        mHandler.removeMessages(4);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void keepScreenOn() {
        // Removing any pending message 4 first means each call restarts the 120000 ms (two-minute)
        // countdown instead of queueing another one; clearKeepScreenOn removes it the same way.
        mHandler.removeMessages(4);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mHandler.sendEmptyMessageDelayed(4, 120000L);
    }

    public void onCameraStateChanged(int state, String value) {
        // Every state change requests update 2, whatever state or value is passed.
        pendingUpdate = 2;
        applyPendingUpdate();
    }

    @Override
    public void onCameraOptionChanged(int option, boolean visble) {
        super.onCameraOptionChanged(option, visble);
        zoomController.onOptionChanged(option, visble);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Child views get the event first, and only unconsumed events reach the gesture detector,
        // which stays null until the first onResume. In every other case the event still counts as
        // handled.
        if (!super.dispatchTouchEvent(ev)) {
            if (gestureDetector != null) {
                return gestureDetector.onTouchEvent(ev);
            }
        }
        return true;
    }

    protected boolean supportsTorch() {
        // Stricter than canToggleFlash: status 2 alone is not enough, capability 64 must be
        // present.
        return canToggleFlash() && cameraFlags.hasCapability(64);
    }

    protected boolean setupPreview() {
        PreviewFrameLayout frameLayout = (PreviewFrameLayout) findViewById(R.id.frame_layout);
        // The target is screen height over width, e.g. 1920 / 1080 ≈ 1.78. If no supported size is
        // chosen, the current preview size is kept and used for the frame's ratio.
        double targetRatio = (double) PreviewFrameLayout.mMetrics.heightPixels / PreviewFrameLayout.mMetrics.widthPixels;
        List<android.hardware.Camera.Size> choices = parameters.getSupportedPreviewSizes();
        android.hardware.Camera.Size optimalPreviewSize = getOptimalPreviewSize(choices, targetRatio);
        if (optimalPreviewSize != null) {
            parameters.setPreviewSize(optimalPreviewSize.width, optimalPreviewSize.height);
        } else {
            optimalPreviewSize = parameters.getPreviewSize();
        }

        // The frame takes width over height of the chosen size; a change raises previewSizeChanged
        // for the base class.
        boolean hasChange = frameLayout.setAspectRatio((double) optimalPreviewSize.width / optimalPreviewSize.height);
        if (hasChange) {
            previewSizeChanged = true;
        }

        // flashOn is reapplied here, so the torch state survives preview setups. If neither torch
        // nor off is in the supported list, the flash mode is left untouched.
        if (flashOn && isSupported("torch", parameters.getSupportedFlashModes())) {
            parameters.setFlashMode("torch");
        } else {
            if (isSupported("off", parameters.getSupportedFlashModes())) {
                parameters.setFlashMode("off");
            }
        }
        return true;
    }

    protected boolean applyZoom() {
        boolean isNewSet = false;
        if (parameters.isZoomSupported()) {
            // Writes the zoom only when the controller's index differs from the camera's current
            // value, and reports whether it did.
            if (CameraUtil.getZoomValue(parameters, cameraId) != zoomController.zoomIndex) {
                setZoomValue(zoomController.zoomIndex);
                isNewSet = true;
            }
        }
        return isNewSet;
    }

    @Override
    protected void updateAllParameters() {
        pendingUpdate = 6;
        applyPendingUpdate();
    }

    protected void onPreviewReady() {
        zoomController.initZoom(parameters);
        // The controller is initialised from the camera's parameters and starts at its maximum
        // zoom index.
        zoomController.setZoomIndex(zoomController.zoomMax);

        focusMode = parameters.getFocusMode();
        List<String> modes = parameters.getSupportedFocusModes();
        // An unsupported mode is dropped only when a non-empty supported list exists; with a null
        // or empty list the reported mode is kept.
        if (!isSupported(focusMode, modes)) {
            // The current focus mode is not in the supported list; drop it
            if (modes != null && modes.size() > 0) {
                focusMode = null;
            }
        }
        // The Compatible flag clears the focus mode even when it is supported.
        if (Compatible.getInstance().isLenovo3gw) {
            focusMode = null;
        }
        FrameLayout frame = (FrameLayout) findViewById(R.id.frame);
        // The indicator starts at the frame's centre, e.g. (360, 640) for a 720x1280 frame.
        focusRectangle.setPosition(frame.getWidth() / 2, frame.getHeight() / 2);

        // The button is looked up and shown once, and only when torch is a supported flash mode;
        // otherwise flashButton stays null.
        if (flashButton == null) {
            if (isSupported("torch", parameters.getSupportedFlashModes())) {
                flashButton = (ImageView) findViewById(R.id.top_flash);
                flashRootView = findViewById(R.id.root_top_flash);
                flashButton.setVisibility(View.VISIBLE);
                flashRootView.setVisibility(View.VISIBLE);
                flashButton.setImageResource(R.drawable.flash_close_menu_icon);
                flashButton.setBackgroundResource(R.drawable.btn_showbutton_bg);
            }
        }
    }

    @Override
    protected void resetFocus() {
        if (focusRectangle != null) {
            focusRectangle.clear();
        }
    }

    @Override
    protected boolean isFocusEnabled() {
        return true;
    }

    protected void updateFocusRect() {
        if (focusRectangle == null) {
            return;
        }

        // States 1 and 2 both show focusing, 3 focused and 4 failed; state 5 keeps the current
        // look, and any other value clears it.
        if ((focusState == 1) || (focusState == 2)) {
            focusRectangle.showFocusing();
        } else if (focusState == 3) {
            focusRectangle.showFocused();
        } else if (focusState == 4) {
            focusRectangle.showFocusFailed();
        } else if (focusState != 5) {
            focusRectangle.clear();
        }
    }

    protected float getZoomScale() {
        if ((zoomController != null) && (zoomController.zoomMax > 0)) {
            // Returns -1 when there is no controller or its maximum is 0, which also avoids
            // dividing by zero.
            return getCurrentZoom() / zoomController.zoomMax;
        } else {
            return -1.0f;
        }
    }

    protected void zoomIn() {
        // Gated on capability 4, unlike onClick and the volume keys, which call the controller
        // directly.
        if (zoomController != null && cameraFlags.hasCapability(4)) {
            zoomController.zoomIn();
        }
    }

    protected void zoomOut() {
        if (zoomController != null && cameraFlags.hasCapability(4)) {
            zoomController.zoomOut();
        }
    }

    public Handler getHandler() {
        return mHandler;
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while focusState is 1 or 2, the same states in which canToggleFlash
        // refuses.
        if (focusState != 2 && focusState != 1) {
            super.onBackPressed();
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.zoom_reduce:
            zoomController.zoomOut();
            break;
        case R.id.zoom_add:
            zoomController.zoomIn();
            break;
        default:
            break;
        }

    }

    public void onClickFlashButton(View button) {
        if (canToggleFlash()) {
            // The icon changes at once. The camera's flash mode follows from flashOn, which
            // setupPreview reads to choose torch or off.
            flashOn = !flashOn;
            if (flashOn) {
                flashButton.setImageResource(R.drawable.flash_open_menu_icon);
            } else {
                flashButton.setImageResource(R.drawable.flash_close_menu_icon);
            }
            pendingUpdate = 4;
            applyPendingUpdate();
        }
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        TAG = "ScreenMagnifier";
        attachHandler(this, mHandler);
        setContentView(R.layout.screen_magnifier);

        previewSurface = (SurfaceView) findViewById(R.id.camera_preview);
        // Camera 0 is fixed, and the preview is started before this activity is added as the
        // surface holder's callback.
        cameraId = 0;
        startPreview();

        SurfaceHolder holder = previewSurface.getHolder();
        holder.addCallback(this);
        // Older platforms need SURFACE_TYPE_PUSH_BUFFERS for a camera preview; newer ones set it
        // automatically and ignore the call.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        focusRectangle = (FocusRectangle) findViewById(R.id.focus_rectangle);
        updateFocusRect();

        // The controller finds its bar, seek bar, plus and minus buttons and text by these ids,
        // and the bar is shown at once.
        zoomController = new ZoomController(this, mHandler, R.id.zoombar, R.id.zoom_seek_bar, R.id.zoom_add, R.id.zoom_reduce, R.id.zoom_text);
        zoomController.setListener(this);
        zoomController.zoomBarView.setVisibility(View.VISIBLE);
    }

    protected void onError(int status) {
        // Every status, known or not, ends in the same error dialog; only the log line differs.
        switch (status) {
        case 1:
            Log.e(TAG, "connect failed");
            break;
        case 2:
            Log.e(TAG, "Camera Driver Error");
            break;
        case 3:
            Log.e(TAG, "media server died");
            break;
        default:
            break;
        }

        showCameraError();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        // The volume keys zoom instead of changing the volume. Camera and focus keys are consumed,
        // so they do nothing here.
        case KeyEvent.KEYCODE_VOLUME_UP:
            zoomController.zoomIn();
            return true;
        case KeyEvent.KEYCODE_VOLUME_DOWN:
            zoomController.zoomOut();
            return true;
        case KeyEvent.KEYCODE_CAMERA:
        case KeyEvent.KEYCODE_FOCUS:
            return true;
        default:
            return super.onKeyDown(keyCode, event);
        }
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The matching key-ups are consumed too, so their release never reaches the default
        // handling.
        switch (keyCode) {
        case KeyEvent.KEYCODE_VOLUME_UP:
        case KeyEvent.KEYCODE_VOLUME_DOWN:
        case KeyEvent.KEYCODE_FOCUS:
        case KeyEvent.KEYCODE_CAMERA:
            return true;
        default:
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    protected void onPause() {
        // pausing is set first, and the preview is stopped before the camera is closed. The
        // keep-awake flag and its timeout message are cleared as well.
        pausing = true;
        stopPreview();
        clearKeepScreenOn();
        closeCamera();
        if (mHandler != null) {
            zoomController.pause();
        }

        if (orientationListener != null) {
            Log.v(TAG, "onPause, mOrientationListener.disable()");
            orientationListener.disable();
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The preview is restarted only when status 4 is set. A new gesture detector and
        // orientation listener are made on every resume, and onPause disables the listener again.
        if (cameraFlags.hasStatus(4)) {
            startPreview();
        }
        gestureDetector = new GestureDetector(this, new GestureHandler(this));
        keepScreenOn();

        orientationListener = new OrientationListener(this, this);
        orientationListener.enable();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The handler is attached again on each start, as well as in onCreate.
        attachHandler(this, mHandler);
        Log.d(TAG, "onStart end");
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Each touch or key press restarts the keep-awake countdown.
        keepScreenOn();
    }
}
