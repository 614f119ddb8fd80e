package com.ixvovo.ucam.start;

import android.widget.VideoView;

import org.robolectric.annotation.Implements;

/**
 * Host part: a VideoView's side of the phone's screen surface, one of the same kind as
 * ShadowPhoneGLSurfaceView (Robolectric's own VideoView shadow is not a ShadowPhoneSurfaceView, and
 * SurfaceView's calls on a VideoView failed to cast). The VideoView's own code runs: once it hears
 * of its surface, it plays its Uri with the phone's media player (Start.phone() tells that player
 * of the files). Handed to every run in src/test/resources/robolectric.properties.
 */
@Implements(VideoView.class)
public class ShadowPhoneVideoView extends ShadowPhoneSurfaceView {
}
