/*
 * Drives a numbered colour-style shader. The number parsed from the filter type becomes a float
 * type uniform, which is sent with the frame centre in preview and written into a parameter string
 * for full-size rendering.
 */
package com.ixvovo.ucam.modules.magiclens.filtershade;

import java.util.Locale;

public class InstagramFilter extends FilterShader {

    private int mType = 0;
    private final static float START_VALUDE = 0.05f; 
    private final static float PACE_LENGTH = 0.1f; 

    public InstagramFilter(String vsString, String fsString, String filterType, String shaderName) {
        super(vsString, fsString, shaderName);
        // filterType must be "instagram" followed by an integer, for example instagram3 gives
        // mType 3; anything else makes parseInt throw.
        mType = Integer.parseInt(filterType.substring("instagram".length()));
    }

    public void setShaderParam(int frameWidth, int frameHeight, float touchPointX, float touchPointY, int minXY) {
        float[] type = getType();
        setUniform("type", type);
        // Centre in units of minXY: a 1280x720 frame with minXY 720 gives about (0.889, 0.5).
        float[] center = {frameWidth/(2.0f*minXY), frameHeight/(2.0f*minXY)};
        setUniform("center", center);
    }
    
    private float[] getType() {
        // Maps the index to 0.05 + 0.1 * index, so index 3 gives 0.35.
        float[] type = {START_VALUDE+PACE_LENGTH*mType};
        return type;
    }

    protected void setFullSizeShaderParam(int frameWidth, int frameHeight,float touchPointX, float touchPointY) {
        float[] type = getType();
        setUniform("type", type);
        // Locale.US keeps the decimal point a dot whatever the device locale.
        mFullSizeParam = String.format(Locale.US, "type=%f;TEXTURE=resourceTexture,%sres_instagram_lomocolor.png",
                type[0],
                "/data/data/com.ixvovo.ucam/texture/"
                );
        super.setFullSizeShaderParam(frameWidth, frameHeight, touchPointX, touchPointY);
    }
}
