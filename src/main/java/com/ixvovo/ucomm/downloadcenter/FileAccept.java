/*
 * Filename filter that accepts names ending with the given suffix; with ".png", "a.png" passes and
 * "a.jpg" does not.
 */
package com.ixvovo.ucomm.downloadcenter;

import java.io.File;
import java.io.FilenameFilter;

public class FileAccept implements FilenameFilter {
    private String mAcceptFormat;

	public FileAccept(String acceptFormat){
        mAcceptFormat = acceptFormat;
    }
	
	@Override
    public boolean accept(File dir, String filename) {
        return (filename.endsWith(mAcceptFormat));
    }
}
