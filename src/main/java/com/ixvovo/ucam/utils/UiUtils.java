/*
 * Keeps screen size, density and distribution channel in static fields that initialize(Context)
 * fills; until it runs, sizes read 0, density 1.0 and the channel the empty string, and dpToPixel,
 * effectItemWidth and the preview-size fallback read these fields. The other helpers are
 * stateless: preview size choice matches aspect ratio, then height; GPS values go into camera
 * parameters; dialogs and animations serve the screens; connectivity and storage checks gate
 * downloads; and unzip copies an asset archive onto disk.
 */
package com.ixvovo.ucam.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Toast;

import com.ixvovo.ucam.R;
import com.ixvovo.ucam.compatible.ResolutionSize;
import com.ixvovo.ucam.compatible.params.StorageDirectory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Screen facts (valid after initialize(Context)), preview size choice, animations and the
 * network, storage and install helpers of the screens.
 */
public class UiUtils {
    private static final String TAG = "UiUtils";
    /**
     * Largest gap in width/height ratio a preview size may have and still match; 16:9 is 1.778 and
     * 4:3 is 1.333, so those two never match each other.
     */
    private static final double ASPECT_TOLERANCE = 0.05;
    /**
     * Length in ms of the fadeIn and fadeOut alpha animations.
     */
    private static final long FADE_DURATION = 300;

    private static int sScreenWidth;
    private static int sScreenHeight;
    private static float sScreenDensity = 1.0f;
    private static String sChannelName = "";

    /**
     * Values are the display's pixels as oriented at the time of this call; nothing updates them
     * later unless this runs again.
     */
    public static void initialize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        sScreenWidth = metrics.widthPixels;
        sScreenHeight = metrics.heightPixels;
        sScreenDensity = metrics.density;
        // Comes from the package's UMENG_CHANNEL meta-data through CompatibilityUtil, with its dev
        // value when that is absent.
        sChannelName = CompatibilityUtil.getUMengChannel(context);
    }

    public static int screenWidth() {
        return sScreenWidth;
    }

    public static int screenHeight() {
        return sScreenHeight;
    }

    public static float screenDensity() {
        return sScreenDensity;
    }

    /** The channel read by initialize(Context); never null. */
    public static String sChannelName() {
        return sChannelName;
    }

    public static int dpToPixel(int dp) {
        // Rounds to the nearest pixel: at density 1.5, 3 dp gives 4.5 and rounds to 5.
        return Math.round(sScreenDensity * dp);
    }

    /** Width of one effect cell: five cells span the short side of the screen. */
    public static int effectItemWidth() {
        // A 720x1280 screen gives 720/5 = 144 px; integer division drops the remainder, so 718 px
        // gives 143.
        return Math.min(sScreenWidth, sScreenHeight) / 5;
    }

    /**
     * The supported size closest in height to the screen's short side among those within 0.05 of
     * targetRatio; when none has that ratio, the closest in height of all. Null for no sizes.
     */
    public static ResolutionSize getOptimalPreviewSize(Activity activity, List<ResolutionSize> sizes,
            double targetRatio) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        // The activity's current metrics are read, and the short side is the target whatever the
        // orientation.
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int targetHeight = Math.min(metrics.widthPixels, metrics.heightPixels);
        if (targetHeight <= 0) {
            // Falls back to the values from initialize(Context), which are 0 as well if it never
            // ran.
            targetHeight = Math.min(sScreenWidth, sScreenHeight);
        }
        ResolutionSize optimal = null;
        double minDiff = Double.MAX_VALUE;
        for (ResolutionSize size : sizes) {
            // Ratio as width over height: 1280x720 gives 1.778.
            double ratio = (double) size.width / size.height;
            // With targetRatio 1.333, 1280x720 (1.778) is skipped and 640x480 (1.333) is kept.
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) {
                continue;
            }
            // Strict less-than keeps the first of equally close sizes in list order; with target
            // 720, 1280x720 (diff 0) beats 1920x1080 (diff 360).
            if (Math.abs(size.height - targetHeight) < minDiff) {
                optimal = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }
        // The second pass ignores the ratio; minDiff is still Double.MAX_VALUE here because no
        // size passed the filter, so the first size always becomes a candidate.
        if (optimal == null) {
            LogUtils.debug(TAG, "No preview size match the aspect ratio %f", targetRatio);
            for (ResolutionSize size : sizes) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimal = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }
        return optimal;
    }

    /** Hands the location and time to the camera driver for the picture's GPS tags. */
    public static void setGpsParameters(Camera.Parameters parameters, Location loc, long timeMillis) {
        // Clears GPS values already in the parameters, so a picture without a fix carries none
        // from an earlier one.
        parameters.removeGpsData();
        // The timestamp, in seconds, is set even without a location; a fix's own time replaces it
        // below.
        parameters.setGpsTimestamp(timeMillis / 1000);
        if (loc == null) {
            return;
        }
        double lat = loc.getLatitude();
        double lon = loc.getLongitude();
        // A location of exactly 0,0 is treated as no fix, and only the timestamp stays.
        if (lat == 0.0d && lon == 0.0d) {
            return;
        }
        parameters.setGpsLatitude(lat);
        parameters.setGpsLongitude(lon);
        // Altitude is 0 when the fix has none.
        parameters.setGpsAltitude(loc.hasAltitude() ? loc.getAltitude() : 0);
        if (loc.getTime() != 0) {
            parameters.setGpsTimestamp(loc.getTime() / 1000);
        }
        if (loc.getProvider() != null) {
            // The provider name, upper-cased, becomes the processing method, so "gps" is sent as
            // "GPS".
            parameters.setGpsProcessingMethod(loc.getProvider().toUpperCase(Locale.US));
        }
    }

    /** Shows the message; its button, or cancelling, finishes the activity. */
    public static void showErrorAndFinish(final Activity activity, int msgId) {
        DialogInterface.OnClickListener finish = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
            }
        };
        // Not cancelable, so back doesn't dismiss it; the OK button is the way out and it finishes
        // the activity.
        new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setTitle(android.R.string.dialog_alert_title)
                .setMessage(msgId)
                .setNeutralButton(android.R.string.ok, finish)
                .show();
    }

    /** Fades to transparent and back, one direction per interval ms, until cancelled. */
    public static Animation createFlickerAnimation(long interval) {
        Animation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(interval);
        animation.setInterpolator(new LinearInterpolator());
        // Infinite repeats in REVERSE mode: with interval 500 the view goes from opaque to clear
        // in 500 ms, back in the next 500, and keeps going until the animation is cleared.
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        return animation;
    }

    /** Slide given in fractions of the view's own size. */
    public static Animation createRelativeTranslateAnim(Context context, float fromX, float toX,
            float fromY, float toY, long duration) {
        // Values are fractions of the animated view's own size, so fromX 0 and toX 1 slide it
        // right by its full width.
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX,
                Animation.RELATIVE_TO_SELF, toX, Animation.RELATIVE_TO_SELF, fromY,
                Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(duration);
        return animation;
    }

    /** Slide given in dp. */
    public static Animation createTranslateAnimation(Context context, float fromX, float toX,
            float fromY, float toY, long duration) {
        // Converts dp to pixels with the context's density: at density 2, toX 10 moves 20 px.
        float d = context.getResources().getDisplayMetrics().density;
        Animation animation = new TranslateAnimation(fromX * d, toX * d, fromY * d, toY * d);
        animation.setDuration(duration);
        return animation;
    }

    /**
     * A repeating nudge of distance dp: direction 0 up, 1 down, 2 left, 3 right.
     */
    public static Animation createTranslateAnimation(Context context, int distance, int direction) {
        // Distance is in dp and each run lasts 800 ms; any direction other than 0, 1 or 2,
        // negatives included, moves right.
        float dx = 0, dy = 0;
        switch (direction) {
            case 0: dy = -distance; break;
            case 1: dy = distance; break;
            case 2: dx = -distance; break;
            default: dx = distance; break;
        }
        Animation animation = createTranslateAnimation(context, 0, dx, 0, dy, 800);
        animation.setRepeatCount(Animation.INFINITE);
        // RESTART jumps back to the start on each cycle, so the view moves one way and snaps back.
        animation.setRepeatMode(Animation.RESTART);
        return animation;
    }

    public static void fadeIn(View view) {
        // A view that is already visible is left alone, so repeated calls don't restart the fade.
        if (view == null || view.getVisibility() == View.VISIBLE) {
            return;
        }
        view.setVisibility(View.VISIBLE);
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(FADE_DURATION);
        view.startAnimation(animation);
    }

    public static void fadeOut(View view) {
        // Only a visible view is faded out; INVISIBLE or GONE views stay as they are.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        Animation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(FADE_DURATION);
        view.startAnimation(animation);
        view.setVisibility(View.GONE);
    }

    /** Tells other apps (gallery, widgets) that the camera saved a new picture. */
    public static void broadcastNewPicture(Context context, Uri uri) {
        // Sends both the android.hardware new-picture action and the com.android.camera one, each
        // with the picture's Uri as data.
        context.sendBroadcast(new Intent("android.hardware.action.NEW_PICTURE", uri));
        context.sendBroadcast(new Intent("com.android.camera.NEW_PICTURE", uri));
    }

    /** Opens the system installer on the APK at path. */
    public static void installApp(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Uri.fromFile gives a file Uri of the APK, typed as a package archive so the installer
        // handles it.
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        // NEW_TASK lets a context that is not an activity start the installer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and no active network both count as no network.
        NetworkInfo info = (cm == null) ? null : cm.getActiveNetworkInfo();
        // isAvailable means a connection is possible; isConnected, below, needs one established.
        return info != null && info.isAvailable();
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = (cm == null) ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isSDcardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** A download needs a connection and mounted storage to write to. */
    public static boolean preDownloadCheck(Context context) {
        // Short-circuits: storage state is only read when a connection exists.
        return isNetworkConnected(context) && isSDcardMounted();
    }

    /** True with a network; without one it tells the user and answers false. */
    public static boolean checkNetworkShowAlert(Context context) {
        if (isNetworkAvailable(context)) {
            return true;
        }
        Toast.makeText(context, R.string.sns_msg_network_unavailable, Toast.LENGTH_LONG).show();
        return false;
    }

    /**
     * Asks once for network use by the named features. Allowing stores
     * key_confirm_network_permission = "on", calls onAllow and starts next (for requestCode)
     * when given; denying calls onDeny.
     */
    public static void confirmNetworkPermission(final Activity activity, String[] features,
            final DialogInterface.OnClickListener onAllow, DialogInterface.OnClickListener onDeny,
            final int requestCode, final Intent next) {
        // Feature names are joined with commas into the message; null features give an empty list.
        String names = (features == null) ? "" : TextUtils.join(", ", features);
        new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.utils_confirm_network_permission, names))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
                        // commit writes synchronously before the callbacks run, so onAllow and the
                        // next activity already see the stored "on".
                        prefs.edit().putString("key_confirm_network_permission", "on").commit();
                        if (onAllow != null) {
                            onAllow.onClick(dialog, which);
                        }
                        // requestCode is used only with next; the result comes back to this
                        // activity's onActivityResult.
                        if (next != null) {
                            activity.startActivityForResult(next, requestCode);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, onDeny)
                .show();
    }

    /** "1.5MB" / "320KB" / "12B" for a byte count. */
    public static String getSize(long bytes) {
        // 1024-based units with one decimal: 1572864 gives "1.5MB" and 1536 gives "1.5KB".
        if (bytes >= 1024 * 1024) {
            return String.format(Locale.US, "%.1fMB", bytes / (1024f * 1024f));
        } else if (bytes >= 1024) {
            return String.format(Locale.US, "%.1fKB", bytes / 1024f);
        }
        // Anything under 1024, negatives included, prints as whole bytes, such as "12B".
        return bytes + "B";
    }

    /**
     * Unpacks the asset zip into the external storage folder, keeping its folders.
     */
    public static void unzipResources(Context context, String assetName) {
        // The result of unzip is dropped, so a failure shows only in the log.
        unzip(context, assetName, new File(StorageDirectory.instance().getSystemExternalStorageDir()));
    }

    /** Unpacks the assets zip assetName into outDir; false when it can't be read. */
    public static boolean unzip(Context context, String assetName, File outDir) {
        InputStream in = null;
        ZipInputStream zip = null;
        try {
            in = context.getAssets().open(assetName);
            zip = new ZipInputStream(in);
            // One 8 KB buffer is reused for every entry.
            byte[] buf = new byte[8192];
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                // Entry names are resolved against outDir, so "a/b.png" lands in outDir/a/b.png.
                File out = new File(outDir, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parent folders are made for files too, since an archive need not list folder
                // entries before their files.
                out.getParentFile().mkdirs();
                FileOutputStream fos = new FileOutputStream(out);
                try {
                    int n;
                    // zip.read returns data of the current entry only and -1 at its end, so this
                    // copies one entry before getNextEntry moves on.
                    while ((n = zip.read(buf)) > 0) {
                        fos.write(buf, 0, n);
                    }
                } finally {
                    // Each output file is closed even when a write fails; the IOException still
                    // reaches the outer catch.
                    fos.close();
                }
            }
            // Reached only once every entry has been written.
            return true;
        } catch (IOException e) {
            LogUtils.error(TAG, "unzip " + assetName + " failed", e);
            return false;
        } finally {
            try {
                // Closing the ZipInputStream also closes the asset stream it wraps, so only one
                // close is needed.
                if (zip != null) {
                    zip.close();
                } else if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                // nothing to do
            }
        }
    }
}
