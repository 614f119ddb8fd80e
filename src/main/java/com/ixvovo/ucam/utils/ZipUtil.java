/*
 * Writes one file or a whole directory tree into a new zip archive. zipFile splits the source path
 * into a parent directory and a name. addToZip rebuilds the full path from both on each call, so
 * entry names stay relative to that parent. A directory gets an entry ending in the separator, and
 * then each child is added recursively.
 */
package com.ixvovo.ucam.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Utilty class, used to package file to .zip file.
 * 
 */
public final class ZipUtil {
    private ZipUtil() {
    }

    /**
     * package result file to zip file
     * 
     * @param srcFile source file
     * @param outZipFile output zip file
     * @throws Exception
     */
    public static void zipFile(String srcFile, String outZipFile) throws Exception {
        // Null paths return quietly without creating an archive.
        if (srcFile != null && outZipFile != null) {
            ZipOutputStream outZip = new ZipOutputStream(new FileOutputStream(outZipFile));

            File file = new File(srcFile);
            // For example, /sdcard/log.txt becomes base "/sdcard/" and name "log.txt", giving the
            // entry log.txt.
            addToZip(file.getParent() + File.separator, file.getName(), outZip);

            outZip.close();
        }
    }

    private static void addToZip(String basepath, String filename, ZipOutputStream zipOut) throws Exception {
        if (zipOut != null) {
            File file = new File(basepath + filename);

            if (file.isFile()) {
                ZipEntry zipEntry = new ZipEntry(filename);
                zipOut.putNextEntry(zipEntry);

                FileInputStream is = new FileInputStream(file);
                byte[] buffer = new byte[4096];
                int len;
                // Copies in 4096-byte chunks; read returns -1 at the end of the stream.
                while ((len = is.read(buffer)) != -1) {
                    zipOut.write(buffer, 0, len);
                }

                is.close();
                zipOut.closeEntry();

            } else {
                String files[] = file.list();

                ZipEntry zipEntry = new ZipEntry(filename + File.separator);
                zipOut.putNextEntry(zipEntry);
                zipOut.closeEntry();

                // For example, source /a/b with a child c.txt produces the entries b/ and b/c.txt.
                for (int i = 0; i < files.length; i++) {
                    addToZip(basepath, filename + File.separator + files[i], zipOut);
                }
            }
        }
    }
}
