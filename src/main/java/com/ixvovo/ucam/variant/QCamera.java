/*
 * Exposes camera extras behind one abstract API reached through instance(): ZSL, HDR, face
 * detection with blink, gaze, roll and smile values, and capture status. The only instance wraps a
 * null implementation, so every call takes the wrapper's fallback. Queries return false, face
 * values return 0, and setters and lifecycle calls do nothing. The two capture-status calls return
 * true.
 */
package com.ixvovo.ucam.variant;

import android.hardware.Camera;

import com.ixvovo.ucam.CameraManager;

public abstract class QCamera {

    /**
     * Built once at class load with a null delegate.
     */
    private static final QCamera sInstance = new QCameraWrapper(null);

    /**
     * Always hands back the same object.
     */
    public synchronized static QCamera instance() {
        return sInstance;
    }

    public abstract int getLeftEyeBlinkDegree(Camera.Face face);

    public abstract int getLeftRightGazeDegree(Camera.Face face);

    public abstract int getRightEyeBlinkDegree(Camera.Face face);

    public abstract int getRollDirection(Camera.Face face);

    public abstract int getSmileDegree(Camera.Face face);

    public abstract int getSmileScore(Camera.Face face);

    public abstract int getTopBottomGazeDegree(Camera.Face face);

    /**
     * initialize and uninitialize bracket use of a CameraProxy; without a delegate both do
     * nothing.
     */
    public abstract void initialize(CameraManager.CameraProxy camera);

    public abstract boolean isCaptureCompleted();

    public abstract boolean isHDRMode();

    public abstract boolean isSupportFaceDetect();

    public abstract boolean isSupportHDR();

    public abstract boolean isSupportZSL();

    public abstract boolean isZSLMode();

    public abstract boolean onPictureReceived();

    public abstract void prepareCapture();

    public abstract void setFaceDetecteMode(Camera.Parameters params, String value);

    public abstract void setHDRMode(Camera.Parameters params, String value);

    public abstract void setZSLMode(Camera.Parameters params, String value);

    public abstract void uninitialize();

    // Delegates to an optional implementation, falling back to defaults when absent
    private static class QCameraWrapper extends QCamera {
        /**
         * May be null; every method checks it before delegating.
         */
        private final QCamera mQCameraImpl;

        protected QCameraWrapper(QCamera qcameraImpl) {
            mQCameraImpl = qcameraImpl;
        }

        @Override
        public void initialize(CameraManager.CameraProxy camera) {
            if (null != mQCameraImpl)
                mQCameraImpl.initialize(camera);
        }

        @Override
        public void uninitialize() {
            if (null != mQCameraImpl)
                mQCameraImpl.uninitialize();
        }

        /**
         * Without a delegate, ZSL is unsupported and off, and setZSLMode leaves the parameters
         * untouched.
         */
        @Override
        public boolean isSupportZSL() {
            return (null != mQCameraImpl) ? mQCameraImpl.isSupportZSL() : false;
        }

        @Override
        public boolean isZSLMode() {
            return (null != mQCameraImpl) ? mQCameraImpl.isZSLMode() : false;
        }

        @Override
        public void setZSLMode(Camera.Parameters param, String value) {
            if (null != mQCameraImpl)
                mQCameraImpl.setZSLMode(param, value);
        }

        /**
         * HDR follows the same pattern: unsupported, off, and setHDRMode does nothing without a
         * delegate.
         */
        @Override
        public boolean isSupportHDR() {
            return (null != mQCameraImpl) ? mQCameraImpl.isSupportHDR() : false;
        }

        @Override
        public boolean isHDRMode() {
            return (null != mQCameraImpl) ? mQCameraImpl.isHDRMode() : false;
        }

        @Override
        public void setHDRMode(Camera.Parameters param, String value) {
            if (null != mQCameraImpl)
                mQCameraImpl.setHDRMode(param, value);
        }

        @Override
        public void prepareCapture() {
            if (null != mQCameraImpl)
                mQCameraImpl.prepareCapture();
        }

        /**
         * The fallback is true here and in isCaptureCompleted, unlike the other boolean queries.
         * So a caller sees each picture as handled and capture as finished.
         */
        @Override
        public boolean onPictureReceived() {
            return (null != mQCameraImpl) ? mQCameraImpl.onPictureReceived() : true;
        }

        @Override
        public boolean isCaptureCompleted() {
            return (null != mQCameraImpl) ? mQCameraImpl.isCaptureCompleted() : true;
        }

        /**
         * Without a delegate, face detection reports unsupported and its setter changes nothing.
         */
        @Override
        public void setFaceDetecteMode(Camera.Parameters param, String value) {
            if (null != mQCameraImpl)
                mQCameraImpl.setFaceDetecteMode(param, value);
        }

        @Override
        public boolean isSupportFaceDetect() {
            return (null != mQCameraImpl) ? mQCameraImpl.isSupportFaceDetect() : false;
        }

        /**
         * Without a delegate every face attribute reads 0 for any face passed, even null, because
         * the face is never used.
         */
        @Override
        public int getLeftEyeBlinkDegree(Camera.Face face) {
            return (null != mQCameraImpl) ? mQCameraImpl.getLeftEyeBlinkDegree(face) : 0;
        }

        @Override
        public int getRightEyeBlinkDegree(Camera.Face face) {
            return (null != mQCameraImpl) ? mQCameraImpl.getRightEyeBlinkDegree(face) : 0;
        }

        @Override
        public int getLeftRightGazeDegree(Camera.Face face) {
            return (null != mQCameraImpl) ? mQCameraImpl.getLeftRightGazeDegree(face) : 0;
        }

        @Override
        public int getTopBottomGazeDegree(Camera.Face face) {
            return (null != mQCameraImpl) ? mQCameraImpl.getTopBottomGazeDegree(face) : 0;
        }

        @Override
        public int getRollDirection(Camera.Face face) {
            return (null != mQCameraImpl) ? mQCameraImpl.getRollDirection(face) : 0;
        }

        @Override
        public int getSmileDegree(Camera.Face face) {
            return (null != mQCameraImpl) ? mQCameraImpl.getSmileDegree(face) : 0;
        }

        @Override
        public int getSmileScore(Camera.Face face) {
            return (null != mQCameraImpl) ? mQCameraImpl.getSmileScore(face) : 0;
        }
    }
}
