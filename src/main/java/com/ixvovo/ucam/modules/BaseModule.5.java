package com.ixvovo.ucam.modules;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.ConditionVariable;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import com.ixvovo.ucam.CameraActivity;
import com.ixvovo.ucam.CameraHolder;
import com.ixvovo.ucam.CameraManager;
import com.ixvovo.ucam.CameraModule;
import com.ixvovo.ucam.Const;
import com.ixvovo.ucam.FocusOverlayManager;
import com.ixvovo.ucam.LocationManager;
import com.ixvovo.ucam.R;
import com.ixvovo.ucam.compatible.Models;
import com.ixvovo.ucam.compatible.ResolutionSize;
import com.ixvovo.ucam.compatible.params.ColorEffect;
import com.ixvovo.ucam.compatible.params.PictureSize;
import com.ixvovo.ucam.compatible.params.PreviewSize;
import com.ixvovo.ucam.compatible.params.SceneMode;
import com.ixvovo.ucam.compatible.params.WhiteBalance;
import com.ixvovo.ucam.compatible.params.Zoom;
import com.ixvovo.ucam.delaycapture.DelayCapture;
import com.ixvovo.ucam.modules.menu.OnModuleMenuVisibleListener;
import com.ixvovo.ucam.sensormanager.AutoFocusListener;
import com.ixvovo.ucam.sensormanager.CameraSensorManager;
import com.ixvovo.ucam.settings.CameraSettings;
import com.ixvovo.ucam.settings.ComboPreferences;
import com.ixvovo.ucam.settings.PreferenceGroup;
import com.ixvovo.ucam.ui.FaceView;
import com.ixvovo.ucam.ui.PreviewFrameLayout;
import com.ixvovo.ucam.ui.PreviewGestures;
import com.ixvovo.ucam.ui.ShutterButton;
import com.ixvovo.ucam.ui.overlay.FocusRenderer;
import com.ixvovo.ucam.ui.overlay.GridRenderer;
import com.ixvovo.ucam.ui.overlay.RenderOverlay;
import com.ixvovo.ucam.ui.overlay.ZoomRenderer;
import com.ixvovo.ucam.utils.CameraUtils;
import com.ixvovo.ucam.utils.CommentUtils;
import com.ixvovo.ucam.utils.LogUtils;
import com.ixvovo.ucam.utils.UiUtils;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("deprecation")
public abstract class BaseModule implements CameraModule,
		FocusOverlayManager.Listener,
		LocationManager.Listener,
		PreviewFrameLayout.OnSizeChangedListener,
	    ShutterButton.OnShutterButtonListener, 
	    SurfaceHolder.Callback, 
	    SharedPreferences.OnSharedPreferenceChangeListener,
	    View.OnClickListener,
	    OnModuleMenuVisibleListener{
	
	protected ViewGroup mRootView;

	private int mDisplayRotation ;
	protected int mCameraDisplayOrientation;
	
	protected CameraManager.CameraProxy mCameraDevice;
	protected final ConditionVariable mPreviewLock =new ConditionVariable();
	protected CameraSensorManager mSensorManager = null;
	
	private int    mOrientationCompensation = 0;
	
	
	private int mGridlineType=0;
	//zoom type related variables
	private int mZoomType = 2;
	private int mZoomValue;
	
	protected CameraActivity mActivity;
	protected PreviewFrameLayout mPreviewFrameLayout;
	
	protected boolean mPaused;
	protected PreferenceGroup mPreferenceGroup;
	protected ComboPreferences mPreferences;
	
	protected boolean mFirstTimeInitialized;
	
	/**
	 * This is volatile because the surface callbacks write it and readers may be on other threads.
	 */
	protected volatile SurfaceHolder mCameraSurfaceHolder;


	protected FocusOverlayManager mFocusManager;
	protected RenderOverlay mRenderOverlay;
	protected FocusRenderer mFocusRenderer;
	protected ZoomRenderer mZoomRenderer;
	protected GridRenderer mGridRenderer;
	protected PreviewGestures mGestures;
	
	protected Camera.Parameters mParameters;
	protected Camera.Parameters mInitialParams;
	
	protected boolean mFocusAreaSupported;
	protected boolean mMeteringAreaSupported;
	protected boolean mAeLockSupported;
	protected boolean mAwbLockSupported;

	protected int mCameraState = 0;
	protected ImageSaver mImageSaver;
	protected ImageNamer mImageNamer;
	
	private Zoom zoom;
	private List<Integer> mZoomRatios;
	
	protected BaseHandler mHandler = new BaseHandler();
	private AutoFocusListener mAutoFocusListener = null;
	
	public int mCameraId = Const.CAMERA_BACK;


	protected int mPreviewWidth=0;
	protected int mPreviewHeight=0;
	protected int mPictureWidth=0;
	protected int mPictureHeight=0;
	
	protected DelayCapture mDelayCapture = null;
	
	// whether or not face detected.
    protected boolean mHasFaceDetected = false;
    protected FaceView mFaceView;
    private boolean mDynamicFocus = true;
	
    @SuppressLint("NewApi")
	private void setAutoExposureLockIfSupported() {
        // Each of these setters is a no-op unless the capability was found in
        // initializeCapabilities and both the parameters and the focus manager exist.
        if (mAeLockSupported) {
            if (mParameters != null && mFocusManager != null) {
            	mParameters.setAutoExposureLock(mFocusManager.getAeAwbLock());
            }
        }
    }
    
    @SuppressLint("NewApi")
	private void setAutoWhiteBalanceLockIfSupported() {
        if (mAwbLockSupported) {
            if (mParameters != null && mFocusManager != null) {
            	mParameters.setAutoWhiteBalanceLock(mFocusManager.getAeAwbLock());
            }
        }
    }
    
    @SuppressLint("NewApi")
	private void setFocusAreasIfSupported() {
        if (mFocusAreaSupported) {
            if (mParameters != null && mFocusManager != null) {
                // While a face is detected, the face area replaces the touch focus areas.
                if(mHasFaceDetected){
                	mParameters.setFocusAreas(mFocusManager.getFaceFocusArea());
                }else{
                	mParameters.setFocusAreas(mFocusManager.getFocusAreas());
                }
            }
        }
    }
    
    @SuppressLint("NewApi")
	private void setMeteringAreasIfSupported() {
        if (mMeteringAreaSupported) {
            if (mParameters != null && mFocusManager != null) {
            	mParameters.setMeteringAreas(mFocusManager
                        .getMeteringAreas());
            }
        }
    }
	
	protected void setPictureSize(){
		String pictureSize = mPreferences.getString("pref_camera_picturesize_key", null);
		// With no stored picture size, a default is chosen for this module's id.
		if(pictureSize==null){
			CameraSettings.initialNormalPictureSize(mActivity,mParameters,getId());
		}else{
			PictureSize.instance(mCameraId).set(mParameters, new ResolutionSize(pictureSize));
		}
	}

	protected void setFPS() {
	}
	
	protected void setPreviewSize() {
		ResolutionSize resolution = PictureSize.instance(mCameraId).get(mParameters);
		// This Redmi_Note_2 picture size is swapped for 2560x1920 and written back into the
		// parameters before the width and height below are read, so the preview ratio and the
		// stored picture size follow the replacement.
		if(Models.getModel().equals("Redmi_Note_2") && resolution != null && resolution.width==2592 && resolution.height==1920) {
		    resolution = new ResolutionSize(2560,1920);
		    PictureSize.instance(mCameraId).set(mParameters,resolution);
        }
		if (resolution != null) {
			mPictureWidth = resolution.width;
			mPictureHeight = resolution.height;
			List<ResolutionSize> prSizes = PreviewSize.instance(mCameraId).getSupported(mParameters);
			// The preview is matched to the picture's aspect ratio. For example, 2560x1920 gives
			// 1.333, so a 4:3 preview size is preferred.
			ResolutionSize previewSize = UiUtils.getOptimalPreviewSize(mActivity,
					prSizes, (double) resolution.width / resolution.height);
			// Device-specific preview size overrides
			if(Models.isLaJiaoPepper() && mPictureWidth == 4224 && mPictureHeight == 3000){
				previewSize = new ResolutionSize(1280,960);
			}
			if("KFTT".equals(Models.getModel())){
				if(getId()!=4){
					if(mPictureWidth==160 && mPictureHeight==120){
						previewSize = new ResolutionSize(176,144);
					}else if(mPictureWidth==320 && mPictureHeight == 240){
						previewSize = new ResolutionSize(720,480);
					}else if(mPictureWidth==640 && mPictureHeight == 480){
						previewSize = new ResolutionSize(720,480);
					}else if(mPictureWidth==1024 && mPictureHeight == 768){
						previewSize = new ResolutionSize(1280,720);
					}
				}
			}
			if("SH_06E".equals(Models.getModel())){
				if(mPictureWidth==1920 && mPictureHeight==1080){
					previewSize = new ResolutionSize(1280,720);
				}else if(mPictureWidth==1440 && mPictureHeight==1080){
					previewSize = new ResolutionSize(960,720);
				}else if(mPictureWidth==3840 && mPictureHeight==2160){
					previewSize = new ResolutionSize(1280,720);
				}
			}
			if("H60_L02".equals(Models.getModel()) && mPictureWidth==2592 && mPictureHeight==1952){
				previewSize = new ResolutionSize(960,720);
			}
			ResolutionSize preResolution = PreviewSize.instance(mCameraId).get(mParameters);
			// On this early return the picture size is already recorded, but mPreviewWidth and
			// mPreviewHeight keep their previous values and nothing is sent to the device.
			if (previewSize==null || preResolution==null || mCameraDevice==null) {
				return;
			}
			// If the device already has this preview size, setParameters is skipped.
			if (preResolution.width == previewSize.width
					&& preResolution.height == previewSize.height) {
				mPreviewWidth = preResolution.width;
				mPreviewHeight = preResolution.height;
			} else {
				mParameters.setPreviewSize(previewSize.width, previewSize.height);
				mPreviewWidth = previewSize.width;
				mPreviewHeight = previewSize.height;
				mCameraDevice.setParameters(mParameters);
				// The parameters are read back so mParameters matches the device state. If the
				// read returns null, the local copy is kept.
				Camera.Parameters parameters = mCameraDevice.getParameters();
				if(parameters != null){
					mParameters = parameters;
				}else{
					LogUtils.error("BaseModule", "Get null Parameters");
				}
			}
			Log.d("BaseModule","Picture size is "+mPictureWidth+ "x" +mPictureHeight);
			Log.d("BaseModule","Preview size is "+previewSize.width+ "x" +previewSize.height);
		}
	}
	
		
	protected boolean needAddGpsInfo() {
		return false;
	}
	
	@Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,  int height){
		LogUtils.debug("BaseModule", "surfaceChanged:%s, %dx%d", holder, width, height);
		mCameraSurfaceHolder = holder;
        if (mCameraDevice != null) {
            mCameraDevice.setPreviewDisplayAsync(holder);
        }		
    }
       
	@Override
    public void surfaceCreated(SurfaceHolder holder){
	    LogUtils.debug("BaseModule", "surfaceCreated: " + holder);
        mCameraSurfaceHolder = holder;
        // This releases anything blocked on mPreviewLock now that a surface exists.
        mPreviewLock.open();
        if (mCameraDevice != null) {
        	mCameraDevice.setPreviewDisplayAsync(holder);
            // The preview is only set up here when the state is 0. In other states the surface is
            // attached but setup is left alone.
            if (mCameraState == 0) {
                setupPreview();
            }
        }
    }
    
	@Override
    public void surfaceDestroyed(SurfaceHolder holder){
    	LogUtils.debug("BaseModule", "surfaceDestroyed: " + holder);
        // The holder is cleared so later preview setup doesn't use a destroyed surface.
        mCameraSurfaceHolder = null;
    }
	
	protected void keepScreenOnAwhile() {
		// Pending messages with what 3 are removed before the keep-screen-on flag is changed, so a
		// queued one can't act after this.
		mHandler.removeMessages(3);
		mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	protected void resetScreenOn() {
		mHandler.removeMessages(3);
		mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	protected String createName(long dateTaken) {
		Date date = new Date(dateTaken);
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				mActivity.getString(R.string.image_file_name_format), Locale.US);
		return dateFormat.format(date);
	}
	
	protected void setDisplayOrientation() {
		mDisplayRotation = CommentUtils.getDisplayRotation(mActivity);
		mCameraDisplayOrientation = CommentUtils.getPreviewDisplayOrientation(
				mActivity, mCameraId);
		if(mFaceView!=null){
            mFaceView.setDisplayOrientation(mCameraDisplayOrientation);
        }
		if(mFocusManager!=null){
			mFocusManager.setDisplayOrientation(mCameraDisplayOrientation);
		}
		if(mZoomRenderer!=null){
			// The zoom renderer is rotated by the orientation compensation, not by the camera
			// display orientation given to the face and focus views.
			mZoomRenderer.setRotation(mOrientationCompensation);
		}
	}
	
	protected void setCameraState(int state) {
        LogUtils.debug("BaseModule", "setCameraState : "+state);
		mCameraState = state;
		// States 0, 3 and 4 turn preview gestures off. States 1 and 2 turn them on, except while a
		// delayed capture is counting down.
		switch (state) {
		case 0:
		case 3:
		case 4:
			if (mGestures != null) {
				mGestures.setEnabled(false);
			}
			break;
		case 1:
		case 2:
			if(mGestures!=null){
				if(!mDelayCapture.isDelayCapturing()){
					mGestures.setEnabled(true);
				}
			}
			break;
		}
	}
	
	private void initializeFocusManager() {
		mRenderOverlay = (RenderOverlay) mActivity.findViewById(R.id.render_overlay);
		// if mFocusManager not null, reuse it
		// otherwise create a new instance
		boolean mirror = CameraHolder.instance().isFrontCamera(mCameraId);
		// An existing manager is reused. Its pending messages are dropped and its mirror flag and
		// parameters are refreshed for the current camera, so state from a previous camera doesn't
		// leak in.
		if (mFocusManager != null) {
			mFocusManager.removeMessages();
			mFocusManager.setMirror(mirror);
			mFocusManager.setParameters(mInitialParams);
		} else {
			String[] defaultFocusModes = mActivity.getResources().getStringArray(R.array.pref_camera_focusmode_default_array);
			mFocusManager = new FocusOverlayManager(mPreferences,
					defaultFocusModes, mInitialParams, this, mirror,
					mActivity.getMainLooper());
		}
		mFocusManager.setCameraId(mCameraId);
	}
	
	protected void initializeCapabilities() {
		mInitialParams = mCameraDevice.getParameters();
		mFocusAreaSupported = CameraUtils.isFocusAreaSupported(mInitialParams, mCameraId);
		mMeteringAreaSupported = CameraUtils.isMeteringAreaSupported(mInitialParams, mCameraId);
		mAeLockSupported = CameraUtils.isAutoExposureLockSupported(mInitialParams, mCameraId);
        mAwbLockSupported =  CameraUtils.isAutoWhiteBalanceLockSupported(mInitialParams);
	}
	
	@Override
	public void showGpsOnScreenIndicator(boolean hasGpsSignal) {
	}

	@Override
	public void hideGpsOnScreenIndicator() {
	}
	
	protected void onPreviewCallback(byte[] data){
		
	}
	
	protected boolean canTakePicture(){
		// A picture needs both an idle camera and more than 50000000 reported by getStorageSpace.
		return (isCameraIdle() && (mActivity.getStorageSpace() > 50000000L));
	}
	
	protected boolean isCameraIdle() {
		// State 1 always counts as idle. Any other state counts only once focus has completed, and
		// never in states 3 or 4.
		return (mCameraState == 1) 
				|| ((mFocusManager != null) && mFocusManager.isFocusCompleted() 
						&& mCameraState != 4
						&& mCameraState != 3);
	}


	@Override
	public void onSizeChanged() {
		
	}

	private void initializeZoom() {
		zoom = Zoom.instance(mCameraId);
		if ((mParameters == null) || (mZoomRenderer == null)){
			return;
		}
		// On hardware without zoom, the renderer is reset and no zoom listener is installed.
		if (!zoom.isSupported(mParameters)) {
			mZoomRenderer.resetZoomValue();
			return;
		}
		int ratio_type = 0;
		int max = zoom.getMax(mParameters);
		mZoomRatios = zoom.getSupported(mParameters);
		if (mZoomRenderer != null) {
			mZoomRenderer.setZoomMax(max);
			mZoomRenderer.setZoom(zoom.get(mParameters));
			if (mZoomRatios != null && mZoomRatios.size() > 0) {
				ratio_type = zoom.get(mParameters);
				// An out-of-range current zoom index falls back to the first ratio instead of
				// throwing.
				if (ratio_type >= mZoomRatios.size() || ratio_type < 0) {
					ratio_type = 0;
				}
				mZoomRenderer.setZoomValue(mZoomRatios.get(ratio_type));
			}
			mZoomRenderer.setOnZoomChangeListener(new ZoomRenderer.OnZoomChangedListener() { 
				@Override
				public void onZoomStart() {
					if(mFocusRenderer!=null && !"SM_N900".equals(Models.getModel())){
						mFocusRenderer.setBlockFocus(true);
					}
				}

				@Override
				public void onZoomEnd() {
					if(mFocusRenderer!=null && !"SM_N900".equals(Models.getModel())){
					    mFocusRenderer.setBlockFocus(false);
					}
				}
				@Override
				public void onZoomValueChanged(int index) {
					if (mPaused ||mParameters == null	|| mCameraDevice == null) {
						return;
					}
					if(mZoomValue!=index){
						// The zoom is only pushed to the device when the index actually changes,
						// so repeated callbacks with the same value cost nothing.
						mZoomValue = index; // index == the zoom value;
						Zoom.instance(mCameraId).set(mParameters, mZoomValue);
						mCameraDevice.setParametersAsync(mParameters);
						if (mZoomRenderer != null) {
							// The bar shows the ratio for the index that the device reports back,
							// not the requested index. A reported index past the end of the list
							// is clamped to the last ratio. With no ratio list, -1 is shown.
							int bar_index = -1;
							if (mZoomRatios != null) {
								Camera.Parameters parameters = mCameraDevice.getParameters();
								int ratio_index = Zoom.instance(mCameraId).get(parameters);
								if (ratio_index >= mZoomRatios.size()) {
									ratio_index = mZoomRatios.size() -1;
								}
								bar_index = mZoomRatios.get(ratio_index);
							}
							mZoomRenderer.setZoomValue(bar_index);
						}
					}
				}
			});
		}
	}
	
	public void panoramaResetZoom() {
		if (mPaused || mParameters == null	|| mCameraDevice == null) {
			return;
		}
		// This mirrors onZoomValueChanged but forces index 1, and it does nothing if the zoom is
		// already there.
		if(mZoomValue != 1){
			mZoomValue = 1; // index == the zoom value;
			Zoom.instance(mCameraId).set(mParameters, mZoomValue);
			mCameraDevice.setParametersAsync(mParameters);
			if (mZoomRenderer != null) {
				int bar_index = -1;
				if (mZoomRatios != null) {
					Camera.Parameters parameters = mCameraDevice.getParameters();
					int ratio_index = Zoom.instance(mCameraId).get(parameters);
					if (ratio_index >= mZoomRatios.size()) {
						ratio_index = mZoomRatios.size() -1;
					}
					bar_index = mZoomRatios.get(ratio_index);
				}
				mZoomRenderer.setZoomValue(bar_index);
			}
		}
	}
	
	protected void initializeFirstTime() {
		// This runs only once per instance. initializeSecondTime always recreates the saver and
		// namer and re-runs zoom setup.
		if (mFirstTimeInitialized) {
			return;
		}
		mImageSaver = new ImageSaver();
		mImageNamer = new ImageNamer();
		mFirstTimeInitialized = true;
	}
	
	protected void initializeSecondTime() {
		mImageSaver = new ImageSaver();
		mImageNamer = new ImageNamer();
		initializeZoom();
	}
	
	/**
	 * Renderers and gestures are created once and reused on later opens. PreviewGestures takes
	 * mZoomRenderer, so the zoom renderer must exist first. initializeRenderOverlay must follow
	 * creation because it adds these renderers. mFocusManager and mSensorManager must already be
	 * set.
	 */
	protected void initializeAfterCameraOpen(){
		if (mFocusRenderer == null) {
			mFocusRenderer = new FocusRenderer(mActivity);
		}
		if (mZoomRenderer == null) {
			mZoomRenderer =new ZoomRenderer(mActivity);
			mZoomRenderer.setRotation(mOrientationCompensation);
		}
		if (mGridRenderer == null) {
			mGridRenderer = new GridRenderer(mActivity);
			mGridRenderer.setMode(mGridlineType);
		}
		if (mGestures == null) {
			mGestures =new PreviewGestures(mActivity, this, mZoomRenderer);
			mGestures.setZoomType(mZoomType);
		}
		loadCameraPreferences();
		initializeRenderOverlay();
		mFocusManager.setPreviewSize(mPreviewFrameLayout.getWidth(),
				mPreviewFrameLayout.getHeight());
		
		setPreviewFrameLayoutAspectRatio();
		initializeZoom();
		updatePreferenceUI();
		setDynamicFocusSettingIfNeeded();
		if (mAutoFocusListener==null) {
			mAutoFocusListener = new AutoFocusListener(mFocusManager);
		}
		mSensorManager.setAutoFocusListener(mAutoFocusListener);
		mAutoFocusListener.setListener(new AutoFocusListerner());
		// When continuous focus is available, sensor-driven dynamic focus is turned off so the two
		// don't both trigger focusing.
		if (canContinueFocus()) {
			mAutoFocusListener.setDynamicFocus(false);
		} else {
			mAutoFocusListener.setDynamicFocus(mDynamicFocus);
		}
	}
	
	private void initializeRenderOverlay() {
		if (mRenderOverlay == null) {
			mRenderOverlay = (RenderOverlay) mRootView.findViewById(R.id.render_overlay);
		}
		if (mFocusRenderer != null) {
			mRenderOverlay.addRenderer(mFocusRenderer);
			mFocusManager.setFocusRenderer(mFocusRenderer);
		}
		if (mZoomRenderer != null) {
			mRenderOverlay.addRenderer(mZoomRenderer);
		}
		if (mGridRenderer != null) {
			mRenderOverlay.addRenderer(mGridRenderer);
		}
		if (mGestures != null) {
			// Receivers are cleared first so repeated initialization doesn't register them twice.
			mGestures.clearTouchReceivers();
			mGestures.setRenderOverlay(mRenderOverlay);
			addTouchReceivers(mGestures);
		}
		mRenderOverlay.requestLayout();
	}
	
	class AutoFocusListerner implements AutoFocusListener.OnAutoFocusListener{
		@Override
		public boolean isNeedFocus() {
			return isCameraIdle();
		}
	}
	
	private void resetCameraDefaults() {		
		// The exposure, scene mode, color effect and white balance defaults come from the
		// per-camera parameter helpers.
		String data[][] = {
				{"pref_camera_exposure_key", "0"}, 
				{"pref_camera_scenemode_key",  SceneMode.instance(mCameraId).getDefault(null)},
				{"pref_camera_coloreffect_key",  ColorEffect.instance(mCameraId).getDefault(null)},
				{"pref_camera_whitebalance_key",  WhiteBalance.instance(mCameraId).getDefault(null)}
		};
		SharedPreferences.Editor editor = mPreferences.edit();
		for (int i = 0; i<data.length; i++) {
			String value = mPreferences.getString(data[i][0], data[i][1]);
			// Only keys that differ from their default are written, and everything is committed
			// once after the loop.
			if (!data[i][1].equals(value)) {
				editor.putString(data[i][0], data[i][1]);
			}
		}
		editor.commit();
	}
	
	private void resetExposureDefault() {
		SharedPreferences prefs = mPreferences;
		// Nothing is committed when exposure is already 0.
		if (!prefs.getString("pref_camera_exposure_key", "0").equals("0")) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("pref_camera_exposure_key", "0");
			editor.commit();
		}
	}
	
	
	protected void updatePreferenceUI() {
		// Preferences are loaded lazily if they haven't been loaded yet.
		if (mPreferenceGroup == null) {
			loadCameraPreferences();
		}
		updateFlashUI();
		setPreviewFrameLayoutAspectRatio();
		updateTopSettingsUI();
		updateRemainingPicNum(true);
	}
	
	protected void updateRemainingPicNum(boolean updateUI) {
		
	}
}
