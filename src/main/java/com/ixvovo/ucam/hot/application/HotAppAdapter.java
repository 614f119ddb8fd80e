package com.ixvovo.ucam.hot.application;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvovo.ucam.R;

import java.util.ArrayList;

/**
 * Adapter for recommended application's item view
 *
 */
public class HotAppAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    // Application Informations
    private ArrayList<HotApp> mData = new ArrayList<HotApp>();
    private AsyncImageLoader mAsyncImageLoader;
    /**
     * Holds list positions, not app IDs, so entries stay tied to positions across clearAllItem or
     * reordering.
     */
    private ArrayList<Integer> mSelectedList = new ArrayList<Integer>();
    private int mItemHeight = 0;

    public HotAppAdapter(Context context) {
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mAsyncImageLoader = new AsyncImageLoader();
    }

    // Get the number of recommended application
    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public HotApp getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the ID, so IDs are not stable when data is cleared or added.
        return position;
    }

    /**
     * Add an item of application info to the data
     *
     * @param appInfo the item of recommended application
     */
    public void addItem(HotApp appInfo) {
        // Every add triggers a refresh; for many items addAllItem refreshes once instead.
        mData.add(appInfo);
        notifyDataSetChanged();
    }

    /**
     * Add recommended applications' items of application info to the data
     *
     * @param hotAppList the recommended applications' items
     */
    public void addAllItem(ArrayList<HotApp> hotAppList) {
        // Appends after existing items; call clearAllItem first to replace the list.
        mData.addAll(hotAppList);
        notifyDataSetChanged();
    }

    /**
     * Clear the data of application infos
     */
    public void clearAllItem() {
        mData.clear();
        notifyDataSetChanged();
    }

    /**
     * Add the index of application that download successful to local
     *
     * @param index the index of application that download successful to local
     */
    public void addDownloadIndex(int index) {
        // Duplicates are not checked, so the same index can be stored more than once.
        mSelectedList.add(index);
        notifyDataSetChanged();
    }

    /**
     * Remove the index of application that download successful to local
     *
     * @param position the index of application that download successful to local
     */
    public void removeDownloadIndex(int position) {
        // contains guards indexOf, which returns -1 when absent. Only the first copy of a
        // duplicated index is removed.
        if (mSelectedList.contains(position)) {
            int loc = mSelectedList.indexOf(position);
            // loc is an int, so this selects remove(int index) rather than remove(Object).
            mSelectedList.remove(loc);
        }
        notifyDataSetChanged();
    }

    /**
     * Check whether the index is in the index list
     *
     * @param index the index of application to be checked
     * @return True when the index is in the index list
     */
    public boolean containDownloadIndex(int index) {
        return mSelectedList.contains(index);
    }

    /**
     * Set the height of item view for recommended application
     *
     * @param height the height of item view for recommended application
     */
    public void setItemHeight(int height) {
        mItemHeight = height;
    }

    // Set view for recommended application's item
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.hot_app_item, parent, false);
            viewHolder.thumbnail = (ImageView) convertView.findViewById(R.id.recommend_item_icon);
            viewHolder.textView_display = (TextView) convertView.findViewById(R.id.recommend_item_text_display);
            viewHolder.textView_description = (TextView) convertView.findViewById(R.id.recommend_item_text_description);
            viewHolder.button = (Button) convertView.findViewById(R.id.recommend_item_button);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Only a positive height is applied, and only to the thumbnail; zero leaves the layout
        // height as inflated.
        if (mItemHeight > 0) {
            ViewGroup.LayoutParams lp = viewHolder.thumbnail.getLayoutParams();
            lp.height = mItemHeight;
            viewHolder.thumbnail.setLayoutParams(lp);
        }
        // Positions past the data return null instead of a row.
        if (position >= mData.size()) {
            convertView = null;
        } else {
            HotApp hotApp = (HotApp) mData.get(position);
            String imagePath = hotApp.getAppIconUrl();
            // Returns the cached drawable if present; otherwise loading continues and
            // imageCallback refreshes the list when it finishes.
            Drawable cachedImage = mAsyncImageLoader
                    .loadDrawable(imagePath, imageCallback);
            // A recycled row keeps its previous icon until the new one is cached, because nothing
            // is cleared here.
            if (cachedImage != null) {
                viewHolder.thumbnail.setImageDrawable(cachedImage);
            }

            // Set the text view for display name and description of recommended application
            String dispalyname = hotApp.getAppDisplayName();
            String description = hotApp.getAppDescription();
            viewHolder.textView_display.setText(dispalyname);
            viewHolder.textView_description.setText(description);
            // Both branches set the state because recycled rows carry the previous row's enabled
            // flag.
            if (mSelectedList.contains(position)) {
                viewHolder.button.setEnabled(false);
            } else {
                viewHolder.button.setEnabled(true);
            }
        }
        return convertView;
    }

    /**
     * Holder for state of view of recommended application
     *
     */
    public final class ViewHolder {
        public ImageView thumbnail;
        public TextView textView_display;
        public TextView textView_description;
        public Button button;
    }

    /**
     * Refresh the list when an icon finishes loading.
     *
     */
    private final AsyncImageLoader.ImageCallback imageCallback = new AsyncImageLoader.ImageCallback() {
        @Override
        public void imageLoaded(Drawable imageDrawable, String imageUrl) {
            // Redraws every visible row, which calls getView again and picks up the now-cached
            // drawable.
            notifyDataSetChanged();
        }
    };
}
