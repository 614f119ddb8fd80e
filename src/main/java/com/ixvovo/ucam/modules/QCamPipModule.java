/*
 * Adapts the normal camera module for the QCam PIP mode. It hides the effect button and the
 * remaining-picture count, removes the zoom renderer, and only sets screen brightness after
 * preview starts. It also removes the face-detection, smile, blink, zoom-type and volume-key
 * settings. setQCamPipParameters runs before init, and again on resume when preview is stopped and
 * no startup thread exists. restoreQCamPipParameters runs before the camera closes.
 */
package com.ixvovo.ucam.modules;

import android.view.View;
import android.view.ViewGroup;

import com.ixvovo.ucam.CameraActivity;
import com.ixvovo.ucam.CameraHolder;
import com.ixvovo.ucam.compatible.ResolutionSize;
import com.ixvovo.ucam.compatible.params.FlashMode;
import com.ixvovo.ucam.compatible.params.PictureSize;
import com.ixvovo.ucam.settings.CameraSettings;
import com.ixvovo.ucam.settings.ListPreference;
import com.ixvovo.ucam.settings.PreferenceGroup;
import com.ixvovo.ucam.utils.CommentUtils;

import java.util.List;

public class QCamPipModule extends NormalModule {

	QCamPipModule(){
		super(MODULE_QCAM_PIP);
	}

	@Override
	public String getName() {
		return "QCamPip";
	}

	@Override
    protected void initializeModuleControls() {
		super.initializeModuleControls();
		mEffectButton.setOnClickListener(null);
		mEffectButton.setVisibility(View.GONE);
		mRemainingPicNumTextView.setVisibility(View.GONE);
	}

	@Override
	public void init(CameraActivity activity, ViewGroup parent) {
		// Parameters are set before the parent init so they are already in place while it runs.
		setQCamPipParameters();
		super.init(activity, parent);
	}

	@Override
	protected void initializeAfterCameraOpen() {
		super.initializeAfterCameraOpen();
		if(mRenderOverlay != null){
			mRenderOverlay.remove(mZoomRenderer);
		}
	}

	@Override
	protected void postStartPreview() {
		CommentUtils.setScreenBrightness(mActivity);
	}

	@Override
	public void initPreference(CameraSettings group, PreferenceGroup preferenceGroup) {
		super.initPreference(group, preferenceGroup);
		CameraSettings.removePreference(preferenceGroup, "sf_pref_camera_face_detect_key");
		CameraSettings.removePreference(preferenceGroup, "sf_pref_face_detect_smile");
		CameraSettings.removePreference(preferenceGroup, "sf_pref_face_detect_blink");
		CameraSettings.removePreference(preferenceGroup, "sf_pref_zoom_operation_type_key");
		// The size list is replaced only when the camera reports at least two sizes and
		// getOnly169PictureSizeList keeps at least two of them. In every other case the
		// picture-size entry is removed.
		ListPreference sizePref = preferenceGroup.findPreference("pref_camera_picturesize_key");
		if(sizePref != null){
			List<ResolutionSize> supported = PictureSize.instance(mCameraId).getSupported(mParameters);
			boolean isSupport = (supported != null && supported.size() >= 2);
			if(isSupport){
				List<ResolutionSize> list169 = CommentUtils.getOnly169PictureSizeList(supported);
				if(list169 != null && list169.size() >= 2){
					String[] entries = new String[list169.size()];
					String[] entryValues = new String[list169.size()];
					// Each stored value comes from toString and each visible label from
					// toDisplayString, at the same index.
					for (int i = 0; i < list169.size(); i++) {
						ResolutionSize size = list169.get(i);
						entryValues[i] = size.toString();
						entries[i] = size.toDisplayString();
					}
					sizePref.setEntries(entries);
				    sizePref.setEntryValues(entryValues);
				}else{
					CameraSettings.removePreference(preferenceGroup, "pref_camera_picturesize_key");
				}
			}else{
				CameraSettings.removePreference(preferenceGroup, "pref_camera_picturesize_key");
			}
		}
		removeVolumeKeyFocus(preferenceGroup);
	}

	@Override
	public void onResumeAfterSuper() {
		// Reapplies the parameters only when preview is stopped and no startup thread exists,
		// before the parent resume runs.
		if(mCameraState == PREVIEW_STOPPED && mCameraStartUpThread == null){
			setQCamPipParameters();
		}
		super.onResumeAfterSuper();
	}

	@Override
	protected void closeCamera() {
		restoreQCamPipParameters();
		super.closeCamera();
	}

	@Override
	protected void updateTopSettingsIcon() {
		// Flash is offered only on a rear camera that reports more than one flash mode, and the
		// timer icon is always off in this mode.
		boolean isSupportFlash = (!CameraHolder.instance().isFrontCamera(mCameraId))
    			&& FlashMode.instance(mCameraId).getSupported(mParameters) != null
				&& (FlashMode.instance(mCameraId).getSupported(mParameters).size() > 1);
    	boolean isSupportTimer = false;
    	mActivity.updateTopSettingsIcon(isSupportFlash, isSupportTimer);
	}

	@Override
	protected void updateRemainingPicNum(boolean openCamera) {
		return;
	}
}
