/*
 * Writes a byte array to a file named name inside the debug storage directory, creating that
 * directory first. Any exception is logged rather than thrown, and the stream is closed in every
 * case.
 */
package com.ixvovo.ucam.utils;

import com.ixvovo.ucam.compatible.params.StorageDirectory;

import java.io.File;
import java.io.FileOutputStream;

public class DebugUtils {
    private static final String TAG = "DebugUtils";
    public static void dumpBitmap(byte[] b, String name) {
        String ucam = StorageDirectory.instance().getDebugStorageDir();
        LogUtils.debug(TAG, "dumpBitmap:%s","" + ucam + name);
        FileOutputStream fos = null;
        try {
            File dirUcam = new File(ucam);
            // Creates missing parent directories too; an existing directory is left as it is.
            dirUcam.mkdirs();
            fos = new FileOutputStream(new File(dirUcam,name) );
            fos.write(b);
            fos.flush();
        } catch (Exception e) {
            LogUtils.error(TAG, "Fail dumpBitmap ", e);
        } finally {
            CommentUtils.closeSilently(fos);
        }
    }
}
