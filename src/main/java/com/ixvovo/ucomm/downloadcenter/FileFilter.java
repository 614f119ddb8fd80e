/*
 * Filename filter that accepts names ending with the given suffix, with one exclusion: with suffix
 * ".ucam", "x.ucam" passes but "x.CN.ucam" is rejected. The case-sensitive endsWith checks mean
 * "x.cn.ucam" still passes.
 */
package com.ixvovo.ucomm.downloadcenter;

import java.io.File;
import java.io.FilenameFilter;

public class FileFilter implements FilenameFilter {
    private String mFilterFormat;
    
    private static final String FILE_CN_EXT = ".CN.ucam";

    public FileFilter(String filterFormat){
        mFilterFormat = filterFormat;
    }

    @Override
    public boolean accept(File dir, String filename) {
    	// files ending in .CN.ucam are excluded
        boolean acceptedFile = filename.endsWith(mFilterFormat);
        acceptedFile = acceptedFile && !filename.endsWith(FILE_CN_EXT);
        return acceptedFile;
        
    }
}
