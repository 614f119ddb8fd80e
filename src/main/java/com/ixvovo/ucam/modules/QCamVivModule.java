/*
 * Video recording module that applies the QCam PIP parameters before setup and again on resume,
 * and restores them before the camera closes. It runs the base video flow, then removes the zoom
 * renderer, the frame-size and zoom-operation preferences and volume-key focus. The flash icon
 * depends on camera facing and flash support, and single taps are consumed.
 */
package com.ixvovo.ucam.modules;

import android.view.View;
import android.view.ViewGroup;

import com.ixvovo.ucam.CameraActivity;
import com.ixvovo.ucam.CameraHolder;
import com.ixvovo.ucam.compatible.params.FlashMode;
import com.ixvovo.ucam.settings.CameraSettings;
import com.ixvovo.ucam.settings.PreferenceGroup;

/**
 * Module of QCAMVIV
 */
public class QCamVivModule extends VideoModule {
    
	QCamVivModule() {
		super(MODULE_QCAM_VIV);
	}
	
	@Override
    public String getName() {
        return "QCamViv";
    }
	
    public void init(CameraActivity activity, ViewGroup frame)
    {
        // Parameters are set before the base initialisation runs rather than after it.
        setQCamPipParameters();
        super.init(activity, frame);
    }
	
    protected void initializeAfterCameraOpen()
    {
        super.initializeAfterCameraOpen();
        if (mRenderOverlay != null)
            mRenderOverlay.remove(mZoomRenderer);
    }

    protected void initPreference(CameraSettings settings, PreferenceGroup group)
    {
        super.initPreference(settings, group);
        CameraSettings.removePreference(group, "pref_video_framesize_key");
        CameraSettings.removePreference(group, "sf_pref_zoom_operation_type_key");
        removeVolumeKeyFocus(group);
    }

    public void onResumeAfterSuper()
    {
        // Parameters are reapplied only when preview is stopped and no startup thread exists, so
        // an ongoing camera start is left alone.
        if (mCameraState == PREVIEW_STOPPED && mCameraStartUpThread == null)
            setQCamPipParameters();
        super.onResumeAfterSuper();
    }

    protected void closeCamera()
    {
        // Restoring happens before the base close, while the camera is still open.
        restoreQCamPipParameters();
        super.closeCamera();
    }
    
    protected void updateTopSettingsIcon() {
		// Flash icon shows only for a non-front camera whose supported flash list has more than
		// one entry; a list holding just one mode hides it.
		boolean showFlashIcon = !CameraHolder.instance().isFrontCamera(
				mCameraId)
				&& FlashMode.instance(mCameraId).getSupported(mParameters) != null
				&& ((FlashMode.instance(mCameraId).getSupported(mParameters).size() > 1)) ? true
				: false;
		mActivity.updateTopSettingsIcon(showFlashIcon, false);
	}
    
	@Override
	public boolean onSingleTapUp(View view, int x, int y) {
			// Returning true consumes every tap without calling the base handler.
			return true;
	}
	
}
