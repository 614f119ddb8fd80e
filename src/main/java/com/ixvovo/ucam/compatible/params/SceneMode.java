/*
 * Decides which scene modes one camera may offer, starting from the platform's supported list and
 * applying model-specific overrides, a set of removals and a final per-model gate. A null result
 * means no scene list is offered for that camera. set and getDefault both work from this filtered
 * list, and each of their calls rebuilds the list from params.
 */
package com.ixvovo.ucam.compatible.params;

import android.hardware.Camera;

import com.ixvovo.ucam.Const;
import com.ixvovo.ucam.compatible.Models;
import com.ixvovo.ucam.utils.CameraUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Scene mode parameter access
 * 
 */
public class SceneMode extends CameraParam<String>{
	
	private SceneMode(int cameraId) {
		super(cameraId);
	}
	
	public static final SceneMode instance(int cid) {
		return new SceneMode(cid);
	}
	
	// METHODS
	@Override
	public String get(Camera.Parameters params) {
		// Null-safe: a null params gives null rather than reading the platform value.
		return params != null ? params.getSceneMode() : null;
	}
	
	@Override
	public void set(Camera.Parameters params, String value) {
		// The mode is applied only when CameraUtils.isSupported accepts it against the filtered
		// list; otherwise params is left as it was.
		if(CameraUtils.isSupported(value, getSupported(params))){
			params.setSceneMode(value);
		}
	}

	@Override
	public String getDefault(Camera.Parameters params) {
		// Picks the first of auto, off and normal that the list holds. When the list is null or
		// holds none of them, the result is still "auto". Each getSupported call here rebuilds the
		// whole list.
		String ret = "auto";
		if(getSupported(params) != null) {
			if(getSupported(params).contains("auto")) {
				ret = "auto";
			} else if(getSupported(params).contains("off")) {
				ret = "off";
			}else if(getSupported(params).contains("normal")) {
				ret = "normal";
			}
		}
		
		return ret;
	}

	@Override
	public List<String> getSupported(Camera.Parameters params) { 
		List<String> scene = null;
		
		if (params == null) return scene;
		
		scene = params.getSupportedSceneModes();
		if(scene == null) {
			// An empty list replaces a missing platform list, so the contains and remove calls
			// below have a list to work on.
			scene = new ArrayList<String>();
		}
		
		// Some models get a fixed list, and some return null at once, which skips every later
		// step; for the listed group this happens only for the front camera.
		if ("M9".equals(Models.getModel())) {
			scene.clear();
			scene = Arrays.asList(new String[]{"auto", "letter", "person", "landscape", "sports", "night", "backlight"});
		} else if ("IS11PT".equals(Models.getModel())) {
			return null;
		} else if ("HTC_Sensation_XL_with_Beats_Audio_X315e".equals(Models.getModel()) || 
				"HTC_S710d".equals(Models.getModel()) || 
				 "ISW13HT".equals(Models.getModel()) ||
				 "HTCG17".equals(Models.getModel()) ||
				 "ISW16SH".equals(Models.getModel())) {
			if (isFrontCamera()) {
				return null;
			}
		} else if ("ISW11M".equals(Models.getModel())) {
			scene.clear();
			// modifiable copy, entries are removed from it below
			scene = new ArrayList<String>(Arrays.asList(new String[]{"auto", "portrait", "landscape", "sports", "night-portrait", "sunset", "micro", "steadyphoto"}));
		} else if ("N1T".equals(Models.getModel())) {
			scene.clear();
			scene = Arrays.asList(new String[]{"auto", "portrait", "night", "sports"});
		}
		
		if ("GN708W".equals(Models.getModel())) {
			if (isFrontCamera()) {
				scene.remove("fireworks");
			}
		}
		// At most one neutral entry is kept, preferring auto over off over normal, e.g. [auto,
		// off, night] becomes [auto, night].
		if (scene.contains(Camera.Parameters.SCENE_MODE_AUTO)) {
			scene.remove("off");
			scene.remove("normal");
		} 
		if (scene.contains("off")) {
			scene.remove("normal");
		}
		
		// These four modes are removed for every model that reaches this point.
		if(scene.contains(Camera.Parameters.SCENE_MODE_THEATRE)) {
			scene.remove(Camera.Parameters.SCENE_MODE_THEATRE);
		}
	
		if (scene.contains(Camera.Parameters.SCENE_MODE_STEADYPHOTO)) {
			scene.remove(Camera.Parameters.SCENE_MODE_STEADYPHOTO);
		}
		if (scene.contains(Camera.Parameters.SCENE_MODE_PARTY)) {
			scene.remove(Camera.Parameters.SCENE_MODE_PARTY);
		}
		if (scene.contains(Camera.Parameters.SCENE_MODE_CANDLELIGHT)) {
			scene.remove(Camera.Parameters.SCENE_MODE_CANDLELIGHT);
		}
		// The front-camera gate in isSceneSupported and three models give null. Two models get
		// fixed lists assigned after the removals, so their lists can hold modes removed above,
		// such as party.
		if (!isSceneSupported()) {
			scene = null;
		} else if ("GT_I9500".equals(Models.getModel())) {
			scene = null;
		} else if ("HOSIN_V908".equals(Models.getModel())) {
			scene = null;
		} else if ("Nexus_7".equals(Models.getModel())) {
			scene.clear();
			scene = Arrays.asList(new String[]{"auto", "action", "night", "sunset", "party"});
		} else if ("K723".equals(Models.getModel())) {
			scene.clear();
			scene = Arrays.asList(new String[]{"auto", "landscape", "theatre", "beach", "snow", "sunset", "steadyphoto", "fireworks", "party"});
		} else if ("MI_3".equals(Models.getModel())) {
			scene = null;
		}
		return scene;
		}

	public static boolean landscapeNotSupportFocus(){
		// True only when the current model is one of the two listed.
		return Arrays.asList(new String[]{"QRD_8625DSDS", "MI_2"}).contains(Models.getModel());
	}
	
	private boolean isSceneSupported() {
		// False only for the front camera on the two listed models.
		return !(mCameraId == Const.CAMERA_FRONT && (Arrays.asList(new String[]{"N_07D", "SH_09D"}).contains(Models.getModel()))); 
	}
}
