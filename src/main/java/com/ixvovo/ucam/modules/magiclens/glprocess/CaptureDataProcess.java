/*
 * Applies a lens effect to a captured still image off screen and returns the rendered result. init
 * creates a private EGL context with a 1×1 pbuffer and makes it current on the calling thread, so
 * later process calls and uninit must run on that thread. Each process call builds a CaptureFilter
 * and a framebuffer sized to the image, configures and draws the filter, and reads the pixels
 * back. It then unbinds the framebuffer and frees both. The JPEG path chooses a GPU-decoded route
 * or, without ARMv7/NEON, a Bitmap-and-NV21 route.
 */
package com.ixvovo.ucam.modules.magiclens.glprocess;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.ixtanex.selfportrait.util.BitmapUtil;
import com.ixtanex.selfportrait.util.LogUtil;
import com.ixvovo.ucam.jni.ImageProcessJni;
import com.ixvovo.ucam.modules.magiclens.MagiclensInfo;
import com.ixvovo.ucam.utils.ApiHelper;
import com.ixvovo.ucam.utils.BitmapUtils;

import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class CaptureDataProcess {
    /**
     * Requests OpenGL ES 2 rendering in the config spec of initOpenGL.
     */
    private static final int EGL_OPENGL_ES2_BIT = 4;
    /**
     * Passed with value 2 to eglCreateContext to ask for an ES 2 context.
     */
    private static int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

    private EGL10 mEgl;
    private EGLDisplay mEglDisplay;
    private EGLContext mEglContext;
    private EGLSurface mEGLSurface;

    /**
     * One texture and one framebuffer; a new pair is created in every process call and deleted at
     * its end.
     */
    private IntBuffer mFBOTexture = null;
    private IntBuffer mFBOFrameBuffer = null;

	private Context mContext = null;
    private CaptureFilter mFilter = null;

    /**
     * Size of the image last processed; a change makes process discard any existing filter before
     * building a new one.
     */
    private int mWidth = 0;
    private int mHeight = 0;

    public CaptureDataProcess(Context ctx) {
        mContext = ctx;
    }

    public void init() {
        initOpenGL();
    }

    public void uninit() {
        uninitOpenGL();
    }

    /**
     * Returns the filtered image as JPEG bytes with the orientation from effect_type.rotation
     * applied.
     */
    public byte[] process(byte[] input, MagiclensInfo effect_type) {
        byte[] res = null;
        if (!ApiHelper.isARMv7AndNeon()) {
            res = processBeforeARMv7(input, effect_type, effect_type.fpercent);
        }else{	
	        Options bitmapOptions = new Options();
	        // A bounds-only decode reads the JPEG dimensions without allocating pixels; the filter
	        // decodes the data itself in setCaptureData.
	        bitmapOptions.inJustDecodeBounds = true;
	        BitmapFactory.decodeByteArray(input, 0, input.length, bitmapOptions);
	        int tex_width = bitmapOptions.outWidth;
	        int tex_height = bitmapOptions.outHeight;

	        if (mWidth != tex_width || mHeight != tex_height) {
	            if (mFilter != null) {
	                mFilter.releaseMemory();
	            }
	            mFilter = null;
	        }

	        if (mFilter == null) {
	            mFilter = new CaptureFilter(mContext, tex_width, tex_height);
	        }

	        // The framebuffer must be bound and sized before drawing, so the filter renders into
	        // the texture at full image size.
	        initFBO();
	        setFBOSize(tex_width, tex_height);

	        LogUtil.logV("", "apply bmp width=%d height=%d", tex_width, tex_height);
	        GLES20.glViewport(0, 0, tex_width, tex_height);

            mFilter.setEffect(effect_type.type);
	        mFilter.setPreviewSize(tex_width, tex_height);
	        mFilter.setCaptureData(input, effect_type.fpercent);
	        // Touch data is applied only when both coordinates are positive; 0 or negative means
	        // no touch position.
	        if (effect_type.touchX > 0 && effect_type.touchY > 0)
	            mFilter.setTouchPosition(effect_type.touchX, effect_type.touchY, effect_type.touchWidth, effect_type.touchHeight);

	        if (effect_type.specParam != null) {
	        	mFilter.setFilterSpecParam(effect_type.specParam);
	        }

            float[] mtxFlip = new float[16];
            Matrix.setIdentityM(mtxFlip, 0);
            if (effect_type.camId == 1) {
                // Mirror the image horizontally for camera 1
                Matrix.rotateM(mtxFlip, 0, 180.0f, 0, 1.0f, 0);
                // Mirroring reverses the rotation direction: 90 becomes 270, 270 becomes 90, and 0
                // stays 0 through % 360.
                effect_type.rotation = (360 - effect_type.rotation) % 360;
            }

	        mFilter.draw(mtxFlip);

            LogUtil.startLogTime("capture glReadPixels");
            byte[] jpeg = null;
            if (needAutoLight(effect_type)) {
                // The auto-light variant is chosen when the effect name ends in a segment starting
                // with "sceneauto".
                jpeg = BitmapUtils.glReadPixelsToJpegWithAutoLight(tex_width, tex_height, input);
            } else {
                jpeg = BitmapUtils.glReadPixelsToJpeg(tex_width, tex_height, input);
            }
            LogUtil.stopLogTime("capture glReadPixels");
	                
	        // Rebinding the default framebuffer before uninitFBO deletes the attachment keeps the
	        // deleted framebuffer from staying bound.
	        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

	        mWidth = tex_width;
	        mHeight = tex_height;

	        // The filter is freed after each capture, so the next call always builds a new one.
	        if (mFilter != null) {
	            mFilter.releaseMemory();
	            mFilter = null;
	        }

	        uninitFBO();

            res = ImageProcessJni.SetJpegOrientation(jpeg, effect_type.rotation);
        }
        return res;
    }

    /**
     * Fallback for devices without ARMv7/NEON. It decodes a downsampled Bitmap, converts it to
     * NV21 and feeds it through the preview-data path. The result is read back into the same
     * Bitmap and encoded as JPEG together with the input's EXIF.
     */
    public byte[] processBeforeARMv7(byte[] input, MagiclensInfo effect_type, float fpercent) {
        // Decode to a bitmap and feed the filter NV21 data
        Bitmap bmp = decodeJPEG(input);

        int tex_width = bmp.getWidth();
        int tex_height = bmp.getHeight();
        byte[] yuv = BitmapUtils.bitmapToNV21(bmp);
        if (mWidth != tex_width || mHeight != tex_height) {
            if (mFilter != null) {
                mFilter.releaseMemory();
            }
            mFilter = null;
        }

        if (mFilter == null) {
            mFilter = new CaptureFilter(mContext, tex_width, tex_height);
        }

        initFBO();
        setFBOSize(tex_width, tex_height);

        LogUtil.logV("", "apply bmp width=%d height=%d", tex_width, tex_height);
        GLES20.glViewport(0, 0, tex_width, tex_height);

        mFilter.setEffect(effect_type.type);
        mFilter.setPreviewSize(tex_width, tex_height);
        // The YUV buffer must be allocated for this size before setPreviewData hands it the NV21
        // bytes.
        mFilter.allocateYUVBuffer(tex_width, tex_height);
        mFilter.setPreviewData(yuv, fpercent);
        if (effect_type.touchX > 0 && effect_type.touchY > 0)
            mFilter.setTouchPosition(effect_type.touchX, effect_type.touchY, effect_type.touchWidth, effect_type.touchHeight);

        if (effect_type.specParam != null) {
        	mFilter.setFilterSpecParam(effect_type.specParam);
        }

        float[] mtxFlip = new float[16];
        Matrix.setIdentityM(mtxFlip, 0);
        if (effect_type.camId == 1) {
            // Mirror the image horizontally for camera 1
            Matrix.rotateM(mtxFlip, 0, 180.0f, 0, 1.0f, 0);
            effect_type.rotation = (360 - effect_type.rotation) % 360;
        }

        mFilter.draw(mtxFlip);

        LogUtil.startLogTime("capture glReadPixels");
        if (needAutoLight(effect_type)) {
        	// The rendered pixels overwrite bmp, which is reused as the output instead of
        	// allocating a second Bitmap.
        	BitmapUtils.glReadPixelsToBitmapWithAutoLight(bmp);
        } else {
        	BitmapUtils.glReadPixelsToBitmap(bmp);
        }
        LogUtil.stopLogTime("capture glReadPixels");
        
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        mWidth = tex_width;
        mHeight = tex_height;

        if (mFilter != null) {
            mFilter.releaseMemory();
            mFilter = null;
        }

        uninitFBO();
        // Encoding must finish before recycle frees bmp's pixels.
        byte[] jpeg = BitmapUtil.SaveBitmapToMemoryWidthExif(bmp, input);
        bmp.recycle();
        return ImageProcessJni.SetJpegOrientation(jpeg, effect_type.rotation);
    }

    /**
     * Bitmap-to-Bitmap variant. It renders bmp_in with the effect and writes the pixels into
     * bmp_out. It applies no JPEG orientation, although a camId of 1 still mirrors
     * effect_type.rotation.
     */
    public void process(Bitmap bmp_in, Bitmap bmp_out, MagiclensInfo effect_type) {
        int tex_width = bmp_in.getWidth();
        int tex_height = bmp_in.getHeight();

        if (mWidth != tex_width || mHeight != tex_height) {
            if (mFilter != null) {
                mFilter.releaseMemory();
            }
            mFilter = null;
        }

        if (mFilter == null) {
            mFilter = new CaptureFilter(mContext, tex_width, tex_height);
        }

        initFBO();
        setFBOSize(tex_width, tex_height);

        LogUtil.logV("", "apply bmp width=%d height=%d", tex_width, tex_height);
        GLES20.glViewport(0, 0, tex_width, tex_height);

        // Only this Bitmap path turns on setNeedResRotate.
        mFilter.setNeedResRotate(true);

        mFilter.setEffect(effect_type.type);
        mFilter.setPreviewSize(tex_width, tex_height);
        mFilter.setCaptureData(bmp_in);
        if (effect_type.touchX > 0 && effect_type.touchY > 0)
            mFilter.setTouchPosition(effect_type.touchX, effect_type.touchY, effect_type.touchWidth, effect_type.touchHeight);

        if (effect_type.specParam != null) {
        	mFilter.setFilterSpecParam(effect_type.specParam);
        }

        float[] mtxFlip = new float[16];
        Matrix.setIdentityM(mtxFlip, 0);
        if (effect_type.camId == 1) {
            // Mirror the image horizontally for camera 1
            Matrix.rotateM(mtxFlip, 0, 180.0f, 0, 1.0f, 0);
            effect_type.rotation = (360 - effect_type.rotation) % 360;
        }
        mFilter.draw(mtxFlip);

        LogUtil.startLogTime("capture glReadPixels");
        if (needAutoLight(effect_type)) {
        	BitmapUtils.glReadPixelsToBitmapWithAutoLight(bmp_out);
        } else {
        	BitmapUtils.glReadPixelsToBitmap(bmp_out);
        }
        LogUtil.stopLogTime("capture glReadPixels");
                
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        mWidth = tex_width;
        mHeight = tex_height;

        if (mFilter != null) {
            mFilter.releaseMemory();
            mFilter = null;
        }

        uninitFBO();
    }

    /**
     * True when the last '_'-separated part of the effect type starts with "sceneauto"; e.g.
     * "x_sceneauto2" and "sceneauto" match, "sceneauto_x" does not.
     */
    private boolean needAutoLight(MagiclensInfo effect_type) {
        boolean isAutoLight = false;
        String[] subStr = effect_type.type.split("_");
        if (subStr != null && subStr.length >= 1) {
        	if (subStr[subStr.length-1].startsWith("sceneauto")) {
                isAutoLight = true;
        	}
        }
        return isAutoLight;
    }

    private Bitmap decodeJPEG(byte[] input) {
        Bitmap bmp = null;
        Options options = new Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(input, 0, input.length, options);

        int tw = options.outWidth, th = options.outHeight;

        // Integer division gives the downsample factor: 4000×3000 yields 3, and any side under
        // 1024 yields 0, which the decoder treats as 1, so the image decodes at full size.
        options.inSampleSize = Math.max(tw, th) / 1024;
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Config.ARGB_8888;

        bmp = BitmapFactory.decodeByteArray(input, 0, input.length, options);

        // Drop the last column when the width leaves a remainder of 1 modulo 4
	if (bmp.getWidth() %4 == 1) {
	   Bitmap bmpTmp = bmp;
	   bmp = Bitmap.createBitmap(bmpTmp, 0, 0, bmpTmp.getWidth() - 1, bmpTmp.getHeight());
	   // The uncropped bitmap is recycled once the cropped copy exists, to free its pixel memory.
	   if (bmpTmp != null && !bmpTmp.isRecycled()) bmpTmp.recycle();
	}

        return bmp;
    }

    /**
     * Creates the framebuffer and texture names only; storage is allocated in setFBOSize once the
     * size is known.
     */
    private void initFBO(){
    	mFBOFrameBuffer = IntBuffer.allocate(1);

    	GLES20.glGenFramebuffers(1, mFBOFrameBuffer);
    
    	mFBOTexture = IntBuffer.allocate(1);

    	// generate texture
    	GLES20.glGenTextures(1, mFBOTexture);
    
    	GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mFBOTexture.get(0));
    
    	// texture config
    	GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D , GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
    	GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D , GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
    	GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D , GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
    	GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D , GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }

    private void setFBOSize(int width, int height) {
    	GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFBOFrameBuffer.get(0));

    	GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mFBOTexture.get(0));
    	// A null data pointer allocates uninitialized RGBA storage of width×height for the filter
    	// to draw into.
    	GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);

    	GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, mFBOTexture.get(0), 0);

    	int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
    	// An incomplete framebuffer is only logged; processing carries on and draws regardless.
    	if(status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            LogUtil.logE("", "glCheckFramebufferStatus=%d", status);
        }
    }
    
    private void uninitFBO() {
    	GLES20.glDeleteTextures(1, mFBOTexture);
    	GLES20.glDeleteFramebuffers(1, mFBOFrameBuffer);
    }

    /**
     * Chooses an 8-bit-per-channel RGBA, pbuffer-capable, ES 2 config. The pbuffer is only 1×1
     * because all drawing goes into the framebuffer built per call.
     */
    private void initOpenGL() {
        int[] version = new int[2];
        int[] configSpec = new int[] { EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE,
                8, EGL10.EGL_ALPHA_SIZE, 8, EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT,
                EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE };
        int[] num_config = new int[1];
        EGLConfig[] configs = new EGLConfig[1];
        EGLConfig mEglConfig;

        mEgl = (EGL10) EGLContext.getEGL();
        mEglDisplay = mEgl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        mEgl.eglInitialize(mEglDisplay, version);
        checkEglError("After eglInitialize", mEgl);
        mEgl.eglChooseConfig(mEglDisplay, configSpec, configs, 1, num_config);
        checkEglError("After eglChooseConfig", mEgl);
        mEglConfig = configs[0];

        int[] attrib_list = { EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE };
        mEglContext = mEgl.eglCreateContext(mEglDisplay, mEglConfig, EGL10.EGL_NO_CONTEXT, attrib_list);
        checkEglError("After eglCreateContext", mEgl);

        mEGLSurface = mEgl.eglCreatePbufferSurface(mEglDisplay, mEglConfig, new int[] { EGL10.EGL_WIDTH, 1,
                EGL10.EGL_HEIGHT, 1, EGL10.EGL_NONE });
        // Binds the context to the current thread; every GLES20 call in this class relies on it
        // being current.
        mEgl.eglMakeCurrent(mEglDisplay, mEGLSurface, mEGLSurface, mEglContext);
        checkEglError("After eglMakeCurrent", mEgl);
    }

    private void uninitOpenGL() {
        // Detaches the context from the thread before destroying it and the surface, then
        // terminates the display.
        mEgl.eglMakeCurrent(mEglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        checkEglError("After eglMakeCurrent", mEgl);
        mEgl.eglDestroyContext(mEglDisplay, mEglContext);
        mEgl.eglDestroySurface(mEglDisplay, mEGLSurface);
        mEgl.eglTerminate(mEglDisplay);
    }

    private static void checkEglError(String prompt, EGL10 egl) {
        int error;
        // eglGetError returns and clears the current error, so the loop logs each pending error
        // until it gets EGL_SUCCESS.
        while ((error = egl.eglGetError()) != EGL10.EGL_SUCCESS) {
            LogUtil.logE("checkEglError", "%s: EGL error: 0x%x", prompt, error);
        }
    }
    
    /**
     * Maps a point in an image of tex_width×tex_height to where it lands after rotating the image
     * by angle. It moves the center to the origin, rotates, then moves to the center of the
     * rotated bounds, swapping width and height for 90 and 270. Example: 100×50, angle 90, point
     * (0,0) goes to (-50,-25), then (25,-50), then (50,0).
     */
    private PointF pointRotate(float x, float y, int tex_width, int tex_height, int angle) {
        int w = tex_width, h = tex_height;

        if (angle % 180 != 0) {
            w = tex_height;
            h = tex_width;
        }

        android.graphics.Matrix mat = new android.graphics.Matrix();
        mat.postTranslate(-tex_width/2.0f, -tex_height/2.0f);
        mat.postRotate(angle);
        mat.postTranslate(w/2.0f, h/2.0f);

        float[] p = { x, y };
        mat.mapPoints(p);

        PointF pf = new PointF();
        pf.x = p[0];
        pf.y = p[1];
        return pf;
    }
}
