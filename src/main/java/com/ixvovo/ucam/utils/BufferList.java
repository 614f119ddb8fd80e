/*
 * Keeps an indexed store of byte arrays behind an int handle. The constructor obtains the handle
 * for a given maximum size. set, get and remove pass that handle with an index. destory releases
 * the store and resets the handle to zero. Calls after destory are guarded only by assert, which
 * checks only when assertions are enabled.
 */
package com.ixvovo.ucam.utils;

public class BufferList {
    private int mHandle = 0;

    public BufferList(int maxSize){
        mHandle = nativeInit(maxSize);
    }

    public void destory(){
        if (mHandle != 0) {
            nativeDestroy(mHandle);
            // Zeroing the handle makes a second destory call do nothing.
            mHandle = 0;
        }
    }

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

    private static void nativeDestroy(int handle) { BufferListStandIn.destroy(handle); }
    private static byte[] nativeGet(int handle,int index,byte[] buffer) { return BufferListStandIn.get(handle, index, buffer); }
    private static int nativeInit(int maxSize) { return BufferListStandIn.init(maxSize); }
    private static void nativeRemove(int handle,int index) { BufferListStandIn.remove(handle, index); }
    private static void nativeSet(int handle,int index,byte[] buffer) { BufferListStandIn.set(handle, index, buffer); }

}
