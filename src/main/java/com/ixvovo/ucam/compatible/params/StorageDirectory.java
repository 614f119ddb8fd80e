package com.ixvovo.ucam.compatible.params;

import android.os.Environment;

import java.io.File;

/**
 * Where the storage roots of the device are.
 */
public class StorageDirectory {
    private static StorageDirectory sInstance;

    private StorageDirectory() {
    }

    /**
     * Synchronized so two threads cannot each create an instance.
     */
    public static synchronized StorageDirectory instance() {
        if (sInstance == null) {
            sInstance = new StorageDirectory();
        }
        return sInstance;
    }

    /**
     * An absolute path from its parts, e.g. ("storage", "sdcard0") gives "/storage/sdcard0".
     */
    public static String createPath(String... parts) {
        // No parts gives "". Each part gets its own leading separator, so a part that starts with
        // one yields "//".
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            sb.append(File.separator).append(part);
        }
        return sb.toString();
    }

    /** The primary external storage, e.g. "/storage/emulated/0". */
    public String getSystemExternalStorageDir() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    /** The folder that holds the storage volumes: the parent of the primary external storage. */
    public String getRootStorageDir() {
        String parent = Environment.getExternalStorageDirectory().getParent();
        // The parent is null only when the storage directory is a root; then that directory itself
        // is used.
        return (parent == null) ? getSystemExternalStorageDir() : parent;
    }

    /** Folder for debug dumps, ending in a separator. */
    public String getDebugStorageDir() {
        // Joined with '/', not File.separator.
        return getSystemExternalStorageDir() + "/UCam/debug/";
    }
}
