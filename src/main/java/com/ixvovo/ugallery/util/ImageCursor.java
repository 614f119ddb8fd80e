package com.ixvovo.ugallery.util;

import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The photos and videos one {@link ImageManager.ImageListParam} names, read from the media
 * store when it was made, in the order asked for.
 */
public class ImageCursor {
    /**
     * Owned by this cursor; close() empties it, so it must not be a list the caller keeps using.
     */
    private final List<ImageItem> mItems;
    private final HashMap<String, String> mBuckets;

    ImageCursor(List<ImageItem> items, HashMap<String, String> buckets) {
        mItems = items;
        mBuckets = buckets;
    }

    public int getCount() {
        return mItems.size();
    }

    public boolean isEmpty() {
        return mItems.isEmpty();
    }

    public ImageItem getItem(int index) {
        // An index out of range gives null instead of throwing.
        return index >= 0 && index < mItems.size() ? mItems.get(index) : null;
    }

    public ImageItem getImageAt(int index) {
        return getItem(index);
    }

    /** The item of a content Uri (by id) or of a file Uri (by path), or null. */
    public ImageItem findItemByUri(Uri uri) {
        int i = indexOfUri(uri);
        return i < 0 ? null : mItems.get(i);
    }

    public ImageItem getImageForUri(Uri uri) {
        return findItemByUri(uri);
    }

    public int indexOfUri(Uri uri) {
        if (uri == null) {
            return -1;
        }
        for (int i = 0; i < mItems.size(); i++) {
            ImageItem item = mItems.get(i);
            // A file Uri matches by path. Any other Uri must equal the media store Uri exactly,
            // including its volume.
            if ("file".equals(uri.getScheme()) ? item.getFilePath().equals(uri.getPath())
                    : item.getFullSizeImageUri().equals(uri)) {
                return i;
            }
        }
        return -1;
    }

    public int indexOfItem(ImageItem item) {
        // ImageItem has no equals of its own, so only the same object is found.
        return mItems.indexOf(item);
    }

    public int getImageIndex(ImageItem item) {
        return indexOfItem(item);
    }

    /** Bucket id to bucket name of every item. */
    public HashMap<String, String> getBuckets() {
        // A copy, so callers cannot change the cursor's own map.
        return new HashMap<String, String>(mBuckets);
    }

    public void close() {
        // Afterwards getCount() is 0 and getItem() is null for every index. The bucket map is
        // kept.
        mItems.clear();
    }

    static ImageCursor empty() {
        return new ImageCursor(new ArrayList<ImageItem>(), new HashMap<String, String>());
    }
}
