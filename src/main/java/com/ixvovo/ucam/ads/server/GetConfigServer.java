/*
 * Fetches a config JSON string from the config server. requestJson collects the device language
 * and country, the app version code and the subclass's config id as parameters. It then passes
 * them with the host and the "/config/getConfig" path to requestGet and returns its result.
 */
package com.ixvovo.ucam.ads.server;

import android.content.Context;

import com.ixtanex.selfportrait.util.LogUtil;
import com.ixvovo.ucam.utils.ManifestUtil;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public abstract class GetConfigServer extends BaseServer {

    /**
     * Replaced by the two-argument constructor, so callers can point at another server.
     */
    private String HOST = "config-server.example";

    private static final String ACTION_GET_CONFIG = "/config/getConfig";

    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_REGION = "region";
    private static final String KEY_REGION_NEW = "region_new";
    private static final String KEY_VERSION = "version";
    private static final String KEY_ID = "id";

    public GetConfigServer(Context context) {
        super(context);
    }

    public GetConfigServer(Context context, String serverUrl) {
        super(context);
        HOST = serverUrl;
    }

    @Override
    protected String buildRequestString(String action, List<Param> params) {
        StringBuilder builder = new StringBuilder();
        // Params with a null key are skipped; each kept one is written through its toString and
        // followed by '&'.
        for (Param p : params) {
            if (p.key != null) {
                builder.append(p.toString());
                builder.append('&');
            }
        }

        // Drops the final '&'; with no kept params the result is an empty string.
        int length = builder.length();
        if (length > 0) {
            builder.deleteCharAt(length - 1);
        }

        return builder.toString();

    }

    public abstract String getConfigId();

    public String requestJson() {
        LogUtil.logV(TAG, "GetConfigServer requestJson <-----");
        List<Param> params = new LinkedList<Param>();
        params.add(new Param(KEY_LANGUAGE, Locale.getDefault().getLanguage()));
        params.add(new Param(KEY_REGION, Locale.getDefault().getCountry()));
        // region and region_new both carry the device's default country.
        params.add(new Param(KEY_REGION_NEW, Locale.getDefault().getCountry()));
        params.add(new Param(KEY_VERSION, ManifestUtil.getVersionCode(mContext)));
        params.add(new Param(KEY_ID, getConfigId()));

        String ret = requestGet(HOST, ACTION_GET_CONFIG, params);
        LogUtil.logV(TAG, "GetConfigServer requestJson ----->");
        return ret;
    }
}
