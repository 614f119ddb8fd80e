/*
 * Draws one camera preview frame through the current effect's FilterShader. Each frame is copied
 * under the write lock into mYUVBuffer, which holds a luma plane of width times height bytes
 * followed by a two-channel chroma plane at half width and height. Under the read lock, draw
 * uploads both planes to two textures and binds them to units 0 and 1 for the shader. Effects are
 * swapped by id through ImportShaders, and some effects load extra textures decoded from
 * drawables. mIsSizeChanged and mIsPreviewDataLoaded gate the path: a size change reallocates the
 * buffer on the next frame, and draw is skipped until a frame arrives after any size or surface
 * change.
 */
package com.ixvovo.ucam.modules.magiclens.glprocess;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.text.TextUtils;
import android.util.Log;

import com.ixtanex.selfportrait.util.BitmapUtil;
import com.ixtanex.selfportrait.util.LogUtil;
import com.ixvovo.ucam.Const;
import com.ixvovo.ucam.modules.magiclens.MagiclensGlRenderData;
import com.ixvovo.ucam.modules.magiclens.filtershade.FilterResInfo;
import com.ixvovo.ucam.modules.magiclens.filtershade.FilterShader;
import com.ixvovo.ucam.modules.magiclens.filtershade.ImportShaders;
import com.ixvovo.ucam.utils.CommentUtils;
import com.ixvovo.ucam.variant.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.BufferOverflowException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class MagicLensFilter extends FilterBase{
    
    public final static String TAG = "MagicLensFilter";
    
    public static final String JNI_EFFECT_TYPE_NORMAL = "50";
    protected Context mContext;
    protected FilterShader mCurrFilterShader;
    private String mLastEffectId;
    /**
     * setPreviewData holds the write side while filling mYUVBuffer, and draw holds the read side
     * while uploading it, so a copy and an upload never overlap.
     */
    private final ReadWriteLock mLock = new ReentrantReadWriteLock();
    
    private String mEffectId = null;
    protected FilterTexture  mTextureY = null;
    protected FilterTexture  mTextureUV = null;
    private ImportShaders mImportShaders = null;
    /**
     * Holds one frame of width*height*3/2 bytes; only allocateYUVBuffer replaces it.
     */
    protected byte[] mYUVBuffer = null;
    protected Object mSpecParam = null;
    /**
     * Starts true so that the first setPreviewData sizes the buffer before copying.
     */
    protected boolean mIsSizeChanged = true;
    private float mCurrentX = 0;
    private float mCurrentY = 0;
    /**
     * Cleared on buffer reallocation, size change and surface change, and set once a frame has
     * been copied; draw requires it.
     */
    private boolean mIsPreviewDataLoaded = false;
    
    public MagicLensFilter(Context context, int width, int height) {
        super(context, 2, 2, width, height);
        init(context, width, height);
    }
    
    private void init(Context context, int width, int height) {
        mContext = context;
        // The starting effect comes from the shared singleton. The constructor size sets both the
        // texture sizes and the preview size.
        mEffectId = MagiclensGlRenderData.getInstance().getCurrentEffectType();
        initTexture(context, width, height);
        mImportShaders = new ImportShaders(context);
        mImportShaders.getShaderString(mEffectId);
        mCurrFilterShader = mImportShaders.getFilterShader(mEffectId, mEffectId);
        mPreviewWidth = width;
        mPreviewHeight = height;
    }
    
    public boolean switchEffect(String effect) {
        boolean result = false;
        // Returns false and does nothing for null or for the effect already in use; switching "a"
        // to "a" reloads no shader or textures.
        if(effect != null && !effect.equals(mEffectId)){
            result = true;
            setEffect(effect);
        }
        return result;
    }
    
    public void setEffect(String effect){
        mLastEffectId = mEffectId;
        mEffectId = effect;
        FilterShader lastShader = mCurrFilterShader;
        // The new shader is fetched before the old one is recycled. createTextureResource runs
        // after the swap, so the resource textures attach to the new shader.
        mCurrFilterShader = mImportShaders.getFilterShader(mEffectId, mEffectId);
        if(Build.UCAM_FULL_SIZE.isOn()){
            copyFile(effect, false);
        }
        // A switch to or from "filter_001.fs" keeps the touch point. Any other switch recentres
        // it; a 640x480 preview gives (320, 240).
        if(!"filter_001.fs".equals(effect)
                && !"filter_001.fs".equals(mLastEffectId)) {
            mTouchX = mPreviewWidth / 2.0f;
            mTouchY = mPreviewHeight / 2.0f;
        }
        createTextureResource();
        if (lastShader != null)
            lastShader.recycle();
        mImportShaders.getShaderString(effect);
    }
    
    private void createTextureResource() {
        // Effects with no resource textures skip this. If mCurrFilterShader is null, the textures
        // are built but not attached.
        if (FilterResInfo.isNeedResourceTexture(mEffectId)) {
            List<Integer> ids = FilterResInfo.getDrawableID(mEffectId);
            int size = ids.size();
            List<FilterTexture> textures = new ArrayList<FilterTexture>(size);
            for (int i = 0; i < size; i++) {
                Bitmap textureBmp = createTextureResBitmap(ids.get(i));
                FilterTexture textureResource = new FilterTexture(
                        textureBmp);
                // The bitmap is recycled right after FilterTexture is built from it, so nothing
                // later may read textureBmp.
                textureBmp.recycle();
                textures.add(textureResource);
            }
            if (mCurrFilterShader != null) {
                mCurrFilterShader.setTextureResource(textures);
            }
        }
    }

    protected Bitmap createTextureResBitmap(int resId) {
        BitmapFactory.Options option = new BitmapFactory.Options();
        // With inScaled false the drawable is decoded at its stored pixel size, without density
        // scaling.
        option.inScaled = false;
        option.inDensity = 4;
        Bitmap textureBmp = BitmapFactory.decodeResource(
                mContext.getResources(), resId, option);
        if(MagiclensGlRenderData.getInstance().getCameraId() == 1
                && FilterResInfo.isNeedRotateDrawable(resId)){
            textureBmp = BitmapUtil.MirrorConvert(textureBmp, 0, true);
        }
        return textureBmp;
    }
    
    private void copyFile(String effectId, boolean override) {
        if (!TextUtils.isEmpty(effectId)
                && FilterResInfo.isNeedResourceTexture(effectId)) {
            // The ids come from mEffectId, which setEffect has already set to effectId before
            // calling this.
            List<Integer> ids = FilterResInfo.getDrawableID(mEffectId);
            for (int resId : ids) {
                String dist = mContext.getResources().getResourceEntryName(
                        resId)
                        + ".png";
                File fd = new File("/data/data/com.ixvovo.ucam/texture/" + dist);
                // When a file exists and override is false, the whole method returns, so the
                // remaining drawables of this effect are not copied either.
                if (fd.exists() && !override) {
                    Log.d(TAG, dist + " exists and not override.");
                    return;
                }
                if (!fd.getParentFile().exists()) {
                    // mkdir creates only the last directory level, so its parent must already
                    // exist.
                    fd.getParentFile().mkdir();
                }
                InputStream is = null;
                try {
                    is = mContext.getResources().openRawResource(resId);
                    // A failure is only logged; the input stream is closed in finally either way.
                    if (!copyToFile(is, fd)) {
                        Log.w(TAG, "Fail copy " + dist + " =>"
                                + fd.getAbsolutePath());
                    }
                } finally {
                    CommentUtils.closeSilently(is);
                }
            }
        }
    }
    
    /**
     * Replaces destFile with everything read from inputStream, 4096 bytes at a time, until read
     * returns -1. Even if a read fails, the output is flushed, synced to disk and closed, and a
     * failed sync is ignored. Any IOException, including failure to open the file, gives false.
     * The caller keeps the input stream and must close it.
     */
    public static boolean copyToFile(InputStream inputStream, File destFile) {
        try {
            if (destFile.exists()) {
                destFile.delete();
            }
            FileOutputStream out = new FileOutputStream(destFile);
            try {
                byte[] buffer = new byte[4096];
                int bytesRead;
                while ((bytesRead = inputStream.read(buffer)) >= 0) {
                    out.write(buffer, 0, bytesRead);
                }
            } finally {
                out.flush();
                try {
                    out.getFD().sync();
                } catch (IOException e) {
                }
                out.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
    
    /**
     * The singleton must already hold a preview size. The buffer is resized before the parent
     * takes the new dimensions.
     */
    public void setPreviewSize() {
        Camera.Size size = MagiclensGlRenderData.getInstance().getPreviewSize();
        allocateYUVBuffer(size.width, size.height);
        super.setPreviewSize(size.width, size.height);
    }
    
    protected void allocateYUVBuffer(int weight, int height) {
        // A zero width or height leaves the buffer and the loaded flag unchanged.
        if(weight != 0 && height != 0){
            LogUtil.logV(TAG, "allocateYUVBuffer width=%d height=%d", weight, height);
            // Cleared so draw waits for a frame copied at the new size.
            mIsPreviewDataLoaded = false;
            int framesize = weight * height;
            // Reallocates whenever the array length differs from the needed size.
            // Example: 640x480 gives framesize 307200 and a buffer of 460800 bytes. After an
            // OutOfMemoryError the old buffer is kept.
            if (mYUVBuffer == null || mYUVBuffer.length != framesize * 3 / 2) {
                try {
                    mYUVBuffer = new byte[framesize * 3 / 2];
                } catch (OutOfMemoryError e) {
                }
            }
        }
    }

    private void initTexture(Context context, int width, int height){
        mTextureY = new FilterTexture(context, width, height, 1);
        mTextureY.setFilter(this);
        // The chroma texture has half the width and height and two bytes per texel; the shift
        // drops an odd pixel, so 641x481 gives 320x240.
        mTextureUV = new FilterTexture(context, width >> 1, height >> 1, 2);
        mTextureUV.setFilter(this);
    }
    
    public void reinitTexture(){
        // Rebuilds at the current preview size, not the constructor size.
        releaseTexture();
        initTexture(mContext, mPreviewWidth, mPreviewHeight);
    }
    
    public void releaseTexture(){
        if(mTextureY != null){
            mTextureY.releaseTexture();
            mTextureY = null;
        }
        if(mTextureUV != null){
            mTextureUV.releaseTexture();
            mTextureUV = null;
        }
    }
    
    /**
     * Afterwards draw does nothing, because it needs both textures, until reinitTexture runs. The
     * shader stays null until setEffect fetches one.
     */
    public void releaseMemory(){
        releaseTexture();
        if (mCurrFilterShader != null) {
            mCurrFilterShader.recycle();
            mCurrFilterShader = null;
        }
    }

    public boolean setPreviewData(byte[] data, float fpercent) {
        // A pending size change is applied before the lock is taken, so the buffer is reallocated
        // outside the lock.
        if(mIsSizeChanged){
            setPreviewSize();
            mIsSizeChanged = false;
        }
        boolean isWritDataSucess = true;
        try {
            mLock.writeLock().lock();
            int framesize = mPreviewWidth * mPreviewHeight;
            // For 640x480, framesize is 307200 and bufSize is 460800: luma first, chroma after.
            int bufSize = framesize + framesize / 2;
            // If either array is shorter than bufSize, no bytes are copied. The buffer keeps its
            // earlier contents, and the frame still counts as loaded.
            if (mYUVBuffer != null
                    && mYUVBuffer.length >= bufSize && data.length >= bufSize) {
                System.arraycopy(data, 0, mYUVBuffer, 0, bufSize);
            }
            if (mYUVBuffer != null && mCurrFilterShader != null) {
                mCurrFilterShader.setParamRelyedOnBuffer(mYUVBuffer, mPreviewWidth, mPreviewHeight, fpercent);
            }
            mIsPreviewDataLoaded = true;
        } catch (BufferOverflowException e) {
            isWritDataSucess = false;
        }catch (NullPointerException e) {
            isWritDataSucess = false;
        } finally {
            mLock.writeLock().unlock();
        }
        return isWritDataSucess;
    }

    /**
     * Draws only when the buffer and both textures exist and a frame has been loaded. In full-size
     * builds the buffer length must also match the current preview size exactly.
     */
    @Override
    public void draw(float[] MVPMatrix) {
        if(mYUVBuffer != null  && mTextureY != null
                && mTextureUV != null
                && (!Build.UCAM_FULL_SIZE.isOn()
                        || mYUVBuffer.length == (mPreviewWidth * mPreviewHeight * 3 / 2))
                // 切换分辨率时SurfaceChanged中可能会导致相机镜头含有除预览数据以外的杂质,所以在此添加限制
                && mIsPreviewDataLoaded
                ){
            mLock.readLock().lock();
            if (mYUVBuffer != null) {
                mTextureY.updateWithData(mYUVBuffer, 0, mPreviewWidth, mPreviewHeight,
                        1);
                // The chroma plane starts right after the luma plane, at offset width*height, with
                // half the width and height.
                mTextureUV.updateWithData(mYUVBuffer, mPreviewWidth * mPreviewHeight, mPreviewWidth / 2, mPreviewHeight / 2,
                        2);
            }
            mLock.readLock().unlock();
    
            // Units 0 and 1 match the sampler values set below for "texture" and "texture2".
            mTextureY.bind(0);
            mTextureUV.bind(1);
            if (mCurrFilterShader != null) {
                // The spec parameter from setFilterSpecParam and the touch point are passed on
                // every frame.
                mCurrFilterShader.setSpecParam(mSpecParam);
                mCurrFilterShader.setUniform("uMVPMatrix", MVPMatrix);
                mCurrFilterShader.setUniformi("texture", 0);
                mCurrFilterShader.setUniformi("texture2", 1);
                mCurrFilterShader.draw(this, mContext,
                        mPreviewWidth, mPreviewHeight, mTouchX, mTouchY, getYTextureSize());
            }
            // Textures are unbound in the reverse order of binding.
            mTextureUV.unbind(1);
            mTextureY.unbind(0);
        }
    }
    
    public void setFilterSpecParam(Object object){
        mSpecParam = object;
    }

    public void setTouchPosition(int surfaceWidth, int surfaceHeight) {
        // Recomputes the preview position from the last raw touch, for example after the surface
        // size changes.
        setTouchPosition(mCurrentX, mCurrentY, surfaceWidth, surfaceHeight);
    }

    public void setTouchPosition(float x, float y,
            int surfaceWidth, int surfaceHeight) {
        mCurrentX = x;
        mCurrentY = y;
        // Surface y scales to preview width and surface x to preview height. For a 640x480 preview
        // on a 1080x1440 surface, touch (270, 360) gives glx 160 and gly 120. The back camera then
        // sets (160, 360), a front camera without revert sets (480, 360), and one with revert sets
        // (360, 480).
        float glx = mPreviewWidth * y / surfaceHeight;
        float gly = mPreviewHeight * x / surfaceWidth;
        if(MagiclensGlRenderData.getInstance().getCameraId() == Const.CAMERA_BACK){
            setPosition(glx, mPreviewHeight - gly);
        }else{
            boolean needRevert = CommentUtils.calcNeedRevert(MagiclensGlRenderData.getInstance().getCameraId());
            if(!needRevert) {
                setPosition(mPreviewWidth - glx, mPreviewHeight - gly);
            } else {
                setPosition(mPreviewHeight - gly, mPreviewWidth - glx);
            }
        }
    }

    public void notifySizeChange() {
        // The next setPreviewData reallocates the buffer, and draw is skipped until that frame
        // arrives.
        mIsSizeChanged = true;
        mIsPreviewDataLoaded = false;
    }

    public void onSurfaceChanged() {
        mIsPreviewDataLoaded = false;
    }

}
