package com.ixvovo.ucam.utils;

/**
 * Java wrapper over a native buffer list addressed by an int handle; a handle of 0 means no native
 * list exists.
 */
public class BufferList {
    private int mHandle = 0;
    static {
        // Picks the native library build for the CPU; only the ARMv7 NEON path also loads the JPEG
        // helper library.
        if (ApiHelper.isARMv7AndNeon()) {
            System.loadLibrary("Ucamerabeautify_armv7");
            System.loadLibrary("JpegUtils_armv7");
        } else {
            System.loadLibrary("Ucamerabeautify_armv5");
        }
    }

    public BufferList(int maxSize){
        mHandle = nativeInit(maxSize);
    }

    /**
     * Safe to call twice: the handle is zeroed after the first call, so the native list is never
     * destroyed twice.
     */
    public void destory(){
        if (mHandle != 0) {
            nativeDestroy(mHandle);
            mHandle = 0;
        }
    }

    /**
     * The asserts only fire with assertions enabled; otherwise a destroyed list passes handle 0 to
     * native code.
     */
    public void set(int index,byte[] buffer){
        assert(mHandle != 0);
        nativeSet(mHandle,index,buffer);
    }

    public byte[] get(int index,byte[] buffer){
        assert(mHandle != 0);
        return nativeGet(mHandle,index,buffer);
    }

    public void remove(int index){
        assert(mHandle != 0);
        nativeRemove(mHandle,index);
    }

    private static native void nativeDestroy(int handle);
    private static native byte[] nativeGet(int handle,int index,byte[] buffer);
    private static native int nativeInit(int maxSize);
    private static native void nativeRemove(int handle,int index);
    private static native void nativeSet(int handle,int index,byte[] buffer);

}
