/*
 * Filename filter that accepts any file whose name ends with the suffix given at construction,
 * compared case-sensitively.
 */
package com.ixvovo.ucam.modules.scenery;

import java.io.File;
import java.io.FilenameFilter;

public class FileAccept implements FilenameFilter {

    private String mAcceptFormat;

    public FileAccept(String acceptFormat) {
        mAcceptFormat = acceptFormat;
    }

    @Override
    public boolean accept(File dir, String filename) {
        return filename.endsWith(mAcceptFormat);
    }
}
