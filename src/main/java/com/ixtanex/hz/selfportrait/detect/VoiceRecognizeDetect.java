/*
 * Wraps a native voice recognizer that is reached through an int handle. The constructor creates
 * the handle, getVoiceFalg feeds audio samples, recognizeVoice runs recognition and keeps a volume
 * and a result buffer, and uninitialize destroys the handle. Each later native call is passed the
 * handle that the constructor got.
 */
package com.ixtanex.hz.selfportrait.detect;

/**
 * The detection of voice recognition.
 */
public class VoiceRecognizeDetect {
    private native static int native_create(int length, int sampleRate);
    private native static int native_setVoice(int handle, int length, float[] voice_data);    
    private native static int native_recognize(int handle);
    private native static void native_object(int handle, float[] result);
    private native static void native_destroy(int handle);
    
    /**
     * Handle returned by native_create and passed to every later native call.
     */
    private int mHandle = 0;
    private int mVolumn = 0;
    /**
     * Null until recognizeVoice first runs.
     */
    private float[] result;
    
    public VoiceRecognizeDetect(int length, int sampleRate) {
        mHandle = native_create(length, sampleRate);
    }
    
    /**
     * Passes the samples on with the given length and returns the native int result unchanged.
     */
    public int getVoiceFalg(int length, float[] voice_data) {
    	int getFlag = native_setVoice(mHandle, length, voice_data);
    	return getFlag;
    } 
    
    public void recognizeVoice() {
    	// A new 1000-element buffer is made on each call, before native_object fills it.
    	result = new float[1000];
    	// The value returned by native recognition is kept and reported by getVolumn.
    	mVolumn = native_recognize(mHandle);
    	native_object(mHandle, result);
    }
    
    public int getVolumn(){
    	return mVolumn;
    }
    
    public float[] getResult(){
    	return result;
    }
   
    public void uninitialize() {
        native_destroy(mHandle);
    }
}
