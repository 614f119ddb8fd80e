/*
 * Runs decoding as a ping-pong between this main-thread handler and a looper thread. requestFrame
 * hands the module the decode thread's handler, the module sends a frame, and the thread answers.
 * A failure received in PREVIEW arms the next frame. SUCCESS pauses the loop until
 * restartPreviewAndDecode, and DONE ends it. The decode mark pauses frame requests independently
 * of the state. quitSynchronously must come last, because the decode thread's looper is gone after
 * it.
 */
package com.ixvovo.ucam.modules.qrcodenew;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.ixvovo.ucam.modules.QRCodeModule;

import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * Main-thread side of the QR mode's decoding, the module's counterpart of the scanner's
 * CaptureActivityHandler: a decode thread takes one preview frame at a time (armed through
 * QRCodeModule.setDecodeHandlerAndMsgId) and answers success, with the result handed to
 * handleDecode, or failure, after which the next frame is asked for.
 */
public final class QRCodeModuleHandler extends Handler {
    /**
     * DECODE and QUIT are sent to the decode thread; the other two codes come back to this
     * handler.
     */
    static final int DECODE = 1;
    static final int QUIT = 2;
    static final int DECODE_SUCCEEDED = 3;
    static final int DECODE_FAILED = 4;

    private enum State {
        PREVIEW, SUCCESS, DONE
    }

    private final QRCodeModule mModule;
    private final DecodeThread mDecodeThread;
    private State mState;
    /** False between stopDecodeMark and startDecodeMark: no frame is asked for. */
    private volatile boolean mDecodeMark = true;

    public QRCodeModuleHandler(QRCodeModule module, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        super(Looper.getMainLooper());
        mModule = module;
        mDecodeThread = new DecodeThread(this, decodeFormats, characterSet);
        mDecodeThread.start();
        // Starting in SUCCESS means no frame is decoded until restartPreviewAndDecode is called.
        mState = State.SUCCESS;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case DECODE_SUCCEEDED:
                mState = State.SUCCESS;
                // The thumbnail of the searched area arrives under "barcode_bitmap", the key the
                // decode thread writes.
                mModule.handleDecode((Result) message.obj, (Bitmap) message.getData().getParcelable("barcode_bitmap"));
                break;
            case DECODE_FAILED:
                // A failure that arrives after a result or after quitting leaves the loop stopped.
                if (mState == State.PREVIEW) {
                    requestFrame();
                }
                break;
            default:
                break;
        }
    }

    /** Resumes decoding after a result; does nothing while frames are being decoded. */
    public void restartPreviewAndDecode() {
        if (mState == State.SUCCESS) {
            mState = State.PREVIEW;
            requestFrame();
            mModule.drawViewfinder();
        }
    }

    public void startDecodeMark() {
        mDecodeMark = true;
        // Re-arms only while scanning; after a result, the next restartPreviewAndDecode arms it
        // instead.
        if (mState == State.PREVIEW) {
            requestFrame();
        }
    }

    public void stopDecodeMark() {
        mDecodeMark = false;
        // Besides blocking future requests, this hands the module a null handler in place of any
        // armed one.
        mModule.setDecodeHandlerAndMsgId(null, DECODE);
    }

    public void quitSynchronously() {
        // DONE also makes later restartPreviewAndDecode and startDecodeMark calls do nothing.
        mState = State.DONE;
        Message.obtain(mDecodeThread.getHandler(), QUIT).sendToTarget();
        try {
            // Waits for the decode thread to finish the frame in hand and leave its loop; an
            // interrupt ends the wait early.
            mDecodeThread.join();
        } catch (InterruptedException e) {
            // leave it
        }
        // Drops answers the thread posted before quitting, so they are not handled after shutdown.
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
    }

    private void requestFrame() {
        // While the mark is false, the request is skipped rather than queued; startDecodeMark has
        // to re-arm it.
        if (mDecodeMark) {
            mModule.setDecodeHandlerAndMsgId(mDecodeThread.getHandler(), DECODE);
        }
    }

    private static final class DecodeThread extends Thread {
        private final QRCodeModuleHandler mTarget;
        private final MultiFormatReader mReader = new MultiFormatReader();
        /**
         * Lets getHandler wait until run has created mHandler on the decode thread.
         */
        private final CountDownLatch mHandlerInitLatch = new CountDownLatch(1);
        private Handler mHandler;

        DecodeThread(QRCodeModuleHandler target, Vector<BarcodeFormat> decodeFormats, String characterSet) {
            mTarget = target;
            Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
            if (decodeFormats == null || decodeFormats.isEmpty()) {
                decodeFormats = new Vector<BarcodeFormat>();
                decodeFormats.add(BarcodeFormat.QR_CODE);
            }
            hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
            if (characterSet != null) {
                hints.put(DecodeHintType.CHARACTER_SET, characterSet);
            }
            mReader.setHints(hints);
        }

        Handler getHandler() {
            try {
                mHandlerInitLatch.await();
            } catch (InterruptedException e) {
                // continue
            }
            return mHandler;
        }

        @Override
        public void run() {
            Looper.prepare();
            // The handler is created after Looper.prepare, so it and the reader run on the decode
            // thread, one frame at a time in arrival order.
            mHandler = new Handler() {
                @Override
                public void handleMessage(Message message) {
                    if (message.what == DECODE) {
                        decode((byte[]) message.obj, message.arg1, message.arg2);
                    } else if (message.what == QUIT) {
                        Looper.myLooper().quit();
                    }
                }
            };
            mHandlerInitLatch.countDown();
            Looper.loop();
        }

        private void decode(byte[] data, int width, int height) {
            CameraManager manager = CameraManager.get();
            PlanarYUVLuminanceSource source = manager != null
                    ? manager.buildLuminanceSource(data, width, height)
                    : new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            Result result = null;
            try {
                result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            } catch (ReaderException e) {
                // no code in this frame
            } finally {
                // The reader is reset after every frame, found or not, so decode state does not
                // carry into the next frame.
                mReader.reset();
            }
            if (result != null) {
                Message message = Message.obtain(mTarget, DECODE_SUCCEEDED, result);
                android.os.Bundle bundle = new android.os.Bundle();
                bundle.putParcelable("barcode_bitmap", Bitmap.createBitmap(source.renderThumbnail(),
                        source.getThumbnailWidth(), source.getThumbnailHeight(), Bitmap.Config.ARGB_8888));
                message.setData(bundle);
                message.sendToTarget();
            } else {
                // An empty frame is answered too, because the main handler only asks for the next
                // frame on this reply.
                Message.obtain(mTarget, DECODE_FAILED).sendToTarget();
            }
        }
    }
}
