package com.ixvovo.ucam.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.MediaColumns;

import com.ixvovo.ucam.compatible.ResolutionSize;
import com.ixvovo.ucam.compatible.params.StorageDirectory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Where pictures go, their names, and their rows in the media provider.
 */
public class StorageUtils {
    private static final String TAG = "StorageUtils";

    /**
     * Read once, when the class loads.
     */
    public static final String EXTERNAL_STORAGE_DIRECTORY = Environment.getExternalStorageDirectory().toString();
    public static final String DCIM = EXTERNAL_STORAGE_DIRECTORY + "/" + Environment.DIRECTORY_DCIM;
    public static final String DEFAULT_DIRECTORY = DCIM + "/Camera";
    public static final String DEFAULT_INTERNAL_DIRECTORY = StorageDirectory.createPath("storage", "sdcard0")
            + "/" + Environment.DIRECTORY_DCIM + "/Camera";

    /** Free space a picture never eats into; the shutter is blocked below it. */
    public static final long LOW_STORAGE_THRESHOLD = 50000000L;
    /** Picture size assumed when the preference holds none. */
    private static final ResolutionSize DEFAULT_PICTURE_SIZE = new ResolutionSize(2048, 1536);

    /**
     * The quotes make IMG literal text, not pattern letters.
     */
    private static final String JPEG_NAME_FORMAT = "'IMG'_yyyyMMdd_HHmmss";
    private static String sImageDirectory = DEFAULT_DIRECTORY;
    private static String sLastJpegName;
    private static int sSameNameCount;

    public static synchronized void setImageDirectory(String directory) {
        sImageDirectory = directory;
    }

    public static synchronized String getImageDirectory() {
        return sImageDirectory;
    }

    /** The save folder can be changed while external storage is mounted. */
    public static boolean isImageDirectoryChangable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * "IMG_yyyyMMdd_HHmmss"; a second picture within the same second gets "_1", "_2"... so no name
     * is given twice in a row.
     */
    public static synchronized String createJpegName(long dateTaken) {
        // Locale.US keeps the digits ASCII whatever the device's locale.
        String name = new SimpleDateFormat(JPEG_NAME_FORMAT, Locale.US).format(new Date(dateTaken));
        // Only the last name given is compared. For example, _120000, then _120000_1, then
        // _120000_2. A new second resets the count to 0, and a name that comes back after a
        // different one gets no suffix.
        if (name.equals(sLastJpegName)) {
            sSameNameCount++;
            return name + "_" + sSameNameCount;
        }
        sLastJpegName = name;
        sSameNameCount = 0;
        return name;
    }

    public static String generateFilepath(String title) {
        return getImageDirectory() + "/" + title + ".jpg";
    }

    /** The media provider's bucket id of the image folder. */
    public static String getImageBucketId() {
        // getTakenPicNums matches this against BUCKET_ID, so it has to equal the provider's value
        // for this folder.
        return String.valueOf(getImageDirectory().toLowerCase(Locale.US).hashCode());
    }

    /** The bucket ids of every folder that holds pictures, or null when the provider gives none. */
    public static String[] getImageBucketId(ContentResolver resolver) {
        Cursor cursor = resolver.query(Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {ImageColumns.BUCKET_ID}, null, null, null);
        if (cursor == null) {
            return null;
        }
        List<String> ids = new ArrayList<String>();
        try {
            while (cursor.moveToNext()) {
                String id = cursor.getString(0);
                // Many rows share a folder; each id is kept once.
                if (id != null && !ids.contains(id)) {
                    ids.add(id);
                }
            }
        } finally {
            cursor.close();
        }
        // An empty list gives null, not an empty array.
        return ids.isEmpty() ? null : ids.toArray(new String[ids.size()]);
    }

    /** Number of pictures in the image folder; 0 when the provider gives nothing. */
    public static int getTakenPicNums(ContentResolver resolver) {
        Cursor cursor = resolver.query(Images.Media.EXTERNAL_CONTENT_URI, new String[] {ImageColumns._ID},
                ImageColumns.BUCKET_ID + " = ?", new String[] {getImageBucketId()}, null);
        if (cursor == null) {
            return 0;
        }
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    /** The file path behind a media Uri, or null. */
    public static String getRealPathAccordUri(ContentResolver resolver, Uri uri) {
        Cursor cursor = resolver.query(uri, new String[] {MediaColumns.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // Only the first row is read.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Inserts the row of a picture about to be saved; null when the provider refuses it.
     */
    public static Uri newImage(ContentResolver resolver, String title, long dateTaken, int width, int height) {
        ContentValues values = new ContentValues();
        values.put(ImageColumns.TITLE, title);
        values.put(ImageColumns.DISPLAY_NAME, title + ".jpg");
        values.put(ImageColumns.DATE_TAKEN, dateTaken);
        values.put(ImageColumns.MIME_TYPE, "image/jpeg");
        // The path is set before the file exists. updateImage writes to generateFilepath(title)
        // again, so the image folder must not change between the two calls.
        putPath(values, generateFilepath(title));
        values.put(MediaColumns.WIDTH, width);
        values.put(MediaColumns.HEIGHT, height);
        try {
            return resolver.insert(Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            LogUtils.error(TAG, "Failed to new image", e);
            return null;
        }
    }

    /**
     * Writes the JPEG to its file in the image folder and completes its row. False when the file
     * can't be written or the row can't be updated.
     */
    public static boolean updateImage(ContentResolver resolver, Uri uri, String title, long dateTaken,
            Location location, int orientation, byte[] jpeg, int width, int height) {
        String path = generateFilepath(title);
        File file = new File(path);
        // Creates the image folder when missing, so the first picture in a new folder can be
        // written.
        file.getParentFile().mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // On a failed write the row from newImage stays; removing it is up to the caller.
            out.write(jpeg);
        } catch (IOException e) {
            LogUtils.error(TAG, "Failed to write image", e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // the bytes are written; nothing to do
                }
            }
        }
        // The row is updated only after the file is written and closed, so SIZE is jpeg.length.
        ContentValues values = imageValues(title, dateTaken, location, orientation, jpeg.length, path,
                width, height);
        try {
            resolver.update(uri, values, null, null);
        } catch (Exception e) {
            LogUtils.error(TAG, "Failed to update image" + e);
            // Returning false here leaves the written file on disk.
            return false;
        }
        return true;
    }

    public static void deleteImage(ContentResolver resolver, Uri uri) {
        try {
            resolver.delete(uri, null, null);
        } catch (Exception e) {
            LogUtils.error(TAG, "Failed to delete image: " + uri);
        }
    }

    /** Inserts the row of a picture already written at path; null when the provider refuses it. */
    public static Uri addImage(ContentResolver resolver, String title, long dateTaken, Location location,
            int orientation, int jpegLength, String path, int width, int height) {
        ContentValues values = imageValues(title, dateTaken, location, orientation, jpegLength, path,
                width, height);
        try {
            return resolver.insert(Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            LogUtils.error(TAG, "Failed to write MediaStore" + e);
            return null;
        }
    }

    /** The file path goes into the row: the gallery and the thumbnails read it back. */
    private static void putPath(ContentValues values, String path) {
        values.put(ImageColumns.DATA, path);
    }

    private static ContentValues imageValues(String title, long dateTaken, Location location,
            int orientation, int jpegLength, String path, int width, int height) {
        ContentValues values = new ContentValues();
        values.put(ImageColumns.TITLE, title);
        values.put(ImageColumns.DISPLAY_NAME, title + ".jpg");
        values.put(ImageColumns.DATE_TAKEN, dateTaken);
        values.put(ImageColumns.MIME_TYPE, "image/jpeg");
        values.put(ImageColumns.ORIENTATION, orientation);
        putPath(values, path);
        values.put(ImageColumns.SIZE, jpegLength);
        values.put(MediaColumns.WIDTH, width);
        values.put(MediaColumns.HEIGHT, height);
        // Without a location the coordinates stay out of the row.
        if (location != null) {
            values.put(ImageColumns.LATITUDE, location.getLatitude());
            values.put(ImageColumns.LONGITUDE, location.getLongitude());
        }
        return values;
    }

    /**
     * How many more pictures fit in availableBytes above LOW_STORAGE_THRESHOLD, at an estimated
     * 3/10 byte per pixel of the picture size set in pref_camera_picturesize_key.
     */
    public static int calculatePicturesRemaining(Context context, long availableBytes,
            SharedPreferences preferences) {
        ResolutionSize size = DEFAULT_PICTURE_SIZE;
        String value = (preferences == null) ? null : preferences.getString("pref_camera_picturesize_key", null);
        if (value != null) {
            try {
                // A value that raises IllegalArgumentException keeps the default size.
                size = new ResolutionSize(value);
            } catch (IllegalArgumentException e) {
                LogUtils.error(TAG, "bad picture size " + value);
            }
        }
        // The long cast keeps the product from overflowing int. For example, 2048x1536 is 3145728
        // pixels, times 3/10 gives 943718 bytes. The floor of 1 keeps a 0x0 size from dividing by
        // zero.
        long bytesPerPicture = Math.max(1L, (long) size.width * size.height * 3 / 10);
        long usable = availableBytes - LOW_STORAGE_THRESHOLD;
        // For example, 1,000,000,000 available leaves 950,000,000, and 950,000,000 / 943718 gives
        // 1006. The result is capped at Integer.MAX_VALUE.
        return (usable <= 0) ? 0 : (int) Math.min(Integer.MAX_VALUE, usable / bytesPerPicture);
    }
}
