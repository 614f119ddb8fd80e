package com.ixvovo.ucam.modules.qrcode.decoding;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.ixvovo.ucam.modules.qrcode.CaptureActivity;
import com.ixvovo.ucam.modules.qrcode.camera.CameraManager;

import java.util.Vector;

/**
 * Runs on the main thread: starts the preview and the decode thread, asks for one preview frame
 * at a time, and hands a decoded result to CaptureActivity.handleDecode. After a result it waits
 * for restartPreviewAndDecode.
 */
public final class CaptureActivityHandler extends Handler {
	static final int DECODE = 1;
	static final int QUIT = 2;
	static final int DECODE_SUCCEEDED = 3;
	static final int DECODE_FAILED = 4;
	static final int RESTART_PREVIEW = 5;

	private enum State {
		PREVIEW, SUCCESS, DONE
	}

	private final CaptureActivity activity;
	private final DecodeThread decodeThread;
	private State state;

	public CaptureActivityHandler(CaptureActivity activity, Vector<BarcodeFormat> decodeFormats,
			String characterSet) {
		this.activity = activity;
		decodeThread = new DecodeThread(activity, decodeFormats, characterSet);
		decodeThread.start();
		// Starts in SUCCESS so that restartPreviewAndDecode accepts the first request.
		state = State.SUCCESS;
		CameraManager.get().startPreview();
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case DECODE_SUCCEEDED:
			state = State.SUCCESS;
			activity.handleDecode((Result) message.obj, message.getData().<Bitmap>getParcelable(DecodeThread.BARCODE_BITMAP));
			break;
		case DECODE_FAILED:
			// Only while previewing. A failure arriving after a result or a quit requests no more
			// frames.
			if (state == State.PREVIEW) {
				CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), DECODE);
			}
			break;
		case RESTART_PREVIEW:
			restartPreviewAndDecode();
			break;
		}
	}

	/**
	 * Resumes decoding after a result; does nothing while frames are already being decoded.
	 */
	public void restartPreviewAndDecode() {
		if (state == State.SUCCESS) {
			state = State.PREVIEW;
			CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), DECODE);
			activity.drawViewfinder();
		}
	}

	public void quitSynchronously() {
		state = State.DONE;
		CameraManager.get().stopPreview();
		// QUIT ends the decode thread's looper, and join waits for it, so no decode runs after
		// this returns.
		Message.obtain(decodeThread.getHandler(), QUIT).sendToTarget();
		try {
			decodeThread.join();
		} catch (InterruptedException e) {
			// continue
		}
		// Drops outcomes the decode thread already posted, so none is handled after quitting.
		removeMessages(DECODE_SUCCEEDED);
		removeMessages(DECODE_FAILED);
	}
}
