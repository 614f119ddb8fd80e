/*
 * Static helpers for video recording. They detect a capture intent, map recorder output formats to
 * MIME types and file extensions, delete or close recording files, format elapsed time and build a
 * flicker animation. getVideoFrameEntries builds the list of candidate frame sizes. The two
 * initial-size methods pick one entry from that list, push the matching preview size into
 * PreviewSize for the camera, and save it under the framesize preference key. Several methods
 * switch device-specific behavior on the model string from Models.
 */
package com.ixvovo.ucam.modules.videocamera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;

import com.ixvovo.ucam.compatible.Models;
import com.ixvovo.ucam.compatible.params.PreviewSize;
import com.ixvovo.ucam.settings.ComboPreferences;
import com.ixvovo.ucam.utils.ApiHelper;
import com.ixvovo.ucam.utils.CommentUtils;
import com.ixvovo.ucam.utils.LogUtils;
import com.ixvovo.ucam.variant.Build;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Collection of utility functions used in this package.
 */
public class VideoUtils {
    public static final String TAG = "VideoUtils";
    public static final String TRUE = "true";
    public static final String FALSE = "false";
    public static final String RECORDING_HINT = "recording-hint";

    /**
     * Casts the context to Activity, so any other context throws ClassCastException. Returns true
     * only when the launching intent's action is the video capture action; a null action gives
     * false.
     */
    public static boolean isVideoCaptureIntent(Context context) {
        String action = ((Activity) context).getIntent().getAction();
        if (MediaStore.ACTION_VIDEO_CAPTURE.equals(action)) {
            return true;
        }
        return false;
    }

    /**
     * Uses 480P when ApiHelper reports fine resolution quality levels, otherwise the generic
     * lowest profile.
     */
    public static int getLowVideoQuality() {
        if (ApiHelper.HAS_FINE_RESOLUTION_QUALITY_LEVELS) {
            return CamcorderProfile.QUALITY_480P;
        } else {
            return CamcorderProfile.QUALITY_LOW;
        }
    }

    /**
     * Any value other than MPEG_4, including unknown formats, maps to 3GPP.
     */
    public static String convertOutputFormatToMimeType(int outputFileFormat) {
        if (outputFileFormat == MediaRecorder.OutputFormat.MPEG_4) {
            return "video/mp4";
        }
        return "video/3gpp";
    }

    /**
     * Same rule as the MIME mapping: only MPEG_4 gives .mp4, everything else .3gp.
     */
    public static String convertOutputFormatToFileExt(int outputFileFormat) {
        if (outputFileFormat == MediaRecorder.OutputFormat.MPEG_4) {
            return ".mp4";
        }
        return ".3gp";
    }

    /**
     * A failed delete, including one on a missing file, is only logged at debug level and never
     * reaches the caller.
     */
    public static void deleteVideoFile(String fileName) {
        File f = new File(fileName);
        if (!f.delete()) {
            LogUtils.debug(TAG, "Could not delete " + fileName);
        }
    }

    /**
     * A null descriptor is ignored and close errors are swallowed, so the caller cannot tell
     * whether the close succeeded.
     */
    public static void closeVideoFileDescriptor(ParcelFileDescriptor parcelFileDescriptor) {
        if (parcelFileDescriptor != null) {
            try {
                parcelFileDescriptor.close();
            } catch (IOException e) {
                // Ignore exception
            }
        }
    }

    // Remove the file only if it is empty.
    public static void cleanupEmptyFile(String path) {
        if (path == null) {
            return;
        }
        File f = new File(path);
        // File.length also returns 0 for a missing file; delete then returns false and nothing is
        // logged.
        if (f.length() == 0 && f.delete()) {
            LogUtils.debug(TAG, "Empty video file deleted: " + path);
        }
    }

    /**
     * Formats as MM:SS, or MM:SS.cc when centiseconds are requested; whole hours are dropped and
     * only the minutes within the hour appear. Example: 3725430 ms gives seconds 3725, minutes 62,
     * hours 1, remainderMinutes 2, remainderSeconds 5 and centiseconds 43, so the result is
     * "02:05.43".
     */
    public static String millisecondToTimeString(long milliSeconds, boolean displayCentiSeconds) {
        long seconds = milliSeconds / 1000; // round down to compute seconds
        long minutes = seconds / 60;
        long hours = minutes / 60;
        long remainderMinutes = minutes - (hours * 60);
        long remainderSeconds = seconds - (minutes * 60);

        StringBuilder timeStringBuilder = new StringBuilder();

        // Minutes
        if (remainderMinutes < 10) {
            timeStringBuilder.append('0');
        }
        timeStringBuilder.append(remainderMinutes);
        timeStringBuilder.append(':');

        // Seconds
        if (remainderSeconds < 10) {
            timeStringBuilder.append('0');

        }
        timeStringBuilder.append(remainderSeconds);

        // Centi seconds
        if (displayCentiSeconds) {
            timeStringBuilder.append('.');
            // Takes the milliseconds left below the whole second and truncates them to hundredths,
            // so 987 ms gives 98.
            long remainderCentiSeconds = (milliSeconds - seconds * 1000) / 10;
            if (remainderCentiSeconds < 10) {
                timeStringBuilder.append('0');
            }
            timeStringBuilder.append(remainderCentiSeconds);
        }

        return timeStringBuilder.toString();
    }

    /**
     * Broadcasts a pause command to the music service command action; whether any player reacts
     * depends on who receives it.
     */
    public static void pauseAudioPlayback(Context context) {
        Intent i = new Intent("com.android.music.musicservicecommand");
        i.putExtra("command", "pause");
        context.sendBroadcast(i);
    }

    /**
     * Fades alpha from 1 to 0 over interval ms, then back, repeating forever, so one blink cycle
     * takes twice the interval. The caller must cancel or clear it to stop it.
     */
    public static Animation createFlickerAnimation(int interval) {
        Animation mFlickerAnimation = new AlphaAnimation(1.0f, 0.0f);
        mFlickerAnimation.setDuration(interval);
        mFlickerAnimation.setInterpolator(new LinearInterpolator());
        mFlickerAnimation.setRepeatCount(Animation.INFINITE);
        mFlickerAnimation.setRepeatMode(Animation.REVERSE);
        return mFlickerAnimation;
    }

    /**
     * Takes the first entry of getVideoFrameEntries, applies the matching preview size to the
     * parameters, and persists the choice with a synchronous commit. Returns null and changes
     * nothing when no sizes are found, which includes null parameters.
     */
    public static String initialVideoFrameSize(Camera.Parameters parameters, int cameraId,
            ComboPreferences preference) {
        List<String> sizeArrayList = getVideoFrameEntries(parameters, cameraId);
        String initFrameSize = null;
        if (sizeArrayList == null || sizeArrayList.size() == 0)
            return initFrameSize;
        initFrameSize = sizeArrayList.get(0);
        PreviewSize.instance(cameraId).set(
                parameters,
                VideoCompatible.instance().getPreviewSizeForVideo(initFrameSize, parameters,
                        cameraId));
        SharedPreferences.Editor editor = preference.edit();
        editor.putString("pref_video_framesize_key", initFrameSize);
        editor.commit();
        return initFrameSize;
    }

    /**
     * Works like initialVideoFrameSize but takes the last entry of the list instead of the first.
     */
    public static String initialVideoInterfaceFrameSize(Camera.Parameters parameters, int cameraId,
            ComboPreferences preference) {
        List<String> sizeArrayList = getVideoFrameEntries(parameters, cameraId);
        String initFrameSize = null;
        if (sizeArrayList == null || sizeArrayList.size() == 0)
            return initFrameSize;
        int length = sizeArrayList.size();
        // On this variant and these models the size is fixed at 176x144, even if the list does not
        // contain it.
        if (Build.isHosin() || "HOSIN_V908".equals(Models.getModel())
                || "GT_I9300".equals(Models.getModel()) || "MI_3".equals(Models.getModel()))
            initFrameSize = "176x144";
        else
            initFrameSize = sizeArrayList.get(length - 1);
        PreviewSize.instance(cameraId).set(
                parameters,
                VideoCompatible.instance().getPreviewSizeForVideo(initFrameSize, parameters,
                        cameraId));
        SharedPreferences.Editor editor = preference.edit();
        editor.putString("pref_video_framesize_key", initFrameSize);
        editor.commit();
        return initFrameSize;
    }

    /**
     * A non-empty compatibility list for the camera is returned as is. Otherwise sizes come from
     * video-size-values, then preview-size-values, then the single current preview-size. Each
     * ordered size is kept only if a CamcorderProfile exists for it whose frame width matches.
     * Null parameters return null.
     */
    public static List<String> getVideoFrameEntries(Camera.Parameters parameters, int cameraid) {
        if (parameters == null) {
            return null;
        }

        List<String> limitSizeStrings = VideoCompatible.instance().getVideoSize(cameraid);
        if (limitSizeStrings != null && limitSizeStrings.size() > 0) {
            return limitSizeStrings;
        }

        // Here the list is either null or empty; a null list is replaced so that sizes can be
        // added below.
        if (limitSizeStrings == null) {
            limitSizeStrings = new ArrayList<String>();
        }
        ArrayList<String> entrList = CommentUtils
                .split(parameters.get("video-size-values"));
        if (entrList == null || entrList.isEmpty()) {
            entrList = CommentUtils.split(parameters.get("preview-size-values"));
            if (entrList == null || entrList.isEmpty()) {
                entrList = new ArrayList<String>();
                entrList.add(parameters.get("preview-size"));
            }
        }

        String sizeStrings[] = CommentUtils.getOrderedSizes(entrList);

        for (int i = 0; i < sizeStrings.length; i++) {
            if (sizeStrings[i] == null) {
                continue;
            }
            // Entries that are null or lack an "x" separator are skipped. A side that is not
            // numeric makes parseInt throw NumberFormatException.
            int index = sizeStrings[i].indexOf("x");
            if (index == -1) {
                continue;
            }
            int width = Integer.parseInt(sizeStrings[i].substring(0, index));
            int height = Integer.parseInt(sizeStrings[i].substring(index + 1));
            CamcorderProfile profile = VideoCompatible.instance()
                    .getCamcorderProfile(cameraid, width, height);
            // Sizes with no profile are dropped, and so are sizes whose width differs from the
            // profile's; height is not compared. Example: 1920x1088 is dropped if the profile
            // reports width 1280.
            if (profile != null) {
                if (profile.videoFrameWidth != width) {
                    continue;
                }
                limitSizeStrings.add(sizeStrings[i]);
            }
        }

        return limitSizeStrings;
    }

    /**
     * Returns false for devices flagged as Moto or Samsung Galaxy S and for the listed model
     * strings, and true otherwise.
     */
    public static boolean getOrientationRecordable() {
        boolean orientation = !(VideoCompatible.instance().mIsMotoManufacturer || Models
                .isSamsungGalaxyS())
                ? !Arrays
                        .asList(
                                new String[] {
                                        "GT_P1000", "IS11PT",
                                        "ISW11HT", "PC36100",
                                        "ISW11M", "IS06",
                                        "LG_P970", "GT_S6358" })
                        .contains(Models.getModel()) : false;
        return orientation;
    }

    /**
     * Ignores the camera id; only the MI_2 model reports false.
     */
    public static boolean isSupportedVideoSize(int camera_id) {
        return !Arrays.asList(new String[] {
                "MI_2"
        }).contains(Models.getModel());
    }

    /**
     * Returns true only for the listed model strings, which need the preview restarted after
     * recording.
     */
    public static boolean isNeedStartPreviewAfterRecording() {
        if (Arrays.asList(
                new String[] {
                        "SM_N900S", "sp7710ga",
                        "sp8825ea", "Lenovo_A288t",
                        "Lenovo_A820t", "Lenovo_A390t",
                        "Lenovo_A670t", "QRD_8625DSDS",
                        "msm8660_surf", "HTC_Flyer_P512",
                        "Lenovo_A398t+" }).contains(Models.getModel())) {
            return true;
        }

        return false;
    }
}
