package com.ixvovo.ugallery.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

import com.ixtanex.selfportrait.util.ExifUtil;
import com.ixvovo.ucam.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The gallery's access to the media store: which photos and videos a list holds
 * ({@link ImageListParam}, handed between screens) and the lists themselves ({@link ImageCursor}).
 */
public class ImageManager {

    public enum DataLocation {
        NONE, INTERNAL, EXTERNAL, ALL
    }

    /**
     * These are bit flags and combine with |: 5 takes images and videos.
     */
    public static final int INCLUDE_IMAGES = 1;
    public static final int INCLUDE_VIDEOS = 4;
    public static final int SORT_ASCENDING = 1;
    public static final int SORT_DESCENDING = 2;

    /** Bucket id of the camera folder (the media store's bucket id is the folder path's hash). */
    public static final String CAMERA_BUCKET_ID = getBucketId(StorageUtils.DEFAULT_DIRECTORY);

    /** The gallery's "All videos" album (GalleryManager's bucket 0): a list of it takes every bucket. */
    public static final String ALL_VIDEOS_BUCKET_ID = "0";

    /** Bucket id of the folder a Meizu phone's own camera saves to. */
    public static final String MEIZU_CAMERA_BUCKET_ID =
            getBucketId(StorageUtils.EXTERNAL_STORAGE_DIRECTORY + "/Camera");

    private ImageManager() {
    }

    public static String getBucketId(String path) {
        // Locale.ROOT keeps the id independent of the device language. String.hashCode may be
        // negative, so an id may start with "-".
        return String.valueOf(path.toLowerCase(Locale.ROOT).hashCode());
    }

    /** Bucket id of the folder this app saves its pictures to. */
    public static String getMeizuBucketId() {
        return StorageUtils.getImageBucketId();
    }

    /** Name of the folder this app saves its pictures to. */
    public static String getMeizuBucketName() {
        return new File(StorageUtils.getImageDirectory()).getName();
    }

    /** Which media a list holds: the location, the kinds (INCLUDE_*), the order and the bucket. */
    public static class ImageListParam implements Parcelable {
        public DataLocation mLocation;
        public int mInclusion;
        public int mSort;
        public String mBucketId;

        public static final Creator<ImageListParam> CREATOR = new Creator<ImageListParam>() {
            @Override
            public ImageListParam createFromParcel(Parcel in) {
                ImageListParam p = new ImageListParam();
                // The four fields must be read in the order writeToParcel writes them. The
                // location travels as its ordinal, so reordering DataLocation changes what a
                // parcel means.
                p.mLocation = DataLocation.values()[in.readInt()];
                p.mInclusion = in.readInt();
                p.mSort = in.readInt();
                p.mBucketId = in.readString();
                return p;
            }

            @Override
            public ImageListParam[] newArray(int size) {
                return new ImageListParam[size];
            }
        };

        @Override
        public void writeToParcel(Parcel out, int flags) {
            // mLocation must not be null here.
            out.writeInt(mLocation.ordinal());
            out.writeInt(mInclusion);
            out.writeInt(mSort);
            out.writeString(mBucketId);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }

    public static ImageListParam getImageListParam(DataLocation location, int inclusion,
            int sort, String bucketId) {
        ImageListParam param = new ImageListParam();
        param.mLocation = location;
        param.mInclusion = inclusion;
        param.mSort = sort;
        param.mBucketId = bucketId;
        return param;
    }

    public static ImageListParam getEmptyImageListParam() {
        // NONE selects neither volume, so a list made from this is always empty.
        return getImageListParam(DataLocation.NONE, 0, SORT_DESCENDING, null);
    }

    public static ImageCursor makeImageList(ContentResolver cr, ImageListParam param) {
        return queryCursor(cr, param.mLocation, param.mInclusion, param.mSort, param.mBucketId);
    }

    /** An empty list, for the time the media store can't be read. */
    public static ImageCursor getImageCursor() {
        return ImageCursor.empty();
    }

    public static ImageCursor queryCursor(ContentResolver cr, DataLocation location,
            int inclusion, final int sort, String bucketId) {
        List<ImageItem> items = new ArrayList<ImageItem>();
        HashMap<String, String> buckets = new HashMap<String, String>();
        // NONE leaves both volumes unqueried.
        boolean external = location == DataLocation.EXTERNAL || location == DataLocation.ALL;
        boolean internal = location == DataLocation.INTERNAL || location == DataLocation.ALL;
        if ((inclusion & INCLUDE_IMAGES) != 0) {
            // External volumes are queried only while storage is mounted.
            if (external && isStorageAvailable()) {
                query(cr, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, bucketId, false, false, items, buckets);
            }
            if (internal) {
                query(cr, MediaStore.Images.Media.INTERNAL_CONTENT_URI, bucketId, false, true, items, buckets);
            }
        }
        if ((inclusion & INCLUDE_VIDEOS) != 0) {
            if (external && isStorageAvailable()) {
                query(cr, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, bucketId, true, false, items, buckets);
            }
            if (internal) {
                query(cr, MediaStore.Video.Media.INTERNAL_CONTENT_URI, bucketId, true, true, items, buckets);
            }
        }
        // Rows from up to four separate queries are merged by this order. Ties on date fall back
        // to the id, so the order is total. Any sort value other than SORT_ASCENDING gives newest
        // first.
        Collections.sort(items, new Comparator<ImageItem>() {
            @Override
            public int compare(ImageItem a, ImageItem b) {
                // Compares rather than subtracts, so long values cannot overflow into a wrong
                // sign.
                int c = a.getDateAdded() < b.getDateAdded() ? -1
                        : a.getDateAdded() > b.getDateAdded() ? 1
                        : a.getId() < b.getId() ? -1 : a.getId() > b.getId() ? 1 : 0;
                return sort == SORT_ASCENDING ? c : -c;
            }
        });
        return new ImageCursor(items, buckets);
    }

    private static void query(ContentResolver cr, Uri uri, String bucketId, boolean video,
            boolean internal, List<ImageItem> items, HashMap<String, String> buckets) {
        // Videos have no ORIENTATION column. _ID fills slot 6 so the projection keeps seven
        // columns, and column 6 is read only for images.
        String[] projection = {
                MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATE_ADDED,
                MediaStore.Images.ImageColumns.BUCKET_ID,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                video ? MediaStore.MediaColumns._ID : MediaStore.Images.ImageColumns.ORIENTATION};
        if (ALL_VIDEOS_BUCKET_ID.equals(bucketId)) {
            bucketId = null;
        }
        // A null bucket id, or ALL_VIDEOS_BUCKET_ID, queries the whole volume.
        String where = bucketId == null ? null : MediaStore.Images.ImageColumns.BUCKET_ID + "=?";
        String[] args = bucketId == null ? null : new String[] {bucketId};
        Cursor c = null;
        try {
            // A volume whose query throws simply adds nothing.
            c = cr.query(uri, projection, where, args, null);
        } catch (RuntimeException e) {
            // no provider for this volume
        }
        if (c == null) {
            return;
        }
        try {
            while (c.moveToNext()) {
                String path = c.getString(1);
                // Rows without a path are skipped, because ImageItem builds its title and files
                // from the path.
                if (path == null) {
                    continue;
                }
                items.add(new ImageItem(c.getLong(0), path, c.getString(2), c.getLong(3),
                        video ? 0 : c.getInt(6), video, internal));
                // Keyed by bucket id; a later row with the same id overwrites the name.
                if (c.getString(4) != null) {
                    buckets.put(c.getString(4), c.getString(5));
                }
            }
        } finally {
            c.close();
        }
    }

    /** Whether the media store holds any picture. */
    public static boolean hasContent(ContentResolver cr) {
        // Runs the full query and sort just to test for emptiness.
        return !queryCursor(cr, DataLocation.ALL, INCLUDE_IMAGES, SORT_DESCENDING, null).isEmpty();
    }

    public static boolean isStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isImage(ImageItem item) {
        return item != null && !item.isVideo();
    }

    /** Makes sure the camera folder exists, so its album can be listed. */
    public static void prepareImages() {
        if (isStorageAvailable()) {
            // The mkdirs result is not checked; an existing folder is fine.
            new File(StorageUtils.DEFAULT_DIRECTORY).mkdirs();
        }
    }

    /** Removes an item's row from the media store and its file from storage. */
    public static boolean deleteItem(ContentResolver cr, ImageItem item) {
        // The row is removed before the file.
        int rows = cr.delete(item.getFullSizeImageUri(), null, null);
        File file = new File(item.getFilePath());
        // True only if a row was deleted and the file is gone, whether deleted now or already
        // missing.
        return (file.delete() || !file.exists()) && rows > 0;
    }

    /** Path of the external storage. */
    public static String getStorageRoot() {
        return Environment.getExternalStorageDirectory().toString();
    }

    /** The storage root followed by the given sub-path (which starts with "/"). */
    public static String buildSavePath(String subPath) {
        return getStorageRoot() + subPath;
    }

    /** The folder new pictures (and GIFs) are saved in. */
    public static String getSaveDirectory() {
        return StorageUtils.getImageDirectory();
    }

    /** The EXIF orientation of a picture file in degrees (0 when it has none). */
    public static int getOrientation(String path) {
        return ExifUtil.getOrientation(path);
    }

    /** Whether the media scanner is working on external storage now. */
    public static boolean isMediaScannerScanning(ContentResolver cr) {
        Cursor c = null;
        try {
            c = cr.query(MediaStore.getMediaScannerUri(), new String[] {MediaStore.MEDIA_SCANNER_VOLUME},
                    null, null, null);
            // Only a scan of "external" counts. No row, another volume, or any query failure gives
            // false.
            return c != null && c.moveToFirst() && "external".equals(c.getString(0));
        } catch (RuntimeException e) {
            return false;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }
}
