/*
 * Adds an isMatTrans integer uniform, 1 by default and 0 on one device model, on top of the frame
 * size and front-camera code set by FrontCameraImageFilter.
 */
package com.ixvovo.ucam.modules.magiclens.filtershade;

import com.ixvovo.ucam.compatible.Models;

public class MangaFilter extends FrontCameraImageFilter{

    private int isMatTrans = 1;
    public MangaFilter(String vsString, String fsString, String filterType, String shaderName) {
        super(vsString, fsString, filterType, shaderName);
        if("MI_3".equals(Models.getModel())){
            isMatTrans = 0;
        }
    }
    
    protected void setShaderParam(int frameWidth, int frameHeight, float touchPointX, float touchPointY, int minXY) {
        super.setShaderParam(frameWidth, frameHeight, touchPointX, touchPointY, minXY);
        setUniformi("isMatTrans", isMatTrans);
    }
}
