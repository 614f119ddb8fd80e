package com.ixvovo.ucam.start;

import android.opengl.GLSurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host part: a GLSurfaceView's side of the phone's screen surface. It is a ShadowPhoneSurfaceView,
 * so where a run hands that to the host, a GLSurfaceView hears of its surface as a SurfaceView does
 * (Robolectric's own GLSurfaceView shadow is not one, and SurfaceView's calls on a GLSurfaceView
 * failed to cast). As Robolectric's does, onPause and onResume leave the GL thread alone. Handed
 * to every run in src/test/resources/robolectric.properties.
 */
@Implements(GLSurfaceView.class)
public class ShadowPhoneGLSurfaceView extends ShadowPhoneSurfaceView {
	/**
	 * Empty, so pausing the activity reaches none of GLSurfaceView's GL thread code.
	 */
	@Implementation
	protected void onPause() {
	}

	/**
	 * Empty for the same reason; resuming leaves the GL thread as it was.
	 */
	@Implementation
	protected void onResume() {
	}
}
