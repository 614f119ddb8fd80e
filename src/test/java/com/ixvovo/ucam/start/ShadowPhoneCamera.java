package com.ixvovo.ucam.start;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayDeque;

/**
 * Host part: the phone's camera sensor, which Robolectric's camera lacks (its picture is empty).
 * A picture is a plain JPEG of the picture size set in the parameters. Handed to the host by the
 * start class and the tests (@Config(shadows = ...)).
 * While previewing, each buffer queued for a buffered preview callback comes back on the main
 * looper as a plain grey frame, as the sensor would fill it, or as the scene a test sets fills it.
 * It focuses (autoFocus answers "focused" on the main looper) and offers what a phone's camera
 * offers: zoom, scene modes, white balances, and 16:9 picture and preview sizes beside 4:3 ones.
 */
@Implements(Camera.class)
public class ShadowPhoneCamera extends ShadowCamera {
	@RealObject
	private Camera camera;
	private Camera.PreviewCallback frames;
	private final ArrayDeque<byte[]> buffers = new ArrayDeque<>();
	private Camera.AutoFocusCallback focusing;
	/**
	 * Static, so a scene stays in force for every camera and later tests until it is set back to
	 * null.
	 */
	private static Scene scene;
	/**
	 * Counts frames filled by a scene on this camera; grey frames do not advance it.
	 */
	private int fed;

	/** What the lens sees: fills preview frame n (NV21 of the preview size), counted from 0. */
	public interface Scene {
		void fill(byte[] frame, int width, int height, int n);
	}

	/** The scene before the lens from now on; null for a plain grey. */
	public static void setScene(Scene lensView) {
		scene = lensView;
	}

	@Implementation
	@Override
	protected void setPreviewCallbackWithBuffer(Camera.PreviewCallback callback) {
		// Each of these three calls schedules one delivery attempt. A frame comes only when
		// callback, queued buffer and previewing all hold when the post runs.
		super.setPreviewCallbackWithBuffer(callback);
		frames = callback;
		feed();
	}

	@Implementation
	@Override
	protected void addCallbackBuffer(byte[] buffer) {
		super.addCallbackBuffer(buffer);
		buffers.add(buffer);
		feed();
	}

	@Implementation
	@Override
	protected void startPreview() {
		super.startPreview();
		feed();
	}

	private void feed() {
		// A frame every 66 ms of the looper's clock, as a 15 fps preview.
		new Handler(Looper.getMainLooper()).postDelayed(() -> {
			// A post that finds nothing to deliver does nothing and schedules no retry.
			if (isPreviewing() && frames != null && !buffers.isEmpty()) {
				byte[] frame = buffers.poll();
				if (scene != null) {
					Camera.Size size = camera.getParameters().getPreviewSize();
					scene.fill(frame, size.width, size.height, fed++);
				} else {
					// 0x80 in every byte makes mid grey in Y and neutral chroma in NV21.
					java.util.Arrays.fill(frame, (byte) 0x80);
				}
				// The buffer goes back to the app. Another frame comes only after it is queued
				// again through addCallbackBuffer, which schedules the next delivery.
				frames.onPreviewFrame(frame, camera);
			}
		}, 66);
	}

	@Implementation
	@Override
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
			Camera.PictureCallback jpeg) {
		// Shutter, then jpeg, run at once on the calling thread; raw is never called.
		if (shutter != null) {
			shutter.onShutter();
		}
		Camera.Size size = camera.getParameters().getPictureSize();
		Bitmap picture = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
		new Canvas(picture).drawColor(Color.rgb(90, 140, 200));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A solid colour at JPEG quality 90, sized to the picture size.
		picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		if (jpeg != null) {
			jpeg.onPictureTaken(out.toByteArray(), camera);
		}
	}

	/** Focuses as a phone's lens does: the callback hears "focused" on the main looper. */
	@Implementation
	@Override
	protected void autoFocus(Camera.AutoFocusCallback callback) {
		super.autoFocus(callback);
		focusing = callback;
		new Handler(Looper.getMainLooper()).postDelayed(() -> {
			// A later autoFocus replaces focusing, and cancelAutoFocus clears it, so a stale post
			// stays silent. Focus state is cleared before the callback hears success.
			if (focusing == callback) {
				cancelAutoFocus();
				callback.onAutoFocus(true, camera);
			}
		}, 100);
	}

	@Implementation
	@Override
	protected void cancelAutoFocus() {
		super.cancelAutoFocus();
		focusing = null;
	}

	/** What a phone's camera offers beside Robolectric's few: zoom, scene modes, white balances, 16:9 sizes. */
	@Implementation
	@Override
	protected Camera.Parameters getParameters() {
		Camera.Parameters parameters = super.getParameters();
		// Filled only while zoom-supported is unset, so values already set are not overwritten.
		if (parameters.get("zoom-supported") == null) {
			StringBuilder ratios = new StringBuilder("100");
			// Ratios run 100, 110, … 400: 31 entries for zoom 0 to max-zoom 30. In hundredths,
			// that is 1x to 4x.
			for (int zoom = 1; zoom <= 30; zoom++) {
				ratios.append(',').append(100 + zoom * 10);
			}
			parameters.set("zoom-supported", "true");
			parameters.set("max-zoom", 30);
			parameters.set("zoom-ratios", ratios.toString());
			parameters.set("zoom", 0);
			parameters.set("scene-mode-values", "auto,night,portrait,landscape,sports,sunset");
			parameters.set("scene-mode", "auto");
			parameters.set("whitebalance-values", "auto,incandescent,fluorescent,daylight,cloudy-daylight");
			parameters.set("whitebalance", "auto");
			// 4:3 sizes such as 2048x1536 and 1280x960 beside 16:9 ones such as 1920x1080 and
			// 1280x720. Preview sizes mix both shapes too.
			parameters.set("picture-size-values", "2048x1536,1600x1200,1280x960,1920x1080,1280x720,640x480,320x240");
			parameters.set("preview-size-values", "640x480,320x240,1280x720,640x360");
		}
		return parameters;
	}
}
