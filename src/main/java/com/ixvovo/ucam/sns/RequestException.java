/*
 * Checked exception that carries a numeric code and the request URL along with the message.
 */
package com.ixvovo.ucam.sns;

public class RequestException extends Exception {

    private int mCode;
    
    private String mRequestUrl;
    
    public RequestException (int code, String requestUrl, String message) {
        super (message);
        mCode = code;
        mRequestUrl = requestUrl;
    }
    
}
