package com.ixvovo.ucam;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.preference.PreferenceManager;
import android.view.WindowManager;

/** Helpers shared by the gallery, GIF, puzzle, sharing and download screens. */
public class CameraUtil {

    /** Below this many free bytes a save is refused. */
    private static final long LOW_STORAGE_THRESHOLD = 2L * 1024 * 1024;

    public static <T> T checkNotNull(T object) {
        if (object == null) {
            throw new NullPointerException();
        }
        return object;
    }

    public static boolean equals(Object a, Object b) {
        // Null-safe: two nulls are equal, and a null a never equals a non-null b.
        return (a == b) || (a == null ? false : a.equals(b));
    }

    /** Options to decode full-colour bitmaps, without dithering. */
    public static BitmapFactory.Options createDecodeOptions() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inDither = false;
        return options;
    }

    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /** Rotates clockwise by degrees; the source is recycled when a new bitmap is made. */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        // Multiples of 360, negative ones too, return the same bitmap with nothing recycled.
        if (bitmap == null || degrees % 360 == 0) {
            return bitmap;
        }
        Matrix m = new Matrix();
        m.setRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        // createBitmap may hand back the source itself; the source is recycled only when a new
        // bitmap was made.
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    /**
     * Applies the app's screen brightness setting to a screen coming to the front: unless the
     * system brightness is chosen, the window takes the stored level (0..1).
     */
    public static void onActivityResume(Activity activity) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
        // Defaults to true: with no saved choice, the system brightness stays.
        if (pref.getBoolean("sf_pref_camera_screen_assystembrightness_key", true)) {
            return;
        }
        String value = pref.getString("sf_pref_camera_screen_brightness_key", null);
        if (value == null) {
            return;
        }
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // The level is stored as a string holding a float between 0 and 1.
        lp.screenBrightness = Float.parseFloat(value);
        activity.getWindow().setAttributes(lp);
    }

    /**
     * True when the camera is disabled by the device policy; the activity is then finished and
     * its onCreate should stop.
     */
    public static boolean shouldSkipCreate(Activity activity) {
        DevicePolicyManager dpm = (DevicePolicyManager) activity
                .getSystemService(Context.DEVICE_POLICY_SERVICE);
        // A null admin component asks whether any admin disables the camera.
        if (dpm != null && dpm.getCameraDisabled(null)) {
            activity.finish();
            return true;
        }
        return false;
    }

    /** The resource ids held by an array resource (e.g. an array of drawables). */
    public static int[] getResourceIds(Resources res, int arrayId) {
        TypedArray array = res.obtainTypedArray(arrayId);
        int[] ids = new int[array.length()];
        for (int i = 0; i < ids.length; i++) {
            // An entry that isn't a resource reads as 0.
            ids[i] = array.getResourceId(i, 0);
        }
        // A TypedArray must be recycled once read.
        array.recycle();
        return ids;
    }

    public static String[] getStringArray(Resources res, int arrayId) {
        return res.getStringArray(arrayId);
    }

    /** A warning to show when freeSpace bytes are too few to save, else null. */
    public static String checkStorageSpace(Context context, long freeSpace) {
        // The threshold is 2 MiB: 2,097,151 free bytes warns, 2,097,152 doesn't.
        if (freeSpace < LOW_STORAGE_THRESHOLD) {
            return context.getString(R.string.spaceIsLow_content);
        }
        return null;
    }

    /** Opens the resource download screen on the tab of type ("photoframe", "texture", ...). */
    public static void openThemeStore(Activity activity, float density, String type) {
        Intent intent = new Intent();
        intent.setClassName(activity, "com.ixvovo.ucomm.downloadcenter.DownloadTabActivity");
        intent.putExtra("download_type", type);
        // A density of 1.5 or more asks for hdpi resources; anything lower asks for mdpi.
        intent.putExtra("screen_density", density >= 1.5f ? "hdpi" : "mdpi");
        activity.startActivity(intent);
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Empty when the package can't be found.
            return "";
        }
    }
}
