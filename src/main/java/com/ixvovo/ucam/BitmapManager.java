package com.ixvovo.ucam;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.util.Log;

import java.util.WeakHashMap;

/**
 * BitmapManager loads image and video thumbnails from the media store and
 * keeps a decode state for each decoding thread.
 */
public class BitmapManager {
	/**
	 * Created lazily by getInstance; every access goes through that synchronized method.
	 */
	private static BitmapManager instance = null;

	private BitmapManager() {
	}

	/**
	 * Get the singleton of BitmapManager instance.
	 */
	public static synchronized BitmapManager getInstance() {
		if (instance == null) {
			instance = new BitmapManager();
		}
		return instance;
	}

	/** The name the gallery calls getInstance by. */
	public static BitmapManager instance() {
		return getInstance();
	}

	/**
	 * Manages each decoding thread state. The key is the decode thread and
	 * the value is its decode state.
	 */
	private final WeakHashMap<Thread, ThreadDecodeState> threadStates = new WeakHashMap<Thread, ThreadDecodeState>();

	/**
	 * Get the bitmap thread state.
	 */
	private synchronized ThreadDecodeState getThreadState(Thread thread) {
		// Creates the entry on first use, so a thread that never called getThumbnail has no state
		// and is treated as allowed.
		ThreadDecodeState state = threadStates.get(thread);
		if (state == null) {
			state = new ThreadDecodeState();
			threadStates.put(thread, state);
		}
		return state;
	}

	/**
	 * Judge whether the current decoding thread is allowed to go on decoding.
	 */
	public synchronized boolean isDecodeAllowed(Thread thread) {
		// A thread with no recorded state is allowed; only an explicit CANCEL blocks decoding.
		ThreadDecodeState state = threadStates.get(thread);
		if (state != null && state.decodeState == State.CANCEL) {
			return false;
		}
		return true;
	}

	/**
	 * Lets a worker thread decode (again).
	 */
	public synchronized void addWorker(Thread thread) {
		getThreadState(thread).decodeState = State.ALLOW;
	}

	/**
	 * Stops a worker thread's decoding: later getThumbnail calls of that thread return null and
	 * its pending thumbnail requests are cancelled.
	 */
	public void removeWorker(Thread thread, ContentResolver cr) {
		synchronized (this) {
			getThreadState(thread).decodeState = State.CANCEL;
		}
		MediaStore.Images.Thumbnails.cancelThumbnailRequest(cr, -1, thread.getId());
	}

	/**
	 * Returns null without decoding when the calling thread's state is CANCEL; the thread id is
	 * passed to the media store as the request group id.
	 */
	public Bitmap getThumbnail(ContentResolver cr, long origId, int kind,
			BitmapFactory.Options options, boolean isVideo) {
		Bitmap bitmap = null;
		// Waiters on the per-thread state object are notified once decoding
		// has ended.
		Thread cur = Thread.currentThread();
		// The state is created before the check so the finally block always has an object to
		// notify on.
		ThreadDecodeState state = getThreadState(cur);
		if (!isDecodeAllowed(cur)) {
			Log.d("BitmapManager", "Thread " + cur
					+ " is not allowed to decode.");
			return bitmap;
		}

		try {
			if (isVideo) {
				bitmap = MediaStore.Video.Thumbnails.getThumbnail(cr, origId, cur.getId(),
						kind, options);
			} else {
				bitmap = MediaStore.Images.Thumbnails.getThumbnail(cr, origId,
						cur.getId(), kind, options);
			}
		} finally {
			// The notify runs even when the media store call throws, so waiters are never left
			// blocked.
			synchronized (state) {
				state.notifyAll();
			}
		}

		return bitmap;
	}

	/**
	 * Bitmap decode thread state
	 */
	enum State {
		/**
		 * Only CANCEL is tested; any other value, or no state at all, permits decoding.
		 */
		CANCEL, ALLOW
	}
}
