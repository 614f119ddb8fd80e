/*
 * Filters the platform's white balance list for one camera: it drops a duplicate cloudy entry,
 * applies per-model edits and finally returns null for front cameras on certain models. set checks
 * values against this filtered list, while getDefault always proposes "auto".
 */
package com.ixvovo.ucam.compatible.params;

import android.hardware.Camera;

import com.ixvovo.ucam.Const;
import com.ixvovo.ucam.compatible.Models;
import com.ixvovo.ucam.utils.CameraUtils;

import java.util.Arrays;
import java.util.List;

/**
 * White balance parameter access
 * 
 */
public class WhiteBalance extends CameraParam<String>{
	
	private WhiteBalance(int cameraId) {
		super(cameraId);
	}
	
	public static final WhiteBalance instance(int cid) {
		return new WhiteBalance(cid);
	}

	// METHODS
	@Override
	public String get(Camera.Parameters params) {
		return params.getWhiteBalance();
	}
	
	@Override
	public void set(Camera.Parameters params, String value) {
		// The value is applied only if CameraUtils.isSupported accepts it against the filtered
		// list.
		if(CameraUtils.isSupported(value, getSupported(params))){
			params.setWhiteBalance(value);
		}
	}

	@Override
	public String getDefault(Camera.Parameters params) {
		// Returned without checking the supported list.
		return "auto";
	}

	@Override
	public List<String> getSupported(Camera.Parameters params) {
		List<String> whiteBalance = null;
		
		if (params == null) return whiteBalance;
		// judge whether the camera is support white balance
		if ("Nexus_7".equals(Models.getModel())) return null;
		whiteBalance = params.getSupportedWhiteBalance();
		
		// A missing platform list stays null; no empty list is put in its place.
		if(whiteBalance == null) return null;
		
		// When both are present only cloudy-daylight is kept, e.g. [auto, cloudy, cloudy-daylight]
		// becomes [auto, cloudy-daylight].
		if(whiteBalance.contains("cloudy") && whiteBalance.contains("cloudy-daylight")) {
			whiteBalance.remove("cloudy");
		}
		
		// For this model fluorescent and cloudy-daylight are dropped and cloudy and outdoor are
		// appended, so its list ends with those two.
		if ("M9".equals(Models.getModel())) {
			whiteBalance.remove(Camera.Parameters.WHITE_BALANCE_FLUORESCENT);
			whiteBalance.remove("cloudy-daylight");
			
			whiteBalance.add("cloudy");
			whiteBalance.add("outdoor");
		} else if ("MSM8X25_ICS".equals(Models.getModel())) {
			if (isFrontCamera()) {
				whiteBalance.remove(Camera.Parameters.WHITE_BALANCE_FLUORESCENT);
			}
		} else if ("ISW13F".equals(Models.getModel())) {
			if (isFrontCamera()) {
				whiteBalance.remove("cloudy-daylight");
			}
		}

		// This gate runs after the edits, so a gated front camera gets null whatever was computed
		// above.
		if(!isWhiteBalanceSupported()) {
			return null;
		}
		
		return whiteBalance;
	}
	
	private boolean isWhiteBalanceSupported() {
		// False when the front camera is in use and the model is in the group Models detects or in
		// the four listed models.
		return !(mCameraId == Const.CAMERA_FRONT && Models.isSamsungGalaxySII())
				&& !(mCameraId == Const.CAMERA_FRONT && (Arrays.asList(new String[]{"N_07D", "SH_09D", "XT910", "ISW16SH"}).contains(Models.getModel())));
	}

}
