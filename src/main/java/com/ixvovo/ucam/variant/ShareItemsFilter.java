package com.ixvovo.ucam.variant;

import com.ixvovo.ucomm.sns.ShareItem;

/**
 *<p>
 * This is a class to decide the items will be added to show on the ShareActivity  
 *</p>
 *  
 */
public class ShareItemsFilter implements ShareItem.ItemsFilter {

    @Override
    public ShareItem[] sortedValues() {
        return null;
    }
    
}
