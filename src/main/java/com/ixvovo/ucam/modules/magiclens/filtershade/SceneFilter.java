/*
 * Supplies the shader with a blurred, downsampled copy of the current frame as a second texture.
 * setParamRelyedOnBuffer records the frame and sizes a reusable buffer. draw then downsamples and
 * smooths the frame into that buffer, uploads it to texture unit 5 as blurMap and runs the base
 * draw. For captures, the JPEG is decoded at reduced size, converted to NV21 and sent through the
 * same path with no downsampling.
 */
package com.ixvovo.ucam.modules.magiclens.filtershade;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import com.ixvovo.ucam.modules.magiclens.glprocess.FilterBase;
import com.ixvovo.ucam.modules.magiclens.glprocess.FilterTexture;
import com.ixvovo.ucam.utils.BitmapUtils;

import java.nio.ByteBuffer;

public class SceneFilter extends FilterShader {
    private int mBlurSample = 2;//downsample factor is 2^mBlurSample
    private ByteBuffer mBlurBuf = null;
    private FilterTexture mBlurTex = null;
    private byte[] mFrame = null;
    private int mFrameWidth;
    private int mFrameHeight;


    public SceneFilter(String vsString, String fsString, String shaderName) {
        super(vsString, fsString, shaderName);
    }
    
    public void setParamRelyedOnBuffer(byte[] framedata, int frameWidth, int frameHeight, float adjustableValue){
        super.setParamRelyedOnBuffer(framedata, frameWidth, frameHeight, adjustableValue);
        // Row length of the downsampled plane, padded up to a multiple of 4 bytes: width 1270 with
        // mBlurSample 2 gives 317, padded to 320.
        int stride = ((frameWidth>>mBlurSample)+3)/4*4;
        int framesize = stride * (frameHeight>>mBlurSample);
        // The buffer only grows; a smaller frame reuses it.
        if (mBlurBuf == null || mBlurBuf.capacity() < framesize ){
            byte buf[] = new byte[framesize];
            mBlurBuf = ByteBuffer.wrap(buf);
        }    
        // The array is not copied here, so draw reads whatever it holds at that time.
        mFrame = framedata;
        mFrameWidth = frameWidth;
        mFrameHeight = frameHeight;
    }
    
    public void setParamRelyedOnCaptureData(byte[]  jpeg){
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length,opts);
            
        int width = opts.outWidth;
        int height = opts.outHeight;
        // A 2048-pixel long side gives 2048 / 512 = 4; a long side under 512 gives 0.
        opts.inSampleSize = Math.max(width, height)/512;
        opts.inJustDecodeBounds = false;
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bmp = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, opts);
        mFrame = BitmapUtils.bitmapToNV21(bmp);
        // Sets the downsample factor to 2^0 = 1; the field is not set back, so later preview
        // frames also use 0.
        mBlurSample = 0;
        setParamRelyedOnBuffer(mFrame, bmp.getWidth(), bmp.getHeight(), 1);
        bmp.recycle();
    }
    
    protected void setParam(int frameWidth, int frameHeight, float touchPointX, float touchPointY, int minXY){
        super.setParam(frameWidth, frameHeight, touchPointX, touchPointY, minXY);
    }  
    
    public void releaseTextureResource(){
        super.releaseTextureResource();
        // Releasing the blur texture makes draw create a new one on its next call.
        if (mBlurTex != null) {
            mBlurTex.releaseTexture();
            mBlurTex = null;
        }
    }
        
    public void draw(FilterBase filter, Context context, int frameWidth, int frameHeight, float touchPointX, float touchPointY, int minXY) {

        // Nothing is drawn, not even the base pass, until setParamRelyedOnBuffer has allocated the
        // buffer.
        if(mBlurBuf != null) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE5);
            // Sized from the frame at first creation; a later change in frame size does not
            // rebuild it.
            if (mBlurTex == null) {
                mBlurTex = new FilterTexture(context, mFrameWidth>>mBlurSample, mFrameHeight>>mBlurSample, 1);
                mBlurTex.setFilter(filter);
            }
            
            int stride = ((mFrameWidth>>mBlurSample)+3)/4*4;
            // Downsamples and then smooths within the same buffer, both using the padded stride,
            // before the upload.
            BitmapUtils.nv21DownSample(mFrame, mFrameWidth,mFrameHeight, mFrameWidth, mBlurSample,  mBlurBuf.array(), stride);
            BitmapUtils.lowDimSmooth(mBlurBuf.array(), mFrameWidth>>mBlurSample, mFrameHeight>>mBlurSample, stride , 15);
            mBlurTex.updateWithData(mBlurBuf, mFrameWidth>>mBlurSample, mFrameHeight>>mBlurSample, 1);

            // The program must be current before setUniformi so that blurMap is set on this
            // shader.
            GLES20.glUseProgram(getProgram());
            mBlurTex.bind(5);
            setUniformi("blurMap", 5);
            super.draw(filter, context, frameWidth, frameHeight, touchPointX, touchPointY, minXY);
            
            // Unit 5 is unbound only after the base draw has used it.
            mBlurTex.unbind(5);
        }
    }
}
