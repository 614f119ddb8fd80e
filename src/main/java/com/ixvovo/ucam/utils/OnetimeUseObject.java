package com.ixvovo.ucam.utils;

import java.util.Random;

/**
 * Used to pass/save an object which can be get from somewhere else but not directly. The object
 * can only be got with the token returned by put, and is held until release is called.
 * @param <T> Type of the object
 */
public class OnetimeUseObject<T> {
    private static final String TAG = "OneTimeUseObject";
    public static final long TOKEN_NONE = 0;
    private T mTarget;
    private long mToken = TOKEN_NONE;

    /**
     * Before any put, returns null with an error log; a wrong token after a put throws.
     */
    public synchronized T get(long sid) {
        if (mToken == TOKEN_NONE) {
            LogUtils.error(TAG, "not put yet");
            return null;
        }

        if (sid != mToken) {
            throw new RuntimeException("invalid token");
        }

        return mTarget;
    }

    /**
     * Only one object at a time: a second put before release throws, and each put makes a new
     * token.
     */
    public synchronized long put(T target) {
        if (mTarget != null) {
            throw new RuntimeException("try to override exist object");
        }

        mTarget = target;
        mToken = nextToken();
        return mToken;
    }

    /**
     * Not synchronized, unlike get and put.
     */
    public void release() {
        mTarget = null;
        mToken = TOKEN_NONE;
    }

    private long nextToken() {
        long token;
        Random r = new Random();
        // TOKEN_NONE is reserved for "nothing put yet"
        for(token = r.nextLong(); token == TOKEN_NONE; token = r.nextLong()){
        }
        return token;
    }
}
