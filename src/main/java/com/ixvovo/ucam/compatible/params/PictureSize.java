/*
 * Builds the list of picture sizes one camera may use, starting from the comma-separated
 * "picture-size-values" string in the camera parameters and falling back to the current
 * "picture-size" when that list is missing. Model-specific corrections then remove or replace
 * entries, with separate rules for front and back cameras and a few rules that apply to both. The
 * strings are parsed into ResolutionSize objects and passed through CommentUtils.getOrderedSizes.
 * set only applies a size that this filtered list accepts, and getSupported169 narrows the same
 * list to 16:9 entries.
 */
package com.ixvovo.ucam.compatible.params;

import android.hardware.Camera;

import com.ixvovo.ucam.compatible.Models;
import com.ixvovo.ucam.compatible.ResolutionSize;
import com.ixvovo.ucam.utils.CommentUtils;
import com.ixvovo.ucam.variant.Build;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Picture size parameter access
 * 
 */
public class PictureSize extends CameraParam<ResolutionSize>{
	
	private PictureSize(int cameraId) {
		super(cameraId);
	}
	
	/**
	 * Returns a new object on every call; the camera id passed here decides whether isFrontCamera
	 * picks the front or back correction rules.
	 */
	public static final PictureSize instance(int cid) {
		return new PictureSize(cid);
	}

	// METHODS
	@Override
 	public ResolutionSize get(Camera.Parameters params) {
		// Copies the width and height of the current picture size into a new ResolutionSize; gives
		// null when params is null or the platform reports no size.
		return (params != null && params.getPictureSize() != null) ? new ResolutionSize(params.getPictureSize().width, params.getPictureSize().height) : null;
	}
	
	@Override
	public void set(Camera.Parameters params, ResolutionSize value) {
		// A requested size is applied only if it is in the model-corrected list, so a size removed
		// for a model cannot be set; any other value leaves params unchanged.
		if (CommentUtils.contains(getSupported(params), value)) {
			params.setPictureSize(value.width, value.height);
		} else if("M040".equals(Models.getModel()) && value.width == 640 && value.height == 480) {
			params.setPictureSize(value.width, value.height);
		}
	}
	
	@Override
	public ResolutionSize getDefault(Camera.Parameters params) {
		// No default picture size exists; callers always get null here.
		return null;
	}
	
	public List<ResolutionSize> getSupported169(Camera.Parameters params) {
		// The list comes from getSupported, so it already carries the model corrections.
		List<ResolutionSize> size=getSupported(params);
		List<ResolutionSize> newsize = new ArrayList<ResolutionSize>();
		for(int i=0; i<size.size(); i++) {
			if(size.get(i).is16x9()) {
				newsize.add(size.get(i));
			}
		}
		// Falls back to the full list when no entry is 16:9, e.g. [1920x1080, 1280x720, 640x480]
		// gives the first two, while [1600x1200, 640x480] is returned whole.
		if(!newsize.isEmpty()) {
			size=newsize;
		}
		return size;
	}
	
	@Override
	public List<ResolutionSize> getSupported(Camera.Parameters params) {
		List<ResolutionSize> ret = null;
		
		// With null params split gets null, and the block below returns null before any model rule
		// runs.
		ArrayList<String> entrList = split(params == null ? null : params.get("picture-size-values"));
		if ((entrList == null) || (entrList.size() < 1)) {
			entrList = new ArrayList<String>();
			if (params == null) {
				return ret;
			}
			// The current size string becomes the only candidate, so the corrections and parsing
			// below work on a single entry.
			entrList.add(params.get("picture-size"));
		}
		
		// In each chain only the first branch whose model test matches runs. Removals use exact
		// string equality, so an entry the device does not report is skipped without error.
		// Branches that clear and add replace the device list with a fixed one.
		if (isFrontCamera()) {
			if ("HTC_S710d".equals(Models.getModel())) {
				entrList.remove("1280x1024");
				entrList.remove("1280x720");
				entrList.remove("960x544");
				entrList.remove("960x540");
			}  else if ("HTC_Sensation_XL_with_Beats_Audio_X315e".equals(Models.getModel())) {
				entrList.remove("1280x1024");
			}  else if ("ISW12HT".equals(Models.getModel())) {
				entrList.clear();
				entrList.add("1280x720");
				entrList.add("640x368");
			}  else if ("L_05D".equals(Models.getModel())) {
				entrList.clear();
				entrList.add("640x480");
			}  else if ("Nexus_7".equals(Models.getModel())) {
				entrList.clear();
				entrList.add("1024x768");
				entrList.add("800x600");
				entrList.add("640x480");
			}  else if ("K723".equals(Models.getModel())) {
				entrList.clear();
				entrList.add("1280x720");
			}  else if ("F_05D".equals(Models.getModel())) {
				entrList.remove("1280x1024");
			}   else if (Models.isLaJiaoPepper()) {
				entrList.remove("1600x1200");
				entrList.remove("1920x1080");
				entrList.remove("640x480");
			} else if (Build.isHosin()) {
				entrList.remove("320x240");
			} else if ("2013022".equals(Models.getModel())) {
				entrList.remove("1280x768");
				entrList.remove("320x240");
			} else if ("Nexus_5".equals(Models.getModel())) {
				entrList.clear();
				entrList.add("1280x960");
				entrList.add("1024x768");
				entrList.add("640x480");
				entrList.add("320x240");
			} else if ("Lenovo_A60".equals(Models.getModel())) {
				entrList.clear();
				entrList.add("480x640");
				entrList.add("240x320");
			}  else if ("MI_3".equals(Models.getModel())) {
				entrList.clear();
				entrList.add("1920x1080");
				entrList.add("1280x720");
			}  else if ("HTL21".equals(Models.getModel())) {
				entrList.remove("640x368");
				entrList.remove("352x288");
				entrList.remove("320x240");
				entrList.remove("176x144");
			} 
		} else {
			if ("IS04".equals(Models.getModel())) {
				entrList.remove("2048x1536");
				entrList.remove("854x480");
			}  else if ("DOOV_D3".equals(Models.getModel())) {
				entrList.remove("1280x960");
			}  else if ("HUAWEI_C8812".equals(Models.getModel())) {
				entrList.remove("1920x1080");
			} else if ("ISW12HT".equals(Models.getModel())) {
				entrList.clear();
				entrList.add("2560x1440");
				entrList.add("2048x1152");
				entrList.add("1280x720");
				entrList.add("640x368");
			} else if ("Lenovo_A288t".equals(Models.getModel())) {
				entrList.remove("2592x1944");
			} else if ("IS06".equals(Models.getModel())) {
				entrList.remove("2048x1536");
				entrList.remove("2000x1200");
				entrList.remove("1920x1080"); 
				entrList.remove("1280x768");
				entrList.remove("1280x720");
				entrList.remove("1024x768"); 
				entrList.remove("800x600");
				entrList.remove("352x288");
				entrList.remove("320x240");
				entrList.remove("176x144");
			} else if ("L_05D".equals(Models.getModel())) {
				entrList.clear();
				entrList.add("3264x2448");
				entrList.add("3200x1920");
				entrList.add("2560x1920");
				entrList.add("2048x1536");
				entrList.add("2240x1344");
				entrList.add("1280x960");
				entrList.add("1280x768");
			}  else if ("IS12SH".equals(Models.getModel())) {
				entrList.remove("864x480");
			} else if ("M031".equals(Models.getModel()) || "M040".equals(Models.getModel())) {
				entrList.remove("1600x1200");
				entrList.remove("640x480");
			} else if ("Nexus_7".equals(Models.getModel())) {
				entrList.remove("1920x1080");
				entrList.remove("1280x768");
				entrList.remove("1280x720");
				entrList.remove("800x480");
				entrList.remove("720x480");
				entrList.remove("320x240");
				entrList.remove("352x288");
				entrList.remove("176x144");
			}  else if ("K723".equals(Models.getModel())) {
				entrList.clear();
				entrList.add("3264x2448");
				entrList.add("3328x1872");
				entrList.add("2560x1440");
				entrList.add("2048x1536");
				entrList.add("1280x720");
				entrList.add("640x480");
			}  else if ("F_05D".equals(Models.getModel())) {
				entrList.remove("480x480");
			}   else if (Models.isLaJiaoPepper()) {
				entrList.remove("1600x1200");
				entrList.remove("1920x1080");
				entrList.remove("640x480");
			} else if (Build.isHosin()) {
				entrList.remove("320x240");
			}  else if ("2013022".equals(Models.getModel())) {
				entrList.remove("1280x768");
				entrList.remove("320x240");
			} else if ("Nexus_5".equals(Models.getModel())) {
				entrList.clear();
				entrList.add("3264x2448");
				entrList.add("2592x1944");
				entrList.add("2048x1536");
				entrList.add("1600x1200");
				entrList.add("1280x960");
				entrList.add("1024x768");
				entrList.add("640x480");
				entrList.add("320x240");
			} else if ("CTB_702AK".equals(Models.getModel())) {
				entrList.remove("1280x1024");
			}  else if ("MI_3".equals(Models.getModel())) {
				entrList.clear();
				entrList.add("4208x3120");
				entrList.add("4208x2368");
				entrList.add("3264x2448");
				entrList.add("3264x1840");
				entrList.add("2048x1536");
				entrList.add("1920x1080");
				entrList.add("1600x1200");
				entrList.add("1280x720");
				entrList.add("1024x768");
			}   else if ("HTL21".equals(Models.getModel())) {
				entrList.remove("640x368");
				entrList.remove("352x288");
				entrList.remove("320x240");
				entrList.remove("176x144");
			}  else if ( "HUAWEI6Plus".equals(Models.getSeries())){
				entrList.add("4160x3120");
				entrList.add("4160x2336");
			}  
		}
		
		// These three checks run after the front/back chains and apply to both cameras.
		if ("KFTT".equals(Models.getModel())) {
			entrList.remove("1296x808");
		} 
		
		if ("msm8x30".equals(Models.getModel())) {
			entrList.remove("352x288");
			entrList.remove("176x144");
		}
		
		if ("HUAWEI_T8300".equals(Models.getModel())) {
			entrList.remove("1024x768");
			entrList.remove("0x0");
		}
		
		// All corrections must be done before this step, because they match raw strings and not
		// parsed sizes.
		ret = CommentUtils.getOrderedSizes(stringToSize(entrList));

		return ret;
	}
	
	/**
	 * StringTokenizer skips empty tokens and does not trim, e.g. "1920x1080,,640x480" gives two
	 * entries and " 640x480" keeps its leading space; an empty string gives an empty list, which
	 * makes getSupported fall back to the current size.
	 */
	private ArrayList<String> split(String str) {
		if (str == null) return null;
			StringTokenizer splitter = new StringTokenizer(str, ",");
			ArrayList<String> substrings = new ArrayList<String>();
				while (splitter.hasMoreElements()) {
					substrings.add(splitter.nextToken());
				}
				return substrings;
	}
	
	private List<ResolutionSize> stringToSize(List<String> sizeStrings) {
		List<ResolutionSize> l = new ArrayList<ResolutionSize>();
		for(String s : sizeStrings) {
			ResolutionSize size = null;
			try {
				// Any exception from the string constructor is swallowed, which leaves size null
				// so the entry is skipped.
				size = new ResolutionSize(s);
			} catch (Exception ex) {
				// do nothing!
			}
			// Results with a zero width or height are dropped as well, so the returned list may be
			// shorter than the input.
			if ((size != null) && (size.width != 0) && (size.height != 0)) {
				l.add(size);
			}
		}
		
		return l;
	}
	
	public static boolean isLargePictureSize(ResolutionSize size) {
		// Either side counts, e.g. 1280x960 gives false, while 1600x1200 and 720x1920 give true;
		// null gives false.
		return size != null && (size.width > 1280 || size.height > 1280);
	}
}
