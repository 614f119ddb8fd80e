package com.ixvovo.ucam.start;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Host part: the phone's screen surface, which Robolectric's SurfaceView never makes. Once the view
 * is on the window, its holder's callbacks hear that the surface exists.
 */
@Implements(SurfaceView.class)
public class ShadowPhoneSurfaceView extends ShadowSurfaceView {
	@Implementation
	@Override
	protected void onAttachedToWindow() {
		FakeSurfaceHolder holder = getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
			callback.surfaceCreated(holder);
		}
	}
}
