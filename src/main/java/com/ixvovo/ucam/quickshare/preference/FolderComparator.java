/*
 * Compares two path strings by their last name segment only, so "/b/apple" sorts before "/a/Zoo".
 * Both arguments must be Strings, or the casts fail.
 */
package com.ixvovo.ucam.quickshare.preference;

import java.io.File;
import java.util.Comparator;

/** Orders MyPathPreference's folder paths by folder name, case ignored. */
class FolderComparator implements Comparator {
    final MyPathPreference outer;

    FolderComparator(MyPathPreference outer) {
        this.outer = outer;
    }

    @Override
    public int compare(Object left, Object right) {
        String l = new File((String) left).getName();
        String r = new File((String) right).getName();
        return l.compareToIgnoreCase(r);
    }
}
