package com.ixvovo.ucam.modules.qrcodenew;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.DisplayMetrics;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;

/**
 * The QR mode's view of the camera the module already opened: its preview resolution and the
 * framing rectangle (a centred square of 5/8 of the shorter screen side) in screen and in preview
 * coordinates, from which the decode thread builds its luminance source.
 */
public final class CameraManager {
    /**
     * Process-wide instance. init keeps the first context, and get returns null before init.
     */
    private static CameraManager sCameraManager;

    private final Context mContext;
    private final Point mScreenResolution = new Point();
    private final Point mCameraResolution = new Point();
    private Rect mFramingRect;
    private Rect mFramingRectInPreview;

    private CameraManager(Context context) {
        mContext = context;
    }

    public static void init(Context context) {
        if (sCameraManager == null) {
            sCameraManager = new CameraManager(context);
        }
    }

    public static CameraManager get() {
        return sCameraManager;
    }

    /** Takes the screen size and the camera's preview size; the camera stays the module's. */
    public void openDriver(Camera camera) throws IOException {
        if (camera == null) {
            throw new IOException("no camera");
        }
        reInit(camera);
    }

    /** Reads the camera's current preview size again; returns it. */
    public Point reInit(Camera camera) {
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        mScreenResolution.set(metrics.widthPixels, metrics.heightPixels);
        Camera.Size size = camera.getParameters().getPreviewSize();
        mCameraResolution.set(size.width, size.height);
        // Both rectangles are dropped so that they are computed again from the new sizes.
        mFramingRect = null;
        mFramingRectInPreview = null;
        return mCameraResolution;
    }

    public Point getCameraResolution() {
        return mCameraResolution;
    }

    public Rect getFramingRect() {
        // Stays null until openDriver or reInit has set the screen size.
        if (mFramingRect == null && mScreenResolution.x > 0) {
            // On a 1080x1920 screen: side = 1080*5/8 = 675, left = (1080-675)/2 = 202, top =
            // (1920-675)/2 = 622.
            int side = Math.min(mScreenResolution.x, mScreenResolution.y) * 5 / 8;
            int left = (mScreenResolution.x - side) / 2;
            int top = (mScreenResolution.y - side) / 2;
            mFramingRect = new Rect(left, top, left + side, top + side);
        }
        return mFramingRect;
    }

    /** The framing rectangle in preview pixels; a portrait screen shows the frame turned by 90. */
    public Rect getFramingRectInPreview() {
        if (mFramingRectInPreview == null) {
            Rect rect = getFramingRect();
            if (rect == null) {
                return null;
            }
            int sw = mScreenResolution.x;
            int sh = mScreenResolution.y;
            int pw = mCameraResolution.x;
            int ph = mCameraResolution.y;
            // A portrait screen with a landscape preview swaps the axes before scaling. With
            // screen 1080x1920 and preview 1920x1080, the frame (202, 622, 877, 1297) becomes
            // (622, 202, 1297, 877).
            if (sw < sh && pw > ph) {
                mFramingRectInPreview = new Rect(rect.top * pw / sh, rect.left * ph / sw,
                        rect.bottom * pw / sh, rect.right * ph / sw);
            } else {
                mFramingRectInPreview = new Rect(rect.left * pw / sw, rect.top * ph / sh,
                        rect.right * pw / sw, rect.bottom * ph / sh);
            }
        }
        return mFramingRectInPreview;
    }

    /** The framed part of an NV21 frame; the whole frame before the screen size is known. */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        Rect rect = getFramingRectInPreview();
        // A crop reaching outside this frame would make PlanarYUVLuminanceSource throw, so the
        // full frame is searched instead.
        if (rect == null || rect.right > width || rect.bottom > height) {
            return new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        }
        return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top,
                rect.width(), rect.height(), false);
    }
}
