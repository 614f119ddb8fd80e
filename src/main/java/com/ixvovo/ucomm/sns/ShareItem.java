/*
 * Lists the share networks with their view id, label, icon and service id. getAll() answers the
 * order to show them in: a variant's filter may set that order, and Tencent is dropped unless the
 * share screen enables it.
 */
package com.ixvovo.ucomm.sns;

import com.ixvovo.ucam.R;

import java.util.ArrayList;
import java.util.List;

/** The networks a picture can be shared to, in default order; a variant's filter may reorder them. */
public enum ShareItem {
    SINA(R.id.sns_item_sina, R.string.sns_label_sina, R.drawable.sns_ic_sina, "sina"),
    TENCENT(R.id.sns_item_tencent, R.string.sns_label_tencent, R.drawable.sns_ic_tencent, "tencent"),
    QZONE(R.id.sns_item_qzone, R.string.sns_label_qzone, R.drawable.sns_ic_qzone, "qzone"),
    RENREN(R.id.sns_item_renren, R.string.sns_label_renren, R.drawable.sns_ic_renren, "renren"),
    KAIXIN(R.id.sns_item_kaixin, R.string.sns_label_kaixin, R.drawable.sns_ic_kaixin, "kaixin"),
    SOHU(R.id.sns_item_sohu, R.string.sns_label_sohu, R.drawable.sns_ic_sohu, "sohu"),
    FACEBOOK(R.id.sns_item_facebook, R.string.sns_label_facebook, R.drawable.sns_ic_facebook, "facebook"),
    TWITTER(R.id.sns_item_twitter, R.string.sns_label_twitter, R.drawable.sns_ic_twitter, "twitter"),
    FLICKR(R.id.sns_item_flickr, R.string.sns_label_flickr, R.drawable.sns_ic_flickr, "flickr"),
    TUMBLR(R.id.sns_item_tumblr, R.string.sns_label_tumblr, R.drawable.sns_ic_tumblr, "tumblr");

    /** A variant's order of the items; sortedValues() may answer null for the default order. */
    public interface ItemsFilter {
        ShareItem[] sortedValues();
    }

    /**
     * Static, so one filter applies to every caller in the process until it is replaced.
     */
    private static ItemsFilter sFilter;

    private final int mId;
    private final int mLabel;
    private final int mIcon;
    private final String mServiceId;

    ShareItem(int id, int label, int icon, String serviceId) {
        mId = id;
        mLabel = label;
        mIcon = icon;
        mServiceId = serviceId;
    }

    public static void setFilter(ItemsFilter filter) {
        sFilter = filter;
    }

    /** The filter's order (default order when it gives none), less Tencent when the variant hides it. */
    public static ShareItem[] getAll() {
        // No filter, or a filter that answers null, gives the declaration order from values().
        ShareItem[] items = (sFilter == null) ? null : sFilter.sortedValues();
        if (items == null) {
            items = values();
        }
        List<ShareItem> shown = new ArrayList<ShareItem>();
        for (ShareItem item : items) {
            // Example: the filter gives [TWITTER, TENCENT, SINA] and sShowTencentShare is false,
            // so the result is [TWITTER, SINA].
            if (item != TENCENT || ShareActivity.sShowTencentShare) {
                shown.add(item);
            }
        }
        // A new array is built on each call, so a caller may change it without affecting later
        // calls.
        return shown.toArray(new ShareItem[shown.size()]);
    }

    public int getId() {
        return mId;
    }

    public int getLabel() {
        return mLabel;
    }

    public int getIcon() {
        return mIcon;
    }

    public String getServiceId() {
        return mServiceId;
    }
}
