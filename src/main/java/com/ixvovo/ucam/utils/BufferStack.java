/*
 * Uses the indexed buffer store as a last-in-first-out stack, with mStackSize as both its depth
 * and the next free index; every operation is synchronized on the instance.
 */
package com.ixvovo.ucam.utils;

public class BufferStack extends BufferList{
    private int mMaxSize = 0;
    private int mStackSize = 0;

    public BufferStack(int maxSize){
        super(maxSize);
        mMaxSize = maxSize;
    }

    public synchronized void push(byte[] buffer){
        assert(mStackSize < mMaxSize);
        set(mStackSize, buffer);
        mStackSize++;
    }

    public synchronized byte[] pop(){
        byte[] retbuf = null;
        if(mStackSize != 0){
            // Decrement before reading because the top item sits at depth minus one; for example,
            // depth 3 reads and removes index 2.
            mStackSize--;
            retbuf = get(mStackSize,null);
            remove(mStackSize);
        }
        return retbuf;
    }

    public synchronized int size(){
        return mStackSize;
    }
}
