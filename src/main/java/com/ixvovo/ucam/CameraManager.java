/*
 * Keeps one shared manager that opens a camera device and wraps it in a CameraProxy whose methods
 * forward to android.hardware.Camera. cameraReopen releases the held device and puts the newly
 * opened one into the same proxy object, so callers holding that proxy go on using it. A failed
 * reopen leaves the manager with no proxy and logs the error instead of throwing it.
 */
package com.ixvovo.ucam;

import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.AutoFocusMoveCallback;
import android.hardware.Camera.ErrorCallback;
import android.hardware.Camera.FaceDetectionListener;
import android.hardware.Camera.OnZoomChangeListener;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.ShutterCallback;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Opens the camera device and hands out a proxy over it. Every call goes straight to
 * android.hardware.Camera on the caller's thread; the "Async" names are kept for the callers.
 */
public class CameraManager {
    private static final String TAG = "CameraManager";
    /**
     * Built eagerly when the class loads; instance() always returns this one object.
     */
    private static CameraManager sCameraManager = new CameraManager();

    /**
     * The proxy from the latest open; cameraReopen releases and refills this one.
     */
    private CameraProxy mCameraProxy;

    private CameraManager() {
    }

    public static CameraManager instance() {
        return sCameraManager;
    }

    /**
     * Opens the camera with the given id; Camera.open throws RuntimeException when it fails.
     */
    public CameraProxy cameraOpen(int cameraId) {
        Camera camera = Camera.open(cameraId);
        // A null Camera from Camera.open gives a null proxy, not a proxy around null.
        mCameraProxy = camera == null ? null : new CameraProxy(camera);
        return mCameraProxy;
    }

    /**
     * Releases the current device and opens the camera with the given id in its place.
     */
    public void cameraReopen(int cameraId) {
        // The held device is released before the same or another id is opened again.
        if (mCameraProxy != null) {
            mCameraProxy.release();
        }
        try {
            Camera camera = Camera.open(cameraId);
            // The existing proxy takes the new device, so every reference to it sees the reopened
            // camera.
            if (mCameraProxy != null && camera != null) {
                mCameraProxy.mCamera = camera;
            } else {
                mCameraProxy = camera == null ? null : new CameraProxy(camera);
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "Reopen camera " + cameraId + " failed", e);
            // After a failed open, instance holds no proxy, and the next cameraReopen skips the
            // release step.
            mCameraProxy = null;
        }
    }

    public class CameraProxy {
        /**
         * Not final: cameraReopen swaps in a newly opened device.
         */
        private Camera mCamera;

        private CameraProxy(Camera camera) {
            mCamera = camera;
        }

        public Camera getCamera() {
            return mCamera;
        }

        public void release() {
            mCamera.release();
        }

        public void reconnect() throws IOException {
            mCamera.reconnect();
        }

        public Parameters getParameters() {
            return mCamera.getParameters();
        }

        public void setParameters(Parameters params) {
            mCamera.setParameters(params);
        }

        public void setParametersAsync(Parameters params) {
            mCamera.setParameters(params);
        }

        public void setPreviewDisplayAsync(SurfaceHolder surfaceHolder) {
            // setPreviewDisplay's checked IOException is rethrown unchecked, so callers need no
            // try block.
            try {
                mCamera.setPreviewDisplay(surfaceHolder);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        public void startPreviewAsync() {
            mCamera.startPreview();
        }

        public void stopPreview() {
            mCamera.stopPreview();
        }

        public void setPreviewCallback(PreviewCallback cb) {
            mCamera.setPreviewCallback(cb);
        }

        public void setPreviewCallbackWithBuffer(PreviewCallback cb) {
            mCamera.setPreviewCallbackWithBuffer(cb);
        }

        public void addCallbackBuffer(byte[] callbackBuffer) {
            mCamera.addCallbackBuffer(callbackBuffer);
        }

        public void autoFocus(AutoFocusCallback cb) {
            mCamera.autoFocus(cb);
        }

        public void cancelAutoFocus() {
            mCamera.cancelAutoFocus();
        }

        public void setAutoFocusMoveCallback(AutoFocusMoveCallback cb) {
            mCamera.setAutoFocusMoveCallback(cb);
        }

        public void takePicture(ShutterCallback shutter, PictureCallback raw,
                PictureCallback postview, PictureCallback jpeg) {
            // No caller uses the postview picture: the three-callback form takes the shot.
            mCamera.takePicture(shutter, raw, jpeg);
        }

        public void setDisplayOrientation(int degrees) {
            mCamera.setDisplayOrientation(degrees);
        }

        public void setZoomChangeListener(OnZoomChangeListener listener) {
            mCamera.setZoomChangeListener(listener);
        }

        public void setFaceDetectionListener(FaceDetectionListener listener) {
            mCamera.setFaceDetectionListener(listener);
        }

        public void startFaceDetection() {
            mCamera.startFaceDetection();
        }

        public void stopFaceDetection() {
            mCamera.stopFaceDetection();
        }

        public void setErrorCallback(ErrorCallback cb) {
            mCamera.setErrorCallback(cb);
        }

        /**
         * A Camera.Size of the given width and height (Size is an inner class of Camera).
         */
        public Camera.Size getSize(int width, int height) {
            return mCamera.new Size(width, height);
        }
    }
}
