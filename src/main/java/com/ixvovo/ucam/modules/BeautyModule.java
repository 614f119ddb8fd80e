/*
 * Camera module for beauty mode. After the camera opens, the front camera shows a strength seek
 * bar and other cameras hide it. The bar applies strength through the camera's skin parameters or
 * through the lens effect, chosen by mUseFullSizeBeauty, and an effect button toggles the lens
 * overlay.
 */
package com.ixvovo.ucam.modules;

import android.view.View;
import android.widget.SeekBar;

import com.ixvovo.ucam.Const;
import com.ixvovo.ucam.R;
import com.ixvovo.ucam.ui.PreviewGestures;

public class BeautyModule extends NormalModule implements SeekBar.OnSeekBarChangeListener {
	/**
	 * True sends strength to camera parameters and false sends it to the lens effect. No code in
	 * this class changes it.
	 */
	private boolean mUseFullSizeBeauty = true;

	BeautyModule() {
		// module id of the beauty mode
		super(MODULE_BEAUTY);
	}

	@Override
    public String getName() {
		return "BeautyModule";
	}

	@Override
	protected void initializeAfterCameraOpen() {
		super.initializeAfterCameraOpen();
		if (mMagiclens != null) {
			// The work is posted to mNormalHandler and runs later, so mMagiclens is checked again
			// inside the runnable.
			mNormalHandler.post(new Runnable() {
				public void run() {
					if (mMagiclens != null) {
						if (mCameraId == Const.CAMERA_FRONT) {
			            	if (!mUseFullSizeBeauty) {
								mMagiclens.showEffectView(true);
								mMagiclens.setEffectType("filter_makeupnofilter.fs");
			                    mEffectButton.setSelected(true);
				            	// The lens path starts at strength 50; the parameter path below
				            	// starts at 70.
				            	mStrengthBar.setProgress(50);
				            	mEffectButton.setVisibility(View.VISIBLE);
			            	} else {
				            	mEffectButton.setVisibility(View.INVISIBLE);
			            		mStrengthBar.setProgress(70);
			            	}
							showPercentSeekBar(true);
			            } else {
							// Non-front cameras get no overlay, no seek bar and no effect button.
							mMagiclens.showEffectView(false);
							showPercentSeekBar(false);
			            	mEffectButton.setVisibility(View.INVISIBLE);
			            }
					}
				}
			});
		}
	}

	@Override
    protected void initializeModuleControls () {
		super.initializeModuleControls();
		// The bar must be found here because addTouchReceivers and showPercentSeekBar use
		// mStrengthBar.
		mStrengthBar = (SeekBar)mRootView.findViewById(R.id.percent_bar);
		mStrengthBar.setOnSeekBarChangeListener(this);
		mEffectButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				boolean isSelect = mEffectButton.isSelected();
				// Flips the selection, and the overlay and seek bar follow the new state.
				isSelect = isSelect ? false : true;
				mEffectButton.setSelected(isSelect);
				mMagiclens.showEffectView(isSelect);
				showPercentSeekBar(isSelect);
				if (isSelect) {
					// The effect type is set only when turning the overlay on.
					mMagiclens.setEffectType("filter_makeupnofilter.fs");
				}
			}
		});
	}

	@Override
	protected void addTouchReceivers(PreviewGestures gestures) {
		super.addTouchReceivers(gestures);
		// Adds the strength bar to the preview gestures as another touch receiver.
		gestures.addTouchReceiver(mStrengthBar);
	}

	@Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (!mUseFullSizeBeauty) {
			// Maps progress 0 to 100 onto a fraction, so 37 becomes 0.37.
			float percent = seekBar.getProgress() / 100f;
			if (seekBar.getProgress() == 100) {
				percent = 1 ;
			}
			mMagiclens.setfPercent(percent);
		} else {
			// Raw progress becomes the blur level, so progress 70 sets blurLevel 70.
			int percent = seekBar.getProgress();
			setPercentValue(percent);
		}
	}

	@Override
    public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
    public void onStopTrackingTouch(SeekBar seekBar) {
	}

	public void showPercentSeekBar(boolean isSHow) {
		// GONE hides the bar and also takes it out of the layout.
		int visibility = isSHow ? View.VISIBLE : View.GONE;
		mStrengthBar.setVisibility(visibility);
	}

	private void setPercentValue(int percentValue) {
		// Each call also sets enable to 1 and whiten and color to 0, then pushes the whole
		// parameter set to the camera device.
		mParameters.set("ufoto-skin-enable", 1);
		mParameters.set("ufoto-skin-blurLevel", percentValue);
		mParameters.set("ufoto-skin-whitenLevel", 0);
		mParameters.set("ufoto-skin-colorId", 0);
		mCameraDevice.setParameters(mParameters);
	}
	
    public boolean ismUseFullSizeBeauty() {
		return mUseFullSizeBeauty;
	}

	public boolean ismEffectButtonSelected() {
		// Reads the button state that the click listener toggles.
		return mEffectButton.isSelected();
	}
}
