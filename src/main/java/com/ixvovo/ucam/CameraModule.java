/*
 * Defines the contract every camera screen mode implements, together with the integer ids that
 * tell the modes apart. The ids are all distinct values, grouped loosely by kind of feature. The
 * methods are hooks the hosting CameraActivity forwards to the active mode: setup and teardown,
 * lifecycle calls split into before and after the activity's super call, key, touch and
 * orientation input, view clicks, activity results and queries such as the mode's id, name and
 * context.
 */
package com.ixvovo.ucam;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public interface CameraModule {
	
	/**
	 * Mode ids are compared by value, so a new mode needs a number not already used in this list.
	 */
	int MODULE_CAMERA_INTERFACE = 17;
    int MODULE_VIDEO = 16;
	
	int MODULE_NORMAL = 1;
	int MODULE_COLLAGE = 5;
	int MODULE_SCENERY = 4;
	int MODULE_PANORAMA = 3;
	
	int MODULE_FILTER = 32;
	int MODULE_GALLERYEDIT = 48;
	int MODULE_GALLERY = 41;
	int MODULE_SELFPMK = 39;
	int MODULE_PANORAMANEW = 38;
	int MODULE_ASD = 37;
	int MODULE_GAOXIAO = 36;
	int MODULE_QRCODE = 35;
	int MODULE_FOOD = 33;
	int MODULE_QCAM_PIP = 7;
	int MODULE_QCAM_VIV = 8;
	int MODULE_BEAUTY = 40;
    int MODULE_IDPHOTO = 25;
    int MODULE_EVENT = 22;
    int MODULE_HOT_APP = 23;
    int MODULE_QCAMERA_HDR = 20;
    int MODULE_REVISE_ORIENTATION = 19;
    int MODULE_VIDEO_INTERFACE = 18;
    
    int MODULE_RECOMMEND = 50;
    int MODULE_SHOP = 49;

	/**
	 * Gives the mode its host activity and the view group it builds its UI into; uninit is its
	 * counterpart.
	 */
	public abstract void init(CameraActivity activity,
			ViewGroup root);

	public abstract void uninit();

	/**
	 * The before and after pairs let a mode act on each side of the host's own super lifecycle
	 * call.
	 */
	public abstract void onResumeBeforeSuper();

	public abstract void onResumeAfterSuper();

	public abstract void onPauseBeforeSuper();

	public abstract void onPauseAfterSuper();

	public abstract void onDestroy();

	public abstract void onUserInteraction();

	/**
	 * Returns a boolean so the host can tell whether the mode handled the event.
	 */
	public abstract boolean onBackPressed();

	public abstract boolean onKeyDown(int keyCode, KeyEvent event);

	public abstract boolean onKeyUp(int keyCode, KeyEvent event);

	public abstract void onOrientationChanged(int orientation);

	public abstract boolean dispatchTouchEvent(MotionEvent event);

	/**
	 * A callback when received down touch event for flip view
	 *
	 * @param event motion event the touch event
	 */
	public abstract void onFlipTouchEvent(MotionEvent event);

	public abstract boolean onSingleTapUp(View view, int x,
			int y);

	public abstract void installIntentFilter();

	public abstract void onViewClick(View view);

	public abstract void onConfigurationChanged(Configuration newConfig);

	public abstract void onStop();

	public abstract boolean hideEffectFilterView();

	public abstract boolean collapseCameraControls();

	public abstract boolean updateStorageHintOnResume();

	public abstract void viewLastPicture();

	public abstract void decodePic(Intent intent);

	public abstract void onActivityResult(int requestCode, int resultCode,
			Intent data);

	/**
	 * Returns one of the MODULE_ constants above, identifying the mode to the host.
	 */
	public abstract int getId();

	public abstract boolean isMagicMenuOn();

	public abstract long getToken();

	/**
	 * Get current module name
	 */
	public abstract String getName();

	/**
	 * Get current context
	 */
	public abstract Context getContext();

}
