/*
 * Picks a colour from the preview at the touch point and passes it to the shader as selectedRGB.
 * setSpecParam records a new touch point and marks it as moved. The next setParamRelyedOnBuffer
 * converts the preview frame to a bitmap, samples one pixel, stores its RGB scaled to 0..1 and
 * clears the flag, so later frames skip the conversion. Preview and full size both send the stored
 * colour, and full size also records it as a parameter string.
 */
package com.ixvovo.ucam.modules.magiclens.filtershade;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.hardware.Camera;

import com.ixvovo.ucam.jni.ImageProcessJni;
import com.ixvovo.ucam.modules.magiclens.MagiclensGlRenderData;
import com.ixvovo.ucam.modules.magiclens.math.Vector3F;

import java.util.Locale;

public class SingleColorFilter extends FilterShader {
    private Vector3F mTouchRGB = new Vector3F();
    private PointF mTouchPointF = new PointF(); 
    /**
     * Starts true so that the first buffer is processed.
     */
    private boolean mHasMoved = true;

    public SingleColorFilter(String vsString, String fsString, String filterType, String shaderName) {
        super(vsString, fsString, shaderName);
    }

    public void setSpecParam(Object param) {
        try {
            PointF pf = (PointF)param;
            // An unchanged point leaves the flag as it is, so no new bitmap conversion happens.
            if (mTouchPointF.x != pf.x || mTouchPointF.y != pf.y) {
                mTouchPointF.set(pf);
                mHasMoved  = true;
            }
            
        } catch (ClassCastException e) { }
    }
    
    protected void setShaderParam(int frameWidth, int frameHeight, float touchPointX, float touchPointY, int minXY) {
        float[] selectedRGB = {mTouchRGB.x, mTouchRGB.y, mTouchRGB.z}; 
        setUniform("selectedRGB", selectedRGB);
    }

    public void setParamRelyedOnBuffer(byte[] data) {
        if (mHasMoved) {
            Camera.Size previewSize = MagiclensGlRenderData.getInstance().getPreviewSize();
            Bitmap bitmap = yuv2bitmap(data, previewSize.width, previewSize.height);
            if (bitmap != null) {
                // Touch coordinates are on axes turned a quarter turn from the preview buffer: x
                // is checked against the preview height and y against its width, both exclusive of
                // 0.
                if (mTouchPointF.x > 0 && mTouchPointF.x < previewSize.height
                        && mTouchPointF.y > 0 && mTouchPointF.y < previewSize.width) {
                    // Maps touch (x, y) to bitmap pixel (y, height - x); with a 1280x720 preview,
                    // touch (100, 200) reads pixel (200, 620).
                    int color = bitmap.getPixel((int)mTouchPointF.y, (int) (previewSize.height-mTouchPointF.x));
                    mTouchRGB.x = Color.red(color)/255.0f;
                    mTouchRGB.y = Color.green(color)/255.0f;
                    mTouchRGB.z = Color.blue(color)/255.0f;
                }
                bitmap.recycle();
            }
            // Cleared even when the bitmap could not be made, so no new sample is taken until the
            // point moves.
            mHasMoved  = false;
        }
    }
    
    protected void setFullSizeShaderParam(int frameWidth, int frameHeight, float touchPointX, float touchPointY) {
        float[] selectedRGB = {mTouchRGB.x, mTouchRGB.y, mTouchRGB.z}; 
        setUniform("selectedRGB", selectedRGB);
        
        mFullSizeParam = String.format(Locale.US, "selectedRGB=%f,%f,%f", 
                selectedRGB[0],
                selectedRGB[1],
                selectedRGB[2]
                );
        super.setFullSizeShaderParam(frameWidth, frameHeight, touchPointX, touchPointY);
    }

    private Bitmap yuv2bitmap(byte[] data, int frameWidth, int frameHeight){
        // Returns null when the bitmap cannot be allocated, and the caller then keeps the previous
        // colour.
        int[] rgb = ImageProcessJni.Yuv2RGB888(data, frameWidth, frameHeight);
        Bitmap image = null;
        try{
            image = Bitmap.createBitmap(rgb, frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
        }catch(OutOfMemoryError e){
        }
        return image;
     }
}
