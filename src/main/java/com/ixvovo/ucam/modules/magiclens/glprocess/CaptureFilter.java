package com.ixvovo.ucam.modules.magiclens.glprocess;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.ixvovo.ucam.modules.magiclens.filtershade.FilterResInfo;
import com.ixvovo.ucam.utils.BitmapUtils;

/**
 * The lens filter applied to one captured picture instead of preview frames: the picture is
 * converted to NV21 and drawn at its own size.
 */
public class CaptureFilter extends MagicLensFilter {
    private boolean mNeedResRotate = false;

    public CaptureFilter(Context context, int width, int height) {
        super(context, width, height);
    }

    /**
     * Keeps the size set through setPreviewSize(int, int) rather than the camera preview's.
     */
    @Override
    public void setPreviewSize() {
        // The no-argument form keeps the size given through setPreviewSize(int, int).
        allocateYUVBuffer(mPreviewWidth, mPreviewHeight);
    }

    /**
     * Feeds the decoded JPEG as the frame, in capture mode.
     */
    public void setCaptureData(byte[] jpeg, float fpercent) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // An undecodable JPEG yields null and leaves the filter unchanged.
        Bitmap bmp = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
        if (bmp == null) return;
        setFrame(bmp, fpercent);
        // The frame has been copied to NV21 by now, so the decoded bitmap is no longer needed.
        bmp.recycle();
        if (mCurrFilterShader != null) {
            // The shader gets the raw JPEG only after the frame is in place.
            mCurrFilterShader.setParamRelyedOnCaptureData(jpeg);
        }
    }

    /**
     * Feeds the bitmap as the frame, in capture mode; the caller keeps the bitmap.
     */
    public void setCaptureData(Bitmap bmp) {
        setFrame(bmp, 1.0f);
    }

    private void setFrame(Bitmap bmp, float fpercent) {
        if (bmp.getWidth() != mPreviewWidth || bmp.getHeight() != mPreviewHeight) {
            // The filter takes the bitmap's size first, so the YUV buffer and mesh match the
            // picture.
            setPreviewSize(bmp.getWidth(), bmp.getHeight());
        }
        byte[] nv21 = BitmapUtils.bitmapToNV21(bmp);
        allocateYUVBuffer(mPreviewWidth, mPreviewHeight);
        if (mCurrFilterShader != null) {
            // Capture mode is set before the data arrives, so the shader handles this frame as a
            // capture.
            mCurrFilterShader.setCaptureMode(true);
        }
        setPreviewData(nv21, fpercent);
    }

    /**
     * A still image stands upright, so resource textures made for the sensor's landscape frames
     * are turned by 90 degrees.
     */
    public void setNeedResRotate(boolean needRotate) {
        // This only affects resource bitmaps created after the call.
        mNeedResRotate = needRotate;
    }

    @Override
    protected Bitmap createTextureResBitmap(int resId) {
        Bitmap bmp = super.createTextureResBitmap(resId);
        if (mNeedResRotate && bmp != null && FilterResInfo.isNeedRotateDrawable(resId)) {
            Matrix matrix = new Matrix();
            matrix.postRotate(90);
            Bitmap rotated = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
            // createBitmap may return the source itself, which must then not be recycled.
            if (rotated != bmp) {
                bmp.recycle();
            }
            bmp = rotated;
        }
        return bmp;
    }
}
