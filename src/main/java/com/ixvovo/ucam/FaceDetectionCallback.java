package com.ixvovo.ucam;

/**
 * Control face detection result
 */
public interface FaceDetectionCallback {

    /**
     * Called with the result of smile detection.
     * @param smiled whether a smile was detected
     */
    public void onSmile(boolean smiled) ;

    /**
     * Called with the result of blink detection.
     * @param blinked whether a blink was detected
     */
    public void onBlink(boolean blinked) ;
}
