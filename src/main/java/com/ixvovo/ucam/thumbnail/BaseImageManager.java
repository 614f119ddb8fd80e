/*
 * Looks up the newest image or video in a set of media-store buckets and wraps its uri, file path
 * and orientation in a BaseImage. The public lookups lead to query, which builds a parameterized
 * BUCKET_ID IN (...) filter, sorts by date taken and then by id, and reads only the first row.
 * deleteThumb separately removes the cached thumbnail file from the app's files directory.
 */
package com.ixvovo.ucam.thumbnail;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Finds the newest picture or video of the camera's buckets in the media store, for the
 * last-picture thumbnail.
 */
public class BaseImageManager {
    /** Where ThumbnailController.storeData keeps the last thumbnail. */
    private static final String LAST_THUMB_FILE = "last_image_thumb";

    public BaseImage getLastImage(Context context, ContentResolver resolver, String bucketId) {
        return getLastImage(context, resolver, new String[] { bucketId });
    }

    public BaseImage getLastImage(Context context, ContentResolver resolver, String[] buckets) {
        return query(resolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, buckets,
                new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.ORIENTATION }, false);
    }

    /**
     * Videos have no orientation column, so the projection holds two columns and query sets the
     * orientation to 0.
     */
    public BaseImage getLastVideo(Context context, ContentResolver resolver, String bucketId) {
        return query(resolver, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[] { bucketId },
                new String[] { MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA }, true);
    }

    /**
     * Drops the stored last thumbnail, so the next start looks it up again.
     */
    public static void deleteThumb(Context context) {
        // The result of delete is ignored, so a file that is already gone is not an error.
        new File(context.getFilesDir(), LAST_THUMB_FILE).delete();
    }

    private static BaseImage query(ContentResolver resolver, Uri base, String[] buckets,
            String[] projection, boolean video) {
        // An empty bucket list would produce an empty IN () clause, so null is returned before any
        // query runs.
        if (resolver == null || buckets == null || buckets.length == 0) {
            return null;
        }
        // Adds one placeholder per bucket: three buckets give BUCKET_ID IN (?,?,?), and the ids
        // are bound as selection arguments.
        StringBuilder where = new StringBuilder(MediaStore.Images.ImageColumns.BUCKET_ID + " IN (");
        for (int i = 0; i < buckets.length; i++) {
            where.append(i == 0 ? "?" : ",?");
        }
        where.append(')');
        Cursor c = null;
        try {
            // _ID DESC breaks ties between rows that share a DATE_TAKEN, so the row with the
            // highest id among them comes first.
            c = resolver.query(base, projection, where.toString(), buckets,
                    MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC, "
                            + MediaStore.Images.ImageColumns._ID + " DESC");
            if (c == null || !c.moveToFirst()) {
                return null;
            }
            // Columns are read by position, so the projection order (_ID, DATA, then ORIENTATION
            // for images) must be kept.
            long id = c.getLong(0);
            String path = c.getString(1);
            int orientation = video ? 0 : c.getInt(2);
            return new BaseImage(ContentUris.withAppendedId(base, id), path, orientation, video);
        } catch (RuntimeException e) {
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }
}
