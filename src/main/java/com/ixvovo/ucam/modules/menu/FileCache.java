package com.ixvovo.ucam.modules.menu;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/** Files for downloaded images, one per URL, in the app's cache directory. */
public class FileCache {
    private File mCacheDir;

    public FileCache(Context context) {
        File base = null;
        // External cache is used only while storage is mounted. getExternalCacheDir can still
        // return null, so the internal cache is the fallback.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            base = context.getExternalCacheDir();
        }
        if (base == null) {
            base = context.getCacheDir();
        }
        mCacheDir = new File(base, "images");
        if (!mCacheDir.exists()) {
            mCacheDir.mkdirs();
        }
    }

    /** The cache file for url; it exists only once the image was downloaded. */
    public File getFile(String url) {
        // String.hashCode is fixed by the language, so one URL maps to the same file name across
        // runs.
        return new File(mCacheDir, String.valueOf(url.hashCode()));
    }
}
