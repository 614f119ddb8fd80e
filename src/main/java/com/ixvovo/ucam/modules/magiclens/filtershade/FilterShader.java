package com.ixvovo.ucam.modules.magiclens.filtershade;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import com.ixvovo.ucam.modules.NormalModule;
import com.ixvovo.ucam.modules.magiclens.glprocess.FilterBase;
import com.ixvovo.ucam.modules.magiclens.glprocess.FilterTexture;
import com.ixvovo.ucam.variant.Build;

import java.util.HashMap;
import java.util.List;

/**
 * One effect: a GL program built from a vertex and a fragment shader, with its uniforms and the
 * resource textures it samples. Subclasses set the uniforms of their effect in setShaderParam
 * (preview) and setFullSizeShaderParam (full-size capture, which also fills mFullSizeParam).
 * Resource textures are bound from unit 2 on, as "resourceTexture", "resourceTexture2", ...
 */
public class FilterShader {
    private static final String TAG = "FilterShader";
    private static final int FIRST_RESOURCE_UNIT = 2;

    protected String mFullSizeParam = null;
    protected boolean mIsCaptureMode = false;

    private String mShaderName;
    private int mProgram = 0;
    private int mVertexShader = 0;
    private int mFragmentShader = 0;
    private String mPositionName = "aPosition";
    private String mTexCoordName = "aTextureCoord";
    private List<FilterTexture> mTextureResource = null;
    private HashMap<String, Integer> mUniformLocations = new HashMap<String, Integer>();

    public FilterShader(String vsString, String fsString, String shaderName) {
        mShaderName = shaderName;
        if (vsString == null || fsString == null) {
            Log.w(TAG, "no shader source for " + shaderName);
            return;
        }
        mVertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vsString);
        mFragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fsString);
        // Any failure leaves mProgram at 0. Shaders already built stay held until recycle(), which
        // FilterUtil.createShader calls when the program is 0.
        if (mVertexShader == 0 || mFragmentShader == 0) {
            return;
        }
        int program = GLES20.glCreateProgram();
        if (program == 0) {
            return;
        }
        GLES20.glAttachShader(program, mVertexShader);
        GLES20.glAttachShader(program, mFragmentShader);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            Log.w(TAG, "link failed " + shaderName + ": " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return;
        }
        mProgram = program;
    }

    private int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        if (shader == 0) {
            return 0;
        }
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        // GL never hands out 0 as a shader id, so 0 serves as the failure value.
        if (compiled[0] == 0) {
            Log.w(TAG, "compile failed " + mShaderName + ": " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    /**
     * Names of the position and texture coordinate attributes in the vertex shader.
     */
    public void setAttributeNames(String positionName, String texCoordName) {
        mPositionName = positionName;
        mTexCoordName = texCoordName;
    }

    public int getProgram() {
        return mProgram;
    }

    public String getShaderName() {
        return mShaderName;
    }

    public String getFullSizeParam() {
        return mFullSizeParam;
    }

    private int getUniformLocation(String name) {
        Integer location = mUniformLocations.get(name);
        if (location == null) {
            // A missing uniform caches -1, and GL ignores a glUniform call on -1. The cache
            // belongs to this program, so recycle() clears it.
            location = GLES20.glGetUniformLocation(mProgram, name);
            mUniformLocations.put(name, location);
        }
        return location;
    }

    /**
     * Sets a float uniform of 1 to 4 components, or a 4x4 matrix for 16 values, on this program.
     */
    public void setUniform(String name, float[] value) {
        if (mProgram == 0 || value == null) return;
        // glUniform calls act on the program in use, so this one is selected first.
        GLES20.glUseProgram(mProgram);
        int location = getUniformLocation(name);
        switch (value.length) {
            case 1:
                GLES20.glUniform1fv(location, 1, value, 0);
                break;
            case 2:
                GLES20.glUniform2fv(location, 1, value, 0);
                break;
            case 3:
                GLES20.glUniform3fv(location, 1, value, 0);
                break;
            case 4:
                GLES20.glUniform4fv(location, 1, value, 0);
                break;
            // Sixteen values are always sent as a 4x4 matrix, never as a vec4 array.
            case 16:
                GLES20.glUniformMatrix4fv(location, 1, false, value, 0);
                break;
            default:
                // Any other length sets nothing.
                Log.w(TAG, "uniform " + name + " has " + value.length + " values");
                break;
        }
    }

    public void setUniformi(String name, int value) {
        if (mProgram == 0) return;
        GLES20.glUseProgram(mProgram);
        GLES20.glUniform1i(getUniformLocation(name), value);
    }

    /**
     * Preview uniforms of the effect; the touch point is in preview pixels and minXY is the side of
     * the square Y texture.
     */
    protected void setShaderParam(int frameWidth, int frameHeight, float touchPointX, float touchPointY, int minXY) {
    }

    /**
     * Full-size uniforms of the effect. Subclasses fill mFullSizeParam first and then call this,
     * which hands it to the camera parameters ("ext-mode-param").
     */
    protected void setFullSizeShaderParam(int frameWidth, int frameHeight, float touchPointX, float touchPointY) {
        // This is a static field, so the last shader to call this decides what the capture gets.
        NormalModule.mMagiclensParams = mFullSizeParam;
    }

    /**
     * Sets the uniforms for one draw. With full-size capture on, the full-size values are
     * refreshed first, and the preview values then set over them.
     */
    protected void setParam(int frameWidth, int frameHeight, float touchPointX, float touchPointY, int minXY) {
        if (Build.UCAM_FULL_SIZE.isOn()) {
            // Both steps may set the same uniforms, as CircleBlurFilter does with center and
            // radius. The preview values, set last, are the ones drawn.
            setFullSizeShaderParam(frameWidth, frameHeight, touchPointX, touchPointY);
        }
        setShaderParam(frameWidth, frameHeight, touchPointX, touchPointY, minXY);
    }

    /**
     * Called with each frame's NV21 buffer before it is drawn; the default hands it to the
     * one-argument form.
     */
    public void setParamRelyedOnBuffer(byte[] frame, int frameWidth, int frameHeight, float adjustableValue) {
        setParamRelyedOnBuffer(frame);
    }

    public void setParamRelyedOnBuffer(byte[] frame) {
    }

    /**
     * Called with the captured JPEG when the effect is applied to a picture.
     */
    public void setParamRelyedOnCaptureData(byte[] jpeg) {
    }

    public void setCaptureMode(boolean isCaptureMode) {
        mIsCaptureMode = isCaptureMode;
    }

    public void setSpecParam(Object param) {
    }

    public int getBeautifyLevel() {
        return 0;
    }

    /**
     * Takes over the resource textures; the ones held before are released.
     */
    public void setTextureResource(List<FilterTexture> textures) {
        // The previous textures are released before the new list is taken over.
        releaseTextureResource();
        mTextureResource = textures;
    }

    public void releaseTextureResource() {
        if (mTextureResource != null) {
            for (FilterTexture texture : mTextureResource) {
                texture.releaseTexture();
            }
            mTextureResource = null;
        }
    }

    /**
     * Draws the filter's mesh with this program: binds the resource textures, sets the uniforms
     * and draws.
     */
    public void draw(FilterBase filter, Context context, int frameWidth, int frameHeight, float touchPointX, float touchPointY, int minXY) {
        // A shader that failed to build draws nothing.
        if (mProgram == 0) return;
        GLES20.glUseProgram(mProgram);
        int count = mTextureResource == null ? 0 : mTextureResource.size();
        for (int i = 0; i < count; i++) {
            // Texture i is bound to unit 2 + i; units below FIRST_RESOURCE_UNIT are not touched
            // here. The first sampler is "resourceTexture", the second "resourceTexture2".
            mTextureResource.get(i).bind(FIRST_RESOURCE_UNIT + i);
            setUniformi(i == 0 ? "resourceTexture" : "resourceTexture" + (i + 1), FIRST_RESOURCE_UNIT + i);
        }
        // Textures are bound and the program is in use before the uniforms are set and the mesh
        // drawn.
        setParam(frameWidth, frameHeight, touchPointX, touchPointY, minXY);
        filter.drawMesh(GLES20.glGetAttribLocation(mProgram, mPositionName),
                GLES20.glGetAttribLocation(mProgram, mTexCoordName));
        for (int i = 0; i < count; i++) {
            mTextureResource.get(i).unbind(FIRST_RESOURCE_UNIT + i);
        }
    }

    /**
     * Frees the program, its shaders and its resource textures.
     */
    public void recycle() {
        // Each handle is zeroed after deletion, so a second call does nothing more.
        releaseTextureResource();
        if (mProgram != 0) {
            GLES20.glDeleteProgram(mProgram);
            mProgram = 0;
        }
        if (mVertexShader != 0) {
            GLES20.glDeleteShader(mVertexShader);
            mVertexShader = 0;
        }
        if (mFragmentShader != 0) {
            GLES20.glDeleteShader(mFragmentShader);
            mFragmentShader = 0;
        }
        mUniformLocations.clear();
    }
}
