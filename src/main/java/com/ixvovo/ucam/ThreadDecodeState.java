package com.ixvovo.ucam;

/**
 * Decode state of one thread, kept by BitmapManager; a new thread may decode.
 */
class ThreadDecodeState {
	/**
	 * ALLOW by default, so a thread BitmapManager has not marked yet may decode.
	 */
	BitmapManager.State decodeState = BitmapManager.State.ALLOW;
}
