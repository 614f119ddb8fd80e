/*
 * Runs burst capture in four steps. Preview frames handed to burstModeProcess during STATE_CAPTURE
 * are queued in a bounded BufferQueue. A worker thread drains that queue into
 * ImageProcessJni.addToCMM, which writes numbered jpg files. When capture ends, a save thread
 * waits for that worker, registers each written file through StorageUtils.addImage, and posts
 * progress, thumbnail, finish and status messages to the module's handler. The threads share
 * mStatus, the queue, mSaveYUVNumber and the values the native side reports through
 * updateJniStatus. A transition to STATE_PREVIEW must come before capture, since it looks up the
 * progress views, sizes frames and creates the queue.
 */
package com.ixvovo.ucam.modules;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.net.Uri;
import android.os.Message;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvovo.ucam.CameraActivity;
import com.ixvovo.ucam.R;
import com.ixvovo.ucam.compatible.Models;
import com.ixvovo.ucam.jni.ImageProcessJni;
import android.media.ThumbnailUtils;
import com.ixvovo.ucam.utils.BufferQueue;
import com.ixvovo.ucam.utils.LogUtils;
import com.ixvovo.ucam.utils.StorageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

public class Burst implements ImageProcessJni.CallBackJNI {

    private static final String TAG = "Burst";
    
    // Continous shot status
    public static final int STATE_INIT = 0;
    public static final int STATE_PREVIEW = 1;
    public static final int STATE_CAPTURE = 2;// capture yuv
    public static final int STATE_SAVE = 3; // save jpg
    public static final int STATE_POSTVIEW = 4;

    /* minimum number of pictures for burst */
    public static final int BURST_MIN_NUM = 10;
    /* maximum number of pictures for burst */
    public static final int BURST_MAX_NUM = 100;
    
    /**
     * Directory the jpg files are written to and registered from, set at the first frame of each
     * burst; it is static, so every instance shares it.
     */
    static String mSaveDir;
    private CameraActivity mCameraActivity;
    private NormalModule mCameraModule;    
    /**
     * Frames accepted in the current burst; zero means the next accepted frame starts a new burst.
     */
    private int mCaptureNumber = 0;
    /**
     * Last positive value returned by addToCMM, written by the worker and read by the save thread
     * and the progress text; it bounds the save loop and indexes mDateTimeArray for time stamps.
     */
    private volatile int mSaveYUVNumber = 0;
    private String mPrefix;
    private String mSaveSubDir;
    /**
     * Capture time of each accepted frame, in arrival order.
     */
    ArrayList<Long> mDateTimeArray = new ArrayList<Long>();
    /**
     * Bytes per preview frame from calcYuvSize, lowered to the shortest frame seen; it sizes the
     * worker's buffer and is passed to initCMM.
     */
    int mYuvDataSize = 0;
    BufferQueue mBusyQueueYuvs = null;
    
    private ProgressBar mProgressBar;
    private View mProgressLayout;
    private TextView mProgressTextView;
    
    Thread mJniWorkerThread = null;
    Thread mSaveJpgThread = null;
    /**
     * Non-null tells the worker loop to stop; the worker counts it down once it has stopped.
     */
    volatile CountDownLatch mInterruptJniWorker = null;
    /**
     * Non-null tells a running save thread to leave its loop; that thread counts it down at its
     * end.
     */
    CountDownLatch mInterruptSaveJpgWorker = null;
    /**
     * Reported by the native side; startJniWorker sets the file number to -1 so the save loop
     * waits for file 0.
     */
    volatile int mJniResult = 0;
    volatile int mJniFileNumber = 0; 
    SimpleDateFormat mDateFormat = null;
    String mStrTimeStamp = null;
    /**
     * Burst mode status
     */
    public int mStatus;
    
    /**
     * Stays 10 until initFrameCount reads preferences, and is then kept within 10 to 100.
     */
    private int mFrameCount = 10;
    /**
     * Zero turns off frame throttling in canProcess.
     */
    private int mFrameRate = 0;
    private long mLastReceiveTimestamp = 0;

    /**
     * Constructor
     */
    public Burst(CameraActivity cameraActivity, NormalModule cameraModule) {

        mCameraActivity = cameraActivity;        
        mCameraModule = cameraModule;
        mStatus = STATE_INIT;
        // Makes this instance the listener whose updateJniStatus the native side calls.
        ImageProcessJni.setBurstListener(this);

    }
    
    @Override
    public void updateJniStatus(int result, int number) {
        // A nonzero result keeps the previous file number, so the save loop stops waiting once it
        // passes the last file reported as saved.
        LogUtils.debug(TAG,"updateJniStatus result = "+result+", number = "+number);
        this.mJniResult = result;
        if(this.mJniResult == 0){
            this.mJniFileNumber = number;
        }
    }

    /**
     * Burst mode status transition.
     * 
     * @param newStatus
     */
    public synchronized void changeStatusTo(int newStatus) {

        LogUtils.debug(TAG, "status change to " + newStatus + "from "
                + mStatus);

        // A repeated request for the current status changes nothing, including the views.
        if (newStatus == mStatus)
            return;

        // destroy
        if (newStatus == STATE_INIT) {
            
            // STATE_INIT is accepted from any status: it clears capture times, frees the queue,
            // calls stopCMM and hides the progress views.
            if (mDateTimeArray != null) {
                mDateTimeArray.clear();
            }
            releaseMemorys();
            ImageProcessJni.stopCMM();
            mStatus = STATE_INIT;
            if (mProgressLayout != null) {
                mProgressLayout.setVisibility(View.GONE);
            }
            
            return;
        }

        // Only the pairs listed below change anything; any other request, such as STATE_SAVE while
        // in STATE_PREVIEW, leaves the status as it is.
        switch (mStatus) {
        case STATE_INIT:
            if (newStatus == STATE_PREVIEW) {

                initContinousModeParams();
                if (mProgressLayout != null) {
                    mProgressLayout.setVisibility(View.GONE);
                }
                mStatus = STATE_PREVIEW;
            }
            break;
        case STATE_PREVIEW:
            if (newStatus == STATE_CAPTURE) {
                mStatus = STATE_CAPTURE;                
                if (mProgressLayout != null) {                    
                    mProgressLayout.setVisibility(View.VISIBLE);
                }
                if (mProgressBar != null) {
                    mProgressBar.setMax(mFrameCount);
                }
                updateProgressViews(0);
            }
            break;
        case STATE_CAPTURE:
            // A request for STATE_PREVIEW during capture also goes to STATE_SAVE, so frames
            // already captured are still saved.
            if (newStatus==STATE_SAVE || newStatus==STATE_PREVIEW) {
                mStatus = STATE_SAVE;
                updateProgressViews(mSaveYUVNumber);
                if (mProgressLayout != null) {
                    mProgressLayout.setVisibility(View.VISIBLE);
                }
                System.gc();
                beginSaveJpg();
            }
            break;
        case STATE_SAVE:
            if (newStatus==STATE_POSTVIEW || newStatus==STATE_PREVIEW) {
                releaseMemorys();
                ImageProcessJni.stopCMM();
                if (mProgressLayout != null) {
                    mProgressLayout.setVisibility(View.GONE);
                }                
                // A STATE_POSTVIEW request from STATE_SAVE is mapped to STATE_PREVIEW, so the
                // parameters are set up again for the next burst.
                newStatus = (newStatus == STATE_POSTVIEW) ? STATE_PREVIEW : newStatus;
                if (newStatus == STATE_PREVIEW) {
                    initContinousModeParams();
                    mStatus = STATE_PREVIEW;
                }
            }
            break;
        case STATE_POSTVIEW:
            if (newStatus == STATE_PREVIEW) {
                // From STATE_POSTVIEW the status becomes STATE_INIT, not STATE_PREVIEW, so another
                // STATE_PREVIEW request is needed before capturing.
                mCameraModule.startPreview();
                if (mProgressLayout != null) {
                    mProgressLayout.setVisibility(View.GONE);
                }
                mStatus = STATE_INIT;
            }
            break;
        default:
            break;
        }
    }

    private void initContinousModeParams() {

        // The queue is released first because initFreeStack creates a new one only when the field
        // is null. calcYuvSize must run before initFreeStack, since the capacity is derived from
        // the frame size.
        mDateTimeArray.clear();
        releaseMemorys();
        
        mProgressBar = (ProgressBar) mCameraActivity
                .findViewById(R.id.continous_progress_bar);

        // Narrows the progress bar on the listed device models only.
        if ("CTB_702AK".equals(Models.getModel()) || "HTC_Flyer_P512".equals(Models.getModel())) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mProgressBar.getLayoutParams();
            layoutParams.width = 380;
            mProgressBar.setLayoutParams(layoutParams);
        }
        
        mProgressLayout = mCameraActivity.findViewById(R.id.continous_progress_layout);
        if ("HTC_Flyer_P512".equals(Models.getModel())) {
            mProgressLayout.setPadding(0, 0, 0, 150);
        }
        
        mProgressTextView = (TextView) mCameraActivity
                .findViewById(R.id.continous_progress_text);

        // Resets both counters so frame numbering and the progress text start from zero.
        mCaptureNumber = 0;
        mSaveYUVNumber = 0;
        calcYuvSize();
        initFrameCount();
        initFrameRate();
        initFreeStack();

    }

    /**
     * Reads the frame count as text, defaulting to "100". Unparsable text gives 100, and the
     * result is clamped to 10..100, so "5" gives 10 and "250" gives 100. Without preferences the
     * earlier value stays.
     */
    public void initFrameCount() {
        if (mCameraModule.mPreferences != null) {
            try {
                mFrameCount = Integer.parseInt(mCameraModule.mPreferences
                        .getString("sf_pref_burst_framecount_key", "100"));
            } catch (Exception e) {
                mFrameCount = 100;
            }
            if(mFrameCount>100){
                mFrameCount = 100;
            }
            if(mFrameCount<10){
                mFrameCount = 10;
            }
        }
    }
    
    public boolean isProgressVisible() {
        return mProgressLayout != null && mProgressLayout.getVisibility() == View.VISIBLE;
    }
    
    /**
     * A missing key gives "0", and unparsable text also gives 0, which means no throttling.
     */
    public void initFrameRate() {
        if (mCameraModule.mPreferences != null) {
            try {
                mFrameRate = Integer.parseInt(mCameraModule.mPreferences
                        .getString("sf_pref_burst_framerate_key", "0"));
            } catch (Exception e) {
                mFrameRate = 0;
            }
        }        
    }
    
    /**
     * Accepts a frame only if more than 1000/mFrameRate ms have passed since the last accepted
     * one. At rate 5 the interval is 200 ms, so a frame 150 ms after the last accepted one is
     * dropped. Dropped frames don't move the timestamp.
     */
    private boolean canProcess() {
        boolean canProcess = true;
        if (mFrameRate != 0) {
            int interval = 1000/mFrameRate;
            if (System.currentTimeMillis()-mLastReceiveTimestamp>interval) {                
                mLastReceiveTimestamp = System.currentTimeMillis();
            } else {
                canProcess = false;
            }
        }
        return canProcess;
    }

    void burstModeProcess(byte[] data) {

        if (mStatus != STATE_CAPTURE || !canProcess()) {
            return;
        }

        // The directory and prefix must be set before startJniWorker, which passes them to
        // initCMM.
        if (mCaptureNumber == 0) {
            createContinousDirStr();
            startJniWorker();
        }
        
        mCameraModule.mShutterSound.playBurst();
        mDateTimeArray.add(System.currentTimeMillis());
        // Runs after the first frame has started the worker, so initCMM received the size computed
        // from the preview format.
        if (mYuvDataSize > data.length) {
            mYuvDataSize = data.length;
        }

        if (mBusyQueueYuvs != null && data != null) {
            mBusyQueueYuvs.offer(data);
        }

        // With a frame count of 10, the tenth accepted frame moves the status to STATE_SAVE, and
        // the progress text then shows the saved count against mSaveYUVNumber.
        if (++mCaptureNumber >= mFrameCount) {
            LogUtils.debug(TAG, "stop continous capture at "+ mCaptureNumber+", mPicturesRemaining = ");
            mCameraModule.mBurstFinished = true;
            changeStatusTo(STATE_SAVE);
        }
        updateProgressViews(mCaptureNumber);
    }

    /**
     * A still-running previous worker is stopped first. Assigning the latch makes its loop
     * condition false. The worker then stops the encoder and counts down, and this thread waits for
     * it to end before reinitialising native state.
     */
    private void startJniWorker() {

        Thread jniWorker = mJniWorkerThread;
        if (jniWorker != null) {
            if (jniWorker.isAlive()) {
                mInterruptJniWorker = new CountDownLatch(1);
                try {
                    jniWorker.join();
                } catch (InterruptedException e) {
                    ImageProcessJni.stopCMM();
                    e.printStackTrace();
                }
                mInterruptJniWorker = null;
            }
        }

        // Creates the directory so the native side can write its jpg files there.
        File file = new File(mSaveDir);
        if (!file.exists()) {
            file.mkdirs();
        }        
        
        if (mCameraModule.isMagicMenuOn()) {
            // In this branch the rotation is fixed at 90 and the last flag is true; the else
            // branch passes the computed rotation and false.
            ImageProcessJni.initCMM(mSaveDir, mPrefix, mYuvDataSize, mCameraModule.mPreviewWidth,
                    mCameraModule.mPreviewHeight, 90, true);
        } else {
            int oriention = mCameraModule.calcJpegRotation(false);
            if (("ISW11HT".equals(Models.getModel()) || "PC36100".equals(Models.getModel()) || "SH_12C".equals(Models.getModel()))
                    && mCameraModule.isFrontCamera()) {
                // Mirrors the rotation for the front camera on the listed models; for example 90
                // becomes 270.
                oriention = (360 - oriention) % 360;
            }
            int width = mCameraModule.mPreviewWidth;
            int height = mCameraModule.mPreviewHeight;
            if ("msm8x30".equals(Models.getModel())) {
                // cap the burst frame size on this model
                if (width>576 && height>432) {
                    width = 576;
                    height = 432;
                }
            }
            ImageProcessJni.initCMM(mSaveDir, mPrefix, mYuvDataSize, width, height,
                    oriention, false);
        }       

        mJniResult = 0;
        mJniFileNumber = -1;
        if (mCameraModule.isTimeStampOn()) {
            mDateFormat = mCameraModule.mTimeStampFormat;
        }
        mJniWorkerThread = new Thread() {
            @Override
            public void run() {
                // One reusable buffer of the current frame size is handed to every poll.
                byte[] data = new byte[mYuvDataSize];
                while (mInterruptJniWorker == null) {
                    byte[] buf = (mBusyQueueYuvs == null) ? null : mBusyQueueYuvs.poll(data);
                    if (buf != null) {
                        // The stamp uses the capture time at index mSaveYUVNumber; after addToCMM
                        // has returned 3, the next frame is stamped with the fourth capture time.
                        if (mCameraModule.isTimeStampOn()) {
                            mStrTimeStamp = mDateFormat
                                    .format(new Date(mDateTimeArray.get(mSaveYUVNumber)));                            
                        } else {                            
                            mStrTimeStamp = null;
                        }
                        int ret = ImageProcessJni.addToCMM(buf, mStrTimeStamp, buf.length);
                        // A zero return ends the burst. The worker asks the handler for
                        // STATE_SAVE, frees the queue and returns without reaching the stopCMM
                        // call below.
                        if (ret == 0) {
                            uiThreadChangeStatus(Burst.STATE_SAVE);
                            // release the memory and data queue
                            releaseMemorys();
                            mJniWorkerThread = null;
                            return;
                        }
                        mSaveYUVNumber = ret;
                    } else {
                        // An empty queue after capture has ended means every queued frame has been
                        // handed over, so the worker exits.
                        if (mStatus != STATE_CAPTURE) {
                            // release the memory and data queue
                            releaseMemorys();
                            mJniWorkerThread = null;
                            return;
                        }
                        try {
                            sleep(30);
                        } catch (InterruptedException e) {
                            releaseMemorys();
                            e.printStackTrace();
                            break;
                        }
                    }
                }

                // Reached only through the interrupt latch or an interrupted sleep. Counting down
                // comes after stopCMM so a waiter sees the native side already stopped.
                ImageProcessJni.stopCMM();
                mJniWorkerThread = null;
                if (mInterruptJniWorker != null) {
                    mInterruptJniWorker.countDown();
                }
            }
        };
        mJniWorkerThread.start();

    }

    /**
     * Frame bytes are width × height × bits per pixel / 8; 640×480 NV21 at 12 bits gives 460800.
     * An unknown format's negative bit count falls back to 12.
     */
    private void calcYuvSize() {

        int format = ImageFormat.NV21;
        if (mCameraModule != null && mCameraModule.mParameters != null) {
            format = mCameraModule.mParameters.getPreviewFormat();
        }
        int bitsPerPixel = ImageFormat.getBitsPerPixel(format);
        if (bitsPerPixel < 0) {
            bitsPerPixel = 12;
        }

        int bufSize = mCameraModule.mPreviewWidth * mCameraModule.mPreviewHeight * bitsPerPixel / 8;
        mYuvDataSize = bufSize;

    }

    /**
     * The title, formatted in Locale.US from a string resource, is both the prefix passed to
     * initCMM and the stem of the saved file names.
     */
    private void createContinousDirStr() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                mCameraActivity.getString(R.string.continous_dir_name_format), Locale.US);
        long dateTaken = System.currentTimeMillis();
        Date date = new Date(dateTaken);
        String title = simpleDateFormat.format(date);

        String dir = StorageUtils.getImageDirectory();
        // Cuts a trailing "/Burst_" part from the image directory, so "/x/DCIM/Burst_a" becomes
        // "/x/DCIM". A match at index 0 is left uncut.
        int lastSeparator = dir.indexOf("/Burst_");
        if (lastSeparator > 0) {
            dir = dir.substring(0, lastSeparator);
        }

        mSaveDir = dir;
        mPrefix = title;
        mSaveSubDir = title;
    }

    // size the yuv buffer queue from the available heap
    private void initFreeStack() {

        // Takes the larger of free heap and not-yet-claimed heap (max − total). For example, max
        // 256 MB, total 100 MB and free 20 MB give 156 MB. Less the 10 MB reserve that is 146 MB,
        // which fits about 332 frames of 460800 bytes, plus 1, and is then capped at 8.
        long freeMem = Runtime.getRuntime().freeMemory();
        long totalMem = Runtime.getRuntime().totalMemory();
        long maxMem = Runtime.getRuntime().maxMemory();
        if (maxMem - totalMem > freeMem) {
            freeMem = maxMem - totalMem;
        }

        // reserve 10m mem for system
        final int freemom_reserved = 10 * 1024 * 1024;
        freeMem -= freemom_reserved;
        int capacityVSize = 4;
        // When no memory is left after the reserve, the capacity stays 4. Otherwise it ranges from
        // 1 up to the cap of 8.
        if (freeMem > 0 && mYuvDataSize > 0) {
            capacityVSize = (int) (freeMem / mYuvDataSize) + 1;
        }

        LogUtils.debug(TAG, "totalMem = " + totalMem + ", maxMem = " + maxMem + ", freeMem = "
                + Runtime.getRuntime().freeMemory() + ", capacity = " + capacityVSize);

        if (capacityVSize > 8) {
            capacityVSize = 8;
        }

        if (mBusyQueueYuvs == null) {
            mBusyQueueYuvs = new BufferQueue(capacityVSize);
        }
    }

    /**
     * Called from the UI thread and from the worker threads; the worker checks the field for null
     * before polling.
     */
    public void releaseMemorys() {

        if (mBusyQueueYuvs != null) {
            mBusyQueueYuvs.destory();
            mBusyQueueYuvs = null;
        }
        System.gc();
    }

    /**
     * Worker threads request status changes through the module's handler as BURST_CHANGE_STATUS
     * with the status in arg1; nothing is sent if the module or handler is null.
     */
    private void uiThreadChangeStatus(int newstatus) {

        if (mCameraModule != null && mCameraModule.getHandler() != null) {
            Message msg = mCameraModule.getHandler()
                    .obtainMessage(NormalModule.BURST_CHANGE_STATUS, newstatus, 0, null);
            mCameraModule.getHandler().sendMessage(msg);
        }

    }

    /**
     * Adds the jpg files written by the JNI worker to the gallery,
     * waiting for each file until the JNI side has saved it.
     */
    private void beginSaveJpg() {
        
        // The old save thread checks the latch at the top of its loop, breaks, and counts down at
        // its end, which releases this wait.
        if (mSaveJpgThread != null) {
            if (mSaveJpgThread.isAlive()) {
                mInterruptSaveJpgWorker = new CountDownLatch(1);
                try {
                    mInterruptSaveJpgWorker.await();
                } catch (InterruptedException e) {
                	Log.d("Brout Text", "beginSaveJpg: interrupt");
                    e.printStackTrace();
                }
                mInterruptSaveJpgWorker = null;
            }
        }

        mSaveJpgThread = new Thread() {
            @Override
            public void run() {
            	Log.d("Brout Text", "beginSaveJpg: run start");
            	File file = null;
            	String fileName = null;
            	Uri uri = null;
            	int loop_num = 0;
                // Joining the worker first leaves mSaveYUVNumber final before it bounds the loop.
                Thread jniWorker = mJniWorkerThread;
                if (jniWorker != null) {
                    try {
                        jniWorker.join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                for (int i = 0; i < mSaveYUVNumber; i++) {
                	Log.d("Brout Text", "beginSaveJpg: run start for:"+i);
                    if (mInterruptSaveJpgWorker != null) {
                        break;
                    }
                    Log.d("Brout Text", "beginSaveJpg: run start for a:"+i);
                    // jni has not saved this file yet
                    if (i > mJniFileNumber) {
                        if(mJniResult != 0){
                        	Log.d("Brout Text", "beginSaveJpg: run start  error on jni, need to break loop");
                            break;
                        }else{
                            if(i == 0){
                                loop_num++;
                            }
                            if(loop_num > 10){
                                break;
                            }
                            i--;
                            try {
                                sleep(100);
                            } catch (InterruptedException e) {
                            	Log.d("Brout Text", "beginSaveJpg: run start  catch");
                                e.printStackTrace();
                                break;
                            }
                            continue;
                        }
                        
                    }
                    Log.d("Brout Text", "beginSaveJpg: run start for b:"+i);
                    // Index 5 gives "<title>_005.jpg", which has to match the names written by the
                    // native side; a missing file ends the loop.
                    fileName = String.format(Locale.US, "%s_%03d", mSaveSubDir, i);                                        
                    file = new File(mSaveDir, fileName + ".jpg");
                    if (!file.exists()) {
                    	Log.d("Brout Text", "beginSaveJpg: run start  unknown error!");
                        break;
                    }
                    Log.d("Brout Text", "beginSaveJpg: run start for c:"+i);
                    if (i >= mDateTimeArray.size()) {
                    	Log.d("Brout Text", "beginSaveJpg: run start  data time array size < i ...");
                        LogUtils.debug(TAG, "data time array size < i ...");
                        break;
                    }
                    Log.d("Brout Text", "beginSaveJpg: run start for d:"+i);
                    uri = StorageUtils.addImage(
                            mCameraModule.mContentResolver,
                            fileName,
                            System.currentTimeMillis(), null, 0,
                            (int) file.length(), mSaveDir + "/" + fileName
                                    + ".jpg", mCameraModule.mPreviewWidth,
                            mCameraModule.mPreviewHeight);
                    if (mCameraModule != null
                            && mCameraModule.getHandler() != null) {
                        // arg1 is the number of files still to add; with 10 files, i = 3 gives 6.
                        Message msg = mCameraModule
                                .getHandler()
                                .obtainMessage(NormalModule.BURST_UPDATE_SEEKBAR,
                                        mSaveYUVNumber - i - 1, 0, null);
                        mCameraModule.getHandler().sendMessage(msg);
                    }
                    Log.d("Brout Text", "beginSaveJpg: run start for e:"+i);
                	
                }

                Log.d("Brout Text", "beginSaveJpg: run start2");
                // file is the last name the loop examined. If it exists, its thumbnail is posted
                // with the uri from the last addImage call, and the image directory is set to the
                // burst directory.
                if (file != null && file.exists()) {
                    byte[] data = new byte[(int) file.length()];
                    FileInputStream fis = null;
                    try {
                        fis = new FileInputStream(file);
                        fis.read(data);
                    } catch (Exception e) {
                    	Log.d("Brout Text", "beginSaveJpg: run start2  catch");
                        e.printStackTrace();
                    }
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (Throwable t) {
                        	Log.d("Brout Text", "beginSaveJpg: run start2  catch2");
                        }
                    }

                    String filePathName = mSaveDir + "/" + fileName + ".jpg";
                    Bitmap bitmap_sample = ThumbnailUtils.createImageThumbnail(filePathName, 3);
                    mCameraModule.getHandler()
                    .obtainMessage(NormalModule.BURST_UPDATE_THUMBNAIL, Pair.create(uri, bitmap_sample))
                    .sendToTarget();
                    StorageUtils.setImageDirectory(mSaveDir);
                }
                
                Log.d("Brout Text", "beginSaveJpg: run start3");
                // BURST_SAVE_FINISH is sent and the status moves to POSTVIEW whether or not every file was
                // added.
                mCameraModule.getHandler().sendEmptyMessage(NormalModule.BURST_SAVE_FINISH);
                // The field is cleared before counting down, so a waiting beginSaveJpg can start a
                // new thread.
                mSaveJpgThread = null;
                if (mInterruptSaveJpgWorker != null) {
                    mInterruptSaveJpgWorker.countDown();
                }
                uiThreadChangeStatus(Burst.STATE_POSTVIEW);

            }
        };
        mSaveJpgThread.start();
    }

    /**
     * During saving the text reads progress/mSaveYUVNumber; otherwise it reads
     * progress/mFrameCount, so 4 of 10 shows "4/10". Negative values show as 0. The bar keeps the
     * maximum set when capture began.
     */
    void updateProgressViews(int progress) {
        if (progress < 0) {
            progress = 0;
        }        
        if (mProgressTextView != null) {
            if (mStatus == STATE_SAVE) {
                if (progress > mSaveYUVNumber) {
                    progress = mSaveYUVNumber;
                }
                mProgressTextView.setText(String.format(Locale.US,
                        "%d/%d", progress, mSaveYUVNumber));
            } else {
                if ( progress > mFrameCount) {
                    progress = mFrameCount;
                }
                mProgressTextView.setText(String.format(Locale.US,
                        "%d/%d", progress, mFrameCount));
            }
            mProgressBar.setProgress(progress);           
        }
    }
    
}
