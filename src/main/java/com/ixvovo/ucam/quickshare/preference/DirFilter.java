package com.ixvovo.ucam.quickshare.preference;

import java.io.File;
import java.io.FilenameFilter;

/** Lists the entries MyPathPreference may show: all but hidden ones (names starting with "."). */
class DirFilter implements FilenameFilter {
    final MyPathPreference outer;

    DirFilter(MyPathPreference outer) {
        this.outer = outer;
    }

    @Override
    public boolean accept(File dir, String name) {
        // Only the name is checked, so files pass as well as folders. Example: ".thumbnails" is
        // left out.
        return !name.startsWith(".");
    }
}
