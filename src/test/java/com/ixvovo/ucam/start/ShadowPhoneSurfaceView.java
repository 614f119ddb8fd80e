package com.ixvovo.ucam.start;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Host part: the phone's screen surface, which Robolectric's SurfaceView never makes. Once the view
 * is on the window, its holder's callbacks hear that the surface exists; a GLSurfaceView's and a
 * VideoView's too (ShadowPhoneGLSurfaceView, ShadowPhoneVideoView).
 */
@Implements(SurfaceView.class)
public class ShadowPhoneSurfaceView extends ShadowSurfaceView {
	// Named apart from ShadowSurfaceView's onAttachedToWindow, so that a GLSurfaceView or VideoView
	// (whose shadow is one of these) hears of the surface only where a run hands this shadow to the host.
	@Implementation(methodName = "onAttachedToWindow")
	protected void surfaceOnWindow() {
		FakeSurfaceHolder holder = getFakeSurfaceHolder();
		// Walks an array snapshot, so a callback that adds or removes callbacks inside
		// surfaceCreated does not change this loop.
		for (SurfaceHolder.Callback callback : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
			// Only surfaceCreated is sent; no surfaceChanged follows.
			callback.surfaceCreated(holder);
		}
	}
}
