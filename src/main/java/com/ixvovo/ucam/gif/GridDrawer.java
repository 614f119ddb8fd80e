/*
 * Caches thumbnails for the rows GridViewSpecial shows. updateRange keeps only the items in the
 * given row range and asks the ThumbnailLoader for each one that is neither cached nor pending.
 * The loader's callback stores the bitmap and posts mUpdate on mHandler to redraw. getThumbnail
 * reads the cache and returns null for an item with no stored thumbnail. After recycle the cache
 * and the pending set are empty, and later updates and results are ignored.
 */
package com.ixvovo.ucam.gif;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;

import com.ixvovo.ugallery.util.ImageCursor;
import com.ixvovo.ugallery.util.ImageItem;
import com.ixvovo.ugallery.util.ThumbnailLoader;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Keeps the thumbnails of the rows GridViewSpecial shows: asks the loader for the missing ones
 * and redraws when they come; draws the empty cell frames behind them.
 */
class GridDrawer {
    private final Handler mHandler;
    private final Runnable mUpdate;
    private final ImageCursor mItems;
    private final ThumbnailLoader mLoader;
    private final GridLayoutSpec mSpec;
    private final int mColumns;
    private final Bitmap mFrame;
    /**
     * Holds loaded thumbnails, trimmed to the range given by the latest updateRange.
     */
    private final HashMap<ImageItem, Bitmap> mThumbs = new HashMap<ImageItem, Bitmap>();
    /**
     * Holds items that have been requested but not returned, so no item is requested twice at
     * once.
     */
    private final HashSet<ImageItem> mPending = new HashSet<ImageItem>();
    private boolean mRecycled;

    GridDrawer(Handler handler, Runnable update, ImageCursor items, ThumbnailLoader loader,
            ThumbnailPainter painter, GridLayoutSpec spec, int columns, int width, Bitmap frame) {
        mHandler = handler;
        mUpdate = update;
        mItems = items;
        mLoader = loader;
        mSpec = spec;
        mColumns = columns;
        mFrame = frame;
    }

    void drawBackground(Canvas canvas, int width, int height, int scrollY) {
        canvas.drawColor(Color.BLACK);
    }

    /** Loads the thumbnails of rows start (inclusive) to end (exclusive); drops the others. */
    void updateRange(int startRow, int endRow) {
        if (mRecycled) {
            return;
        }
        // Rows are turned into item indices; for example, rows 2 to 4 with 3 columns cover items 6
        // to 11, cut off at the cursor's count.
        int start = startRow * mColumns;
        int end = Math.min(endRow * mColumns, mItems.getCount());
        HashSet<ImageItem> visible = new HashSet<ImageItem>();
        for (int i = start; i < end; i++) {
            visible.add(mItems.getItem(i));
        }
        // Thumbnails out of range are dropped. A result that arrives late for an item that has
        // left the range is still stored until the next update drops it.
        mThumbs.keySet().retainAll(visible);
        for (final ImageItem item : visible) {
            // mPending.add returns false for an item that is already pending, so that item is
            // skipped.
            if (mThumbs.containsKey(item) || !mPending.add(item)) {
                continue;
            }
            mLoader.load(item, new ThumbnailLoader.Callback() {
                @Override
                public void onThumbnailLoaded(ImageItem loaded, Bitmap bitmap) {
                    mPending.remove(loaded);
                    if (!mRecycled) {
                        mThumbs.put(loaded, bitmap);
                        // The redraw is posted, not run directly, so it happens on the handler's
                        // thread.
                        mHandler.post(mUpdate);
                    }
                }
            });
        }
    }

    Bitmap getThumbnail(ImageItem item) {
        return mThumbs.get(item);
    }

    void recycle() {
        // The flag is set first so that callbacks still in flight neither store bitmaps nor post
        // redraws.
        mRecycled = true;
        mThumbs.clear();
        mPending.clear();
    }
}
