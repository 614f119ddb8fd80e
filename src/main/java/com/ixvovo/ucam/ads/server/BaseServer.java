package com.ixvovo.ucam.ads.server;

import android.content.Context;

import com.ixvovo.ucam.ads.utils.HttpUtil;

import java.util.List;

/**
 * Base of the config server's clients: a GET of host + action + "?" + the query string.
 */
public abstract class BaseServer {
    protected static final String TAG = "AdServer";

    protected Context mContext;

    public BaseServer(Context context) {
        mContext = context;
    }

    /** The query string of these params, "k1=v1&k2=v2". */
    protected String buildRequestString(String action, List<Param> params) {
        // Params are joined in list order, each already encoded by Param.toString. An empty list
        // gives "".
        StringBuilder builder = new StringBuilder();
        for (Param p : params) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(p.toString());
        }
        return builder.toString();
    }

    /** The reply's body, or null when the request fails. The host may come without a scheme. */
    protected String requestGet(String host, String action, List<Param> params) {
        String query = buildRequestString(action, params);
        String url = (host.contains("://") ? host : "http://" + host) + action;
        // No "?" is added when there are no params.
        if (query.length() > 0) {
            url += "?" + query;
        }
        return HttpUtil.get(url);
    }
}
