/*
 * Forwards GLSurfaceView's renderer calls on the GL thread to a MagiclensRenderCallback after
 * fixed GL setup, and clears each frame to opaque black first; without a callback from setCallback
 * only the setup and clearing happen.
 */
package com.ixvovo.ucam.modules.magiclens.glprocess;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MagicLensRender implements GLSurfaceView.Renderer {

	private MagiclensRenderCallback mCallback;
	private Context mContext;

	public void setCallback(MagiclensRenderCallback callback) {
		mCallback = callback;
		
	}
	public MagicLensRender(Context context) {
		mContext = context;
	}

	public void onDrawFrame(GL10 glUnused) {
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		if(mCallback != null){
		    // Any exception from the callback is logged and dropped, so a failed frame leaves the
		    // cleared black screen and the GL thread keeps running.
		    try {
		        mCallback.onDrawFrame();
		    } catch (Exception e) {
		        Log.w("MagicLensRender", "NullPointException raised", e);
		    }
		}
	}

	public void onSurfaceChanged(GL10 glUnused, int width, int height) {
		GLES20.glViewport(0, 0, width, height);
		GLES20.glEnable(GLES20.GL_TEXTURE_2D);
		GLES20.glDisable(GLES20.GL_DEPTH_TEST);
		// A row alignment of 1 lets tightly packed rows of any byte width upload, such as
		// odd-width single-byte luma rows.
		GLES20.glPixelStorei (GLES20.GL_UNPACK_ALIGNMENT, 1);
		if(mCallback!=null){
			mCallback.surfaceChanged( width, height);
		}
	}

	public void onSurfaceCreated(GL10 glUnused, EGLConfig config) {
		if(mCallback!=null){
			mCallback.surfaceCreated(mContext);
		}
	}
}
