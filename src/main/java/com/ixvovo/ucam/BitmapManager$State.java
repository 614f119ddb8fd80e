package com.ixvovo.ucam;

/**
 * Bitmap decode thread state
 */
enum BitmapManager$State {
	/**
	 * Only CANCEL is tested; any other value, or no state at all, permits decoding.
	 */
	CANCEL, ALLOW
}
