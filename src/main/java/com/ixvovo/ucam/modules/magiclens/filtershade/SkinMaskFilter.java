/*
 * Computes a small skin mask on the CPU from the latest camera frame, uploads it as a texture on
 * unit 5, and lets the shader sample it during the base FilterShader pass. setParamRelyedOnBuffer
 * keeps the frame. draw turns that frame into the mask and binds it around the parent draw.
 * releaseTextureResource frees the texture so the next draw creates a new one.
 */
package com.ixvovo.ucam.modules.magiclens.filtershade;

import android.content.Context;
import android.graphics.Point;
import android.opengl.GLES20;

import com.ixtanex.selfportrait.util.LogUtil;
import com.ixvovo.ucam.modules.magiclens.glprocess.FilterBase;
import com.ixvovo.ucam.modules.magiclens.glprocess.FilterTexture;
import com.ixvovo.ucam.utils.BitmapUtils;

import java.nio.ByteBuffer;

public class SkinMaskFilter extends FilterShader {
    private static final int MASK_WIDTH = 80;
    private static final int MASK_HEIGHT = 80;

    private byte[] mFrame = null;
    private Point mMaskSize = new Point();
    private ByteBuffer mMaskBuf = null;
    private FilterTexture mMaskTex = null;

    public SkinMaskFilter(String vertex, String fragment, String spparam) {
        super(vertex, fragment, spparam);
        // Mask storage is a fixed 80×80 one-byte buffer (6400 bytes), reused for every frame;
        // getSkinMask writes straight into its backing array.
        mMaskBuf = ByteBuffer.wrap(new byte[MASK_WIDTH*MASK_HEIGHT]);
    }

    @Override
	public void setParamRelyedOnBuffer(byte[] frame, int preview_w, int preview_h, float fpercent) {
    	super.setParamRelyedOnBuffer(frame, preview_w, preview_h, fpercent);
        // Only the reference is kept; draw later computes the mask from whatever this array holds
        // at that time.
        mFrame = frame;
	}

    @Override
	public void releaseTextureResource() {
        super.releaseTextureResource();
        if (mMaskTex != null) {
            mMaskTex.releaseTexture();
            mMaskTex = null;
        }
    }

    @Override
    protected void setFullSizeShaderParam(int w, int h, float tx, float ty) {
        float[] imgsize = { (float)w, (float)h  };
        setUniform("img_size", imgsize);

        super.setFullSizeShaderParam(w, h, tx, ty);
    }

	@Override
    public void draw(FilterBase filter, Context cx, int w, int h, float tx, float ty, int win_ssize) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE5);
        // Created on the first draw, and again after releaseTextureResource has cleared it.
        if (mMaskTex == null) {
            mMaskTex = new FilterTexture(cx, MASK_WIDTH, MASK_HEIGHT, 1);
            mMaskTex.setFilter(filter);
        }

        // The frame must be at least w*h*3/2 bytes, the size of a 4:2:0 YUV frame; for 640×480
        // that is 460800. A shorter or missing frame leaves the last uploaded mask in place.
        if (mFrame != null && mFrame.length >= (w * h * 3 / 2)) {
            // skin mask
            LogUtil.startLogTime("getSkinMask");
            BitmapUtils.getSkinMask(mFrame, w, h, mMaskBuf.array(), mMaskSize);
            LogUtil.stopLogTime("getSkinMask");
            // Uploads only the mask size that getSkinMask reported in mMaskSize, not necessarily
            // the full 80×80.
            mMaskTex.updateWithData(mMaskBuf, mMaskSize.x, mMaskSize.y, 1);
        }

        // The program must be current before setUniformi, so that skin_mask on this shader reads
        // texture unit 5.
        GLES20.glUseProgram(getProgram());
        mMaskTex.bind(5);
        setUniformi("skin_mask", 5);

        LogUtil.startLogTime("draw");
        super.draw(filter, cx, w, h, tx, ty, win_ssize);
        LogUtil.stopLogTime("draw");
        mMaskTex.unbind(5);
    }

}
