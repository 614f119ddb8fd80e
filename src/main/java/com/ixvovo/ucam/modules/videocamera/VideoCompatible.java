package com.ixvovo.ucam.modules.videocamera;

import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.os.Build;

import com.ixvovo.ucam.compatible.ResolutionSize;

import java.util.ArrayList;
import java.util.List;

/**
 * Device differences of video recording: the preview size that suits a video frame size, the
 * camcorder profile of a frame size and per-device frame size lists.
 */
public class VideoCompatible {
    /**
     * Tried in this order, so of several profiles with the asked width but another height, the
     * first here is returned.
     */
    private static final int[] QUALITIES = {
            CamcorderProfile.QUALITY_2160P, CamcorderProfile.QUALITY_1080P,
            CamcorderProfile.QUALITY_720P, CamcorderProfile.QUALITY_480P,
            CamcorderProfile.QUALITY_CIF, CamcorderProfile.QUALITY_QVGA,
            CamcorderProfile.QUALITY_QCIF, CamcorderProfile.QUALITY_HIGH,
            CamcorderProfile.QUALITY_LOW };

    private static VideoCompatible sInstance;

    /**
     * True when Build.MANUFACTURER is "motorola" in any letter case.
     */
    public boolean mIsMotoManufacturer;

    private VideoCompatible() {
        mIsMotoManufacturer = "motorola".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * Synchronized so threads racing on first use share one instance.
     */
    public static synchronized VideoCompatible instance() {
        if (sInstance == null) {
            sInstance = new VideoCompatible();
        }
        return sInstance;
    }

    public static boolean isICS() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /**
     * The preview size for recording at size ("WxH"): that size when the camera previews it, else
     * the supported preview size of the same shape nearest in area, else the camera's preferred
     * preview size for video.
     */
    public ResolutionSize getPreviewSizeForVideo(String size, Camera.Parameters parameters, int cameraId) {
        ResolutionSize video = new ResolutionSize(size);
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        Camera.Size best = null;
        if (sizes != null) {
            // Sizes whose width/height ratio is within 0.05 of this count as the same shape.
            // Example: 1280x720 is 1.778; 1920x1088 at 1.765 passes.
            double ratio = (double) video.width / video.height;
            for (Camera.Size s : sizes) {
                // An exact match returns at once, before the shape check.
                if (s.width == video.width && s.height == video.height) {
                    return new ResolutionSize(s);
                }
                if (Math.abs((double) s.width / s.height - ratio) > 0.05) {
                    continue;
                }
                // Nearest in area; on a tie the size listed first stays.
                if (best == null || Math.abs(s.width * s.height - video.width * video.height)
                        < Math.abs(best.width * best.height - video.width * video.height)) {
                    best = s;
                }
            }
        }
        if (best == null) {
            // Null when the camera names no preferred video preview size; then the current preview
            // size is used.
            best = parameters.getPreferredPreviewSizeForVideo();
        }
        if (best == null) {
            best = parameters.getPreviewSize();
        }
        return new ResolutionSize(best);
    }

    /** The frame sizes this device is limited to; none known, so an empty list to fill. */
    public List<String> getVideoSize(int cameraId) {
        return new ArrayList<String>();
    }

    /** The camcorder profile recording width x height, else one of that width; null if none. */
    public CamcorderProfile getCamcorderProfile(int cameraId, int width, int height) {
        CamcorderProfile sameWidth = null;
        for (int quality : QUALITIES) {
            // Checked first so get is only asked for profiles the camera has.
            if (!CamcorderProfile.hasProfile(cameraId, quality)) {
                continue;
            }
            CamcorderProfile profile = CamcorderProfile.get(cameraId, quality);
            if (profile == null || profile.videoFrameWidth != width) {
                continue;
            }
            if (profile.videoFrameHeight == height) {
                return profile;
            }
            // Only the first same-width profile is kept as the fallback.
            if (sameWidth == null) {
                sameWidth = profile;
            }
        }
        return sameWidth;
    }
}
