package com.ixvovo.ucam.ads.server;

/**
 * What the config server says about one ad place: its type (0: no ad), image and link.
 */
public class AdInfo {
    /**
     * 0 by default, so an AdInfo not filled from a successful reply means no ad.
     */
    int mType = 0;
    String mImageUrl;
    String mUrl;

    public int getType() {
        return mType;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public String getUrl() {
        return mUrl;
    }
}
