/*
 * Camera module that adds a live filter layer (Magiclens) over the normal photo module and reuses
 * its preview, shutter, thumbnail and settings handling. The flag mBooleanShowEffect records
 * whether the filter layout should be showing. It is kept in step with the selected state of the
 * effect button, and opening settings, pausing or entering photo review hides the layout. init
 * must run first because it builds the Magiclens that later methods use. initializeModuleControls
 * then binds the views, and initializeAfterCameraOpen sets the effect state once the camera is
 * open. In camera-interface mode a review bar is also inflated, and the thumbnail is dimmed and
 * disabled.
 */
package com.ixvovo.ucam.modules;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Build;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixvovo.ucam.CameraActivity;
import com.ixvovo.ucam.R;
import com.ixvovo.ucam.compatible.Models;
import com.ixvovo.ucam.modules.magiclens.Magiclens;
import com.ixvovo.ucam.thumbnail.ThumbnailController;
import com.ixvovo.ucam.ui.FaceView;
import com.ixvovo.ucam.ui.MyRotateTextView;
import com.ixvovo.ucam.ui.PreviewFrameLayout;
import com.ixvovo.ucam.ui.PreviewSurfaceView;
import com.ixvovo.ucam.ui.RotateCircleImageView;
import com.ixvovo.ucam.ui.RotateImageView;
import com.ixvovo.ucam.ui.ShutterButton;
import com.ixvovo.ucam.utils.LogUtils;
import com.ixvovo.ucam.utils.UiUtils;
import com.ixvovo.ucomm.stat.StatApi;

public class FilterlModule  extends NormalModule {
	private static final String TAG = "FilterModule";
    /**
     * True while the filter layout is meant to be visible; each show or hide mirrors it into the
     * selected state of mEffectButton.
     */
    private boolean mBooleanShowEffect = true;
    
    /**
     * Lets subclasses reuse the filter behaviour under another module id, in which case the
     * post-capture methods below skip the filter layout.
     */
    protected FilterlModule(int id) {
		super(id);
	}

	/**
	 * Registers under MODULE_FILTER, the id that hidePostCaptureAlert and showPostCaptureAlert
	 * check before touching the filter layout.
	 */
	FilterlModule() {
    	super(MODULE_FILTER);
    }

    /**
     * Reports the TAG value, "FilterModule", as the module name.
     */
    @Override
    public String getName() {
        return TAG;
    }
    
    /**
     * The Magiclens is created only when none exists yet, so repeated init calls keep the same
     * filter instance; this module is its callback, and its gesture listener drives the module's
     * GestureDetector.
     */
    @Override
    public void init(CameraActivity cameraActivity, ViewGroup parent) {
        super.init(cameraActivity, parent);

        if(mMagiclens == null) {
            mMagiclens = new Magiclens(cameraActivity, parent, getId());
            mMagiclens.setCallback(this);
            GestureDetector.OnGestureListener gestureListener = mMagiclens.getMagiclensGestureListener();
            mGestureDetector = new GestureDetector(mActivity, gestureListener);
        }

    }
    
    @Override
    public void onResumeAfterSuper() {
    	super.onResumeAfterSuper();

    }
    
    @Override
    public void onPauseAfterSuper() {
    	super.onPauseAfterSuper();

    }
    
    @SuppressLint("NewApi")
    @Override
    protected void initializeModuleControls() {
        // With mClickSwitch cleared, and unless it is set again before the camera opens,
        // initializeAfterCameraOpen takes its default branch and selects the effect button.
        mClickSwitch = false;
        mActivity.setmNeedGestureDetector(false);
        LogUtils.debug(TAG, "initializeModuleControls");
        mActivity.getLayoutInflater().inflate(R.layout.filter_module, mRootView);

        mFaceView = (FaceView) mActivity.findViewById(R.id.face_view);
        mPreviewFrameLayout = (PreviewFrameLayout) mActivity.findViewById(R.id.frame);
        mPreviewFrameLayout.setOnSizeChangedListener(this);
        mPreviewSurfaceView = (PreviewSurfaceView) mActivity.findViewById(R.id.preview_surface_view);
        mPreviewSurfaceView.setVisibility(View.VISIBLE);
        // Only on the first launch on one specific device model does the preview surface start
        // shrunk.
        if (isKonKaFirstLaunch && "K3".equals(Models.getModel())) {
        		mPreviewSurfaceView.shrink();
        }
        mCameraSurfaceHolder = mPreviewSurfaceView.getHolder();
        mPreviewSurfaceView.getHolder().addCallback(this);
        mFlashView = (FlashView) mRootView.findViewById(R.id.flash_view);
        mShutterButton = (ShutterButton) mRootView.findViewById(R.id.shutter_button);
        mShutterButton.setOnShutterButtonListener(this);
        mShutterButton.setOnTouchListener(this);
        mBtnSettingView = (RotateImageView) mRootView.findViewById(R.id.top_setting_button);
        mBtnSettingView.setOnClickListener(this);
        mSwitchPicSize = (RotateImageView) mRootView.findViewById(R.id.switch_picsize_button);
        mSwitchPicSize.setOnClickListener(this);
        mEffectButton = (RotateImageView) mRootView.findViewById(R.id.effect_button);
        mEffectButton.setOnClickListener(this);
        mThumbnailView = (RotateCircleImageView) mRootView.findViewById(R.id.review_thumbnail);
        mThumbnailViewSub = (RotateCircleImageView) mRootView.findViewById(R.id.review_thumbnail_substitute);
        mThumbnailViewSub.setOnClickListener(this);
        mRootView.findViewById(R.id.review_thumbnail_layout).setOnClickListener(this);
        // Initialize thumbnail controller.
        mThumbController = new ThumbnailController(mActivity.getResources(), mThumbnailView, mContentResolver);
        mThumbController.setLastImageButton(mThumbnailViewSub);
        mThumbController.setLayout((RelativeLayout) mRootView.findViewById(R.id.review_thumbnail_layout));
        mDelayTimeLayout = (RelativeLayout) mActivity.findViewById(R.id.rl_delaytime_root);
        mDelayTimerView = (MyRotateTextView) mActivity.findViewById(R.id.delay_time);
        mRemainingPicNumTextView = (MyRotateTextView) mRootView
                .findViewById(R.id.remain_picture_number);
        mActivity.mSwitcherButton.setVisibility(View.VISIBLE);
        // The layout starts shown here, and initializeAfterCameraOpen confirms this state once the
        // camera is open.
        mBooleanShowEffect = true; // default effect layout is show
        mBottomBar = mRootView.findViewById(R.id.bottom_bar);
        // In camera-interface mode the review image comes from the stub the first time; after
        // inflation the stub is gone from the hierarchy, so later calls find the already inflated
        // view by id. The thumbnail controls are then disabled.
        if (mActivity.moduleId == MODULE_CAMERA_INTERFACE) {
            mActivity.setmNeedGestureDetector(false);
            ViewStub reviewStub = (ViewStub) mActivity.findViewById(R.id.ucam_interface_stub);
            if (reviewStub != null) {
                mCameraFrame = (ImageView) reviewStub.inflate();
            } else {
                mCameraFrame = (ImageView) mActivity.findViewById(R.id.ucam_interface_review);
            }
            mActivity.getLayoutInflater().inflate(R.layout.review_controls, mRootView);
            mRetakeView = mRootView.findViewById(R.id.review_retake_button);
            mRetakeView.setOnClickListener(this);
            mDoneView = mRootView.findViewById(R.id.review_save_button);
            mDoneView.setOnClickListener(this);
            mReviewBar = mRootView.findViewById(R.id.review_bar);
            mThumbnailView.setEnabled(false);
            mThumbnailViewSub.setEnabled(false);
            mRootView.findViewById(R.id.review_thumbnail_layout).setEnabled(false);
            // setAlpha exists only from API level 11, so older devices get disabled but undimmed
            // thumbnail controls.
            if (Build.VERSION.SDK_INT >= 11) {
            	mThumbnailView.setAlpha(0.3f);
            	mThumbnailViewSub.setAlpha(0.3f);
            	mRootView.findViewById(R.id.review_thumbnail_layout).setAlpha(0.3f);
            }
        }
    }
    
    @Override
    protected void onCloseEffectBtnView() {
    	// Acts only while the layout is showing, so calling it again does nothing.
    	if(mMagiclens != null && mBooleanShowEffect) {
    		mBooleanShowEffect = false;
    		mMagiclens.ShowOrHideLayout(mBooleanShowEffect, true);
    		mEffectButton.setSelected(mBooleanShowEffect);
    	}
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.effect_button:
        	// Toggling the filter layout also resets isArcSetting, so the next settings click
        	// schedules a refresh instead of being read as a second open.
        	isArcSetting = false;
            mBooleanShowEffect = !mBooleanShowEffect;
            if(mMagiclens != null) {
                mMagiclens.ShowOrHideLayout(mBooleanShowEffect, true);
                mEffectButton.setSelected(mBooleanShowEffect);
            }
            break;
        case R.id.top_setting_button:
            StatApi.onEvent(mActivity, "capturepage_event", "parameter_capturepage_p");
            // Opening settings first closes the filter layout and deselects the effect button.
            if(mBooleanShowEffect){
            	mBooleanShowEffect = false;
	        	 if(mMagiclens != null) {
	                 mMagiclens.ShowOrHideLayout(mBooleanShowEffect, true);
	                 mEffectButton.setSelected(mBooleanShowEffect);
	             }
            }
        	 hideTopBarView();
        	//ArcTopSettings can not be open twice
 			if(!isArcSetting && !mActivity.mArcTopSettings.isShown()){
	        				mNormalHandler.sendEmptyMessageDelayed(REFLUSH_SETTING_VIEW, 400L);
	        				isArcSetting = true;
	        			}else{
	        				isArcSetting = false;
	        			}
 				break;
        default:
            super.onClick(v);
        }
    }
    
    @Override
    public void onViewClick(View view) {
        // Null views are ignored; the advance settings button closes the filter layout before the
        // parent handles the click, as the top settings button does.
        if(view != null) {
            int viewId = view.getId();
            switch (viewId) {
                case R.id.btn_advance_settings:
                    if (mBooleanShowEffect) {
                    	mBooleanShowEffect = false;
                    	if(mMagiclens != null) {
                    		mMagiclens.ShowOrHideLayout(mBooleanShowEffect, true);
                    		mEffectButton.setSelected(mBooleanShowEffect);
                    	}
                    }
                    super.onViewClick(view);
                    break;
                default:
                    super.onViewClick(view);
                    break;
            }
        }
    }

    @Override
    protected void initializeAfterCameraOpen() {
        super.initializeAfterCameraOpen();
        mEffectButton.setImageResource(R.drawable.ic_control_meiyan_select);
        // After a camera switch (mClickSwitch) the earlier effect state is kept and re-selected
        // only if it was on; any other open resets the layout to shown. Either way mClickSwitch is
        // consumed here.
        if (mClickSwitch) {
            if (mBooleanShowEffect) {
                mEffectButton.setSelected(true);
                mBooleanShowEffect = true;
            }
            mClickSwitch = false;
        } else {
            mEffectButton.setSelected(true);
            mBooleanShowEffect = true;
        }
        // A disabled Magiclens is toggled off again, and only an enabled one restarts the preview.
        if(mMagiclens != null && !mMagiclens.isMagiclenEnable()) {
            mMagiclens.toggleEnable(false);
        }
        if(mMagiclens.isMagiclenEnable()) {
        	this.restartPreView();
        }
        mActivity.enabledTopIcon(false);
        loadCameraPreferences();
        setCameraParametersWhenIdle(4);
        updateTopSettingsIcon();
        initMangiclensRect();
    }

    @Override
    public void onPauseBeforeSuper() {

        // The filter is torn down before the parent pauses, but only when Magiclens is enabled.
        if(mMagiclens != null && mMagiclens.isMagiclenEnable()) {
            hideEffectFilterView();
        }
        super.onPauseBeforeSuper();
    }
    
    @Override
    public boolean hideEffectFilterView() {
        // BOTTOMHEIGHT is taken from the bottom bar before the filter is disabled, and only once
        // the bar is bound; a bar that has not been laid out yet reports 0.
        if (mBottomBar != null) {
            BOTTOMHEIGHT = mBottomBar.getHeight();
        }
        // After disabling the filter, preferences, parameters, top icons and rects are reloaded in
        // the same order as in initializeAfterCameraOpen, and the method always returns true.
        mMagiclens.toggleEnable(false);
        this.hideEffectIconView();
        mActivity.enabledTopIcon(false);
        loadCameraPreferences();
        setCameraParametersWhenIdle(4);
        updateTopSettingsIcon();
        initMangiclensRect();
        return true;
    }
    
    @Override
    protected void hideEffectIconView() {
        // Refreshes the remaining picture count, clears the forced focus view of the gestures and
        // resets isArcSetting.
        updateRemainingPicNum(true);
        mGestures.setForceFocusView(null);
        isArcSetting = false;
    }
    
    @Override
    protected void initMangiclensRect() {
        // Each rect is created once and filled in window coordinates on the next global layout
        // pass, and it stays empty until then. The listener removes itself, so later layouts do
        // not update it. For example, a view at window position (0, 120) sized 720 by 960 gives
        // Rect(0, 120, 720, 1080).
        if (mMagicOriginalPreviewRect == null) {
        	mMagicOriginalPreviewRect = new Rect();
        	final View originalPreivew = mMagiclens.getOriginalPreviewView();
        	originalPreivew.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                	originalPreivew.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    int[] location = new int[2];
                    originalPreivew.getLocationInWindow(location);

                    mMagicOriginalPreviewRect.set(location[0], location[1],
                    		location[0] + originalPreivew.getWidth(),
                    		location[1] + originalPreivew.getHeight());
                }
            });
        }
        // The Magiclens menu view gets the same one-shot measurement.
        if (mMagicMenuViewRect == null) {
        	mMagicMenuViewRect = new Rect();
        	final View menuView = mMagiclens.getMenuView();
        	menuView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                	menuView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    int[] location = new int[2];
                    menuView.getLocationInWindow(location);

                    mMagicMenuViewRect.set(location[0], location[1],
                    		location[0] + menuView.getWidth(),
                    		location[1] + menuView.getHeight());
                }
            });
        }
    }
    
    @Override
    public void onVisible(int v) {
        super.onVisible(v);
        // Inverts the visibility, using View.GONE = 8 and View.VISIBLE = 0: v = GONE gives 8 - 8 =
        // 0 (VISIBLE), v = VISIBLE gives 8 (GONE), and INVISIBLE (4) stays 4, so the Magiclens
        // menu shows while the other controls are gone.
        int visible = View.GONE - v;
        if (mMagiclens != null && mMagiclens.isMagiclenEnable()) {
            mRootView.findViewById(R.id.magiclens_menu_layout).setVisibility(visible);
            // When the other controls are gone, the effect flag and the button are set on to match
            // the menu that is now shown.
            if(mEffectButton != null && v == View.GONE) {
                mBooleanShowEffect = true;
                mEffectButton.setSelected(true);
            }
        }
    }
    
    @Override
    protected void hidePostCaptureAlert() {
        updateTopSettingsIcon();
        // Leaving review hides the review image, clears review state and swaps the review bar back
        // for the bottom bar. It restores the filter layout only if mBooleanShowEffect is still
        // set, because showPostCaptureAlert hides the layout without clearing the flag.
        mCameraFrame.setVisibility(View.GONE);
        mActivity.setReviewState(false);
        UiUtils.fadeOut(mReviewBar);
        UiUtils.fadeIn(mBottomBar);
        if(getId() == MODULE_FILTER && mMagiclens != null && mMagiclens.isMagiclenEnable()) {
            if(mBooleanShowEffect) {
            	mMagiclens.ShowOrHideLayout(true, false);
            }
        }
    }

    @Override
    protected void showPostCaptureAlert() {
    	// With anti-vibrate on, the shutter shows the vibrate icon during review.
    	if (mShutterButton != null && isAntiVibrateOn()) {
			mShutterButton.setImageResource(R.drawable.btn_vibrate);
		}
        if (mActivity != null) {
        	mActivity.hideTopSettingsIcon();
        }
        // The review frame shows the latest thumbnail bitmap while the bottom controls fade out.
        mCameraFrame.setImageBitmap(getThumbnailBitmap());
        mCameraFrame.setVisibility(View.VISIBLE);
        if (mActivity != null) {
        	mActivity.setReviewState(true);
        }
        UiUtils.fadeIn(mReviewBar);
        UiUtils.fadeOut(mBottomBar);
        // Hides the filter layout but leaves mBooleanShowEffect untouched, so hidePostCaptureAlert
        // can bring the layout back.
        if(getId() == MODULE_FILTER && mMagiclens != null && mMagiclens.isMagiclenEnable()) {
        	mMagiclens.ShowOrHideLayout(false, false);
        }
    }
}
