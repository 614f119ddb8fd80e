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
 */
@Implements(Camera.class)
public class ShadowPhoneCamera extends ShadowCamera {
	@RealObject
	private Camera camera;
	private Camera.PreviewCallback frames;
	private final ArrayDeque<byte[]> buffers = new ArrayDeque<>();
	private static Scene scene;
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
			if (isPreviewing() && frames != null && !buffers.isEmpty()) {
				byte[] frame = buffers.poll();
				if (scene != null) {
					Camera.Size size = camera.getParameters().getPreviewSize();
					scene.fill(frame, size.width, size.height, fed++);
				} else {
					java.util.Arrays.fill(frame, (byte) 0x80);
				}
				frames.onPreviewFrame(frame, camera);
			}
		}, 66);
	}

	@Implementation
	@Override
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
			Camera.PictureCallback jpeg) {
		if (shutter != null) {
			shutter.onShutter();
		}
		Camera.Size size = camera.getParameters().getPictureSize();
		Bitmap picture = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
		new Canvas(picture).drawColor(Color.rgb(90, 140, 200));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		if (jpeg != null) {
			jpeg.onPictureTaken(out.toByteArray(), camera);
		}
	}
}
