/*
 * Keeps the gallery's bucket list for the process and reloads it through the ContentResolver off
 * the main thread. refreshData starts an AsyncTask whose background step replaces mDataBuckets via
 * GalleryManager, then notifies every registered listener on the UI thread. Listeners stay
 * registered across refreshes until removeAllClients is called.
 */
package com.cydelor.ugallery.module;

import android.content.ContentResolver;
import android.content.Context;

import android.os.AsyncTask;
import com.ixtanex.selfportrait.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class GalleryDataServer {

    private static GalleryDataServer mGalleryDataServer = null;

    private ContentResolver mContentResolver = null;
    private ArrayList<OnRefreshCompleteListener> mClients = null;
    private List<BucketInfo> mDataBuckets = null;

    private GalleryManager mGalleryManager;

    private GalleryDataServer(Context context) {
        this.mContentResolver = context.getContentResolver();
        this.mClients = new ArrayList<OnRefreshCompleteListener>();
        mGalleryManager = GalleryManager.getInstance(context);
    }

    /**
     * The first caller's Context supplies the resolver and the GalleryManager; contexts passed
     * later are ignored.
     */
    public static GalleryDataServer getInstance(Context context) {
        if (null == mGalleryDataServer) {
            mGalleryDataServer = new GalleryDataServer(context);
        }

        return mGalleryDataServer;
    }

    /**
     * Null until the first refresh has finished.
     */
    public List<BucketInfo> getDataBuckets() {
        return mDataBuckets;
    }

    /**
     * 获取一个相册
     */
    public BucketInfo getBucket(int bucketID) {
        BucketInfo bucketInfo = null;
        // Iterates mDataBuckets directly, so it needs a completed refresh first; returns null when
        // no bucket has the id.
        for (BucketInfo info : mDataBuckets) {
            if (bucketID == info.getBucket_id()) {
                bucketInfo = info;
                break;
            }
        }

        return bucketInfo;
    }

    public BucketInfo getCustomBucket() {
        if (mDataBuckets != null) {
            BucketInfo bucketInfo = null;
            for (BucketInfo info : mDataBuckets) {
                // Picks the first bucket whose thumbnail path begins with the configured start
                // path; with the empty default path every non-null thumbnail matches, so the first
                // such bucket is returned.
                if (info.getThumb_data() != null && info.getThumb_data().startsWith(
                        GalleryConfig.getInstance().getStartBucketPath())) {
                    bucketInfo = info;
                    break;
                }
            }

            return bucketInfo;
        }

        return null;
    }

    public void removeAllClients() {
        mClients.clear();
    }

    public void refreshData() {
        // Each call starts a new task, so overlapping refreshes each replace mDataBuckets and each
        // notify the listeners.
        new RefreshAsyncTask().execute();
    }

    public void addClientListener(OnRefreshCompleteListener clientListener) {
        this.mClients.add(clientListener);
    }

    private class RefreshAsyncTask extends AsyncTask<Void, Void, Object> {

        @Override
        protected Object doInBackground(Void... params) {
            LogUtil.startLogTime("bug");
            mDataBuckets = mGalleryManager.getMediaBucketList(mContentResolver);
            LogUtil.stopLogTime("bug");
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            for (OnRefreshCompleteListener listener : mClients) {
                if (listener != null) {
                    // Listeners receive the singleton and can read the new list through
                    // getDataBuckets.
                    listener.OnRefreshCompleted(mGalleryDataServer);
                }
            }
        }

    }

    public interface OnRefreshCompleteListener {
        void OnRefreshCompleted(GalleryDataServer galleryDataServer);
    }
}
