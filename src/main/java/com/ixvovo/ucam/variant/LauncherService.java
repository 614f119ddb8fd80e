/*
 * Runs as an unbound background service that watches the accelerometer and launches the
 * CameraActivity of com.ixvovo.ucam after two qualifying side-to-side shakes. onCreate loads the
 * home and camera package lists and reads the shake threshold from shared preferences. It then
 * registers the sensor listener and a screen on/off receiver that switches that listener on and
 * off. Each sensor event passes a chain of gates before samples at least 100 ms apart are scored;
 * the gates are this app already on top, a launch pending, the keyguard showing, and, on builds
 * other than KDDI or Docomo, no home app on top. After a launch, a worker thread polls the top
 * task until an activity of this app appears, then clears the pending-launch flag that the sensor
 * callback also reads and writes.
 */
package com.ixvovo.ucam.variant;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.KeyguardManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import com.ixvovo.ucam.utils.CommentUtils;

import java.util.ArrayList;
import java.util.List;

public class LauncherService extends Service implements SensorEventListener {

    /**
     * Minimum x-axis jump score a shake must exceed. It is set in onCreate, so it stays 0 until
     * the service has been created.
     */
    public static int mShakeThreshold = 0;

    private ScreenBroadcastReceiver mScreenReceiver;
    private SensorManager mSensorManager;
    private ActivityManager mActivityManager;
    /**
     * Set when a launch fires and cleared once an activity of this app reaches the top, either in
     * onSensorChanged or in CheckAcitivityRunnnable; while it is set, every sensor event just
     * calls clear().
     */
    private boolean mIsWaitLaunch = false;
    /**
     * onCreate replaces both lists. Exactly one of them ends up null, depending on the Build
     * flags.
     */
    private List<String> mHomeList = new ArrayList<String>();
    private List<String> mCameraList = new ArrayList<String>();
    /**
     * Set in onDestroy to end the polling thread's loop.
     */
    private boolean mIsStop = false;
    private Object mObject = new Object();
    /**
     * mShakeTime counts the ms scored since the current window opened and closes the window past
     * 700; mWaitTime counts the ms since the last clear() and must exceed 800 before a shake
     * counts.
     */
    private long mShakeTime = 0;
    private long mWaitTime = 0;
    private long lastUpdateTime = 0;
    private boolean mIsChecking = false;
    private ArrayList<Float> mXAxislist = new ArrayList<Float>();
    /**
     * These two pair up qualifying shakes: a second shake must arrive within 1600 ms of the first
     * to trigger a launch.
     */
    private long mShakeStartTime = 0;
    private int mShakeCheckedCount = 0;

    /**
     * Returning null means clients cannot bind; the service runs only when started.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mActivityManager = (android.app.ActivityManager) getSystemService(android.content.Context.ACTIVITY_SERVICE);
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mHomeList = getHomes();
        mCameraList = getCameras();
        registerSensor();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // The preference string is parsed as a float and truncated. The default "20" gives 20, and
        // "12.7" gives 12; when the package version contains "4.2.1", "20" becomes 2000. A
        // non-numeric value makes Float.valueOf throw, and onCreate fails.
        int mul = 1;
        if (CommentUtils.getPackageVersion(getApplicationContext()).contains("4.2.1")) {
               mul = 100;
        }
        mShakeThreshold = (int) (mul * Float.valueOf(sharedPreferences.getString(
                                       "sf_pref_kddi_shake_adjust_key", String.valueOf(20))));
        // The receiver must exist before startScreenBroadcastReceiver registers it; onDestroy
        // unregisters this same instance.
        mScreenReceiver = new ScreenBroadcastReceiver();
        startScreenBroadcastReceiver();

    }

    private void registerSensor() {
        // Rate 3 is SensorManager.SENSOR_DELAY_NORMAL. This also runs again on each screen-on
        // broadcast.
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), 3);
    }

    private void unRegisterSensor() {
        mSensorManager.unregisterListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Setting mIsStop makes a running CheckAcitivityRunnnable loop exit on its next pass.
        mIsStop = true;
        unRegisterSensor();
        mSensorManager = null;
        stopScreenBroadcastReceiver();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Gates run in this order. Only the first clears mIsWaitLaunch; the others just reset the
        // sampling state through clear().
        if (isAppStart()) {
            mIsWaitLaunch = false;
            clear();
            return;
        }
        if (mIsWaitLaunch) {
            clear();
            return;
        }
        if (isScreenLocked(this)) {
            clear();
            return;
        }
        // On builds other than KDDI and Docomo, shakes count only while a home app is on top.
        // isHome is reached only there, where mHomeList is non-null.
        if (!Build.isKDDI() && !Build.isDocomo() && !isHome()) {
            clear();
            return;
        }
        long currentUpdateTime = System.currentTimeMillis();
        long timeInterval = currentUpdateTime - lastUpdateTime;
        // Events closer than 100 ms to the last scored one are dropped without touching any state.
        if (timeInterval < 100) {
            return;
        }
        lastUpdateTime = currentUpdateTime;

        // mWaitTime grows on every scored sample, whether a window is open or not.
        mWaitTime += timeInterval;
        float x_axis = event.values[0];
        // A window opens only when x exceeds 6 m/s² in either direction; until then no sample is
        // stored.
        if (!mIsChecking) {
            if (x_axis > 6.0f || x_axis < -6.0f) {
                mIsChecking = true;
                mShakeTime = 0;
            }
            else {
                return;
            }
        }
        // If more than 1600 ms have passed since the first qualifying shake, its count is dropped
        // and a new pair must begin.
        if (currentUpdateTime - mShakeStartTime > 800 * 2) {
            mShakeCheckedCount = 0;
        }
        mShakeTime += timeInterval;
        mXAxislist.add(x_axis);
        // The score is the sum of absolute differences between consecutive x samples, each
        // truncated to int. For example, samples 7.0, -5.5, 6.2 give 12 + 11 = 23, which passes
        // the default threshold of 20.
        int mAccuracyValueSum = 0;
        for (int i = 0; i < mXAxislist.size() - 1; i++) {
            mAccuracyValueSum += Math.abs((int) (mXAxislist.get(i) - mXAxislist.get(i + 1)));
        }

        // the check should trigged when shaked only 800ms later
        // skip the check during 800ms to avoid camera launched twice and more
        if (mAccuracyValueSum > mShakeThreshold && mWaitTime > 800) {
            // On KDDI or Docomo builds, a camera app already on top cancels the shake; mCameraList
            // is non-null on these builds.
            if ((Build.isKDDI() || Build.isDocomo()) && isCameraOpen()) {
                clear();
                return;
            }
            // The first qualifying shake only records its time and count. Because clear() resets
            // mWaitTime, the second needs over 800 more ms of samples and must come within 1600 ms
            // of the first.
            if (mShakeCheckedCount == 0) {
                mShakeStartTime = currentUpdateTime;
            }
            ++mShakeCheckedCount;
            if (mShakeCheckedCount < 2) {
                clear();
                return;
            }
            // A launch is committed from here: the flag blocks further shakes until an activity of
            // this app is on top.
            mIsWaitLaunch = true;
            clear();
            mShakeCheckedCount = 0;
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            // Waits 100 ms, then vibrates for 100 ms; the repeat index of -1 plays the pattern
            // once.
            long[] pattern = {
                100, 100,
            };
            vibrator.vibrate(pattern, -1);
            new Thread(new CheckAcitivityRunnnable()).start();
            Intent intent = new Intent();
            ComponentName cn = new ComponentName("com.ixvovo.ucam", "com.ixvovo.ucam.CameraActivity");
            intent.setComponent(cn);
            // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            startActivity(intent);
        }
        // Once more than 700 ms of samples have been scored in a window without a launch, the
        // window closes and its samples are discarded.
        if (mShakeTime > 100 * 7) {
            mIsChecking = false;
            mXAxislist.clear();
        }
    }

    /**
     * This leaves mShakeCheckedCount and mShakeStartTime alone, so a pending first shake survives
     * gates and resets.
     */
    private void clear() {
        mWaitTime = 0;
        mIsChecking = false;
        mXAxislist.clear();
    }

    /**
     * True only when the top activity's class name starts with "com.ixvovo". Any failure to read
     * the tasks counts as false.
     */
    private boolean isAppStart() {
        List<RunningTaskInfo> info;
        try {
            info = mActivityManager.getRunningTasks(1);
        } catch (Exception e) {
            return false;
        }
        if (info != null) {
            if (info.size() == 0) {
                return false;
            }
            RunningTaskInfo runningTaskInfo = info.get(0);
            ComponentName name = runningTaskInfo.topActivity;
            if (name == null) {
                return false;
            }
            String className = name.getClassName();
            if (className != null && className.startsWith("com.ixvovo")) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    private boolean isScreenLocked(Context c) {
        // Returns true while the keyguard restricts input, that is, while the lock screen is
        // showing.
        android.app.KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        return mKeyguardManager.inKeyguardRestrictedInputMode();
    }

    /**
     * Returns null on KDDI or Docomo builds. Otherwise it returns the package of every activity
     * answering ACTION_MAIN with CATEGORY_HOME.
     */
    private List<String> getHomes() {
        if (Build.isKDDI() || Build.isDocomo()) {
            return null;
        }
        List<String> names = new ArrayList<String>();
        PackageManager packageManager = this.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo ri : resolveInfo) {
            names.add(ri.activityInfo.packageName);
        }
        return names;
    }

    /**
     * Works the opposite way to getHomes: null unless the build is KDDI or Docomo, else the
     * packages answering image or video capture. A package that handles both is listed twice.
     */
    private List<String> getCameras() {
        if (!Build.isKDDI() && !Build.isDocomo()) {
            return null;
        }
        List<String> names = new ArrayList<String>();
        PackageManager packageManager = this.getPackageManager();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo ri : resolveInfo) {
            names.add(ri.activityInfo.packageName);
        }

        intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        resolveInfo = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo ri : resolveInfo) {
            names.add(ri.activityInfo.packageName);
        }
        return names;
    }

    /**
     * Compares the top task's package with mHomeList. A failing getRunningTasks call or an empty
     * task list gives false.
     */
    public boolean isHome() {
        List<RunningTaskInfo> home = null;
        boolean isRecents = false;
        try {
            home = mActivityManager.getRunningTasks(1);
        } catch (Exception e) {
            return isRecents;
        }
        if (home.size() != 0) {
            isRecents = mHomeList.contains(home.get(0).topActivity.getPackageName());
        }
        return isRecents;
    }

    /**
     * Same check as isHome, but against mCameraList.
     */
    public boolean isCameraOpen() {
        List<RunningTaskInfo> home = null;
        boolean isRecents = false;
        try {
            home = mActivityManager.getRunningTasks(1);
        } catch (Exception e) {
            return isRecents;
        }
        if (home.size() != 0) {
            isRecents = mCameraList.contains(home.get(0).topActivity.getPackageName());
        }
        return isRecents;
    }

    public void stopScreenBroadcastReceiver() {
        this.unregisterReceiver(mScreenReceiver);
    }

    private void startScreenBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        this.registerReceiver(mScreenReceiver, filter);
    }

    /**
     * Keeps the accelerometer listener off while the screen is off.
     */
    private class ScreenBroadcastReceiver extends BroadcastReceiver {
        private String action = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) { // 开屏
                registerSensor();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) { // 锁屏
                unRegisterSensor();
            }
        }

    }

    /**
     * Polls every 100 ms until onDestroy sets mIsStop, the flag is cleared elsewhere, or an
     * activity of this app is on top. An interrupt only cuts one sleep short.
     */
    class CheckAcitivityRunnnable implements Runnable {

        @Override
        public void run() {
            while (!mIsStop && mIsWaitLaunch) {
                if (!isAppStart()) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                    }
                } else {
                    mIsWaitLaunch = false;
                    break;
                }
            }
        }
    }

}
