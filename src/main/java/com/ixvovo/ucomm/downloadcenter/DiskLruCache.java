package com.ixvovo.ucomm.downloadcenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A bitmap cache in one directory, one file per key, kept under a byte limit by deleting the
 * least recently used files. Entries outlive the instance: a cache opened later on the same
 * directory finds them.
 */
public class DiskLruCache {
    private static final String TAG = "DiskLruCache";
    private static final String CACHE_FILENAME_PREFIX = "cache_";

    private final File mCacheDir;
    private final long mMaxCacheByteSize;
    /**
     * Always the sum of the lengths held in mLinkedHashMap.
     */
    private long mCacheByteSize = 0;
    // file name -> file length, in access order (eldest first)
    private final Map<String, Long> mLinkedHashMap =
            new LinkedHashMap<String, Long>(32, 0.75f, true);

    private DiskLruCache(File cacheDir, long maxByteSize) {
        mCacheDir = cacheDir;
        mMaxCacheByteSize = maxByteSize;
        File[] files = cacheDir.listFiles();
        if (files != null) {
            // Sorting by modification time makes a new instance's order match the recency left by
            // earlier ones; get() keeps this by touching the file.
            Arrays.sort(files, new Comparator<File>() {
                public int compare(File a, File b) {
                    return Long.compare(a.lastModified(), b.lastModified());
                }
            });
            for (File f : files) {
                // Files without the prefix are neither counted nor ever deleted.
                if (f.getName().startsWith(CACHE_FILENAME_PREFIX)) {
                    mLinkedHashMap.put(f.getName(), f.length());
                    mCacheByteSize += f.length();
                }
            }
        }
    }

    /**
     * Opens a cache in cacheDir (made if missing) holding up to maxByteSize bytes. Returns null
     * when the directory can't be written or has less free space than maxByteSize.
     */
    public static DiskLruCache openCache(Context context, File cacheDir, long maxByteSize) {
        if (!cacheDir.exists()) {
            // The mkdirs result is ignored; the isDirectory check below catches a failure.
            cacheDir.mkdirs();
        }
        if (cacheDir.isDirectory() && cacheDir.canWrite()
                && cacheDir.getUsableSpace() > maxByteSize) {
            return new DiskLruCache(cacheDir, maxByteSize);
        }
        return null;
    }

    /** uniqueName under the external cache dir when storage is mounted, else the internal one. */
    public static File getDiskCacheDir(Context context, String uniqueName) {
        File base = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            base = context.getExternalCacheDir();
        }
        if (base == null) {
            base = context.getCacheDir();
        }
        return new File(base, uniqueName);
    }

    /** Stores bitmap under key (PNG when it has alpha, else JPEG), replacing an older entry. */
    public synchronized void put(String key, Bitmap bitmap) {
        String name = createFileName(key);
        File file = new File(mCacheDir, name);
        OutputStream out = null;
        try {
            out = new BufferedOutputStream(new FileOutputStream(file), 8 * 1024);
            if (bitmap.hasAlpha()) {
                // PNG is lossless, so the quality value 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } else {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // Closing inside the try sends a flush failure to the catch, which deletes the partial
            // file. Nulling out stops the finally block closing it twice.
            out.close();
            out = null;
        } catch (IOException e) {
            Log.e(TAG, "put failed for " + key, e);
            file.delete();
            // The map is left as it was. An older entry under this key already had its file
            // truncated and deleted, and its record stays until get() finds the file missing.
            return;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // ignored
                }
            }
        }
        // Subtracting the old length keeps a rewrite from counting twice. A 10 KB entry rewritten
        // as 12 KB adds only 2 KB.
        Long old = mLinkedHashMap.put(name, file.length());
        if (old != null) {
            mCacheByteSize -= old;
        }
        mCacheByteSize += file.length();
        trimToSize();
    }

    /** The bitmap stored under key, or null. */
    public synchronized Bitmap get(String key) {
        if (key == null) {
            return null;
        }
        String name = createFileName(key);
        File file = new File(mCacheDir, name);
        // The file was removed outside the cache, so its record and bytes are dropped.
        if (!file.exists()) {
            Long old = mLinkedHashMap.remove(name);
            if (old != null) {
                mCacheByteSize -= old;
            }
            return null;
        }
        // The file exists but was never recorded (for example, written by another instance on this
        // directory), so it is adopted here. Nothing is trimmed until the next put.
        if (mLinkedHashMap.get(name) == null) {
            mLinkedHashMap.put(name, file.length());
            mCacheByteSize += file.length();
        }
        // The modification time serves as recency for the next open.
        file.setLastModified(System.currentTimeMillis());
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    private void trimToSize() {
        Iterator<Map.Entry<String, Long>> it = mLinkedHashMap.entrySet().iterator();
        // The eldest entries go first until the total fits. With a 100 KB limit holding 40 KB and
        // 30 KB, putting 50 KB deletes the 40 KB file and leaves 80 KB. An entry larger than the
        // limit is deleted right after being put.
        while (mCacheByteSize > mMaxCacheByteSize && it.hasNext()) {
            Map.Entry<String, Long> eldest = it.next();
            new File(mCacheDir, eldest.getKey()).delete();
            mCacheByteSize -= eldest.getValue();
            it.remove();
        }
    }

    private static String createFileName(String key) {
        try {
            // Gives "cache_" plus 32 hex digits, a fixed-length file name for any key.
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(CACHE_FILENAME_PREFIX);
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            // Java platforms must provide MD5 and UTF-8, so this branch is not expected to run.
            return CACHE_FILENAME_PREFIX + Integer.toHexString(key.hashCode());
        }
    }
}
