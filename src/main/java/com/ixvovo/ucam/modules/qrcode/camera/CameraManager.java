/*
 * init must run before get is used; later init calls keep the first context. openDriver opens and
 * configures the camera, and startPreview and stopPreview track whether frames flow.
 * requestPreviewFrame arms a one-shot callback that delivers one frame per request. The framing
 * rectangles are computed lazily from the screen and preview sizes captured in openDriver and are
 * reset there, so they need an opened camera.
 */
package com.ixvovo.ucam.modules.qrcode.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * Owns the back camera of the standalone scanner: opens it on a SurfaceHolder, runs the preview,
 * hands single preview frames to a handler, and maps the on-screen framing rectangle into
 * preview coordinates for decoding.
 */
public final class CameraManager {

	private static CameraManager cameraManager;

	private final Context context;
	private final Point screenResolution = new Point();
	private final Point cameraResolution = new Point();
	private Camera camera;
	private boolean previewing;
	private Rect framingRect;
	private Rect framingRectInPreview;
	private Handler previewHandler;
	private int previewMessage;

	/**
	 * Forwards one frame, then clears previewHandler, so any further callback before the next
	 * request sends nothing.
	 */
	private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera cam) {
			Handler handler = previewHandler;
			if (handler != null) {
				handler.obtainMessage(previewMessage, cameraResolution.x, cameraResolution.y, data)
						.sendToTarget();
				previewHandler = null;
			}
		}
	};

	public static void init(Context context) {
		if (cameraManager == null) {
			cameraManager = new CameraManager(context);
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	private CameraManager(Context context) {
		this.context = context;
	}

	public void openDriver(SurfaceHolder holder) throws IOException {
		if (camera != null) {
			return;
		}
		Camera theCamera;
		try {
			// Camera.open returns the first back-facing camera, or null when there is none. The
			// RuntimeException it throws when it cannot connect is turned into IOException, so
			// callers handle a single failure type.
			theCamera = Camera.open();
		} catch (RuntimeException e) {
			throw new IOException(e);
		}
		if (theCamera == null) {
			throw new IOException("no back camera");
		}
		camera = theCamera;
		camera.setPreviewDisplay(holder);
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		display.getSize(screenResolution);
		// Portrait rotates the display by 90 degrees. Preview shapes are then measured as the
		// screen's long side over its short side.
		boolean portrait = screenResolution.x < screenResolution.y;
		Camera.Parameters parameters = camera.getParameters();
		Camera.Size best = findBestPreviewSize(parameters, portrait);
		if (best != null) {
			parameters.setPreviewSize(best.width, best.height);
		}
		List<String> focusModes = parameters.getSupportedFocusModes();
		if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		}
		camera.setParameters(parameters);
		// The size is read back because the camera may not have taken the requested one.
		// cameraResolution feeds the frame messages and the preview mapping.
		Camera.Size size = camera.getParameters().getPreviewSize();
		cameraResolution.set(size.width, size.height);
		camera.setDisplayOrientation(portrait ? 90 : 0);
		// Cleared so the rectangles are recomputed for the new screen and preview sizes.
		framingRect = null;
		framingRectInPreview = null;
	}

	public void closeDriver() {
		if (camera != null) {
			// The preview stops and any pending frame request is dropped before the camera is
			// released.
			stopPreview();
			camera.release();
			camera = null;
		}
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			// Disarms the pending one-shot callback so no frame arrives after the preview stops.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewHandler = null;
			previewing = false;
		}
	}

	/**
	 * The next preview frame goes to the handler as message what (arg1 width, arg2 height, obj
	 * the NV21 data).
	 */
	public void requestPreviewFrame(Handler handler, int what) {
		// Without an open, previewing camera the request is dropped, and the handler never gets a
		// frame.
		if (camera != null && previewing) {
			previewHandler = handler;
			previewMessage = what;
			camera.setOneShotPreviewCallback(previewCallback);
		}
	}

	/**
	 * A centred square of 5/8 of the shorter screen side; null before the camera was opened.
	 */
	public Rect getFramingRect() {
		if (framingRect == null) {
			if (camera == null) {
				return null;
			}
			// On a 1080x1920 screen: side is 675, left is 202 and top is 622, giving the rectangle
			// 202,622 to 877,1297.
			int side = Math.min(screenResolution.x, screenResolution.y) * 5 / 8;
			int left = (screenResolution.x - side) / 2;
			int top = (screenResolution.y - side) / 2;
			framingRect = new Rect(left, top, left + side, top + side);
		}
		return framingRect;
	}

	/**
	 * The framing rectangle in preview-frame coordinates; a portrait screen shows the landscape
	 * frame turned by 90 degrees, so its axes are swapped.
	 */
	public Rect getFramingRectInPreview() {
		if (framingRectInPreview == null) {
			Rect rect = getFramingRect();
			if (rect == null) {
				return null;
			}
			int sw = screenResolution.x;
			int sh = screenResolution.y;
			int pw = cameraResolution.x;
			int ph = cameraResolution.y;
			// A portrait screen showing landscape frames maps screen y to preview x and screen x
			// to preview y. With a 1920x1080 preview, the example rectangle becomes 622,202 to
			// 1297,877.
			if (sw < sh && pw > ph) {
				framingRectInPreview = new Rect(rect.top * pw / sh, rect.left * ph / sw,
						rect.bottom * pw / sh, rect.right * ph / sw);
			} else {
				framingRectInPreview = new Rect(rect.left * pw / sw, rect.top * ph / sh,
						rect.right * pw / sw, rect.bottom * ph / sh);
			}
		}
		return framingRectInPreview;
	}

	public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
		Rect rect = getFramingRectInPreview();
		// Decoding reads only the framing area of the frame, without flipping it. The camera must
		// have been opened first, since the rectangle depends on it.
		return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top,
				rect.width(), rect.height(), false);
	}

	/**
	 * The supported size whose shape is closest to the screen's (both taken landscape), the
	 * larger one on a tie, up to 1920x1080.
	 */
	private Camera.Size findBestPreviewSize(Camera.Parameters parameters, boolean portrait) {
		List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
		if (sizes == null) {
			return null;
		}
		double screenRatio = portrait ? (double) screenResolution.y / screenResolution.x
				: (double) screenResolution.x / screenResolution.y;
		Camera.Size best = null;
		double bestDiff = Double.MAX_VALUE;
		for (Camera.Size size : sizes) {
			// Sizes above 1920x1080 pixels in area are skipped; 2560x1440 is one example.
			if (size.width * size.height > 1920 * 1080) {
				continue;
			}
			double diff = Math.abs((double) Math.max(size.width, size.height)
					/ Math.min(size.width, size.height) - screenRatio);
			// A shape closer by more than 0.01 wins outright, and one within 0.01 wins only if it
			// has more pixels. Against a 16:9 screen (1.778), 1280x720 and 1920x1080 both differ
			// by 0, and 1920x1080 is kept.
			if (best == null || diff < bestDiff - 0.01
					|| (diff < bestDiff + 0.01 && size.width * size.height > best.width * best.height)) {
				best = size;
				// Keeping the smaller difference stops a larger near-tie from loosening the bar
				// for the sizes that follow.
				bestDiff = Math.min(diff, bestDiff);
			}
		}
		return best;
	}
}
