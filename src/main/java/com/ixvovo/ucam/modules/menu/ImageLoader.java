/*
 * Each DisplayImage call records which URL a view should show. It then posts the memory-cached
 * bitmap or the stub to the main thread, and on a miss submits a task to a pool of three threads.
 * The task fetches the file through download, decodes it with BitmapUtil within the screen's
 * longer side, stores it in the memory cache and posts it back. Both the task and the posted
 * callback compare the URL against mImageViews, so a view reused for another URL does not get a
 * stale image. onDestroy stops the pool and empties both maps.
 */
package com.ixvovo.ucam.modules.menu;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import com.ixtanex.selfportrait.util.BitmapUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from URLs into ImageViews off the main thread. Downloads go to a FileCache and
 * decoded bitmaps to a memory cache; a null view only fetches the image into the file cache.
 */
public class ImageLoader {
    private static final String TAG = "ImageLoader";

    private final FileCache mFileCache;
    /**
     * The budget is an eighth of the heap limit, counted in bytes because sizeOf returns each
     * bitmap's byte count. A 256 MB limit gives 32 MB, and the least recently used bitmaps are
     * evicted beyond that.
     */
    private final LruCache<String, Bitmap> mMemoryCache;
    /**
     * Holds the last URL asked for each view. Weak keys let a discarded view drop its entry. The
     * synchronized wrapper is needed because pool threads read the map while callers write it.
     */
    private final Map<ImageView, String> mImageViews =
            Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(3);
    /**
     * Every ImageView update goes through this main-looper handler, so the pool threads never
     * touch views directly.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final int mStubId;
    private final int mMaxWidth;
    private final int mMaxHeight;

    public ImageLoader(Context context) {
        this(context, -1);
    }

    /** stubId: drawable shown while an image loads, or -1 for none. */
    public ImageLoader(Context context, int stubId) {
        mFileCache = new FileCache(context);
        mStubId = stubId;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Both bounds equal the longer screen side, so a 1080x1920 screen decodes images to fit
        // 1920x1920 in either orientation.
        mMaxWidth = Math.max(dm.widthPixels, dm.heightPixels);
        mMaxHeight = mMaxWidth;
        mMemoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    /** Shows the image of url in imageView (may be called from any thread); nothing once destroyed. */
    public synchronized void DisplayImage(final String url, final ImageView imageView) {
        if (mExecutor.isShutdown()) {
            return;
        }
        if (imageView == null) {
            mExecutor.submit(new Runnable() {
                public void run() {
                    download(url);
                }
            });
            return;
        }
        // Overwrites the URL of a reused view, so a task still pending for its old URL skips its
        // work or discards its result.
        mImageViews.put(imageView, url);
        final Bitmap cached = mMemoryCache.get(url);
        // This is posted even when already on the main thread, so the stub or cached bitmap
        // appears only after the current message finishes.
        mHandler.post(new Runnable() {
            public void run() {
                if (cached != null) {
                    imageView.setImageBitmap(cached);
                } else if (mStubId != -1) {
                    imageView.setImageResource(mStubId);
                }
            }
        });
        if (cached != null) {
            return;
        }
        mExecutor.submit(new Runnable() {
            public void run() {
                // Skips the download when the view was bound to another URL before this task
                // started.
                if (!url.equals(mImageViews.get(imageView))) {
                    return;
                }
                final Bitmap bmp = getBitmap(url);
                if (bmp != null) {
                    mMemoryCache.put(url, bmp);
                }
                mHandler.post(new Runnable() {
                    public void run() {
                        // the view may have been handed another url meanwhile
                        if (bmp != null && url.equals(mImageViews.get(imageView))) {
                            imageView.setImageBitmap(bmp);
                        }
                    }
                });
            }
        });
    }

    /** Stops loading and drops the memory cache; the file cache stays. */
    public synchronized void onDestroy() {
        // shutdownNow interrupts running downloads and drops queued tasks, and from then on
        // DisplayImage returns at once. Callbacks already posted for a finished download find the
        // map empty and leave the view alone.
        mExecutor.shutdownNow();
        mImageViews.clear();
        mMemoryCache.evictAll();
    }

    /** Copies is to os; a failure is logged and ends the copy. */
    public static void CopyStream(InputStream is, OutputStream os) {
        try {
            copy(is, os);
        } catch (IOException e) {
            Log.w(TAG, "copy failed", e);
        }
    }

    private static void copy(InputStream is, OutputStream os) throws IOException {
        byte[] bytes = new byte[8 * 1024];
        int count;
        while ((count = is.read(bytes)) != -1) {
            os.write(bytes, 0, count);
        }
    }

    private Bitmap getBitmap(String url) {
        File f = download(url);
        return f == null ? null : BitmapUtil.getBitmap(f.getAbsolutePath(), mMaxWidth, mMaxHeight);
    }

    /** The cache file of url, downloaded first when missing; null when the download fails. */
    private File download(String url) {
        File f = mFileCache.getFile(url);
        // A non-empty file counts as complete because data is only written to the temporary file
        // and then renamed into place. A missing file reports length 0.
        if (f.length() > 0) {
            return f;
        }
        // Writing to a separate file keeps a half-finished download from being taken as cached.
        File tmp = new File(f.getPath() + ".tmp");
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setInstanceFollowRedirects(true);
            // Any status other than 200, after redirects, yields null before the temporary file is
            // created.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream is = conn.getInputStream();
            OutputStream os = new FileOutputStream(tmp);
            try {
                copy(is, os);
            } finally {
                os.close();
                is.close();
            }
            // A failed rename yields null, so the image is treated as not downloaded.
            return tmp.renameTo(f) ? f : null;
        } catch (IOException e) {
            Log.w(TAG, "cannot load " + url, e);
            // Removes a partial temporary file so the next attempt starts over.
            tmp.delete();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
