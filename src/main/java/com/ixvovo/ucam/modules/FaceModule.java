/*
 * Adds face detection to the filter camera module: a DetectEngine receives each preview frame and
 * reports to a DetectView overlay inflated from a stub. Detection follows the preview lifecycle,
 * starting after the superclass starts preview and stopping after it stops, while orientation,
 * mirroring and display size are passed to the engine each time they are set.
 */
package com.ixvovo.ucam.modules;

import android.hardware.Camera.CameraInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.ixtanex.hz.selfportrait.detect.DetectEngine;
import com.ixtanex.hz.selfportrait.detect.DetectView;
import com.ixvovo.ucam.CameraActivity;
import com.ixvovo.ucam.R;

public class FaceModule extends FilterlModule {
    private DetectEngine mDetectEngine = new DetectEngine();
    private DetectView mDetectView = null;

    FaceModule() {
        super(32);
    }

    @Override
    public String getName() {
        return "FilterModule";
    }

    @Override
    public void init(CameraActivity activity, ViewGroup frame) {
        super.init(activity, frame);
        mDetectEngine.setDetectType(1);
        // Frames reach the engine through onPreviewCallback below rather than from the camera
        // directly.
        mDetectEngine.setFrameCallbackExternal(true);

        ViewStub faceViewStub = (ViewStub)activity.findViewById(R.id.face_view_sw_stub);
        // The stub must be inflated before the overlay can be found by its own id.
        faceViewStub.inflate();
        mDetectView = (DetectView) activity.findViewById(R.id.face_view_sw);
        mDetectView.setVisibility(View.VISIBLE);
        // Registering the overlay lets detection results drive what it draws.
        mDetectEngine.addOnDetectListener(mDetectView);
    }
    
    @Override
    public void uninit() {
        super.uninit();
        mDetectEngine.destroy();
        mDetectEngine = null;
    }

    @Override
    protected void setDisplayOrientation() {
        super.setDisplayOrientation();
        // Runs after the superclass call so the fields hold freshly computed values.
        mDetectEngine.setDisplayOritation(mCameraDisplayOrientation);
        mDetectEngine.setDeviceRotation(mOrientation);
    }

    @Override
    protected void onPreviewCallback(byte[] data) {
        super.onPreviewCallback(data);
        mDetectEngine.onPreviewFrame(data, null);
    }

    @Override
    protected void startPreview() {
        super.startPreview();
        // Front-camera previews are mirrored, so results must be flipped to match the screen.
        mDetectEngine.setMirror(mCameraId == CameraInfo.CAMERA_FACING_FRONT);
        mDetectEngine.setDisplaySize(mPreviewFrameLayout.getWidth(), mPreviewFrameLayout.getHeight());
        mDetectEngine.startDetect(mCameraDevice.getCamera());
    }

    @Override
    protected void stopPreview() {
        super.stopPreview();
        mDetectEngine.stopDetect();
    }
}
