package com.ixvovo.ucam.hot.application;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the hot apps' icons: a cached drawable is returned at once; otherwise null is returned and
 * the icon is fetched in the background, cached, and handed to the callback on the main thread.
 */
public class AsyncImageLoader {
    private final HashMap<String, SoftReference<Drawable>> mImageCache = new HashMap<String, SoftReference<Drawable>>();
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(3);
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public interface ImageCallback {
        void imageLoaded(Drawable imageDrawable, String imageUrl);
    }

    public Drawable loadDrawable(final String imageUrl, final ImageCallback imageCallback) {
        synchronized (mImageCache) {
            SoftReference<Drawable> ref = mImageCache.get(imageUrl);
            if (ref != null && ref.get() != null) {
                return ref.get();
            }
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Drawable drawable = loadImageFromUrl(imageUrl);
                if (drawable == null) {
                    return;
                }
                synchronized (mImageCache) {
                    mImageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        imageCallback.imageLoaded(drawable, imageUrl);
                    }
                });
            }
        });
        return null;
    }

    private static Drawable loadImageFromUrl(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            InputStream in = conn.getInputStream();
            try {
                return Drawable.createFromStream(in, "src");
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
