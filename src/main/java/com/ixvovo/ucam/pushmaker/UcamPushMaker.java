/*
 * Every method here, the constructor included, has an empty body, so each call does nothing; the
 * context is not kept.
 */
package com.ixvovo.ucam.pushmaker;

import android.content.Context;

public class UcamPushMaker {

    public UcamPushMaker(Context context) {
    }

    public void onCreate() {
    }

    public void onDestroy() {
    }

    public void unRegister() {
    }

}
