package com.ixvovo.ucam.modules;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import com.ixtanex.selfportrait.util.BitmapUtil;
import com.ixtanex.selfportrait.util.ExifUtil;
import com.ixvovo.ucam.CameraActivity;
import com.ixvovo.ucam.CameraManager;
import com.ixvovo.ucam.CameraModule;
import com.ixvovo.ucam.FaceDetectionCallback;
import com.ixvovo.ucam.FocusOverlayManager;
import com.ixvovo.ucam.LocationManager;
import com.ixvovo.ucam.compatible.Models;
import com.ixvovo.ucam.jni.ImageProcessJni;
import com.ixvovo.ucam.modules.magiclens.MagiclensInfo;
import com.ixvovo.ucam.modules.magiclens.glprocess.CaptureDataProcess;
import com.ixvovo.ucam.modules.menu.OnModuleMenuVisibleListener;
import com.ixvovo.ucam.sensormanager.CameraSensorManager;
import com.ixvovo.ucam.sensormanager.SensorConst;
import com.ixvovo.ucam.settings.CameraSettings;
import com.ixvovo.ucam.settings.ComboPreferences;
import com.ixvovo.ucam.settings.PreferenceGroup;
import com.ixvovo.ucam.thumbnail.ThumbnailController;
import com.ixvovo.ucam.ui.FaceView;
import com.ixvovo.ucam.ui.PreviewFrameLayout;
import com.ixvovo.ucam.ui.PreviewSurfaceView;
import com.ixvovo.ucam.ui.ShutterButton;
import com.ixvovo.ucam.ui.overlay.RenderOverlay;
import com.ixvovo.ucam.utils.BitmapUtils;
import com.ixvovo.ucam.utils.CommentUtils;
import com.ixvovo.ucam.utils.RateDialogUtils;
import com.ixvovo.ucam.utils.StorageUtils;
import com.ixvovo.ucam.utils.UiUtils;
import com.ixvovo.ucam.variant.Build;
import com.ixvovo.ucomm.sns.ConvertGPS;
import com.ixvovo.ugallery.integration.DialogUtils;
import com.ixvovo.ugallery.util.Util;

import java.io.IOException;
import java.util.ArrayList;

public abstract class BaseModule implements CameraModule,
        FocusOverlayManager.Listener,
        LocationManager.Listener,
        PreviewFrameLayout.OnSizeChangedListener,
        ShutterButton.OnShutterButtonListener,
        SurfaceHolder.Callback,
        SharedPreferences.OnSharedPreferenceChangeListener,
        View.OnClickListener,
        OnModuleMenuVisibleListener{
    
    protected ViewGroup  mRootView;
    protected int        mCameraState         = 0;
    protected FaceView   mFaceView;
    protected Location   mLocation;
    
    protected FocusOverlayManager mFocusManager;
    /** Whether face detection has been started */
    protected boolean    mFaceDetectionStarted = false;
    
    /** Current CameraActivity */
    protected CameraActivity mActivity;
    /** Camera device (Maybe it's front camera) */
    protected CameraManager.CameraProxy mCameraDevice;
    /** Camera preferences */
    protected ComboPreferences mPreferences;
    protected PreviewSurfaceView mPreviewSurfaceView;
    /** First time to launch camera */
    protected boolean mFirstTimeInitialized;
    /**
     * Ui element for Shutter Button
     */
    protected ShutterButton mShutterButton;
    /** Is BaseModule pause, for onResume/onPause */
    protected boolean    mPaused;
    protected CameraSensorManager mSensorManager = null;
    protected RenderOverlay mRenderOverlay;
    /** thread here to save image Jpeg */
    protected ImageSaver   mImageSaver;
    /** Name for image which is going to save */
    protected ImageNamer   mImageNamer;
    /** SHOW recent thumbnail*/
    protected ThumbnailController mThumbController;
    protected ContentResolver     mContentResolver; 
    /**
     * Main thread handler
     */
    protected BaseHandler   mHandler          = new BaseHandler();
    protected boolean     mNeedThumbnailAnim  = false;
    /** Pictures saved since the advertise dialog was last shown */
    private int      mCaptureCount = 0;
    
    protected boolean mHasFaceDetected = false;
    
    protected boolean mBlinkDetectionEnabled = false;
    protected boolean mEyeBlinking = false;
  
    
    /** Smile capture status */
    protected static enum SmileCaptureStatus {
        WAITING, PROCESSING, DONE
    };
    protected SmileCaptureStatus mSmileCaptureStatus = SmileCaptureStatus.WAITING;
    
    /**
     * Count of saved pictures, used for the rate dialog in KDDI builds
     */
    public static long mRatePictureCount = 0;
    
	public byte[] mCameraInterFaceData = null;

    /**
     * Teardown order: sensors and preference listener first, then camera callbacks are detached
     * before preview stops, so no frame or focus callback reaches a half-released module. The
     * saver is drained and joined before the views are removed.
     */
    @Override
    public void uninit() {
        if (mSensorManager != null) {
            mSensorManager.unRegisterSensor(SensorConst.SENSOR_REF_ALL);
        }
        mPreferences.unregisterOnSharedPreferenceChangeListener(this);
        if (mCameraDevice != null) {
            mCameraDevice.setAutoFocusMoveCallback(null);
            mCameraDevice.cancelAutoFocus();
            mCameraDevice.setPreviewCallback(null);
            mCameraDevice.setPreviewCallbackWithBuffer(null);
            stopPreview();
        }
        stopPreview();
        if (mPreviewSurfaceView != null && mPreviewSurfaceView.getHolder() != null) {
            mPreviewSurfaceView.getHolder().removeCallback(this);
        }
        if (mFocusManager != null) {
            mFocusManager.setListener(null);
            mFocusManager.setFocusRenderer(null);
        }
        if (mRenderOverlay != null) {
            mRenderOverlay.removeAllRenderers();
        }
        if (mFaceView != null) {
            mFaceView.clear();
        }
        // The saver and namer are finished only after first-time initialization. finish() blocks
        // until every queued picture is stored.
        if (mFirstTimeInitialized && mImageSaver != null) {
            mImageSaver.finish();
            mImageSaver = null;
            mImageNamer.finish();
            mImageNamer = null;
        }
        mRootView.removeAllViews();
    }

    protected abstract void initPreference(CameraSettings settings, PreferenceGroup group);

    protected abstract void initializeModuleControls();
    
    protected static class SaveRequest {
        byte[] data;
        MagiclensInfo magiclens;
        Uri uri;
        long dateTaken;
        int width, height, orientation, cameraid, moduleid;
        Location loc;
        String title;
    }
    
    /** 
     * save the camera data into storage card
     */
    class ImageSaver extends Thread {
        protected static final int QUEUE_LIMIT = 3;
    
        protected ArrayList<SaveRequest> mQueue;
        protected boolean mStop;
        CaptureDataProcess mProc = null;
    
        public ImageSaver() {
            mQueue = new ArrayList<SaveRequest>();
            start();
        }
        
        /**
         * Runs on the saver thread. With a magiclens the data goes through the filter and the
         * orientation is resolved into the JPEG; without one, front camera frames are mirrored
         * into the pixels. Either way r.data and r.orientation are rewritten in place for
         * storeImage.
         */
        private void processImage(SaveRequest r) {
        	if (r != null) {
				// Front camera data on some devices is re-encoded with the
				// mirror and orientation applied before and after the filter
	            if (r.magiclens != null) {
	        		// The filter processor is built once per saver thread and reused for every
	        		// magiclens request.
	        		if (mProc == null) {
	        			mProc = new CaptureDataProcess(getContext());
	        			mProc.init();
	        		}
	
	        		if ((Models.isSamsungSM_N920() || Models.isNexus_5X()) && 
	                    r.cameraid == Camera.CameraInfo.CAMERA_FACING_FRONT) {
	                    // Decoded with a 1600 limit, mirrored with the rotation applied, and
	                    // re-encoded. Because the rotation is now in the pixels, the tag and
	                    // r.orientation are reset to 0.
	                    Bitmap bmp = BitmapUtil.getBitmap(r.data, 1600, 1600, false);
	                    bmp = BitmapUtil.MirrorConvert(bmp, r.orientation, true);
	                    r.data = BitmapUtil.SaveBitmapToMemory(bmp, Bitmap.CompressFormat.JPEG);
	                    r.data = ImageProcessJni.SetJpegOrientation(r.data, 0);
	                    r.orientation = 0;
	        		}

	        		r.data = mProc.process(r.data, r.magiclens);

	        		// Front camera orientation is negated, for example 90 becomes 270, 270 becomes
	        		// 90, and 0 stays 0.
	        		if (r.cameraid == Camera.CameraInfo.CAMERA_FACING_FRONT) {
						r.orientation = (360 - r.orientation) % 360; // compensate the mirror
					}

	        		// Remember whether a non-zero orientation was passed in
	        		boolean orientationSet = false;
	        		if (0 != r.orientation) {
	        			orientationSet = true;
	        		}
					
					// here we need to set the orientation tag to jpeg file
					r.orientation = (r.orientation + ExifUtil.getOrientation(r.data));
	                if ((Models.isSamsungSM_N920() || Models.isNexus_5X()) && 
	                    r.cameraid == Camera.CameraInfo.CAMERA_FACING_FRONT) {
	                	// On these models 180 more is added before the rotation is baked into the
	                	// pixels, after which the orientation is 0 again.
	                	r.orientation += 180;
	                    Bitmap bmp = BitmapUtil.getBitmap(r.data, 1600, 1600, false);
	                    bmp = BitmapUtil.MirrorConvert(bmp, r.orientation, true);
	                    r.data = BitmapUtil.SaveBitmapToMemory(bmp, Bitmap.CompressFormat.JPEG);
	                    r.data = ImageProcessJni.SetJpegOrientation(r.data, 0);
	                    r.orientation = 0;
	        		}
	
	        		// Brings the total back into 0..359, for example 450 becomes 90, before it is
	        		// written as the JPEG orientation tag.
	        		r.orientation = r.orientation % 360;
	        		r.data = ImageProcessJni.SetJpegOrientation(r.data, r.orientation);
	
					if (orientationSet) {
						r.data = ImageProcessJni.SetJpegOrientation(r.data, r.orientation);
					}
	            } else {
		            if (r.cameraid == Camera.CameraInfo.CAMERA_FACING_FRONT) {
		                // Module 40 front camera data is kept unmirrored. Failures, including
		                // OutOfMemoryError, are swallowed, so the request is still stored with
		                // whatever fields had already been reassigned.
		                try {
							if (r.moduleid != 40) {
			                    Bitmap bmp = BitmapUtil.getBitmap(r.data, 1600, 1600, false);
			                    bmp = BitmapUtil.MirrorConvert(bmp, r.orientation, true);
			                    r.data = BitmapUtil.SaveBitmapToMemory(bmp, Bitmap.CompressFormat.JPEG);
			                    r.data = ImageProcessJni.SetJpegOrientation(r.data, 0);
			                    r.orientation = 0;
							}
		                } catch (java.lang.OutOfMemoryError e) {
		                	
		                } catch (Exception e) {
		                	
		                }
		            }
	            }
	        }	
    	}
    
        /** add the buffer into request queue */
        public void addImage(final byte[] data, MagiclensInfo magiclens,
                final Uri uri, final long dateTaken, final String title,
                final Location loc, final int width, final int height, final int orientation, int camid, int target) {
            SaveRequest r = new SaveRequest();
            r.data = data;
            r.magiclens = magiclens;
            r.uri = uri;
            r.dateTaken = dateTaken;
            r.title = title;
            // Copied so later updates to the caller's Location do not change a queued request.
            r.loc = (loc == null) ? null : new Location(loc);   // make a copy
            r.width = width;
            r.height = height;
            r.orientation = orientation;
            r.cameraid = camid;
            r.moduleid = target;
            synchronized (this) {
                // Blocks the caller while QUEUE_LIMIT (3) requests are pending. The head stays in
                // the queue until it is stored, so the one being processed counts toward the
                // limit; the notifyAll after its removal wakes this wait.
                while (mQueue.size() >= QUEUE_LIMIT) {
                    try {
                        wait();
                    } catch (InterruptedException ex) {
                        // ignore.
                    }
                }
                mQueue.add(r);
                notifyAll(); // Tell saver thread there is new work to do.
                /* Only for InterFace: the caller waits until the saver thread
                   has produced the data */
                if(r.moduleid == 17){
                	if (mCameraInterFaceData == null) {
                		try {
                			this.wait(); 
                		} catch (InterruptedException e) {
                			e.printStackTrace();
                		}
                	}
                }
            }
        }
    
        @Override
        public void run() {
            // The head is read but not removed until processing and storing are done. This is what
            // lets waitDone() and the QUEUE_LIMIT check include the request in flight.
            while (true) {
                SaveRequest r;
                synchronized (this) {
                    // The notifyAll on an empty queue releases waitDone(). mStop is checked only
                    // once the queue is empty, so finish() never drops pending requests.
                    if (mQueue.isEmpty()) {
                        notifyAll(); // notify that the queue is empty
                        if (mStop) break;
                        try {
                            wait();
                        } catch (InterruptedException ex) {
                            // ignore.
                        }
                        continue;
                    }
                    r = mQueue.get(0);
                }
                if (r != null) {
                    // Module 17 requests are not stored. Their result is handed to the blocked
                    // addImage caller through mCameraInterFaceData.
                    if (r.moduleid == 17) {
                    	processImage(r);
                    	
                    	// Rotate the pixels so the returned data needs no orientation tag
                    	int orientation = ExifUtil.getOrientation(r.data);
                
                    	// With a magiclens, a non-zero EXIF orientation is turned into rotated
                    	// pixels, so the returned JPEG needs no tag. Otherwise the processed data
                    	// is returned as is.
                    	if (r.magiclens != null && orientation != 0) {
							Bitmap bmp = BitmapFactory.decodeByteArray(r.data, 0, r.data.length);
							bmp = Util.rotate(bmp, orientation);
							mCameraInterFaceData = BitmapUtil
									.SaveBitmapToMemory(bmp, Bitmap.CompressFormat.JPEG);
							bmp.recycle();
						} else {
							mCameraInterFaceData = r.data;
						}
                    	
                    } else {
                        processImage(r);
                        storeImage(r.data, r.uri, r.dateTaken,
                            r.title, r.loc, r.width, r.height, r.orientation);
                    }
                }
                synchronized (this) {
                    mQueue.remove(0);
                    notifyAll();
                }
            }

            // mProc is created lazily on this thread in processImage and released here, after the
            // loop ends through finish().
            if (mProc != null) {
            	mProc.uninit();
            	mProc = null;
            }
        }
    
        public void waitDone() {
            synchronized (this) {
                while (!mQueue.isEmpty()) {
                    try {
                        wait();
                    } catch (InterruptedException ex) {
                        // ignore.
                    }
                }
            }
        }
    
        /**
         * Order matters: drain the queue, then set mStop, then join. Setting mStop first would
         * still drain, but join would then wait on a possibly long queue with no waitDone()
         * wakeups in between.
         */
        public void finish() {
            waitDone();
            synchronized (this) {
                mStop = true;
                notifyAll();
            }
            try {
                join();
            } catch (InterruptedException ex) {
                // ignore.
            }
        }
    
        /**
         * Real store to storage card and add to DB
         * @param data Jpeg stream
         * @param uri  Uri from where image saved
         * @param dateTaken Date of image taken
         * @param title Title of image
         * @param loc   GPS info for image
         * @param width 
         * @param height
         * @param orientation  Orientation of image snap
         */
        protected void storeImage(final byte[] data, Uri uri, long dateTaken,
                String title, Location loc, int width, int height, int orientation) {
            Message message = null;
            // prepare the thumbnail update
            if (mThumbController != null) {
                // The thumbnail is built from the processed data before saving. Its message is
                // sent only if the save succeeds.
                mNeedThumbnailAnim = true;
                Bitmap extBmp = createThumbnail(data, orientation);
                message = mHandler.obtainMessage(13, Pair.create(uri, extBmp));
            }
    
            byte[] jpegData;
            // Only this model gets the orientation written into the JPEG before storing. Others
            // pass the data unchanged.
            if ("ZTE_T_U880".equals(Models.getModel())) {
                jpegData = ImageProcessJni.SetJpegOrientation(data, orientation);
            } else {
                jpegData = data;
            }
            byte[] dataTime;
            if (isTimeStampOn()) {
                String strDateTime = createTimeStamp(dateTaken);
                // The date stamp is drawn into the image data only when the timestamp setting is
                // on.
                dataTime = ImageProcessJni.ImageTimeStamp(jpegData, jpegData.length, strDateTime);
            } else {
                dataTime = jpegData;
            }
            boolean saved = StorageUtils.updateImage(mContentResolver, uri, title, dateTaken,
                    loc, orientation, dataTime, width, height);
            
            // The EXIF edits below reopen the file at the path derived from the title, after
            // updateImage has written it.
            String imageloc = StorageUtils.generateFilepath(title);
            if (saved) {
                if (message != null) {
                	//send thumb process
                    message.sendToTarget();
                }
                ///Send Media scanner notification
                UiUtils.broadcastNewPicture(mActivity, uri);
    
                if (needAddGpsInfo()) {
                    // GPS tags come from the module's current mLocation, not from the request's
                    // loc. A latitude and longitude of exactly 0,0 is treated as having no fix.
                    if (mLocation != null) {
                        // tag GPS to image
                        double geoLatitude = mLocation.getLatitude();
                        double geoLongitude = mLocation.getLongitude();
                        if (geoLatitude != 0 || geoLongitude != 0) {
                            try {
                                ExifInterface exif = new ExifInterface(imageloc);
                                String gpsLatitude = ConvertGPS.convertToText(geoLatitude);
                                String gpsLongitude = ConvertGPS.convertToText(geoLongitude);
                                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, gpsLatitude);
                                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, gpsLongitude);
                                exif.saveAttributes();
                            } catch (IOException e) {
                            }
                        }
                    }
                }
                try {
                    ExifInterface exif = new ExifInterface(imageloc);
                    String make = exif.getAttribute(ExifInterface.TAG_MAKE);
                    String model = exif.getAttribute(ExifInterface.TAG_MODEL);
                    // If A Make/Model tag does not exist, still create the tag.
                    if (TextUtils.isEmpty(make) 
                            || make.trim().length() == 0) {
                        make = android.os.Build.MANUFACTURER;
                        exif.setAttribute(ExifInterface.TAG_MAKE, make);
                    }
                    if (TextUtils.isEmpty(model)
                            || model.trim().length() == 0) {
                        model = android.os.Build.MODEL;
                        exif.setAttribute(ExifInterface.TAG_MODEL, model);
                    }
                    exif.saveAttributes();
                } catch (IOException e) {
                }
    
                //send display after taking pictures
                if (Build.isDocomo()) {
                    // The count rises on the saver thread but is checked and reset on the main
                    // thread. The dialog appears once the count passes 4, so on the fifth save,
                    // and counting then restarts at 0.
                    mCaptureCount++;
                    mHandler.post(new Runnable() {
                        public void run() {
                            if (mCaptureCount > 4) {
                                mCaptureCount = 0;
                                //Show app Advertise dialog pictures after taking
                                DialogUtils.showDialog(mActivity, true);
                            }
                        }
                    });
                }
                if (Build.isKDDI()) {
                	//count the saved picture number
                    mRatePictureCount ++;
                    mHandler.post(new Runnable() {
                        
                        @Override
                        public void run() {
                            //Show rate dialog after taking pictures
                            new RateDialogUtils(mActivity).showDialog(mRatePictureCount);
                        }
                    });
                }
                
                mHandler.sendEmptyMessage(19);
    
                //Post picked intent
                postCapture (uri, StorageUtils.getImageDirectory() + "/" + title + ".jpg", orientation, width, height);
                
                // On this model Make and Model are always overwritten, after postCapture.
                if ("ZTE_V987".equals(Models.getModel())) {
                    try {
                        ExifInterface exif = new ExifInterface(StorageUtils.generateFilepath(title));
                        exif.setAttribute(ExifInterface.TAG_MAKE, android.os.Build.MANUFACTURER);
                        exif.setAttribute(ExifInterface.TAG_MODEL, android.os.Build.MODEL);
                        exif.saveAttributes();
                    } catch (IOException e) {
                    }
                }
            } else {
                // A failed save reports message 26, except on GN151.
                if (!Models.getModel().equals("GN151")) {
                    mHandler.sendEmptyMessage(26);
                }
            }
        }
    
        /**
         * Create a bitmap with properly orientated
         * @param data  Jpeg data stream for decoding 
         * @param orientation Orientation to rotate the thumbnail by
         * @return Target bitmap which is reorientation
         */
        private Bitmap createThumbnail(final byte[] data, int orientation) {
            final int THUMBNAIL_THRESHOLD = 16384;
            // The thumbnail is rotated by the same orientation passed for the saved image.
            Bitmap thumImg = BitmapUtils.makeBitmap(data, THUMBNAIL_THRESHOLD);
            return CommentUtils.rotate(thumImg,orientation);
        }
    }
    
    @TargetApi(16)
    private final class AFMoveCallback implements
            android.hardware.Camera.AutoFocusMoveCallback {
        @Override
        public void onAutoFocusMoving(
                boolean moving, android.hardware.Camera camera) {
            mFocusManager.onAutoFocusMoving(moving);
        }
    }

    private final class AutoFocusCallback implements
            android.hardware.Camera.AutoFocusCallback {
        @Override
        public void onAutoFocus(
                final boolean focused, android.hardware.Camera camera) {
            // Focus results arrive on the camera callback thread. They are dropped while paused
            // and otherwise handled on the main thread; state 0 is skipped there.
            if (!mPaused) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCameraState != 0) {                             
                            setCameraState(1);
                            mFocusManager.onAutoFocus(focused, mShutterButton.isPressed());
                        }

                    }
                });
            }
        }
    }

    /*
     * Forwards every new preview frame to onPreviewCallback.
     */
    private final class BufferedPreviewCallback implements Camera.PreviewCallback {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            onPreviewCallback(data);
        }
    }
    
    @SuppressLint("NewApi")
	class MyFaceDetectionListener implements Camera.FaceDetectionListener {
       private int mFaceNumber = 0;
       private Camera.Face[] mLastFaces;
   	   @Override
       public void onFaceDetection(final Camera.Face[] faces, Camera camera) {
       	// Face results are handled on the main thread and ignored while paused, before first-time
       	// initialization, or in camera states 0, 3 and 4.
       	Message.obtain(mHandler, new Runnable() {
               @Override
               @SuppressLint("NewApi")
       		public void run() {
               		if (mPaused || mCameraDevice == null || !mFirstTimeInitialized || mCameraState == 3
               				|| mCameraState == 4 || mCameraState == 0) {
               			return;
               		}

            		mHasFaceDetected = faces != null && faces.length > 0;
            		if (!mHasFaceDetected || !mFaceDetectionStarted) {
            			// Clear the faceView for no face detected.
            			if (mFaceNumber > 0) {
            				mFaceView.clear();
            				mFaceNumber = 0;
            			}
            			return;
            		}

                   mFaceNumber = faces.length;
                   // With focus type 2, faces are drawn only while the focus state is 0.
                   if (mFocusManager.getFocusType() != 2) {
            	       mFaceView.setFaces(faces);
            	   } else if (mFocusManager.getFocusState() == 0) {
            		   mFaceView.setFaces(faces);
            	   }
                // Area focus always targets the first face's center.
                if (shouldStartFaceFocus(faces)) {
                	mFocusManager.handleAreaFocus(1, faces[0].rect.centerX(), faces[0].rect.centerY());
                	}
                mFocusManager.updateFocusUI();
                mLastFaces = faces;
           }
           
           @SuppressLint("NewApi")
		private boolean shouldStartFaceFocus(Camera.Face[] faces) {
        	   if (mLastFaces != null && faces.length == mLastFaces.length) {
        		   if (mFocusManager.getFocusType() == 2 &&
        				   mFocusManager.getFocusState() == 0) {
        			   return true;
        		   }

        		   for (int i = 0; i < faces.length; ++i) { 
        			   if (Math.abs(faces[i].rect.width() - mLastFaces[i].rect.width()) > 50
        					   || Math.abs(faces[i].rect.height() - mLastFaces[i].rect.height()) > 50
        					   || Math.abs(faces[i].rect.centerX() - mLastFaces[i].rect.centerX()) > 50
        			 		   || Math.abs(faces[i].rect.centerY() - mLastFaces[i].rect.centerY()) > 50){
        				   return true;
        			   }	
        		   }
        		   return false;
        	   }
        	   return true;
           }
               
           }).sendToTarget();
       }
   }
    
    class MyFaceDetectionCallback implements FaceDetectionCallback {

		@Override
		public void onSmile(boolean isSmile) {
			// Only a smile seen while PROCESSING triggers a shot. Moving to DONE first keeps
			// further smiles from firing again. The FaceView is paused around the click.
			if ((isSmile == true) && (mSmileCaptureStatus == SmileCaptureStatus.PROCESSING)) {
				mFaceView.pause();
				mSmileCaptureStatus = SmileCaptureStatus.DONE;
				onShutterButtonClick();
				mFaceView.resume();
			}
		}

		@Override
		public void onBlink(boolean isBlink) {
			// Blink results are recorded only when blink detection is enabled.
			if (mBlinkDetectionEnabled) {
				mEyeBlinking = isBlink;
			}
		}
    }
    
    /**
     * Prepares the next picture's URI on its own thread. At most one request is pending; all state
     * is guarded by this object's monitor.
     */
    static class ImageNamer extends Thread {
        protected boolean mRequestPending;
        protected long mDateTaken;
        protected int mWidth, mHeight;
        protected ContentResolver mResolver;
        protected Uri mUri;
        protected boolean mStop;
        protected String mTitle;
    
        public ImageNamer() {
            start();
        }
    
        public synchronized void prepareUri(ContentResolver resolver, long dateTaken, int width, int height, int orientation) {
            // Width and height are swapped for 90 and 270 degree shots, for example 4000x3000 at
            // 90 becomes 3000x4000.
            if (orientation % 180 != 0) {
                int tmp = width;
                width = height;
                height = tmp;
            }
            mRequestPending = true;
            mResolver = resolver;
            mDateTaken = dateTaken;
            mWidth = width;
            mHeight = height;
            notifyAll();
        }
    
        // Waits until the pending request is handled, then returns the URI
        // used for saving a picture taken.
        public synchronized Uri getUri() {
            // Blocks until run() has handled the pending request. The URI is then handed over and
            // cleared, so cleanOldUri will not delete it.
            while (mRequestPending) {
                try {                    
                    wait();
                } catch (InterruptedException ex) {
                    // ignore.
                }
            }
            Uri uri = mUri;
            mUri = null;
            return uri;
        }
    
        public synchronized String getTitle() {
            return mTitle;
        }
    
        public long getDateTaken() {
            return mDateTaken;
        }
    
        @Override
        public synchronized void run() {
            while (!mStop) {
                // A URI generated earlier but never taken through getUri() is deleted before the
                // next one is made.
                if (mRequestPending) {
                    cleanOldUri();
                    generateUri();
                    mRequestPending = false;
                    notifyAll();
                } else {
                    try {
                        // run() holds the monitor but wait() releases it, so prepareUri, getUri
                        // and finish can proceed.
                        wait();
                    } catch (InterruptedException ex) {
                        // ignore.
                    }
                }
            }
            // On stop, any URI still unclaimed is deleted.
            cleanOldUri();
        }
    
        public synchronized void finish() {
            mStop = true;
            notifyAll();
        }
    
        protected void generateUri() {
            mTitle = StorageUtils.createJpegName(mDateTaken);
            mUri = StorageUtils.newImage(mResolver, mTitle, mDateTaken,
                    mWidth, mHeight);
        }
    
        protected void cleanOldUri() {
            if (mUri == null) return;
            StorageUtils.deleteImage(mResolver, mUri);
            mUri = null;
        }
    }
    
}
