/*
 * A filter capture mode that differs from its parent only in its mode id, its name and the effect
 * button icon it sets after the camera opens.
 */
package com.ixvovo.ucam.modules;

import com.ixvovo.ucam.R;

public class GaoxiaoModule extends FilterlModule {
	private static final String TAG = "GaoxiaoModule";

	GaoxiaoModule() {
		super(MODULE_GAOXIAO);
	}
	@Override
	public String getName() {
		return "GAOXIAO";
	}
	@Override
	protected void initializeAfterCameraOpen() {
		super.initializeAfterCameraOpen();
		mEffectButton.setImageResource(R.drawable.ic_control_gaoxiao_select);
	}
	
}
