package com.ixvovo.ucam.jni;

import android.graphics.Bitmap;

import com.ixtanex.selfportrait.util.ExifUtil;

public class PanoramaEngine {

    int mJpegRotation = 0;
    /**
     * Handle returned by the native init; 0 means not initialised or already released.
     */
    private int mHandler = 0;
    private static PanoramaEngine mTsEngine = null;

    private PanoramaEngine() {
    }

    /**
     * Lazy singleton without synchronization, so the first call must not race across threads.
     */
    public static PanoramaEngine getInstance() {
        if (mTsEngine == null) {
            mTsEngine = new PanoramaEngine();
        }
        return mTsEngine;
    }

    /**
     * Calling Init again overwrites mHandler without releasing the previous native handle; call
     * UnInit first.
     */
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
     * Resets the handle to 0 so isUninit reports true afterwards.
     */
    public void UnInit() {
        panoramauninit(mHandler);
        mHandler = 0;
    }

    public boolean isUninit() {
        return (mHandler == 0);
    }

    public void setImage(byte[] jpg) {
        // The EXIF orientation is saved for workImage, so setImage must come before workImage.
        mJpegRotation = ExifUtil.getOrientation(jpg);
        panoramaSetImage(mHandler, jpg);
    }

    public void resetDirection() {
        panoramaResetDirection(mHandler);
    }

    public byte[] workImage() {
        return panoramaworkImage(mHandler, mJpegRotation);
    }

    static {
        // Load order matters if tspanorama_jni depends on symbols from the first library.
        System.loadLibrary("Ucamerabeautify_armv7");
        System.loadLibrary("tspanorama_jni");
    }
    private static native int panoramainit(int previewW, int previewH);
    private static native int panoramainitSelf(int previewW, int previewH, int picW, int picH);

    private static native byte[] panoramawork(int handler, int rotation, int outw, int outh);

    private static native void panoramaResetDirection(int handler);
    private static native void panoramaSetImage(int handler, byte[] jpg);
    private static native byte[] panoramaworkImage(int handler, int jpegRotation);

    private static native void panoramauninit(int handler);

    private static native Bitmap panoramatracking(int handler, byte[] nv21, int w, int h, int rotation,
                                                  PanoramaTrackInfo info, boolean isTrans);
    private static native void panoramatrackingSelf(int handler, byte[] nv21, int w, int h, int rotation,
                                                    PanoramaTrackInfo info);
}
