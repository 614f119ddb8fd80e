/*
 * Sorts ArcWrapper values by getLength, longest first: for lhs length 3 and rhs length 5, compare
 * returns 2, so lhs goes after rhs.
 */
package com.ixvovo.ucam;

import com.ixvovo.ucam.settings.ui.ArcWrapper;

import java.util.Comparator;

public class ArcWrapperComparator implements Comparator<ArcWrapper>{

    @Override
    public int compare(ArcWrapper lhs, ArcWrapper rhs) {
        return rhs.getLength() - lhs.getLength();
    }

}
