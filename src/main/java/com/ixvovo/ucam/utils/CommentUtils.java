package com.ixvovo.ucam.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.YuvImage;
import android.media.ExifInterface;
import android.os.Process;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.WindowManager;

import com.ixvovo.ucam.CameraHolder;
import com.ixvovo.ucam.R;
import com.ixvovo.ucam.compatible.ResolutionSize;
import com.ixvovo.ucam.ui.dialog.SharePreferenceTag;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * Shared helpers of the camera: orientation math, size lists, brightness, the like-app counters
 * and small checks.
 */
public class CommentUtils {
    private static final String TAG = "CommentUtils";
    /**
     * Added to the 45-degree half step, so the device must turn 50 degrees from the held
     * orientation before it changes.
     */
    private static final int ORIENTATION_HYSTERESIS = 5;
    /**
     * Seven days in milliseconds: 604,800,000.
     */
    private static final long PRAISE_PERIOD = 7L * 24 * 60 * 60 * 1000;
    /**
     * Holds the yyyyMMdd day on which the like-app dialog was last shown.
     */
    private static final String KEY_JUMP_DIALOG_DAY = "jumpdialogday";
    /** Module id of the QR code module, which the QR shortcut opens. */
    private static final int MODULE_QRCODE = 35;

    /**
     * shouldInit sets this, and addErweimaShortcut does nothing before that call. Keeping the
     * application context rather than an activity avoids holding an activity alive.
     */
    private static Context sAppContext;

    // ---- process and app ----

    /**
     * True in the app's main process (the one named like the package), where the application
     * sets itself up; also when the process name can't be told.
     */
    public static boolean shouldInit(Context context) {
        // This is stored before the process check, so it is kept in every process.
        sAppContext = context.getApplicationContext();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> infos = (am == null) ? null : am.getRunningAppProcesses();
        if (infos != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : infos) {
                if (info.pid == pid) {
                    return context.getPackageName().equals(info.processName);
                }
            }
        }
        // With no list, or no entry for this pid, the process is treated as the main one so setup
        // still runs.
        return true;
    }

    /** The versionName of the package, "" when unknown. */
    public static String getPackageVersion(Context context) {
        String version = ManifestUtil.getVersionName(context);
        return (version == null) ? "" : version;
    }

    /** Asks the launcher for a home screen shortcut, named name, to the QR code module. */
    public static void addErweimaShortcut(String name) {
        Context context = sAppContext;
        if (context == null) {
            return;
        }
        // FLAG_ACTIVITY_NEW_TASK is set because the launcher starts this outside any task of the
        // app. CLEAR_TOP clears whatever sits above an existing CameraActivity.
        Intent target = new Intent(Intent.ACTION_MAIN);
        target.setComponent(new ComponentName(context.getPackageName(), "com.ixvovo.ucam.CameraActivity"));
        target.putExtra("ucam-module", MODULE_QRCODE);
        target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, target);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(context, context.getApplicationInfo().icon));
        // Asks launchers that honour this extra not to add a second icon for the same target.
        shortcut.putExtra("duplicate", false);
        context.sendBroadcast(shortcut);
    }

    public static boolean isChinese() {
        // Reads the default locale, which can differ from the context's resource configuration
        // that isZh reads.
        return "zh".equals(Locale.getDefault().getLanguage());
    }

    public static boolean isZh(Context context) {
        return "zh".equals(context.getResources().getConfiguration().locale.getLanguage());
    }

    public static boolean isPtLanguage() {
        return "pt".equals(Locale.getDefault().getLanguage());
    }

    private static int[] today() {
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so 1 is added to match the callers' 1..12.
        return new int[] {c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)};
    }

    /** Today is the given date (month 1..12). */
    public static boolean ISTime(int year, int month, int day) {
        int[] t = today();
        return t[0] == year && t[1] == month && t[2] == day;
    }

    /** Today is the given date (month 1..12) or later. */
    public static boolean ISAfterTime(int year, int month, int day) {
        int[] t = today();
        // Compares year, then month, then day; today itself counts as after.
        return t[0] > year || (t[0] == year && (t[1] > month || (t[1] == month && t[2] >= day)));
    }

    // ---- like-app counters ----

    /**
     * Counts this launch: launches within seven days of the first counted one add up, a launch
     * after that starts the count again at 1.
     */
    public static void initPraiseVariable(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SharePreferenceTag.LikeApp, Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        long last = sp.getLong(SharePreferenceTag.LastLaunchTime, 0);
        SharedPreferences.Editor editor = sp.edit();
        // The window is anchored at the first counted launch, because LastLaunchTime is written
        // only when a count starts. A clock set back (now < last) also restarts the count.
        // Example: launches on days 0, 3 and 8 count 1, 2, then 1 again.
        if (last == 0 || now - last > PRAISE_PERIOD || now < last) {
            editor.putLong(SharePreferenceTag.LastLaunchTime, now);
            editor.putInt(SharePreferenceTag.LaunchCount, 1);
        } else {
            editor.putInt(SharePreferenceTag.LaunchCount, sp.getInt(SharePreferenceTag.LaunchCount, 1) + 1);
        }
        // commit writes synchronously, so the count is stored before this returns.
        editor.commit();
    }

    /** Starts the launch count and its seven days again from now. */
    public static void resetPraiseSomeVariables(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SharePreferenceTag.LikeApp, Context.MODE_PRIVATE);
        // The count is set to 0, so the next launch within the window records 1.
        sp.edit().putLong(SharePreferenceTag.LastLaunchTime, System.currentTimeMillis())
                .putInt(SharePreferenceTag.LaunchCount, 0).commit();
    }

    private static String dayString() {
        // Locale.US keeps the digits ASCII whatever the device language, so stored and fresh
        // strings compare equal.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    /** The like-app dialog was already shown today. */
    public static boolean isTodayJumpDialog(SharedPreferences sp) {
        // A day that was never stored reads as null, which never equals today.
        return dayString().equals(sp.getString(KEY_JUMP_DIALOG_DAY, null));
    }

    public static void setTodayJumpStateTrue(SharedPreferences sp) {
        sp.edit().putString(KEY_JUMP_DIALOG_DAY, dayString()).commit();
    }

    // ---- checks and parsing ----

    public static void assertTrue(boolean condition) {
        if (!condition) {
            throw new AssertionError();
        }
    }

    public static <T> T checkNotNull(T object) {
        if (object == null) {
            throw new NullPointerException();
        }
        return object;
    }

    public static int clamp(int x, int min, int max) {
        if (x > max) return max;
        if (x < min) return min;
        return x;
    }

    public static void closeSilently(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException t) {
            // do nothing
        }
    }

    public static <T> boolean contains(List<T> list, T value) {
        return list != null && value != null && list.contains(value);
    }

    /** The entry after index, wrapping to the first. */
    public static CharSequence cycleNext(CharSequence[] values, int index) {
        // The last index wraps to 0; an empty array throws ArithmeticException.
        return values[(index + 1) % values.length];
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isPathExist(String path) {
        return path != null && new File(path).exists();
    }

    public static int parseIntSafely(String s, int defaultValue) {
        if (s == null) return defaultValue;
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static float parseFloatSafely(String s, float defaultValue) {
        if (s == null) return defaultValue;
        try {
            return Float.parseFloat(s.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** Comma separated values as a list; null for null. */
    public static ArrayList<String> split(String str) {
        if (str == null) return null;
        // StringTokenizer skips empty tokens and keeps spaces: "a,,b " gives "a" and "b ".
        StringTokenizer splitter = new StringTokenizer(str, ",");
        ArrayList<String> substrings = new ArrayList<String>();
        while (splitter.hasMoreElements()) {
            substrings.add(splitter.nextToken());
        }
        return substrings;
    }

    /** Integers separated by delimiter; null for null. */
    public static List<Integer> splitInt(String str, String delimiter) {
        if (str == null) return null;
        StringTokenizer splitter = new StringTokenizer(str, delimiter);
        List<Integer> values = new ArrayList<Integer>();
        while (splitter.hasMoreElements()) {
            // Tokens are trimmed; a token that is not an integer throws NumberFormatException.
            values.add(Integer.parseInt(splitter.nextToken().trim()));
        }
        return values;
    }

    // ---- sizes ----

    private static final Comparator<ResolutionSize> LARGEST_FIRST = new Comparator<ResolutionSize>() {
        @Override
        public int compare(ResolutionSize a, ResolutionSize b) {
            // Areas are computed in long so large sides can't overflow int. Equal areas put the
            // wider size first, e.g. 1920x1080 before 1080x1920.
            long pa = (long) a.width * a.height;
            long pb = (long) b.width * b.height;
            if (pa != pb) return pa > pb ? -1 : 1;
            return b.width - a.width;
        }
    };

    /** The sizes largest (by pixels) first; null for null. */
    public static List<ResolutionSize> getOrderedSizes(List<ResolutionSize> sizes) {
        if (sizes == null) return null;
        // A copy is sorted, so the caller's list keeps its order.
        List<ResolutionSize> ordered = new ArrayList<ResolutionSize>(sizes);
        Collections.sort(ordered, LARGEST_FIRST);
        return ordered;
    }

    /** "WxH" strings largest first; entries that are no size keep their place after the sizes. */
    public static String[] getOrderedSizes(ArrayList<String> sizes) {
        List<ResolutionSize> parsed = new ArrayList<ResolutionSize>();
        List<String> others = new ArrayList<String>();
        for (String s : sizes) {
            try {
                parsed.add(new ResolutionSize(s));
            } catch (RuntimeException e) {
                others.add(s);
            }
        }
        Collections.sort(parsed, LARGEST_FIRST);
        String[] result = new String[sizes.size()];
        int i = 0;
        for (ResolutionSize size : parsed) {
            result[i++] = size.toString();
        }
        for (String s : others) {
            result[i++] = s;
        }
        return result;
    }

    /** The sizes that are at least minimum and at most maximum in both sides, in their order. */
    public static List<ResolutionSize> filterSizeItem(List<ResolutionSize> sizes, ResolutionSize minimum,
            ResolutionSize maximum) {
        List<ResolutionSize> result = new ArrayList<ResolutionSize>();
        for (ResolutionSize size : sizes) {
            // Both bounds are inclusive.
            if (size.width >= minimum.width && size.height >= minimum.height
                    && size.width <= maximum.width && size.height <= maximum.height) {
                result.add(size);
            }
        }
        return result;
    }

    public static List<ResolutionSize> getOnly43PictureSizeList(List<ResolutionSize> sizes) {
        List<ResolutionSize> result = new ArrayList<ResolutionSize>();
        for (ResolutionSize size : sizes) {
            if (size.is4x3()) result.add(size);
        }
        return result;
    }

    public static List<ResolutionSize> getOnly169PictureSizeList(List<ResolutionSize> sizes) {
        List<ResolutionSize> result = new ArrayList<ResolutionSize>();
        for (ResolutionSize size : sizes) {
            if (size.is16x9()) result.add(size);
        }
        return result;
    }

    /** The first 4:3 size of the list, or null. */
    public static ResolutionSize getOnly43PictureSize(List<ResolutionSize> sizes) {
        // Returns the first in list order, which is the largest only when the list is ordered
        // largest first.
        List<ResolutionSize> list = getOnly43PictureSizeList(sizes);
        return list.isEmpty() ? null : list.get(0);
    }

    // ---- orientation ----

    /** The rotation of the activity's display in degrees. */
    public static int getDisplayRotation(Activity activity) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_90: return 90;
            case Surface.ROTATION_180: return 180;
            case Surface.ROTATION_270: return 270;
            default: return 0;
        }
    }

    /**
     * Snaps a device orientation to 0/90/180/270, keeping the previous value until the device has
     * turned 50 degrees away from it.
     */
    public static int roundOrientation(int orientation, int orientationHistory) {
        boolean changeOrientation;
        if (orientationHistory == OrientationEventListener.ORIENTATION_UNKNOWN) {
            changeOrientation = true;
        } else {
            // Distance is measured around the circle: 350 against 0 is 10, not 350.
            int dist = Math.abs(orientation - orientationHistory);
            dist = Math.min(dist, 360 - dist);
            changeOrientation = (dist >= 45 + ORIENTATION_HYSTERESIS);
        }
        if (changeOrientation) {
            // Rounds to the nearest quarter turn. Examples: 49 from a held 0 stays 0, 50 gives 90,
            // and 315 with no history gives 0.
            return ((orientation + 45) / 90 * 90) % 360;
        }
        return orientationHistory;
    }

    private static CameraHolder.CameraInfo cameraInfo(int cameraId) {
        CameraHolder.CameraInfo[] infos = CameraHolder.instance().getCameraInfo();
        // Returns null for an id outside the known cameras; callers then fall back to defaults.
        return (infos == null || cameraId < 0 || cameraId >= infos.length) ? null : infos[cameraId];
    }

    /**
     * The clockwise turn the preview needs to show upright on the activity's display, from the
     * camera's (possibly revised) mounting orientation; front previews are mirrored.
     */
    public static int getPreviewDisplayOrientation(Activity activity, int cameraId) {
        int degrees = getDisplayRotation(activity);
        CameraHolder.CameraInfo info = cameraInfo(cameraId);
        // With no camera info, only the display rotation is undone.
        if (info == null) return (360 - degrees) % 360;
        if (info.facing == CameraHolder.CameraInfo.CAMERA_FACING_FRONT) {
            // The front preview is mirrored, so the turn runs the other way. Examples: front at
            // 270 on a display at 0 gives 90; back at 90 on a display at 90 gives 0.
            int result = (info.orientation + degrees) % 360;
            return (360 - result) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    /**
     * The rotation to write for a picture taken at device orientation (degrees). The back camera
     * adds it to its mounting orientation; a mirrored front camera turns the other way.
     */
    public static int getJpegRotation(int cameraId, int orientation, boolean mirror) {
        CameraHolder.CameraInfo info = cameraInfo(cameraId);
        if (info == null) return 0;
        // When the orientation is unknown, only the mounting orientation applies.
        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
            return info.orientation;
        }
        if (mirror && info.facing == CameraHolder.CameraInfo.CAMERA_FACING_FRONT) {
            return (info.orientation - orientation + 360) % 360;
        }
        // Example: a back camera at 90 with the device at 90 gives 180.
        return (info.orientation + orientation) % 360;
    }

    /** The preview's width and height swap on screen: the camera is mounted at 90 or 270. */
    public static boolean calcNeedRevert(int cameraId) {
        CameraHolder.CameraInfo info = cameraInfo(cameraId);
        return info != null && info.orientation % 180 != 0;
    }

    /**
     * Maps driver coordinates (-1000..1000) to a view of viewWidth x viewHeight shown at
     * displayOrientation, mirrored for the front camera.
     */
    public static void prepareMatrix(Matrix matrix, boolean mirror, int displayOrientation,
            int viewWidth, int viewHeight) {
        // The order matters: mirror, then turn, then scale the 2000-unit range to the view, then
        // move the origin to the view's center. Example: a 1000x800 view at 0 degrees maps (1000,
        // 1000) to (1000, 800) and (-1000, -1000) to (0, 0).
        matrix.setScale(mirror ? -1 : 1, 1);
        matrix.postRotate(displayOrientation);
        matrix.postScale(viewWidth / 2000f, viewHeight / 2000f);
        matrix.postTranslate(viewWidth / 2f, viewHeight / 2f);
    }

    public static void rectFToRect(RectF rectF, Rect rect) {
        rect.left = Math.round(rectF.left);
        rect.top = Math.round(rectF.top);
        rect.right = Math.round(rectF.right);
        rect.bottom = Math.round(rectF.bottom);
    }

    /**
     * Where the mode hint goes at this orientation: popup x and y, then the text's left and top
     * and the text box width and height.
     */
    public static int[] calculatePosition(Activity activity, int orientation) {
        Resources res = activity.getResources();
        int x, y, left, top;
        // Folds any angle into 0..359, so -90 picks the 270 set; values that are not quarter turns
        // use the 0 set.
        switch ((orientation % 360 + 360) % 360) {
            case 90:
                x = R.dimen.mode_hint_90_x; y = R.dimen.mode_hint_90_y;
                left = R.dimen.mode_hint_left_90; top = R.dimen.mode_hint_top_90;
                break;
            case 180:
                x = R.dimen.mode_hint_180_x; y = R.dimen.mode_hint_180_y;
                left = R.dimen.mode_hint_left_180; top = R.dimen.mode_hint_top_180;
                break;
            case 270:
                x = R.dimen.mode_hint_270_x; y = R.dimen.mode_hint_270_y;
                left = R.dimen.mode_hint_left_270; top = R.dimen.mode_hint_top_270;
                break;
            default:
                x = R.dimen.mode_hint_0_x; y = R.dimen.mode_hint_0_y;
                left = R.dimen.mode_hint_left; top = R.dimen.mode_hint_top;
                break;
        }
        // Positions use getDimensionPixelOffset, which truncates. The box sides use
        // getDimensionPixelSize, which rounds and gives at least 1 for a non-zero size.
        return new int[] {res.getDimensionPixelOffset(x), res.getDimensionPixelOffset(y),
                res.getDimensionPixelOffset(left), res.getDimensionPixelOffset(top),
                res.getDimensionPixelSize(R.dimen.mode_hint_textview_width),
                res.getDimensionPixelSize(R.dimen.mode_hint_textview_height)};
    }

    // ---- bitmaps and images ----

    /** The bitmap turned clockwise by degrees; the source is recycled when a new one is made. */
    public static Bitmap rotate(Bitmap b, int degrees) {
        // Multiples of 360, negative ones too, return the same bitmap untouched.
        if (degrees % 360 != 0 && b != null) {
            Matrix m = new Matrix();
            m.setRotate(degrees, (float) b.getWidth() / 2, (float) b.getHeight() / 2);
            try {
                // On OutOfMemoryError the source is returned unrecycled. When a new bitmap is
                // made, the old one is recycled and must not be used again.
                Bitmap b2 = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
                if (b != b2) {
                    b.recycle();
                    b = b2;
                }
            } catch (OutOfMemoryError ex) {
                // keep the unrotated bitmap
            }
        }
        return b;
    }

    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /** The bitmap as JPEG bytes. */
    public static byte[] transformBitmapToBuffer(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    /** A preview frame (NV21 or YUY2) as JPEG bytes; null for other formats or bad data. */
    public static byte[] changeYUVToJpegData(byte[] data, int format, int width, int height) {
        if (data == null) return null;
        try {
            YuvImage image = new YuvImage(data, format, width, height, null);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // compressToJpeg returns false when it can't encode. The catch covers formats YuvImage
            // rejects and data too short for width x height.
            if (!image.compressToJpeg(new Rect(0, 0, width, height), 90, out)) {
                return null;
            }
            return out.toByteArray();
        } catch (IllegalArgumentException e) {
            LogUtils.error(TAG, "changeYUVToJpegData", e);
            return null;
        }
    }

    /** Decode options that let the system reclaim the pixels of large decodes. */
    @SuppressWarnings("deprecation")
    public static BitmapFactory.Options getNativeAllocOptions() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        options.inInputShareable = true;
        return options;
    }

    /** The clockwise rotation the file's EXIF orientation asks for; 0 when it has none. */
    public static int getExifOrientation(String filePath) {
        try {
            return Exif.toDegrees(new ExifInterface(filePath).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL));
        } catch (IOException e) {
            LogUtils.error(TAG, "cannot read exif of " + filePath, e);
            // A file whose EXIF can't be read is treated as upright.
            return 0;
        }
    }

    // ---- storage ----

    /**
     * Total and available bytes of the volume holding the image folder (its nearest existing
     * folder); null when that can't be read.
     */
    public static long[] calculateSDSize(Context context) {
        File dir = new File(StorageUtils.getImageDirectory());
        // StatFs needs a path that exists, so the walk climbs to the nearest existing parent. The
        // result is null only when none exists.
        while (dir != null && !dir.exists()) {
            dir = dir.getParentFile();
        }
        if (dir == null) return null;
        try {
            StatFs stat = new StatFs(dir.getPath());
            return new long[] {stat.getTotalBytes(), stat.getAvailableBytes()};
        } catch (IllegalArgumentException e) {
            LogUtils.error(TAG, "calculateSDSize", e);
            return null;
        }
    }

    // ---- brightness ----

    /** The system brightness mode, or -1 when it can't be read. */
    public static int getBrightnessMode(Activity activity) {
        try {
            return Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
        } catch (Settings.SettingNotFoundException e) {
            // -1 matches neither manual (0) nor automatic (1).
            return -1;
        }
    }

    public static void setScreenBrightnessMode(Activity activity, int mode) {
        try {
            Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, mode);
        } catch (SecurityException e) {
            LogUtils.error(TAG, "cannot set brightness mode", e);
        }
    }

    /** Lights the activity's window at value (0..1). */
    public static void setScreenBrightness(Activity activity, float value) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // BRIGHTNESS_OVERRIDE_NONE (-1) hands the window back to the system level; a value in 0..1
        // overrides it for this window only.
        lp.screenBrightness = value;
        activity.getWindow().setAttributes(lp);
    }

    /**
     * Applies the brightness the user set for the app (sf_pref_camera_screen_brightness_key) when
     * sf_pref_camera_screen_assystembrightness_key is off; otherwise the system's.
     */
    public static void setScreenBrightness(Activity activity) {
        SharedPreferences pref = android.preference.PreferenceManager.getDefaultSharedPreferences(activity);
        // If the preference was never set, the window follows the system.
        if (pref.getBoolean("sf_pref_camera_screen_assystembrightness_key", true)) {
            setScreenBrightness(activity, WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
            return;
        }
        String value = pref.getString("sf_pref_camera_screen_brightness_key", null);
        // An unset or empty value leaves the window's current level. A value that is not a number
        // falls back to following the system.
        if (!TextUtils.isEmpty(value)) {
            setScreenBrightness(activity, parseFloatSafely(value, WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE));
        }
    }
}
