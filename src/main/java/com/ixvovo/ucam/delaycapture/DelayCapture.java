/*
 * Runs a self-timer countdown before a photo. delayCaptureThread starts a worker that beeps and
 * posts one display update per second, then asks the callback whether to proceed and posts a snap
 * request. The worker and callers share state through plain fields (the capturing, canceled and
 * in-call flags and the delay). The UI thread is reached through MyHandler, which turns messages
 * into DelayCaptureCallback calls. stopDelayCapture sets the canceled flag, drops queued messages,
 * waits for the worker and releases the tone generator.
 */
package com.ixvovo.ucam.delaycapture;

import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixvovo.ucam.utils.ApiHelper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class DelayCapture {

    // Message for the handler
    private static final int KEEP_SCREEN_ON = 1;
    private static final int UPDATE_DELAY_TIME = 2;
    private static final int DO_SNAP = 3;
    private static final int UPDATE_DELAY_STATUS = 4;
    /**
     * Volume passed to ToneGenerator, on its 0 to 100 scale.
     */
    private static final int FOCUS_BEEP_VOLUME = 60;
    private static final int STREAM_TYPE_SYSTEM_ENFORCED;

    private static final String TAG = "DelayCaptureProcess";

    private int mDelayCaptureTime = -1;// Set to -1 indicate this function is disabled.
    /**
     * True from the start of a countdown until it is stopped or interrupted. It also stays true
     * after DO_SNAP is posted, so later delayCaptureThread calls are ignored until
     * stopDelayCapture or setDelayCapture(false) clears it.
     */
    private boolean mDelayCapturing = false;
    private Thread mDelayCaptureThread = null;
    /**
     * Set by stopDelayCapture; the worker checks it at the start of each one-second step and again
     * before the completion callback.
     */
    private boolean mDelayCaptureCanceled = false;
    /**
     * Silences every beep while set, but the countdown still runs.
     */
    private boolean mIsInCall = false;
    private ToneGenerator mFocusToneGenerator = null;
    private DelayCaptureCallback mCallback = null;
    /**
     * Built with the default Handler constructor, so it binds to the Looper of the thread that
     * constructs DelayCapture, and handleMessage runs there.
     */
    private MyHandler mHandler = new MyHandler();

    static {
        // Hidden AudioManager field; fall back to its raw value 7
        STREAM_TYPE_SYSTEM_ENFORCED = ApiHelper.getIntFieldIfExists(
                AudioManager.class,"STREAM_SYSTEM_ENFORCED", null, 7);
    }

    public DelayCapture(DelayCaptureCallback callback) {
        mCallback = callback;
    }

    public void setCallback(DelayCaptureCallback callback) {
        mCallback = callback;
    }

    private void initializeFocusTone() {
        // Initialize the ToneGenerator
        try {
            // Created lazily on the first beep; any failure leaves it null, so startTone plays
            // nothing.
            mFocusToneGenerator = new ToneGenerator(STREAM_TYPE_SYSTEM_ENFORCED, FOCUS_BEEP_VOLUME);
        } catch (Throwable ex) {
            Log.w(TAG, "Exception caught while creating tone generator: ", ex);
            mFocusToneGenerator = null;
        }
    }

    public boolean isDelayCapturing() {
        return mDelayCapturing;
    }

    public void setDelayCapture(boolean capture) {
        mDelayCapturing = capture;
    }

    public void setDelayCaptureTime(int delayCaptureTime) {
        mDelayCaptureTime = delayCaptureTime;
    }

    public boolean isEnableDelayCapture() {
        // Only a positive delay enables the timer, so both the -1 default and 0 disable it.
        return (mDelayCaptureTime > 0);
    }

    public void setIsInCall(boolean bIsInCall){
        mIsInCall = bIsInCall;
    }

    /**
     * Synchronized so lazy creation and use of the shared generator happen one caller at a time;
     * with no callback the tone always plays.
     */
    public synchronized void startTone(int toneType) {
        if (mCallback == null || mCallback.isSoundEnable()) {
            if (mFocusToneGenerator == null) {
                initializeFocusTone();
            }
            if (mFocusToneGenerator != null) {
                mFocusToneGenerator.startTone(toneType);
            }
        }
    }

    /**
     * A new countdown starts only when none is marked active. mDelayCapturing is set before the
     * thread starts, so a second quick call sees the countdown as active.
     */
    public void delayCaptureThread() {
        if (!isDelayCapturing()) {
            mDelayCaptureCanceled = false;
            mDelayCapturing = true;
            if (mHandler != null) {
                // Lets the callback keep the screen on before the first tick.
                mHandler.sendEmptyMessage(KEEP_SCREEN_ON);
            }
            mDelayCaptureThread = new Thread(new Runnable() {
                // Nothing counts this latch down, so each await below simply times out and acts as
                // an interruptible sleep.
                CountDownLatch delayLatch = new CountDownLatch(1);

                @Override
                public void run() {
                    // Seconds left for the display, posted first and then decremented.
                    int nEclapse = mDelayCaptureTime;

                    for (int i = 0; i < mDelayCaptureTime; i++) {
                        if(mDelayCaptureCanceled){
                            break;
                        }
                        if (i <= mDelayCaptureTime - 1) {
                            if (!mIsInCall) {
                                startTone(ToneGenerator.TONE_PROP_BEEP);
                            }
                        }
                        if (mHandler != null) {
                            Message m = mHandler.obtainMessage(UPDATE_DELAY_TIME, nEclapse--, 0);
                            mHandler.sendMessage(m);
                        }

                        try {
                            // With a delay of 5, steps i=0 and i=1 show 5 and 4 and wait 1000 ms.
                            // Steps i=2 to 4 show 3, 2 and 1 and beep again after 500 ms, so the
                            // last three seconds beep twice each.
                            if (mDelayCaptureTime - i > 3) {
                                delayLatch.await(1000, TimeUnit.MILLISECONDS);
                            } else {
                                delayLatch.await(500, TimeUnit.MILLISECONDS);
                                //if is incall, don't startTone
                                if (!mIsInCall) {
                                    startTone(ToneGenerator.TONE_PROP_BEEP);
                                }
                                delayLatch.await(500, TimeUnit.MILLISECONDS);
                            }
                        } catch (InterruptedException e) {
                            // An interrupt ends the countdown without calling delayTimeComplete
                            // and clears the capturing flag itself.
                            postHandle();
                            mDelayCapturing = false;
                            return;
                        }
                    }
                    // Resets the display to 0 whether the loop finished or broke on cancel.
                    postHandle();

                    // After a cancel, stopDelayCapture owns the flag reset; otherwise
                    // delayTimeComplete decides, and if it returns false nothing is posted and
                    // mDelayCapturing stays true.
                    if (!mDelayCaptureCanceled) {
                        if(mCallback != null){
                            if (mCallback.delayTimeComplete()) {
                                //if is incall, don't startTone
                                if (!mIsInCall) {
                                    startTone(ToneGenerator.TONE_PROP_BEEP2);
                                }
                                if (mHandler != null) {
                                    // The snap runs on the handler thread, after a distinct final
                                    // beep.
                                    mHandler.sendEmptyMessage(DO_SNAP);
                                }else{
                                    mDelayCapturing = false;
                                }
                            }
                        } else{
                            mDelayCapturing = false;
                        }
                    }
                }

                public void postHandle() {
                    if (mHandler != null) {
                        Message m = mHandler.obtainMessage(UPDATE_DELAY_TIME, 0, 0);
                        mHandler.sendMessage(m);
                    }
                }
            });
            mDelayCaptureThread.start();
        }
    }

    public void stopDelayCapture() {
        // A no-op unless a worker exists; the field is cleared below, so a second stop does
        // nothing.
        if(mDelayCaptureThread != null) {
            // Cancellation only sets the flag and never interrupts, so join can wait for the
            // current timed await (up to about a second) to return.
            mDelayCaptureCanceled = true;
            mDelayCapturing = false;

            if (mHandler != null) {
                // Drops queued display and snap messages; the worker's final reset to 0 can still
                // arrive after this.
                mHandler.removeMessages(UPDATE_DELAY_TIME);
                mHandler.removeMessages(DO_SNAP);
            }

            if (mDelayCaptureThread != null) {
                try {
                    mDelayCaptureThread.join();
                } catch (InterruptedException e) {
                    Log.e(TAG,"Thread.join:" + e.getMessage());
                }
            }

            mDelayCaptureThread = null;

            if (mFocusToneGenerator != null) {
                mFocusToneGenerator.release();
                // The next startTone recreates the generator.
                mFocusToneGenerator = null;
            }

            if(mCallback != null)
                mCallback.afterStopDelayCapture();
        }
    }

    /**
     * needKeepScreenOn, updateTimerUI and delayCaptureDoSnap run on MyHandler's thread.
     * delayTimeComplete runs on the worker, isSoundEnable on whatever thread calls startTone, and
     * afterStopDelayCapture on the thread calling stopDelayCapture.
     */
    public interface DelayCaptureCallback {
        boolean isSoundEnable();

        void needKeepScreenOn();

        /**
         * Gets the seconds remaining; 0 resets the display.
         */
        void updateTimerUI(int arg);

        /**
         * Returning false skips both the final beep and the snap.
         */
        boolean delayTimeComplete();

        void afterStopDelayCapture();

        void delayCaptureDoSnap();
    }

    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive while no callback is set are dropped.
            if (null == mCallback) {
                return;
            }

            switch (msg.what) {
            case KEEP_SCREEN_ON:
                mCallback.needKeepScreenOn();
                break;
            case UPDATE_DELAY_TIME:
                mCallback.updateTimerUI(msg.arg1);
                break;
            case UPDATE_DELAY_STATUS:
                mDelayCapturing = false;
                break;
            case DO_SNAP:
                mCallback.delayCaptureDoSnap();
                break;
            }
            super.handleMessage(msg);
        }
    }
}
