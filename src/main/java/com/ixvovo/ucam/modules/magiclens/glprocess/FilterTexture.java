/*
 * Wraps one GL 2D texture that is filled either once from a Bitmap at construction or repeatedly
 * from raw byte frames. updateWithData allocates square storage, with side FilterBase.powerOfTwo
 * of the larger frame dimension, only when the texture is new or that side or the texel size
 * changes. Otherwise it just overwrites the lower-left width x height region, so frames of a
 * steady size cost no reallocation. bind and unbind attach it to a texture unit for drawing, and
 * releaseTexture deletes it so the next update creates a fresh one. All calls need a current GL
 * context on the calling thread.
 */
package com.ixvovo.ucam.modules.magiclens.glprocess;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;

/**
 * One GL texture. A data texture (bytes per texel 1 = luminance, 2 = luminance-alpha, 4 = RGBA)
 * keeps its pixels in the lower-left corner of a square power-of-two texture, as FilterBase's
 * texture coordinates expect. A bitmap texture is uploaded whole at construction, so the caller
 * may recycle the bitmap right after.
 */
public class FilterTexture {
    private int mTextureId = 0;
    private int mWidth;
    private int mHeight;
    private int mBytesPerTexel;
    /**
     * Side of the square storage last allocated by updateWithData; 0 means none, which forces the
     * next update to allocate.
     */
    private int mSide = 0;
    private FilterBase mFilter = null;

    public FilterTexture(Context context, int width, int height, int bytesPerTexel) {
        mWidth = width;
        mHeight = height;
        mBytesPerTexel = bytesPerTexel;
    }

    public FilterTexture(Bitmap bitmap) {
        mWidth = bitmap.getWidth();
        mHeight = bitmap.getHeight();
        mBytesPerTexel = 4;
        // createTexture leaves the new texture bound, so the upload below lands in it; it wraps
        // with GL_REPEAT, unlike the clamped data textures.
        mTextureId = createTexture(GLES20.GL_REPEAT);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
    }

    /**
     * The filter whose frame this texture carries.
     */
    public void setFilter(FilterBase filter) {
        mFilter = filter;
    }

    private static int createTexture(int wrap) {
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, wrap);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, wrap);
        return ids[0];
    }

    private static int format(int bytesPerTexel) {
        switch (bytesPerTexel) {
            case 1:
                return GLES20.GL_LUMINANCE;
            case 2:
                return GLES20.GL_LUMINANCE_ALPHA;
            case 3:
                return GLES20.GL_RGB;
            default:
                return GLES20.GL_RGBA;
        }
    }

    /**
     * Uploads width x height texels starting at offset of data.
     */
    public void updateWithData(byte[] data, int offset, int width, int height, int bytesPerTexel) {
        if (data == null) return;
        // Clamps to the bytes left after offset: width 4, height 2 at 2 bytes per texel asks for
        // 16, but a 20-byte array at offset 8 gives min(16, 12) = 12.
        int length = Math.min(width * height * bytesPerTexel, data.length - offset);
        if (length <= 0) return;
        // slice makes the buffer start at offset, so GL reads from position 0 of the view.
        updateWithData(ByteBuffer.wrap(data, offset, length).slice(), width, height, bytesPerTexel);
    }

    public void updateWithData(ByteBuffer data, int width, int height, int bytesPerTexel) {
        if (data == null || width <= 0 || height <= 0) return;
        int side = FilterBase.powerOfTwo(Math.max(width, height));
        // A bitmap texture has mSide 0, so its first data update also reallocates it as square
        // storage, keeping its GL_REPEAT wrap.
        if (mTextureId == 0 || side != mSide || bytesPerTexel != mBytesPerTexel) {
            if (mTextureId == 0) {
                mTextureId = createTexture(GLES20.GL_CLAMP_TO_EDGE);
            }
            mSide = side;
            mBytesPerTexel = bytesPerTexel;
            int format = format(bytesPerTexel);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureId);
            // A null pixel pointer only reserves side x side storage; its contents stay undefined
            // until the sub-image upload below.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, format, side, side, 0, format,
                    GLES20.GL_UNSIGNED_BYTE, null);
        }
        mWidth = width;
        mHeight = height;
        int format = format(bytesPerTexel);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureId);
        // Writes at (0, 0), the lower-left corner in GL texture space; texels outside width x
        // height keep whatever they held.
        GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, width, height, format,
                GLES20.GL_UNSIGNED_BYTE, data);
    }

    public void bind(int unit) {
        // Units count from GL_TEXTURE0, so unit 1 selects GL_TEXTURE1 for a sampler set to 1.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureId);
    }

    public void unbind(int unit) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    public void releaseTexture() {
        if (mTextureId != 0) {
            GLES20.glDeleteTextures(1, new int[] {mTextureId}, 0);
            mTextureId = 0;
            // Resetting the side together with the id makes the next updateWithData create and
            // allocate a new clamped texture.
            mSide = 0;
        }
    }
}
