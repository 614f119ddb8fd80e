/*
 * Lazily creates one instance on the first getInstance call and returns it on later calls; the
 * class holds no other state.
 */
package com.ixvovo.ucam.pushmaker;

public class UcamRegisterListener {

	private static UcamRegisterListener mInstance = null;

	public static UcamRegisterListener getInstance() {
		if (mInstance == null) {
			mInstance = new UcamRegisterListener();
		}
		return mInstance;
	}

	// Prevent external class instantiating.
	private UcamRegisterListener() {
	}
}
