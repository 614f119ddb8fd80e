/*
 * Feeds the shader the frame size and an integer transform code that is non-zero only while the
 * front camera is active. The code is fixed in the constructor: REVERT_X by default and ROTATE_90
 * on one device model. The full-size path runs the base setup and then sends the same uniforms.
 */
package com.ixvovo.ucam.modules.magiclens.filtershade;

import com.ixvovo.ucam.Const;
import com.ixvovo.ucam.compatible.Models;
import com.ixvovo.ucam.modules.magiclens.MagiclensGlRenderData;

public class FrontCameraImageFilter extends FilterShader{

    private static final int TRANS_NONE = 0;
    private static final int REVERT_X = 1;
    private static final int ROTATE_90 = 2;

    /**
     * Value sent as isFrontCamera whenever the front camera is in use; it does not change after
     * construction.
     */
    private int mTransType = REVERT_X;

    public FrontCameraImageFilter(String vsString, String fsString, String filterType, String shaderName){
        super(vsString, fsString, shaderName);
        if("Lenovo_A60".equals(Models.getModel())){
            mTransType = ROTATE_90;
        }
    }
    
    protected void setShaderParam(int frameWidth, int frameHeight, float touchPointX, float touchPointY, int minXY){
        float[] imgSize = new float[]{frameWidth, frameHeight};
        setUniform("imgSize", imgSize);
        // Any camera id other than the front one sends 0 (TRANS_NONE).
        int isFrontCamera = TRANS_NONE;
        if (MagiclensGlRenderData.getInstance().getCameraId() == Const.CAMERA_FRONT) {
            isFrontCamera = mTransType;
        }
        setUniformi("isFrontCamera", isFrontCamera);
    }
    
    protected void setFullSizeShaderParam(int frameWidth, int frameHeight, float touchPointX, float touchPointY){
        super.setFullSizeShaderParam(frameWidth, frameHeight, touchPointX, touchPointY);
        // minXY is never read here, so 0 is passed.
        setShaderParam(frameWidth, frameHeight, touchPointX, touchPointY, 0);
    }
}
