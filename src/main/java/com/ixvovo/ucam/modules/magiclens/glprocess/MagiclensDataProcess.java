package com.ixvovo.ucam.modules.magiclens.glprocess;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Handler;

import com.ixvovo.ucam.Const;
import com.ixvovo.ucam.modules.magiclens.Magiclens;
import com.ixvovo.ucam.modules.magiclens.MagiclensGlRenderData;
import com.ixvovo.ucam.utils.BitmapUtils;

import java.nio.IntBuffer;

/**
 * GL thread side of GlFilterView. It builds the MagicLensFilter once the GL surface and the
 * preview size exist, keeps the effect, touch point and special parameter that arrive before
 * then, draws each frame, reads frames back for captures and writes the surface size, touch
 * point, special parameter and maximum texture size back into MagiclensGlRenderData.
 * Messages to the handler: RENDER_COMPLETED after the filter is built, UPDATE_SPEC_PARAM (obj =
 * the parameter), CAPTURE_COMPLETE (obj = Bitmap, arg1/arg2 = preview width/height).
 */
public class MagiclensDataProcess implements MagiclensRenderCallback {
    /**
     * Used when GL reports no maximum texture size.
     */
    private static final int DEFAULT_MAX_TEXTURE_SIZE = 4096;

    private final Handler mHandler;
    private Context mContext = null;
    /**
     * Written from other threads and read on the GL thread.
     */
    private volatile MagicLensFilter mFilter = null;
    private String mPendingEffect = null;
    private Object mSpecParam = null;
    private boolean mHasTouch = false;
    private float mTouchX;
    private float mTouchY;
    private int mSurfaceWidth = 0;
    private int mSurfaceHeight = 0;
    private final float[] mMVPMatrix = new float[16];
    /**
     * SNAP or BURST is set from outside; the GL thread reads it each frame.
     */
    private volatile Magiclens.CaptureMode mCaptureMode = Magiclens.CaptureMode.OFF;
    private volatile boolean mReleaseRequested = false;

    public MagiclensDataProcess(Handler handler) {
        mHandler = handler;
        // Builds the matrix from the camera id at this moment; surfaceChanged rebuilds it.
        setMMatrix();
    }

    @Override
    public void surfaceCreated(Context context) {
        mContext = context;
        // A new surface comes with a new GL context: the old filter's GL objects are gone.
        mFilter = null;
        int[] maxSize = new int[1];
        // Queried here because the GL context is current on this thread.
        GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, maxSize, 0);
        MagiclensGlRenderData.getInstance().setMaxTextureSize(
                maxSize[0] > 0 ? maxSize[0] : DEFAULT_MAX_TEXTURE_SIZE);
    }

    @Override
    public void surfaceChanged(int width, int height) {
        mSurfaceWidth = width;
        mSurfaceHeight = height;
        MagiclensGlRenderData.getInstance().setSurfaceSize(width, height);
        // A local copy, so the null check and the call see the same filter.
        MagicLensFilter filter = mFilter;
        if (filter != null) {
            filter.onSurfaceChanged();
        }
        // Re-reads the camera id, so a switch to or from the front camera takes effect here.
        setMMatrix();
    }

    @Override
    public void onDrawFrame() {
        // Release runs here so the GL deletes happen on the GL thread. This frame draws nothing,
        // and the next frame builds a new filter.
        if (mReleaseRequested) {
            mReleaseRequested = false;
            if (mFilter != null) {
                mFilter.releaseMemory();
                mFilter = null;
            }
            return;
        }
        MagicLensFilter filter = mFilter;
        // The filter is built lazily on the first frame that has both a context and a preview
        // size. Until then nothing is drawn.
        if (filter == null) {
            filter = createFilter();
            if (filter == null) return;
        }
        filter.draw(mMVPMatrix);
        if (mCaptureMode != Magiclens.CaptureMode.OFF) {
            captureFrame();
        }
    }

    private MagicLensFilter createFilter() {
        Camera.Size size = MagiclensGlRenderData.getInstance().getPreviewSize();
        if (mContext == null || size == null) return null;
        MagicLensFilter filter = new MagicLensFilter(mContext, size.width, size.height);
        // A pending effect wins over the stored one. It is then cleared, so a later rebuild uses
        // the stored current effect.
        String effect = mPendingEffect != null ? mPendingEffect
                : MagiclensGlRenderData.getInstance().getCurrentEffectType();
        mPendingEffect = null;
        // setEffect also loads the effect's resource textures.
        filter.setEffect(effect);
        filter.setFilterSpecParam(mSpecParam);
        // A touch made earlier is replayed only once the surface size is known.
        if (mHasTouch && mSurfaceWidth > 0 && mSurfaceHeight > 0) {
            filter.setTouchPosition(mTouchX, mTouchY, mSurfaceWidth, mSurfaceHeight);
        }
        mFilter = filter;
        // Sent on every build, including rebuilds after a release or a new surface.
        mHandler.sendEmptyMessage(GlFilterView.RENDER_COMPLETED);
        return filter;
    }

    private void captureFrame() {
        Camera.Size size = MagiclensGlRenderData.getInstance().getPreviewSize();
        if (mSurfaceWidth <= 0 || mSurfaceHeight <= 0 || size == null) return;
        // Reads the whole surface just after the draw. The message carries the preview size in
        // arg1/arg2, not the bitmap's size.
        Bitmap frame = Bitmap.createBitmap(mSurfaceWidth, mSurfaceHeight, Bitmap.Config.ARGB_8888);
        BitmapUtils.glReadPixelsToBitmap(frame);
        // glReadPixels returns the bottom row first.
        android.graphics.Matrix flip = new android.graphics.Matrix();
        flip.preScale(1, -1);
        Bitmap bitmap = Bitmap.createBitmap(frame, 0, 0, mSurfaceWidth, mSurfaceHeight, flip, false);
        // createBitmap may return the source itself, so the source is recycled only when it got a
        // new bitmap.
        if (bitmap != frame) {
            frame.recycle();
        }
        // SNAP drops back to OFF after one frame; BURST stays on.
        if (mCaptureMode == Magiclens.CaptureMode.SNAP) {
            mCaptureMode = Magiclens.CaptureMode.OFF;
        }
        mHandler.obtainMessage(GlFilterView.CAPTURE_COMPLETE, size.width, size.height, bitmap).sendToTarget();
    }

    /**
     * Applied on the GL thread; before the filter exists the effect is kept for it.
     */
    public void setEffectType(String effect) {
        MagicLensFilter filter = mFilter;
        if (filter == null) {
            mPendingEffect = effect;
        } else {
            filter.switchEffect(effect);
        }
    }

    /**
     * The preview size changed: the filter reallocates its buffers with the next frame.
     */
    public void setPictureSize(int width, int height) {
        MagicLensFilter filter = mFilter;
        if (filter != null) {
            filter.notifySizeChange();
        }
    }

    /**
     * Copies a preview frame for the next draw. True when a frame should be drawn; before the
     * filter exists that draw builds it.
     */
    public boolean setPreviewData(byte[] data, int bitPerPixels, float fpercent) {
        if (data == null) return false;
        MagicLensFilter filter = mFilter;
        if (filter == null) {
            // The data is not kept. The true result only triggers a draw, and that draw builds the
            // filter.
            return true;
        }
        return filter.setPreviewData(data, fpercent);
    }

    /**
     * SNAP reads back the next frame drawn, BURST every frame until OFF.
     */
    public void capture(Magiclens.CaptureMode mode) {
        mCaptureMode = mode == null ? Magiclens.CaptureMode.OFF : mode;
    }

    /**
     * The filter's GL objects are freed on the GL thread at the next frame.
     */
    public void releasMemory() {
        mReleaseRequested = true;
    }

    /**
     * Turns the landscape camera frame upright on the portrait surface; the front camera's is
     * also mirrored.
     */
    public void setMMatrix() {
        Matrix.setIdentityM(mMVPMatrix, 0);
        // Cameras other than the front one get a vertical flip; every camera then gets a 90 degree
        // turn about z.
        if (MagiclensGlRenderData.getInstance().getCameraId() != Const.CAMERA_FRONT) {
            Matrix.scaleM(mMVPMatrix, 0, 1f, -1f, 1f);
        }
        Matrix.rotateM(mMVPMatrix, 0, 90f, 0f, 0f, 1f);
    }

    /**
     * Draws the bitmap through the current effect (or the makeup one) and reads the result back
     * into it. Runs on the GL thread.
     */
    public void applyBitmap(Bitmap bitmap, int rotation, boolean enableMakeup, float fpercent) {
        // Needs the context from surfaceCreated.
        if (bitmap == null || mContext == null) return;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Draws into an offscreen texture the size of the bitmap instead of the surface.
        IntBuffer frameBuffer = IntBuffer.allocate(1);
        IntBuffer texture = IntBuffer.allocate(1);
        GLES20.glGenFramebuffers(1, frameBuffer);
        GLES20.glGenTextures(1, texture);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.get(0));
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer.get(0));
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, texture.get(0), 0);
        GLES20.glViewport(0, 0, width, height);

        CaptureFilter filter = new CaptureFilter(mContext, width, height);
        // Rotations of 90 or 270 ask for the resource to be rotated; 0 or 180 do not.
        filter.setNeedResRotate(rotation % 180 != 0);
        filter.setEffect(enableMakeup ? "filter_makeupnofilter.fs"
                : MagiclensGlRenderData.getInstance().getCurrentEffectType());
        filter.setPreviewSize(width, height);
        filter.setCaptureData(bitmap);
        filter.setFilterSpecParam(mSpecParam);
        float[] matrix = new float[16];
        Matrix.setIdentityM(matrix, 0);
        filter.draw(matrix);
        // The result overwrites the bitmap's own pixels.
        BitmapUtils.glReadPixelsToBitmap(bitmap);
        filter.releaseMemory();

        // Restores the default framebuffer and the surface viewport, so the next onDrawFrame draws
        // to the screen at full size.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glDeleteTextures(1, texture);
        GLES20.glDeleteFramebuffers(1, frameBuffer);
        GLES20.glViewport(0, 0, mSurfaceWidth, mSurfaceHeight);
    }

    /**
     * Touch point on the surface, in surface pixels.
     */
    public void setTouchPosition(float x, float y) {
        // Kept so that a filter built later gets the same touch.
        mHasTouch = true;
        mTouchX = x;
        mTouchY = y;
        MagiclensGlRenderData.getInstance().setTouchPoint(x, y);
        MagicLensFilter filter = mFilter;
        if (filter != null && mSurfaceWidth > 0 && mSurfaceHeight > 0) {
            filter.setTouchPosition(x, y, mSurfaceWidth, mSurfaceHeight);
        }
    }

    public void setFilterSpecParam(Object param) {
        mSpecParam = param;
        MagiclensGlRenderData.getInstance().setSpecParam(param);
        MagicLensFilter filter = mFilter;
        if (filter != null) {
            filter.setFilterSpecParam(param);
        }
        // Sent even while no filter exists yet.
        mHandler.obtainMessage(GlFilterView.UPDATE_SPEC_PARAM, param).sendToTarget();
    }
}
