package com.ixvovo.ucam.utils;

/**
 * Ring buffer over slots 0..maxSize-1; equal offer and poll indices mean empty.
 */
public class BufferQueue extends BufferList{
    private int mMaxSize = 0;
    private int mOfferIdx = 0;
    private int mPollIdx = 0;

    public BufferQueue(int maxSize){
        super(maxSize);
        mMaxSize = maxSize;
    }

    public boolean offer(byte[] buffer){
        if((mOfferIdx + 1) % mMaxSize == mPollIdx){
            return false;
        }
        set(mOfferIdx,buffer);
        // Wraps with modulo, e.g. maxSize 4: index 3 becomes 0. One slot stays free so that
        // a full queue is never mistaken for an empty one.
        mOfferIdx++;
        mOfferIdx = mOfferIdx % mMaxSize;
        return true;
    }

    public byte[] poll(byte[] buffer) {
        byte[] retbuf = null;
        if(mOfferIdx != mPollIdx){
            retbuf = get(mPollIdx,buffer);
            // Frees the slot after copying it out so it can be set again on the next lap.
            remove(mPollIdx);
            mPollIdx++;
            mPollIdx = mPollIdx % mMaxSize;
        }
        return retbuf;
    }

}
