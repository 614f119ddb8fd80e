/*
 * Backs a grid of frame thumbnails followed by one extra cell for the download center. updateItems
 * swaps the frame names and setHighlight moves the selection, each refreshing the grid; getView
 * fetches a thumbnail through DownloadCenter once per name and keeps it in mThumbs for later
 * binds.
 */
package com.ixvovo.ucam.modules.scenery;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixvovo.ucam.R;
import com.ixvovo.ucomm.downloadcenter.DownloadCenter;

import java.util.HashMap;
import java.util.Map;

/**
 * Frame grid of the scenery mode: one cell per frame (its thumbnail, the selected one marked) and
 * a last cell that opens the resource download center.
 */
public class SceneryAdapter extends BaseAdapter {
    private final Activity mActivity;
    private String[] mItems;
    private int mHighlight = 0;
    /**
     * Thumbnails keyed by frame name. They are kept across updateItems, so a frame that stays
     * listed is not fetched again.
     */
    private final Map<String, Bitmap> mThumbs = new HashMap<String, Bitmap>();

    public SceneryAdapter(Activity activity, String[] frames) {
        mActivity = activity;
        // A null list is treated as empty, leaving just the download cell.
        mItems = frames != null ? frames : new String[0];
    }

    public void updateItems(String[] frames) {
        mItems = frames != null ? frames : new String[0];
        notifyDataSetChanged();
    }

    /** Index of the frame of that name; 0 (the first frame) when it is not listed. */
    public int getIndexOf(String name) {
        // A null name skips the loop and gives 0, the same as an unlisted name.
        for (int i = 0; name != null && i < mItems.length; i++) {
            if (name.equals(mItems[i])) {
                return i;
            }
        }
        return 0;
    }

    public void setHighlight(int index) {
        mHighlight = index;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // There is one cell more than there are frames. With 3 frames the count is 4, and position
        // 3 is the download cell.
        return mItems.length + 1;
    }

    /** The frame name at position; null for the download cell. */
    @Override
    public Object getItem(int position) {
        return position < mItems.length ? mItems[position] : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.menu_scenery_item, parent, false);
        }
        ImageView src = (ImageView) convertView.findViewById(R.id.iv_item_src);
        ImageView select = (ImageView) convertView.findViewById(R.id.iv_item_select);
        if (position < mItems.length) {
            String name = mItems[position];
            Bitmap thumb = mThumbs.get(name);
            // A null result is stored but reads back as null, so that name is fetched again on the
            // next bind.
            if (thumb == null) {
                thumb = DownloadCenter.thumbNameToBitmap(mActivity, name, "frame");
                mThumbs.put(name, thumb);
            }
            src.setImageBitmap(thumb);
            // Set on every bind because a recycled view keeps the selected state of the row it
            // showed before.
            select.setSelected(position == mHighlight);
        } else {
            src.setImageResource(R.drawable.scenery_download_more);
            select.setSelected(false);
        }
        return convertView;
    }
}
