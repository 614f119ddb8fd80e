package com.ixvovo.ucam.tools;

import android.content.res.AssetManager;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The photo frames or textures the GIF editor offers: "clear", then every picture in the assets
 * folder of the kind ("photoframe", "texture"), then "more" (the theme store). After a visit to
 * the store, startDownload lists them again on a worker thread and sends the message when done.
 */
public class ThemeDownloader {
    private static final String TAG = "ThemeDownloader";
    private final AssetManager mAssets;
    private final Handler mHandler;
    private final int mMessage;
    private final String mType;
    private boolean mNeedDownload;
    private boolean mHasNewThemes;
    /**
     * Volatile because the worker thread in startDownload replaces it while the UI thread reads
     * it.
     */
    private volatile String[] mNames;

    public ThemeDownloader(AssetManager assets, Handler handler, boolean needDownload, int message,
            float density, String type, boolean loadNow) {
        mAssets = assets;
        mHandler = handler;
        mNeedDownload = needDownload;
        mMessage = message;
        mType = type;
        if (loadNow) {
            mNames = list();
        }
    }

    /**
     * "clear" is always first and "more" always last. When listing fails, only those two remain.
     */
    private String[] list() {
        ArrayList<String> names = new ArrayList<String>();
        names.add("clear");
        try {
            String[] files = mAssets.list(mType);
            if (files != null) {
                // Sorted so that the same assets always give the same order, which lets
                // Arrays.equals spot a real change.
                Arrays.sort(files);
                names.addAll(Arrays.asList(files));
            }
        } catch (IOException e) {
            Log.e(TAG, "no assets of " + mType, e);
        }
        names.add("more");
        return names.toArray(new String[names.size()]);
    }

    public String[] getThemeNames() {
        if (mNames == null) {
            mNames = list();
        }
        return mNames;
    }

    /** True once after a new listing found other themes than before. */
    public boolean hasNewThemes() {
        // Read and clear: a second call returns false until the next changed listing.
        boolean news = mHasNewThemes;
        mHasNewThemes = false;
        return news;
    }

    public void setNeedDownload(boolean needDownload) {
        mNeedDownload = needDownload;
    }

    public void startDownload() {
        if (!mNeedDownload) {
            return;
        }
        // Cleared before the thread starts, so further calls do nothing until
        // setNeedDownload(true).
        mNeedDownload = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String[] names = list();
                if (!Arrays.equals(names, mNames)) {
                    mNames = names;
                    mHasNewThemes = true;
                }
                // The message is sent whether or not the names changed. hasNewThemes tells which.
                mHandler.sendEmptyMessage(mMessage);
            }
        }, TAG).start();
    }
}
