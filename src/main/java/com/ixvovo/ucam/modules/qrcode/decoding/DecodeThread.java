/*
 * The constructor builds the decode hints once. run then creates a looper and handler on this
 * thread and loops until QUIT. Each DECODE message carries one frame. decode crops it to the
 * framing rectangle and tries to read it. It sends DECODE_SUCCEEDED with a thumbnail, or
 * DECODE_FAILED, to the activity's handler, which then asks for the next frame. The single reader
 * is used only on this thread.
 */
package com.ixvovo.ucam.modules.qrcode.decoding;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.ixvovo.ucam.modules.qrcode.CaptureActivity;
import com.ixvovo.ucam.modules.qrcode.camera.CameraManager;

import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * The thread that decodes preview frames (QR codes unless other formats are given) and reports
 * each frame's outcome to CaptureActivity's handler.
 */
final class DecodeThread extends Thread {
	static final String BARCODE_BITMAP = "barcode_bitmap";

	private final CaptureActivity activity;
	private final MultiFormatReader reader = new MultiFormatReader();
	/**
	 * Released once run has created the handler, so getHandler does not return before the handler
	 * exists unless its wait is interrupted.
	 */
	private final CountDownLatch handlerInitLatch = new CountDownLatch(1);
	private Handler handler;

	DecodeThread(final CaptureActivity activity, Vector<BarcodeFormat> decodeFormats,
			String characterSet) {
		this.activity = activity;
		Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
		// A null or empty format list means QR codes only.
		if (decodeFormats == null || decodeFormats.isEmpty()) {
			decodeFormats = new Vector<BarcodeFormat>();
			decodeFormats.add(BarcodeFormat.QR_CODE);
		}
		hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, new ResultPointCallback() {
			@Override
			public void foundPossibleResultPoint(ResultPoint point) {
				// Runs on this decode thread while a frame is read, passing candidate points to
				// the viewfinder.
				activity.getViewfinderView().addPossibleResultPoint(point);
			}
		});
		reader.setHints(hints);
	}

	Handler getHandler() {
		try {
			// Blocks until run has installed the handler. An interrupt returns whatever is set,
			// possibly null.
			handlerInitLatch.await();
		} catch (InterruptedException e) {
			// continue
		}
		return handler;
	}

	@Override
	public void run() {
		Looper.prepare();
		handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				if (message.what == CaptureActivityHandler.DECODE) {
					decode((byte[]) message.obj, message.arg1, message.arg2);
				} else if (message.what == CaptureActivityHandler.QUIT) {
					// Ending the loop lets run return, so the thread finishes and a join on it
					// completes.
					Looper.myLooper().quit();
				}
			}
		};
		handlerInitLatch.countDown();
		Looper.loop();
	}

	private void decode(byte[] data, int width, int height) {
		PlanarYUVLuminanceSource source = CameraManager.get().buildLuminanceSource(data, width, height);
		Result result = null;
		try {
			// A frame with no readable code throws ReaderException and leaves result null.
			result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			// no code in this frame
		} finally {
			// Reset after every frame so state from one attempt does not carry into the next.
			reader.reset();
		}
		Handler target = activity.getHandler();
		// A null handler means scanning has stopped. The outcome is dropped and no further frame
		// is requested.
		if (target == null) {
			return;
		}
		if (result != null) {
			Message message = Message.obtain(target, CaptureActivityHandler.DECODE_SUCCEEDED, result);
			Bundle bundle = new Bundle();
			// A thumbnail of the cropped area travels with the result under BARCODE_BITMAP for the
			// result handler.
			int[] pixels = source.renderThumbnail();
			bundle.putParcelable(BARCODE_BITMAP, Bitmap.createBitmap(pixels, source.getThumbnailWidth(),
					source.getThumbnailHeight(), Bitmap.Config.ARGB_8888));
			message.setData(bundle);
			message.sendToTarget();
		} else {
			Message.obtain(target, CaptureActivityHandler.DECODE_FAILED).sendToTarget();
		}
	}
}
