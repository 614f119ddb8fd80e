/*
 * Holds a reply's raw JSON, rc and message for subclasses that fill them in load; isSuccess calls
 * load before testing rc, which stays -1, read as failure, until parsed.
 */
package com.cydelor.loveandpeace.service.response;

/**
 * 请求应答包的基类
 */
public abstract class Response {

    protected String mJson = null;
    protected int mRc = -1;
    protected String mMsg = "";

    protected boolean mIsLoaded = false;

    protected  Response(String json) {
        mJson = json;
    }

    public boolean isSuccess() {
        load();

        return (mRc == 0);
    }

    protected abstract void load();
}
