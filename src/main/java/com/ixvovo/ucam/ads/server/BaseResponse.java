package com.ixvovo.ucam.ads.server;

import com.cydelor.loveandpeace.service.response.Response;

/**
 * Base of the config server's replies: the lazy rc/msg reply of the ad-slot client.
 */
public abstract class BaseResponse extends Response {

    /**
     * Subclasses pass the raw reply body unchanged.
     */
    protected BaseResponse(String json) {
        super(json);
    }
}
