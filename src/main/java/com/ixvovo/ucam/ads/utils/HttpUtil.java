package com.ixvovo.ucam.ads.utils;

import android.graphics.Bitmap;
import android.util.Log;

import com.ixtanex.selfportrait.util.BitmapUtil;
import com.ixtanex.selfportrait.util.Util;
import com.ixvovo.ucam.net.HostSetting;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP for the ad clients. Every URL goes through the host setting.
 */
public class HttpUtil {
    private static final String TAG = "HttpUtil";
    /**
     * 15 s to connect, and again for each read.
     */
    private static final int TIMEOUT = 15000;

    /** Downloads and decodes an image; null when that fails. */
    public static Bitmap decodeBitmapHttp(String url) {
        if (url == null) {
            return null;
        }
        // A null url returns before the host setting is applied.
        return BitmapUtil.decodeBitmapHttp(HostSetting.url(url), null);
    }

    /** The body of a GET, or null unless the answer is 2xx. */
    public static String get(String url) {
        return request(url, null, null);
    }

    /** The body of a POST of this body and content type, or null unless the answer is 2xx. */
    public static String post(String url, String body, String contentType) {
        return request(url, body, contentType);
    }

    /**
     * Percent-encodes what may not stand in a URL as sent (spaces, quotes, braces, non-ASCII), as
     * the device's HTTP client does: the launch ad appends raw JSON to its click URL.
     */
    private static String escape(String url) throws IOException {
        StringBuilder builder = new StringBuilder();
        for (char c : url.toCharArray()) {
            // Kept as is: printable ASCII from '!' to '~' except the listed characters. '%' is
            // kept, so existing escapes are not encoded twice.
            if (c > ' ' && c < 0x7f && "\"<>\\^`{|}".indexOf(c) < 0) {
                builder.append(c);
            } else {
                // Every other character becomes the percent-encoded bytes of its UTF-8 form. 'é'
                // gives "%C3%A9" and a space gives "%20".
                for (byte b : String.valueOf(c).getBytes("UTF-8")) {
                    // & 0xff keeps bytes above 0x7f positive, so each prints as exactly two hex
                    // digits.
                    builder.append(String.format("%%%02X", b & 0xff));
                }
            }
        }
        return builder.toString();
    }

    private static String request(String url, String body, String contentType) {
        HttpURLConnection conn = null;
        InputStream is = null;
        OutputStream os = null;
        try {
            // The host setting is applied first, and the escaping runs on its result.
            conn = (HttpURLConnection) new URL(escape(HostSetting.url(url))).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            if (body != null) {
                // A body means POST; without one the request is a GET.
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                os = conn.getOutputStream();
                os.write(body.getBytes("UTF-8"));
                os.flush();
            }
            // A status outside 200-299 gives null, and the body is not read.
            if (conn.getResponseCode() / 100 != 2) {
                return null;
            }
            is = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = is.read(buf)) > 0;) {
                out.write(buf, 0, n);
            }
            // The body is decoded as UTF-8 whatever charset the server names.
            return out.toString("UTF-8");
        } catch (IOException e) {
            // The logged url is the one passed in, before the host setting and escaping.
            Log.w(TAG, "request failed: " + url, e);
            return null;
        } finally {
            // Runs on every path, the null returns included: streams are closed and the connection
            // released.
            Util.closeSilently(os);
            Util.closeSilently(is);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
