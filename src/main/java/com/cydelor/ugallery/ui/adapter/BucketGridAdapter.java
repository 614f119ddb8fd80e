/*
 * Feeds a grid with one cell per media bucket, showing the bucket's display name and a thumbnail.
 * Cells are recycled through a ViewHolder kept in the view tag. Thumbnail loading goes through the
 * hosting GalleryActivity's mGalleryManager, so the context passed in must be that activity.
 */
package com.cydelor.ugallery.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvovo.ucam.R;
import com.cydelor.ugallery.module.BucketInfo;
import com.cydelor.ugallery.module.MediaInfo;
import com.cydelor.ugallery.ui.activity.GalleryActivity;

import java.util.List;

public class BucketGridAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Held by reference, not copied, so getCount and getView read the caller's list as it is when
     * the grid redraws.
     */
    private List<BucketInfo> mDataBuckets = null;

    public BucketGridAdapter(Context context, List<BucketInfo> datas) {
        mContext = context;
        mDataBuckets = datas;
    }

    public int getCount() {
        return mDataBuckets.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    private class ViewHolder
    {
        ImageView floderImage;
        TextView floderText;

        private ViewHolder()
        {
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;

        // A cell is inflated only when no recycled view is offered; otherwise the holder saved in
        // the tag spares repeated findViewById lookups.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_bucket_grid, null);
            viewHolder.floderImage = ((ImageView) convertView.findViewById(R.id.floder_image));
            viewHolder.floderText = ((TextView) convertView.findViewById(R.id.floder_text));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        GalleryActivity activity = (GalleryActivity) mContext;
        if (activity != null) {
            BucketInfo bi = (BucketInfo) mDataBuckets.get(position);
            viewHolder.floderText.setText(bi.getBucket_display_name());
            // The bucket's first inner item is passed to the loader, so each bucket must hold at
            // least one item or get(0) throws.
            activity.mGalleryManager.loadBitmap(bi.getThumb_data(), viewHolder.floderImage, activity.mBmpDrawable.getBitmap(), bi.getInnerItem().get(0), activity.getContentResolver());
        }

        return convertView;
    }
}
