package com.ixvovo.ucam.ads.server;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The config server's ad places (by id). requesetInfo is called on the UI thread: it answers at
 * once from the cache (the last reply, kept across launches; type 0 until the server has
 * answered) and asks the server again in the background.
 */
public class AdServer extends GetConfigServer {
    private static final String PREFS = "ad_server";
    /**
     * Static so all AdServer instances share one cache and one in-flight set. Both are guarded by
     * the sCache lock.
     */
    private static final Map<Integer, AdInfo> sCache = new HashMap<Integer, AdInfo>();
    /**
     * Ids with a background request running; at most one runs per id.
     */
    private static final Set<Integer> sRequesting = new HashSet<Integer>();

    /**
     * Read by getConfigId while requestJson runs. It is only set under the lock on this.
     */
    private int mConfigId;

    public AdServer(Context context) {
        super(context);
    }

    @Override
    public String getConfigId() {
        return String.valueOf(mConfigId);
    }

    /** Never null. */
    public AdInfo requesetInfo(final int id) {
        AdInfo info;
        boolean request;
        synchronized (sCache) {
            info = sCache.get(id);
            if (info == null) {
                // First lookup of this id in this process: parse the reply stored at an earlier
                // launch.
                info = new Resp(prefs().getString(key(id), null)).getInfo();
                sCache.put(id, info);
            }
            // add returns false while a request for this id is running, so no second thread
            // starts.
            request = sRequesting.add(id);
        }
        if (request) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    refresh(id);
                }
            });
            thread.setName("AdServer" + id);
            thread.start();
        }
        return info;
    }

    private void refresh(int id) {
        String json;
        // One request at a time per instance, because every id's thread shares mConfigId.
        synchronized (this) {
            mConfigId = id;
            json = requestJson();
        }
        synchronized (sCache) {
            // A failed request keeps the last answer; a reply replaces it, "no ad" included.
            if (json != null) {
                sCache.put(id, new Resp(json).getInfo());
                // commit writes synchronously, here on the background thread.
                prefs().edit().putString(key(id), json).commit();
            }
            // Removed last, under the lock, so the next requesetInfo for this id can start a new
            // request.
            sRequesting.remove(id);
        }
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String key(int id) {
        // Id 3 is stored under "info3".
        return "info" + id;
    }

    /** {"status":"SUCCESS","data":{"type":1,"image_url":"..","url":".."}} */
    static class Resp extends GetConfigResp {
        private final AdInfo mInfo = new AdInfo();

        Resp(String json) {
            super(json);
        }

        @Override
        protected void processJsonData(JSONObject data) throws JSONException {
            // Missing fields give type 0 and null links.
            mInfo.mType = data.optInt("type", 0);
            mInfo.mImageUrl = data.optString("image_url", null);
            mInfo.mUrl = data.optString("url", null);
        }

        AdInfo getInfo() {
            // A failed reply gives a fresh type-0 info, never a partly filled one.
            return isSuccess() ? mInfo : new AdInfo();
        }
    }
}
