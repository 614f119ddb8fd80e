/*
 * Shows the camera preview through OpenGL ES 2.0 filters and turns observer notifications into
 * work for a MagiclensDataProcess, which is also the renderer's callback. Calls arrive on the
 * caller's thread. Anything that touches GL state is posted to the GL thread with queueEvent, and
 * results come back through mHandler. Frames are drawn only on demand: requestRender follows each
 * accepted preview frame and each handled touch. Touches go to the SpecFilterUIInfo built for the
 * current effect, which works with the touch overlay views and the data process.
 */
package com.ixvovo.ucam.modules.magiclens.glprocess;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import com.ixvovo.ucam.modules.magiclens.Magiclens;
import com.ixvovo.ucam.modules.magiclens.MagiclensGlRenderData;
import com.ixvovo.ucam.modules.magiclens.ObserverInterface;
import com.ixvovo.ucam.modules.magiclens.glprocess.specui.SpecFilterUIInfo;
import com.ixvovo.ucam.modules.magiclens.glprocess.specui.SpecFilterUIInfoFactory;

public class GlFilterView extends GLSurfaceView implements ObserverInterface {

    /**
     * Message codes for mHandler, which is handed to mDataProcess when the view is built;
     * handleMessage acts on RENDER_COMPLETED and CAPTURE_COMPLETE.
     */
    public static final int RENDER_COMPLETED = 1;
    public static final int UPDATE_SPEC_PARAM = 2;
    public static final int CAPTURE_COMPLETE = 3;

	private MagicLensRender mRender;

	private String mCurrentFilterEffect;
	private SurfaceHolder mSurfaceHolder;
	SpecFilterUIInfoFactory mSpecFilterFactory = null;
	private SpecFilterUIInfo mSpecFilterInfo = null;
	private TouchView mTouchView = null;
	private SingleColorView mTouchImageview = null;
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the view, so
	 * handleMessage runs on that thread.
	 */
	private Handler mHandler = new MyHandler();
	private Magiclens mMagiclens = null;
	/**
	 * Field initializers run in declaration order, so mHandler is already assigned when it is
	 * passed here; declaring this field above mHandler would pass null.
	 */
	private MagiclensDataProcess mDataProcess = new MagiclensDataProcess(
			mHandler);

	boolean mIsEnableTouch = true;

	private SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			// Only the latest holder is kept, and the created and destroyed callbacks do nothing.
			// GLSurfaceView's own holder callback still runs alongside this one.
			mSurfaceHolder = holder;
		}
	};

	class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RENDER_COMPLETED:
				// Re-applies whichever effect the shared MagiclensGlRenderData singleton now
				// names, through setEffectType so both the stored name and the GL side update.
				setEffectType(MagiclensGlRenderData.getInstance()
						.getCurrentEffectType());
				break;
			case CAPTURE_COMPLETE:
				// setMagiclens must have been called before a capture completes; the bitmap and
				// both int args are passed on unchanged.
				mMagiclens.captureComplete((Bitmap) msg.obj, msg.arg1, msg.arg2);
				break;
			default:
				break;
			}
		}
	}

	public GlFilterView(Context context) {
		super(context);
		init(context);
	}

	public GlFilterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public void setMagiclens(Magiclens m) {
		mMagiclens = m;
	}

	public void setTouchView(TouchView view) {
		mTouchView = view;
	}

	public void setTouchImageview(SingleColorView view) {
		this.mTouchImageview = view;
	}

	private void init(Context context) {
		// GLSurfaceView needs the client version before setRenderer, and setRenderMode works only
		// once setRenderer has started the GL thread, so this order must hold.
		setEGLContextClientVersion(2);
		mRender = new MagicLensRender(context);
		setRenderer(mRender);
		mRender.setCallback(mDataProcess);
		setZOrderMediaOverlay(true);
		// In this mode the GL thread draws only after requestRender, which setPreviewData and
		// onTouchEvent call.
		setRenderMode(RENDERMODE_WHEN_DIRTY);
		mSurfaceHolder = getHolder();
		mSurfaceHolder.addCallback(mSurfaceCallback);
	}

	public void setTouchViewVisibility(int visibility) {
		if (mTouchView != null) {
			mTouchView.setVisibility(visibility);
		}
		if (mTouchImageview != null) {
			mTouchImageview.setVisibility(visibility);
		}
	}

	/**
	 * Only GONE also hides the touch overlays; INVISIBLE leaves them as they are.
	 */
	public void setVisibility(int visibility) {
		if (visibility == View.GONE) {
			setTouchViewVisibility(View.GONE);
		}
		super.setVisibility(visibility);
	}

	public void setPreviewSize(Camera.Size size) {
		if ((mDataProcess != null) && (size != null)) {
			mDataProcess.setPictureSize(size.width, size.height);
		}
	}

	public String getCurrentEffectType() {
		return mCurrentFilterEffect;
	}

	public boolean setEffectType(final String effect) {
		// The name is stored at once for getCurrentEffectType, while the data process switches
		// later, when the queued task runs on the GL thread.
		mCurrentFilterEffect = effect;
		queueEvent(new Runnable() {
			
			@Override
			public void run() {
				mDataProcess.setEffectType(effect);
			}
		});

		// The factory is built once and keeps the touch views set at that time; touch views set
		// afterwards do not reach it.
		if (mSpecFilterFactory == null) {
			mSpecFilterFactory = new SpecFilterUIInfoFactory(mTouchView,
					mTouchImageview, mDataProcess);
		}
		mSpecFilterInfo = mSpecFilterFactory.getFilterUIInfo();
		setTouchViewVisibility(View.VISIBLE);
		// Uses the current view size, which is 0 by 0 before layout. The method always returns
		// true.
		mSpecFilterInfo.initialize(getWidth(), getHeight());
		return true;
	}

	public boolean onTouchEvent(MotionEvent event) {
		if (mSpecFilterInfo != null) {
			float x = event.getX();
			float y = event.getY();
			Rect rect = new Rect();
			// A touch is passed on when the visible rect cannot be computed or when it contains
			// the point; the event is consumed either way.
			if (!getLocalVisibleRect(rect) || rect.contains((int) x, (int) y)) {
				mSpecFilterInfo.onTouchEvent(event);
				requestRender();
			}
		}

		return true;
	}

	public void setPreviewData(byte[] data, int bitPerPixels) {
		if (mDataProcess != null) {
			// A redraw is requested only when the data process accepts the frame.
			if (mDataProcess.setPreviewData(data, bitPerPixels, fpercent))
				requestRender();
		}

	}

	public void notifyChange(ChangeType type, Magiclens.CaptureMode mode) {
		MagiclensGlRenderData param = MagiclensGlRenderData.getInstance();
		switch (type) {
		case CHANGE_FILTER_TYPE:
			// A filter change is applied only while the view and its ancestors are visible.
			if (isShown()) {
				setEffectType(param.getCurrentEffectType());
			}
			break;
		case CHANGE_PREVIEW_SIZE:
			setPreviewSize(param.getPreviewSize());
			break;
		case CHANGE_PREVIEW_DATA:
			setPreviewData(param.getPreviewData(), param.getBitPerPixels());
			break;
		case CHANGE_CAPTURE:
			mDataProcess.capture(mode);
			break;
		case CHANGE_RELEASE_MEMORY:
			mDataProcess.releasMemory();
			break;
		case CHANGE_CAMERA_ID:
			mDataProcess.setMMatrix();
			break;
		default:
			break;
		}
	}

	public void applayBitmap(final Bitmap bmp, final int rotation,
			final boolean enableMakeup) {
		// A one-element array lets the anonymous task set a flag that the waiting thread reads;
		// both sides touch it only while holding mLock.
		final boolean[] done = new boolean[1];
		// Blocks the caller until the GL thread has run applyBitmap. Calling it from the GL thread
		// would wait forever, since the queued task could never run.
		queueEvent(new Runnable() {
			
			@Override
			public void run() {
				// fpercent is read when the task runs on the GL thread, not when it is queued.
				mDataProcess.applyBitmap(bmp, rotation, enableMakeup, fpercent);
				synchronized (mLock) {
					done[0] = true;
					mLock.notify();
				}
			}
		});
		try {
			synchronized (mLock) {
				// The flag covers a queued task that notifies before this wait starts.
				while (!done[0]) {
					mLock.wait();
				}
			}
		} catch (InterruptedException e) {
			// An interrupt ends the wait early, so the method may return before the bitmap is
			// applied; the exception clears the thread's interrupt status.
			e.printStackTrace();
		}
	}

	public void setFpercent(float fpercent) {
		this.fpercent = fpercent;
	}
	
	public float getPercent() {
		return fpercent;
	}

	/**
	 * Monitor used only for the applayBitmap handshake between the caller and the GL thread.
	 */
	private Object mLock = new Object();
	/**
	 * Defaults to 0.5 and is sent to the data process with each preview frame and each applied
	 * bitmap.
	 */
	float fpercent = 0.5f;
}
