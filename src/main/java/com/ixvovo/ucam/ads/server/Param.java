/*
 * Builds one query parameter whose toString gives URL-encoded key and value joined by "=".
 */
package com.ixvovo.ucam.ads.server;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * One query parameter; toString gives "key=value", both URL-encoded.
 */
public class Param {
    public String key;
    public Object value;

    public Param(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public String toString() {
        try {
            return URLEncoder.encode(key, "UTF-8") + "="
                    + URLEncoder.encode(value == null ? "" : value.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is required on every Java platform, so this is not expected to be reached.
            throw new AssertionError(e);
        }
    }
}
