/*
 * Picks a scene filter for the camera preview automatically, based on a native scene detector and
 * the phone's motion. When controls are built, the stored on/off preference is resolved. After the
 * camera opens, a default effect is applied and startDetect runs. On the back camera (except
 * ARMv5/v6 CPUs), startDetect registers the accelerometer, creates the native detector and starts
 * PreviewDetectThread. onPreviewCallback hands frames to that thread, which posts filter switches
 * and icon flips to mNormalHandler. uninit stops the thread, waits on mIsDetectRuning, then frees
 * the detector under the module lock that detectASDtype and detectASDStabWork also hold.
 */
package com.ixvovo.ucam.modules;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixvovo.ucam.AppConfig;
import com.ixvovo.ucam.Const;
import com.ixvovo.ucam.R;
import com.ixvovo.ucam.compatible.Models;
import com.ixvovo.ucam.modules.magiclens.menu.ASDSelectIndicator;
import com.ixvovo.ucam.settings.CameraSettings;
import com.ixvovo.ucam.settings.PreferenceGroup;
import com.ixvovo.ucam.ui.PreviewGestures;
import com.ixvovo.ucam.ui.RotateImageView;
import com.ixvovo.ucam.utils.ApiHelper;
import com.ixvovo.ucam.utils.CompatibilityUtil;
import com.ixvovo.ucam.utils.Rotate3dAnimation;
import com.ixvovo.ucomm.stat.StatApi;

import detect.ASDdetect;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ASDModule extends NormalModule {
	private static final String TAG = "ASDModule";
	/**
	 * The stored value is ASD_ENABLE_NONE, ON or OFF. NONE (0) means no choice has been made yet;
	 * initializeModuleControls replaces it based on device capability.
	 */
	public static final String ASD_ENABLE_PREFERENCES_KEY = "asd_select_enable";
	public static final int ASD_ENABLE_NONE=0;
	public static final int ASD_ENABLE_ON=1;
	public static final int ASD_ENABLE_OFF=2;
	/**
	 * Scene codes returned by the native detector. They index mIconRes (0..7) and select a script
	 * in switchFilter. E_ASD_MOVE (10) is only set by the detect thread while the phone moves, so
	 * the icon code guards index it with count < mIconRes.length.
	 */
	public static final int E_ASD_NONE = 0;
	public static final int E_ASD_FACE = 1;
	public static final int E_ASD_BKLT = 2;
	public static final int E_ASD_TEXT = 3;
	public static final int E_ASD_NGHT = 4;
	public static final int E_ASD_LAND = 5;
	public static final int E_ASD_AUTO = 6;
	public static final int E_ASD_FRONT_FACE = 7;
	public static final int E_ASD_MOVE = 10;
	public static final int SCREENWIDTH_720P = 720;
	/**
	 * Minimum gap in milliseconds between two detection attempts in PreviewDetectThread.
	 */
	private static final int DETECT_SPACE_TIME =1800;
	
	private static final int ASD_ICON_NONE = R.drawable.asd_auto;
	private static final int ASD_ICON_FACE = R.drawable.asd_face;
	private static final int ASD_ICON_BKLT = R.drawable.asd_bklt;
	private static final int ASD_ICON_TEXT = R.drawable.asd_text;
	private static final int ASD_ICON_NGHT = R.drawable.asd_nght;
	private static final int ASD_ICON_LAND = R.drawable.asd_land;
	private static final int ASD_ICON_AUTO = R.drawable.asd_auto;
	private static final int ASD_ICON_FRONT_FACE = R.drawable.asd_face;
	/**
	 * Accelerometer samples less than 130 ms after the last accepted one are ignored. A change
	 * above 1.7 on any axis counts as movement.
	 */
	private static final int VIBRATE_TIME = 130;
	private static final float VIBRATE_ACURRACY=(float)1.7;

	private Boolean mEnableASD = true;
	private PreviewDetectThread mPreviewDetectThread = null;
	private ASDdetect mASDdetector = null;
	/**
	 * Set by stopDetect and cleared by startDetect. The thread checks it before posting a switch,
	 * and the posted runnable checks it again, so a switch queued just before a stop is dropped.
	 */
	private Boolean mIsNeedReleaseASD = false;
	/**
	 * True while the detect thread is inside its detection step; uninit polls it before freeing
	 * the native detector.
	 */
	public Boolean mIsDetectRuning = false;
	/**
	 * Lets the first AUTO result be adopted as lastType without an icon flip, because startDetect
	 * already shows the AUTO icon.
	 */
	private Boolean mIsFirstDetect = true;
	/**
	 * Forces one scene detection on the next timed pass even when stab_work does not return 0. It
	 * is set on camera open and when the user re-enables ASD.
	 */
	private Boolean mForceDetect = true;
    /**
     * count is the scene code whose icon should show; lastCount is the one applyRotation last saw.
     * Both start at 6, so the first AUTO display does not animate.
     */
    private int count = 6;
    private int lastCount = 6;
    /**
     * Indexed by scene code; codes 0 and 6 both map to the auto icon.
     */
    private int[] mIconRes = { 
    		ASD_ICON_AUTO, ASD_ICON_FACE, ASD_ICON_BKLT, ASD_ICON_TEXT,
    		ASD_ICON_NGHT, ASD_ICON_LAND, ASD_ICON_AUTO, ASD_ICON_FRONT_FACE
                                };
    /**
     * Last accepted accelerometer reading per axis, starting at 0.
     */
    private float mSensorLastx;
    private float mSensorLasty;
    private float mSensorLastz;
    
    private RotateImageView mShowTypeFrameLayout;
    ASDModule() {
          super(MODULE_ASD);
    }
  
        @Override
        public String getName() {
                return "ASD";
        }
        @Override
        protected void initializeModuleControls(){
                super.initializeModuleControls();
                mActivity.setmNeedGestureDetector(true);
                mIsFirstDetect = true;
                mShowTypeFrameLayout= (RotateImageView)mActivity.findViewById(R.id.show_type_Layout);
                mIndicator = new ASDSelectIndicator(mActivity);
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			
				mRootView.addView(mIndicator, layoutParams);
				
				int asd_select = AppConfig.getInstance().getPreferencesKey(ASD_ENABLE_PREFERENCES_KEY);
				// For example, a stored 0 on a 720-wide screen that is not low-memory turns ASD on
				// and persists ASD_ENABLE_ON.
				switch(asd_select){
					case 0 :
						if(isMore720andHighMem()){
							mEffectButton.setImageResource(R.drawable.asd_select_pressed);
							mEnableASD=true;
							AppConfig.getInstance().setPreferencesKey(ASD_ENABLE_PREFERENCES_KEY,ASD_ENABLE_ON);
						}else{
							mEffectButton.setImageResource(R.drawable.asd_select_normal);
							mEnableASD=false;
							AppConfig.getInstance().setPreferencesKey(ASD_ENABLE_PREFERENCES_KEY,ASD_ENABLE_OFF);
						}
						break;
					case 1 :
						mEffectButton.setImageResource(R.drawable.asd_select_pressed);
						mEnableASD=true;
						break;
					case 2 :
						mEffectButton.setImageResource(R.drawable.asd_select_normal);
						mEnableASD=false;
						break;
					default:
						break;
				}
				mEffectButton.setOnClickListener(new EffectButtonListener());  //for ASD EFFECT button
        }
        
        
        @Override
        protected void initializeAfterCameraOpen() {	
        	super.initializeAfterCameraOpen();
        	mForceDetect = true;
        	if(mEnableASD && mMagiclens != null){
				mMagiclens.showEffectView(true);
				mNormalHandler.post(new Runnable() {
					@Override
					public void run() {
						if(mMagiclens != null){
							if(mCameraId == Const.CAMERA_FRONT){
								mMagiclens.setEffectType("filter_makeupnofilter.fs");
							}else{
								mMagiclens.setEffectType("filter_401_sceneauto.fs");
							}
						}
					}
				});
				startDetect();
			}
        }

        @Override
        public void uninit(){
       		 if(mIndicator != null){
            	mRootView.removeView(mIndicator);
            }
       		 stopDetect();
       		 // wait until the detect thread has left the native detector
       		 while(mIsDetectRuning){
       			 try{
       				 Thread.sleep(10);
       			 }catch(InterruptedException e){
       				 // If the wait is interrupted while detection is still running, the check
       				 // below is false and the detector is not freed here.
       				 break;
       			 }
       		 }
	         if(!mIsDetectRuning && mASDdetector != null){	 
        		synchronized(this){
        		mASDdetector.stab_exit();
	            mASDdetector.uninitialize();
	            mASDdetector = null;
        		}
        	 }	
	    	 // Hides the scene icon after 450 ms, clearing any rotation still running on it first.
	    	 mNormalHandler.postDelayed(new Runnable() {
	 			@Override
	 			public void run() {
	 				if(mShowTypeFrameLayout != null){
	 					mShowTypeFrameLayout.clearAnimation();
                    	mShowTypeFrameLayout.setVisibility(android.view.View.INVISIBLE);
                    }
	 			}
	 		},450);
	         super.uninit();
        }
                
       

        /**
         * Has three paths. Front camera and ARMv5/v6 run no native detection: they stop any thread
         * and show a fixed face or auto filter. All other cases register the accelerometer, show
         * AUTO, create the detector once and start a thread if none is running.
         */
        public void startDetect(){
        	if(mCameraId == Const.CAMERA_FRONT){
        		 stopDetect();
				mShowTypeFrameLayout.setVisibility(android.view.View.VISIBLE);
				if(mEnableASD){
					// count is set before applyRotation because the flip compares it with
					// lastCount. If the same icon is already showing, no flip plays, but
					// switchFilter still reapplies the script.
					count=E_ASD_FRONT_FACE;
					applyRotation(mShowTypeFrameLayout, 0, 90, 145,200);
					switchFilter(E_ASD_FRONT_FACE);
			  	}		
        	}else if(isARMV5orV6()){
        		stopDetect();
        		mShowTypeFrameLayout.setVisibility(android.view.View.VISIBLE);
				if(mEnableASD){
					count=E_ASD_AUTO;
					applyRotation(mShowTypeFrameLayout, 0, 90, 145,200);
					switchFilter(E_ASD_AUTO);
				}	
			}else{
				mIsNeedReleaseASD = false;
				  initGsensor();
					if(mShowTypeFrameLayout != null){
						mShowTypeFrameLayout.setVisibility(android.view.View.VISIBLE);
						if(mEnableASD){
							count=E_ASD_AUTO;
							applyRotation(mShowTypeFrameLayout, 0, 90, 145,200);
							switchFilter(E_ASD_AUTO);
						}
					}
				   // The detector is created once and survives stopDetect/startDetect cycles until
				   // uninit frees it.
				   if(mASDdetector == null){
			  		 	mASDdetector = new ASDdetect();
			  		 	// Sized from the current preview dimensions, the same values the thread
			  		 	// later passes with every frame.
			  		 	mASDdetector.stab_init(mPreviewWidth, mPreviewHeight);
			  		 	if(isMore720andHighMem()){
			  		 		mASDdetector.initialize(ASDdetect.NATIVE_PLAN_FBS);	    	
			  		 	}else{		    			  		 	
			  		 		mASDdetector.initialize(ASDdetect.NATIVE_PLAN_F);
			  		 	}
			  	 	}		    
				   // Only one thread at a time. stopDetect clears this field so a later call
				   // starts a fresh thread.
				   if(mPreviewDetectThread == null){
					   mPreviewDetectThread = new PreviewDetectThread();
					   mPreviewDetectThread.start();
				   }
			}
		
		return;
	}
	public Boolean getmEnableASD(){
		return mEnableASD;
	}
        
	/**
	 * terminate only sets a flag and interrupts; it does not join. mIsNeedReleaseASD keeps a pass
	 * still in progress from posting a switch. The icon is hidden only when ASD is disabled, so a
	 * stop that precedes a restart leaves it visible.
	 */
	public void stopDetect(){
		mIsNeedReleaseASD = true;
		if(mPreviewDetectThread != null){
			mPreviewDetectThread.terminate(); 
			mPreviewDetectThread = null;
		}
		unInitGsensor();
		
		// This braceless if governs only the postDelayed call.
		if(!mEnableASD)
		mNormalHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(mShowTypeFrameLayout != null && !mEnableASD){
					mShowTypeFrameLayout.clearAnimation();
                	mShowTypeFrameLayout.setVisibility(android.view.View.INVISIBLE);
                }
			}
		},450);
	}
        
    @Override
    public void onDestroy() {
    	  uninit();
          super.onDestroy();

    }
    
    @SuppressLint("NewApi")
    @Override
    protected void onPreviewCallback(byte[] data)
    {
    	if(mPreviewDetectThread != null){ 
			mPreviewDetectThread.onPreviewFrame(data);
         }
    	
    	if (isBurstCapturing()) {
	        if (mBurst != null && mBurst.mStatus == Burst.STATE_CAPTURE) {
	        	if (mMagiclens != null && mMagiclens.isMagiclenEnable()) {
	        		mBurst.burstModeProcess(data);
					mMagiclens.setPreviewData(data, mBitPerPixels);
		        } else
		        	mBurst.burstModeProcess(data);
	            addPreviewBuffer();
		    } else if (mBurst != null && mBurst.mStatus == Burst.STATE_SAVE) {
		    	// when doing burst decode
		    }
        } else {
	        super.onPreviewCallback(data);
        }
    }

    /**
     * Maps a scene code to a filter script; unknown codes keep the auto script. For example,
     * E_ASD_NGHT (4) selects "filter_402_scenenight.fs". E_ASD_MOVE changes nothing, so the filter
     * chosen before motion stays applied.
     */
    public void switchFilter(int type) {
		String effectType = "filter_401_sceneauto.fs";

		switch (type) {
		case E_ASD_NONE:
			effectType = "filter_401_sceneauto.fs";
			break;
		case E_ASD_FACE:
			effectType = "filter_makeup2nofilter.fs";
			break;
		case E_ASD_BKLT:
			effectType = "filter_403_scenebacklight.fs";
			break;
		case E_ASD_TEXT:
			effectType = "filter_404_scenetext.fs";
			break;
		case E_ASD_NGHT:
			effectType = "filter_402_scenenight.fs";
			break;
		case E_ASD_LAND:
			effectType = "filter_405_scenescene.fs";
			break;
		case E_ASD_AUTO:
			effectType = "filter_401_sceneauto.fs";
			break;
		case E_ASD_FRONT_FACE:
			effectType = "filter_makeupnofilter.fs";
			break;
		case E_ASD_MOVE:
         break;
		default:
			break;
		}
		if(type==E_ASD_MOVE){
     
		}else{
			if (mMagiclens != null) {
				mMagiclens.setEffectType(effectType);
			}
		}
	}
  /**
   * Returns -1 when no detector exists. degress is a quarter-turn index 0..3 computed by the
   * thread.
   */
  public synchronized int detectASDtype(byte[] nv21,  int width, int height, int degress){
    	int res = -1;
    	if(mASDdetector != null){
    		res = mASDdetector.detect(nv21,  width, height, degress);
    	} 	
    	return res;
    }
   
	/**
	 * The detect thread treats a result of 0 as the cue to run scene detection.
	 */
	public synchronized int detectASDStabWork(byte[] nv21, int width, int height){
    	int res = -1;
    	if(mASDdetector != null){
    		res = mASDdetector.stab_work(nv21,  width, height);
    	} 	
    	return res;
    }
    
    public class DetectStrategy {
    }

    
   
    
/**
 * Uses a one-slot handoff. onPreviewFrame stores a frame and interrupts the wait, the loop
 * processes that frame, then clears the slot. While empty, the loop polls every 150 ms. Frames
 * delivered during a pass overwrite the slot and are cleared at its end.
 */
private class PreviewDetectThread extends Thread {

	private boolean mRunning = false;
	private byte[] mFrame = null;
	/**
	 * type starts at AUTO, matching the icon startDetect shows. lastType of -1 means no switch has
	 * happened yet.
	 */
	private int type = 6;
	private int lastType = -1;
	private String typeName = null;
	private int stabRes = -1;
	private int degress = 0;
	private int mDetectRotation;
	/**
	 * Starts true, so the first still pass only records "stopped moving". For example, with the
	 * phone still, pass 1 skips, pass 2 stamps mLastDetectTime, and the first detection runs on a
	 * pass more than 1800 ms after that.
	 */
	private Boolean lastIsMove=true;
	private long mLastDetectTime =0;
	@Override
	public synchronized void start() { 
			mRunning = true;
			setName("PreviewDetectThread");
			super.start();
	}
	@Override
	public void run() {
		while (mRunning) {
			// An interrupt from onPreviewFrame or terminate ends the sleep early; the outer checks
			// then decide whether to continue.
			while (mRunning && mFrame == null) {
				try {
					Thread.sleep(150);
				} catch (InterruptedException e) {
					break;
				}
			}
			if (!mRunning) {
				break;
			}
		byte[] nv21 = mFrame;
		if (nv21 == null || nv21.length == 0 || mASDdetector == null) {
			continue;
		}
		
		if (mCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			// 720 keeps the subtraction non-negative for angles up to 360. For example, front
			// camera, orientation 90, display 270: (720-90-270)%360 = 0, so degress is 0. Back
			// camera with 90 and 90 gives 180, so degress is 2. Angles that are not multiples of
			// 90 keep the previous degress.
			mDetectRotation = (720 - mOrientation - mCameraDisplayOrientation) % 360;
		} else {
			mDetectRotation = (mOrientation + mCameraDisplayOrientation) % 360;
		}

		switch (mDetectRotation % 360) {
			case 0:
				degress = 0;
				break;
			case 90:
				degress = 1;
				break;
			case 180:
				degress = 2;
				break;
			case 270:
				degress = 3;
				break;
			default:
				break;
		}
		
			// Raised before any native call so uninit waits for this pass.
			mIsDetectRuning = true;
			// Motion state across two passes: moving on both sets MOVE; just stopped keeps the
			// current type; still on both runs timed detection; just started moving sets MOVE.
			if(lastIsMove && mIsMove){//set to move filter	
			 type = E_ASD_MOVE;
			 }else if (lastIsMove && !mIsMove) {//just stopped moving, keep the current filter
			 
			 }else if (!mIsMove) {//without moving do detect
			  long currentTime= System.currentTimeMillis();
				// The first still pass only stamps the time, so detection waits a full
				// DETECT_SPACE_TIME after it.
				if( mLastDetectTime==0)
				{  
					mLastDetectTime =currentTime;
				}
				if( currentTime- mLastDetectTime>DETECT_SPACE_TIME){//detect and switch filter at most once per DETECT_SPACE_TIME ms
		         
					stabRes = detectASDStabWork(nv21, mPreviewWidth, mPreviewHeight);
					// Without a 0 from stab_work or a forced run, type keeps its last value. The
					// timestamp advances either way, so the gap counts from the last attempt.
					if(stabRes == 0 || mForceDetect){
							type = detectASDtype(nv21, mPreviewWidth, mPreviewHeight,degress);
							mForceDetect = false;
					}
					mLastDetectTime=currentTime;
				
				}
			 }else{//started moving
			  type = E_ASD_MOVE;
			 }
			lastIsMove=mIsMove;
		
		    // mIsFirstDetect is only reset in initializeModuleControls, so this adoption happens
		    // once per module start.
		    if(type == E_ASD_AUTO && lastType == -1 && mIsFirstDetect){				
			  lastType = type;	
			  mIsFirstDetect = false;
			}	
			mIsDetectRuning = false;
		    if(!mIsNeedReleaseASD){
				// Posts only on a real change to a valid, non-MOVE code. MOVE never becomes
				// lastType, so after motion a result equal to the earlier scene causes no switch.
				if ( type != lastType && type != -1 && type != E_ASD_MOVE) {
					if(mEnableASD){
									
						mNormalHandler.post(new Runnable() {
							
							@Override
							public void run() {
								if(mEnableASD){
									if(!mIsNeedReleaseASD){
										// Reads the thread's type field when the runnable runs,
										// not when it was posted, so a newer value set meanwhile
										// is the one applied.
										count = type;
										applyRotation(mShowTypeFrameLayout, 0, 90, 145,200);
										switchFilter(type);
										}
									}
								}
						});
						// lastType advances at post time even if the runnable later drops the
						// switch because ASD was disabled or stopped.
						lastType = type;
					}
				}
			}
			mFrame = null;
	  	}
	  	
	  	// No Runnable was passed to the Thread constructor, so this call does nothing.
	  	super.run();
	  }
	  
	  public void terminate() {
	  		mRunning = false;
	  		interrupt();
	  }
	  
	  /**
	   * Stores the array reference, not a copy; null frames are ignored.
	   */
	  public void onPreviewFrame(final byte[] nv21) {
	  		if (nv21 != null) {
				mFrame = nv21;
				interrupt();
			}
	  	}
  }
 
	  /**
	   * Second half of the icon flip: rotates from 270 to 360 degrees over 300 ms while coming
	   * back from depth 145. The icon is swapped at animation start, so the new image shows as the
	   * view turns face-on. Codes of 8 or more, such as MOVE (10), leave the image unchanged.
	   */
	  private final class SwapViews implements Runnable, Animation.AnimationListener {
		View mView;
		float mStart;
		float mEnd;

		public SwapViews(View view, float start, float end) {
			mView = view;
			mStart = start;
			mEnd = end;
		}

		@Override
		public void run() {
			// The centre is read when the runnable runs, from the view's laid-out size.
			final float centerX = mView.getWidth() / 2.0f;
			final float centerY = mView.getHeight() / 2.0f;
			Rotate3dAnimation rotation =
				new Rotate3dAnimation(mStart, mEnd, centerX, centerY, 145, false);
			rotation.setDuration(300);
			rotation.setFillAfter(true);
			rotation.setAnimationListener(this);
			mView.startAnimation(rotation);
		}

		@Override
		public void onAnimationStart(Animation animation) {
			if (count < mIconRes.length)
			mShowTypeFrameLayout.setImageResource(mIconRes[count]);
		}

		@Override
		public void onAnimationEnd(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			if (count < mIconRes.length)
			mShowTypeFrameLayout.setImageResource(mIconRes[count]);
		}
	}

	/**
	 * Listener for the first half of the flip. When that half ends, it posts SwapViews to the
	 * scene icon view so the second half starts on a later UI loop.
	 */
	public class DisplayNextView implements Animation.AnimationListener {
		View mView;

		public DisplayNextView(View view) {
			mView = view;
		}

		public void onAnimationStart(Animation animation) {

		}

		public void onAnimationEnd(Animation animation) {
			mShowTypeFrameLayout.post(new SwapViews(mShowTypeFrameLayout, 270, 360));
		}

		public void onAnimationRepeat(Animation animation) {

		}
	}

    /**
     * Turns the view 0 to 90 degrees with an accelerating curve, leaving it edge-on, then
     * DisplayNextView chains the 270-to-360 half. It is skipped when count equals lastCount.
     * lastCount is updated either way, so repeated calls with the same code never animate.
     */
    private void applyRotation(View view, float start, float end, float zEnd, int time) {

    	if (lastCount != count) {        
    		final float centerX = view.getWidth() / 2.0f;
    		final float centerY = view.getHeight() / 2.0f;
    		Rotate3dAnimation rotation =
    			new Rotate3dAnimation(start, end, centerX, centerY, zEnd, true);
    		rotation.setDuration(time);
    		rotation.setInterpolator(new AccelerateInterpolator());
    		rotation.setAnimationListener(new DisplayNextView(view));

    		view.startAnimation(rotation);
    	}
    	lastCount = count;
	 }
    
	    /**
	     *  True when /proc/cpuinfo reports an ARM v5 or v6 CPU architecture.
	     */
    public static Boolean isARMV5orV6() {
    	// Matches a 5 or 6 anywhere in the reported value. When the key is absent, index 1 holds
    	// the Integer -1, whose text "-1" contains neither, so the result is false.
    	Boolean result = false;
		Object[] mArmArchitecture = getCpuArchitecture();
		String str = null;
		if (mArmArchitecture != null && mArmArchitecture[1] != null) {
			str = mArmArchitecture[1].toString();
		}
		result = (str != null && (str.contains("5") || str.contains("6")));
		return result;
	}
    
    /**
     * Only lines that split into exactly two parts on ':' are examined, and the first
     * case-insensitive key match wins. Indexes 0 and 2 always stay -1. On any read error the stack
     * trace is printed and the array is returned as filled so far.
     */
    public static Object[] getCpuArchitecture() {//index 1 holds the "CPU architecture" value, or -1 if not found
		InputStream 	   inputStream 		  = null;
    	InputStreamReader  inputStreamReader  = null;
     	BufferedReader 	   bufferedReader 	  = null;
    	
    	Object[] result = {-1, -1, -1};
    	
    	try{
    		inputStream = new FileInputStream("/proc/cpuinfo");
    		inputStreamReader = new InputStreamReader(inputStream);
     		bufferedReader = new BufferedReader(inputStreamReader);
     		
     		String line      = null;
     		String[] infos   = null;
     		String nameCpuarch = "CPU architecture";
     
     		try{
     			while ((line = bufferedReader.readLine()) != null){
     				infos = line.split(":");
     				if (infos.length == 2){
     					String name    = infos[0].trim();
    	        		String content = infos[1].trim();
      
     					if(0 == name.compareToIgnoreCase(nameCpuarch))
     					{
     						result[1] = content;
      						break;
        				 }
    					
     				}
     			}
     		}finally{
     			bufferedReader.close();
        		inputStreamReader.close();
        		inputStream.close();
     		}
     	}catch(Exception e){
     		e.printStackTrace();
     	}
    	return result;
    }
    
	/**
	 * Uses the display width in its current rotation. For example, 720 wide and not low-memory
	 * gives true; 540 wide gives false whatever the memory.
	 */
	public Boolean isMore720andHighMem() {
		Boolean result = false;
		WindowManager windowManager = mActivity.getWindowManager(); 
        Display display = windowManager.getDefaultDisplay(); 
        int screenWidth  = display.getWidth(); 
        display.getHeight();
		result = screenWidth >= SCREENWIDTH_720P && !CompatibilityUtil.isLowMemDevice();
        return result;
	}
	
	/* The G-sensor tells the detect thread whether the device is moving. */	
	private SensorManager sensorMgr = null;
	private Sensor 		  sensor    = null;
	private SensorEventListener sensorListener = null; 
	/**
	 * 0 means no sample has been accepted since the module was created.
	 */
	private long mSensorLastChangedTime = 0;
	private boolean mIsMove =false;
	/**
	 * A non-null sensorMgr marks an active registration, so repeated calls register only once.
	 * unInitGsensor clears it so the next start can register again.
	 */
	public void initGsensor() {
		if(sensorMgr == null){
			sensorMgr = (SensorManager)mActivity.getSystemService(Context.SENSOR_SERVICE);
			sensor = sensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			sensorListener = new SensorEventListener() { 
				@Override  
				public void onSensorChanged(SensorEvent e) {
				    long currentTime = System.currentTimeMillis();
				    float x = e.values[SensorManager.DATA_X];
				    float y = e.values[SensorManager.DATA_Y]; 
				    float z = e.values[SensorManager.DATA_Z]; 		    
			        if (mSensorLastChangedTime == 0) {
			        	mSensorLastChangedTime = currentTime;
			        }
			        
		        	// The first event only stamps the time and returns, because the difference is
		        	// 0. The first accepted sample is compared against zeros, so gravity alone
		        	// usually marks it as moving. For example, a last y of 0.5 and a new y of 2.5
		        	// after 150 ms differ by 2.0, which is over 1.7, so the phone is moving.
		        	if (currentTime - mSensorLastChangedTime < VIBRATE_TIME) {
		        		return;
		        	} else {
		        		if (Math.abs(mSensorLastx - x) > VIBRATE_ACURRACY || 
		        				Math.abs(mSensorLasty - y) > VIBRATE_ACURRACY || 
		        				Math.abs(mSensorLastz - z) > VIBRATE_ACURRACY) {
		        		mIsMove = true;
		        		} else {
		        			mIsMove = false;
		        		}
		        		mSensorLastChangedTime	= currentTime;
		        		mSensorLastx = x;
		        		mSensorLasty = y;
		        		mSensorLastz = z;
		        	}

				}
				  
				@Override  
				public void onAccuracyChanged(Sensor s, final int accuracy) {  
				}
			};
			sensorMgr.registerListener( sensorListener,  sensor,   SensorManager.SENSOR_DELAY_GAME);  
		}		   
	}  	     
	
	/**
	 * mIsMove is not reset, so it keeps its last value until new samples arrive after
	 * re-registration.
	 */
	public void unInitGsensor() {
		if(sensorMgr != null){
 
			sensorMgr.unregisterListener(sensorListener,sensor);
			sensorMgr = null;
			sensorListener = null;
			sensor = null;
		}
	}
  
	 //for ASD EFFECT button
     public class EffectButtonListener implements View.OnClickListener{
             @Override
             public void onClick (View v) {
             	mEffectButton.setEnabled(false);
                 if(mEnableASD){
                      // Cleared before stopDetect so that stopDetect's delayed hide of the scene
                      // icon runs.
                      mEnableASD = false;
                      if(mIndicator != null){
	                      mIndicator.setText(R.string.asd_select_off);
                      }
                      mEffectButton.setImageResource(R.drawable.asd_select_normal);
                      mMagiclens.showEffectView(false);
                      stopDetect();   
                      
                      AppConfig.getInstance().setPreferencesKey(ASD_ENABLE_PREFERENCES_KEY,ASD_ENABLE_OFF);
                 }else {
                      mEnableASD = true;
                      // Forces a full detection on the first timed pass after re-enabling.
                      mForceDetect = true;
                      if(mIndicator != null){
                    	  mIndicator.setText(R.string.asd_select_on);
                      }
                      mEffectButton.setImageResource(R.drawable.asd_select_pressed);
                      mMagiclens.showEffectView(true);
                      mNormalHandler.post(new Runnable() {
  						@Override
  						public void run() {
  							if(mCameraId == Const.CAMERA_FRONT){
  								mMagiclens.setEffectType("filter_makeupnofilter.fs");
  							}else
  							mMagiclens.setEffectType("filter_401_sceneauto.fs");
  						}
  					});
                      startDetect();
                      
                      AppConfig.getInstance().setPreferencesKey(ASD_ENABLE_PREFERENCES_KEY,ASD_ENABLE_ON);
                      
                      StatApi.onEvent(mActivity, "capturepage_event", "asd_filter_capturepage_p");
                 }
                 mNormalHandler.postDelayed(new Runnable(){
                	 @Override
                	 public void run(){
                		mEffectButton.setEnabled(true);
                	 }
                 },100);
             }
    }
   
	/**
	 * Created in initializeModuleControls and removed from mRootView in uninit.
	 */
	private ASDSelectIndicator mIndicator = null;
	private ViewPager mViewPager = null;
	private LinearLayout mLlayoutDot = null;

    @Override
	protected void addTouchReceivers(PreviewGestures gestures) {
		super.addTouchReceivers(gestures);
	}
    
    @Override
	public void initPreference(CameraSettings settings, PreferenceGroup group) {
		super.initPreference(settings, group);
    }
    
    
    @Override
	protected void setBroutCaptureMode(){
		try{
			String brout_photo_mode = mPreferences.getString("sf_pref_camera_broutcapture_key", mActivity.getString(R.string.pref_camera_broutcapture_default));
			mShutterButton.clearAnimation();
			if("off".equals(brout_photo_mode)){
				isBroutModeOn = false;
			}else{
				isBroutModeOn = true;
				mShutterButton.setImageResource(R.drawable.continuous_shooting_selector);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
    
    @Override
	public void onViewClick(View v) {
    	if (v==null) 
    		return;
    	
    	int viewid = v.getId();
    	switch (viewid) {
    	case R.id.top_flash_button:
			super.onViewClick(v);
			break;
    	case R.id.btn_advance_settings:
    		// The picture-size key is offered only in the second branch, and for one listed model
    		// the shutter-sound key is left out in both branches.
    		if(!AppConfig.getInstance().getmIs16x9Visiable()){
    			if (Models.getModel().equals("GT_S5660")) {
					String[] keys=new String[]{
							"sf_pref_camera_touch_takingpicture_key",
							"sf_pref_camera_delaycapture_key",
							"sf_pref_camera_antivibrate_key",
							"sf_pref_camera_splitline_key",
							"sf_pref_camera_broutcapture_key",			
					};
					showAdvanceSettingsPopupWindow(keys);
				} else {
					String[] keys = new String[] { 
							"sf_pref_camera_touch_takingpicture_key",
							"sf_pref_camera_shuttersoundmute_key",
							"sf_pref_camera_delaycapture_key",
							"sf_pref_camera_antivibrate_key",
							"sf_pref_camera_splitline_key",
							"sf_pref_camera_broutcapture_key",
					};

					showAdvanceSettingsPopupWindow(keys);
				}
    		}else{
    			if (Models.getModel().equals("GT_S5660")) {
					String[] keys=new String[]{
							"sf_pref_camera_touch_takingpicture_key",
							"sf_pref_camera_delaycapture_key",
							"sf_pref_camera_antivibrate_key",
							"sf_pref_camera_splitline_key",
							"sf_pref_camera_broutcapture_key",			
					};
					showAdvanceSettingsPopupWindow(keys);
				} else {
					String[] keys = new String[] { 
							"sf_pref_camera_touch_takingpicture_key",
							"sf_pref_camera_shuttersoundmute_key",
							"pref_camera_picsize_key",
							"sf_pref_camera_delaycapture_key",
							"sf_pref_camera_antivibrate_key",
							"sf_pref_camera_splitline_key",
							"sf_pref_camera_broutcapture_key",
					};

					showAdvanceSettingsPopupWindow(keys);
				}
    		}
			StatApi.onEvent(mActivity, "capturepage_event", "setting_capturepage_p");
    		break;
    	default:
    		super.onViewClick(v);
    		break;
    	} 
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
    	final int viewid = v.getId();
    	int action = event.getActionMasked();
    	switch (viewid) {
    	case R.id.shutter_button:
			 isArcSetting=false;
			 // Schedules BUTST_START_CAPTURE only when no burst is running, storage passes, and
			 // the capture was not started through the camera interface.
			 if(action==MotionEvent.ACTION_DOWN){
				 setDynamicFocusOff();
				 // BUTST_START_CAPTURE starts continuous shooting after a hold. The delay is shorter with
				 // burst mode on, and one model gets 1000 ms.
				 if(!mBurstMode && checkStorage() && !isSnapFromCameraInteface()){
					 Log.d("Brout Text", "action down: "+mBurstMode);
					 if(isBroutModeOn){
						 if("SAMSUNG_SM_G920A".equals(Models.getModel())){
							 mNormalHandler.sendEmptyMessageDelayed(BUTST_START_CAPTURE, 1000);
						 }else{
							 mNormalHandler.sendEmptyMessageDelayed(BUTST_START_CAPTURE, 200);
						 }
					 }else{
						 mNormalHandler.sendEmptyMessageDelayed(BUTST_START_CAPTURE, 2000);
					 }
				 }
			}else if(action==MotionEvent.ACTION_UP || action==MotionEvent.ACTION_POINTER_UP || action ==MotionEvent.ACTION_CANCEL ){
				Log.d("Brout Text", "action up: "+mBurstMode);
				// For example, with the mode on and a 200 ms delay, releasing after 150 ms removes
				// the pending message, so no burst starts and the tap acts as a normal press.
				if(!mBurstMode && isBroutModeOn){
	                mNormalHandler.removeMessages(BUTST_START_CAPTURE);  
	            }else{
	            	// A running burst in capture state switches to saving, the shutter is
	            	// disabled, and mBurstFinished keeps later releases from repeating this.
	            	if(mBurstMode && !mBurstFinished  ){
	            		 if(mBurst != null && mBurst.mStatus == Burst.STATE_CAPTURE){
	            			 mBurst.changeStatusTo(Burst.STATE_SAVE);
	            			 if(mShutterButton != null){
	            				 mShutterButton.setEnabled(false);
	            			 }
	            			 mBurstFinished = true;
	            		}
		            }else if(!mBurstMode){
		            	mNormalHandler.removeMessages(BUTST_START_CAPTURE);  
		            }
	            
	            }
				// Dynamic focus is turned back on after every release, matching setDynamicFocusOff
				// on press.
				this.setDynamicFocus();
			}
			break;
    	default:
    		break;
    	} 
    	return false;
    }
    
    
    @Override
    protected void updateRotationUI(int orientation){
    	super.updateRotationUI(orientation);
    	if (ApiHelper.HAS_VIEW_ROTATION_METHOD) {
    		if (mIndicator != null) {
    			mIndicator.setOrientation(orientation, true);
    		}

    		if (mShowTypeFrameLayout != null) {
    			mShowTypeFrameLayout.setOrientation(orientation, true);
    		}
    	}
    }
}
