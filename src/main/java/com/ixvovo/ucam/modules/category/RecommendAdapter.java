/*
 * Feeds a Gallery with recommended items as a wrapping strip. With five or more items it reports
 * Integer.MAX_VALUE positions and maps each position to an item by modulo. Each item index gets
 * one inflated BorderImageView, sized from a dimension array scaled by screen density. That view
 * is cached and returned for every position with the same index, and convertView is never used.
 */
package com.ixvovo.ucam.modules.category;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.ixvovo.ucam.R;
import com.ixvovo.ucam.launcher.Item;
import com.ixvovo.ucam.utils.UiUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecommendAdapter extends BaseAdapter {
    private Context mContext;
    private List<Item> mRecommends;
    private LayoutInflater mInflater = null;

    private int mSize;
    /**
     * Keyed by item index (position % mSize), not by position; every access is guarded by mLock.
     */
    private Map<Integer, BorderImageView> mChildren;

    private final Object mLock = new Object();

    public RecommendAdapter(Context context, List<Item> recommends) {
        mContext = context;
        mRecommends = recommends;
        mInflater = LayoutInflater.from(context);
        // Captured once, so later changes to the list are not reflected in counts or indexing.
        mSize = mRecommends.size();
        mChildren = new HashMap<Integer, BorderImageView>();
    }

    public int getCount() {
        // For example, 3 items report 3 positions, while 5 items report Integer.MAX_VALUE so the
        // gallery can scroll without end.
        return 5 > mSize ? mSize : Integer.MAX_VALUE;
    }

    public Object getItem(int position) {
        // With 4 items, position 9 returns item 1; with no items it returns null.
        return mSize == 0 ? null: mRecommends.get(position % mSize);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // With 6 items, position 13 maps to index 1 and reuses that index's cached view.
        final int index = position % mSize;
        BorderImageView pickImage = getChildAt(index);
        if (pickImage == null) {
            pickImage = (BorderImageView)mInflater.inflate(R.layout.recommend_item, null);
            final Item pick = mRecommends.get(index);
            int resId = pick.getIcon();
            pickImage.setName(pick.getLabel());
            pickImage.setImageResource(resId);
            pickImage.setScaleType(ImageView.ScaleType.FIT_CENTER);

            float dm = UiUtils.screenDensity();
            // The first two entries are width and height in density-independent units, so a value
            // of 60 at density 1.5 becomes 90 pixels.
            int widtheithtt[] = mContext.getResources().
                    getIntArray(R.array.module_gallery_layout_params);
            pickImage.setLayoutParams(new Gallery.LayoutParams(
                    Math.round(widtheithtt[0] * dm), Math.round(widtheithtt[1] * dm)));

            synchronized (mLock) {
                // Only the first view stored for an index is kept; a later one is still returned
                // but not cached.
                if (!mChildren.containsKey(index)) {
                    mChildren.put(index, pickImage);
                }
            }
        }
        return pickImage;
    }

    /**
     * Returns the cached view for an item index, or null if getView has not built one yet.
     */
    public BorderImageView getChildAt(int index) {
        BorderImageView image = null;
        synchronized (mLock) {
            image = mChildren.get(index);
        }
        return image;
    }

}
