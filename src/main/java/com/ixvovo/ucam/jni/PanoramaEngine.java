/*
 * Wraps a panorama engine as one lazily created shared instance that keeps an int handle from
 * initialization and passes it into every later call. A caller initializes with a preview size, or
 * with preview and picture sizes, and then feeds preview frames through the tracking methods.
 * Output is built either with Work or, after setImage, with workImage, and UnInit releases the
 * handle. The private static methods at the bottom forward each call, with the handle, to the
 * engine class.
 */
package com.ixvovo.ucam.jni;

import android.graphics.Bitmap;

import com.ixtanex.selfportrait.util.ExifUtil;

public class PanoramaEngine {

    /**
     * Holds the orientation read from the last JPEG given to setImage, and workImage passes it on,
     * so setImage must run before workImage.
     */
    int mJpegRotation = 0;
    /**
     * Holds the handle returned at initialization; zero means not initialized, which is what
     * isUninit checks.
     */
    private int mHandler = 0;
    private static PanoramaEngine mTsEngine = null;

    private PanoramaEngine() {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static PanoramaEngine getInstance() {
        if (mTsEngine == null) {
            mTsEngine = new PanoramaEngine();
        }
        return mTsEngine;
    }

    public void Init(int previewW, int previewH) {
        mHandler = panoramainit(previewW, previewH);
    }

    public void Init(int previewW, int previewH, int picW, int picH) {
        mHandler = panoramainitSelf(previewW, previewH, picW, picH);
    }

    public Bitmap PreviewTracking(byte[] nv21, int w, int h, int rotation,
                                  PanoramaTrackInfo info, boolean isTrans) {
        return panoramatracking(mHandler, nv21, w, h, rotation, info, isTrans);
    }

    public void PreviewTrackingSelf(byte[] nv21, int w, int h, int rotation,
                                    PanoramaTrackInfo info) {
        panoramatrackingSelf(mHandler, nv21, w, h, rotation, info);
    }

    public byte[] Work(int rotation, int outw, int outh) {
        return panoramawork(mHandler, rotation, outw, outh);
    }

    /**
     * Zeroing the handle after release makes isUninit report true again until the next Init.
     */
    public void UnInit() {
        panoramauninit(mHandler);
        mHandler = 0;
    }

    public boolean isUninit() {
        return (mHandler == 0);
    }

    /**
     * The EXIF orientation is read from the bytes before the image is handed to the engine.
     */
    public void setImage(byte[] jpg) {
        mJpegRotation = ExifUtil.getOrientation(jpg);
        panoramaSetImage(mHandler, jpg);
    }

    public void resetDirection() {
        panoramaResetDirection(mHandler);
    }

    public byte[] workImage() {
        return panoramaworkImage(mHandler, mJpegRotation);
    }

    /**
     * The two-argument Init reaches the engine with zero for both picture dimensions, while the
     * four-argument form passes the real picture size.
     */
    private static int panoramainit(int previewW, int previewH) { return PanoramaEngineStandIn.init(previewW, previewH, 0, 0); }
    private static int panoramainitSelf(int previewW, int previewH, int picW, int picH) { return PanoramaEngineStandIn.init(previewW, previewH, picW, picH); }

    private static byte[] panoramawork(int handler, int rotation, int outw, int outh) { return PanoramaEngineStandIn.work(handler, rotation); }

    private static void panoramaResetDirection(int handler) { PanoramaEngineStandIn.resetDirection(handler); }
    private static void panoramaSetImage(int handler, byte[] jpg) { PanoramaEngineStandIn.setImage(handler, jpg); }
    private static byte[] panoramaworkImage(int handler, int jpegRotation) { return PanoramaEngineStandIn.workImage(handler, jpegRotation); }

    private static void panoramauninit(int handler) { PanoramaEngineStandIn.uninit(handler); }

    private static Bitmap panoramatracking(int handler, byte[] nv21, int w, int h, int rotation,
                                                  PanoramaTrackInfo info, boolean isTrans) { return PanoramaEngineStandIn.tracking(handler, nv21, w, h, info); }
    private static void panoramatrackingSelf(int handler, byte[] nv21, int w, int h, int rotation,
                                                    PanoramaTrackInfo info) { PanoramaEngineStandIn.trackingSelf(handler, nv21, w, h, info); }
}
