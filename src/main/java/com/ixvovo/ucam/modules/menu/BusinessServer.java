package com.ixvovo.ucam.modules.menu;

import com.ixvovo.ucam.net.HostSetting;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds the URLs WebActivity loads: the page asked for, told which device and what web view size
 * (in dp) it is shown at, and the page's share callback for this device.
 */
public class BusinessServer {
    private static final String SHARE_CALLBACK_URL = "http://www.camera-site.example/jiaocheng/share_callback";

    public String buildRequestUrl(String url, String devId, String width, String height) {
        StringBuilder builder = new StringBuilder(HostSetting.url(url));
        // The separator is chosen from the url as passed in.
        builder.append(url.indexOf('?') < 0 ? '?' : '&');
        builder.append("devid=").append(encode(devId));
        builder.append("&width=").append(encode(width));
        builder.append("&height=").append(encode(height));
        return builder.toString();
    }

    public String buildShareRequestUrl(String devId) {
        return HostSetting.url(SHARE_CALLBACK_URL) + "?devid=" + encode(devId);
    }

    private static String encode(String value) {
        try {
            // Null is sent as an empty value. URLEncoder turns spaces into '+'.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // The JVM always supports UTF-8, so this branch is not reached.
            return "";
        }
    }
}
