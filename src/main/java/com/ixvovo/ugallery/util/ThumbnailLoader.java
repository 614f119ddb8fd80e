/*
 * Queues thumbnail work on a single background thread created by the first load, so items are
 * decoded one at a time in the order asked. Each result is posted to the handler's thread. stop
 * shuts that thread down, dropping queued jobs and trying to interrupt the running one; the next
 * load starts a fresh thread. The ContentResolver given to the constructor is not kept.
 */
package com.ixvovo.ugallery.util;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.os.Handler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Makes square thumbnails of items on one worker thread and hands each to its callback on the
 * handler's thread. stop() drops what is still waiting.
 */
public class ThumbnailLoader {
    public interface Callback {
        void onThumbnailLoaded(ImageItem item, Bitmap bitmap);
    }

    private final Handler mHandler;
    private ExecutorService mWorker;

    public ThumbnailLoader(ContentResolver cr, Handler handler) {
        mHandler = handler;
    }

    /**
     * Synchronized with stop, so a load can't hand work to an executor that stop is shutting down.
     */
    public synchronized void load(final ImageItem item, final Callback callback) {
        if (mWorker == null) {
            mWorker = Executors.newSingleThreadExecutor();
        }
        mWorker.execute(new Runnable() {
            @Override
            public void run() {
                // The bitmap is null when the picture can't be read, and the callback gets that
                // null.
                final Bitmap b = item.getThumbnail(true);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onThumbnailLoaded(item, b);
                    }
                });
            }
        });
    }

    public synchronized void stop() {
        if (mWorker != null) {
            mWorker.shutdownNow();
            mWorker = null;
        }
    }
}
