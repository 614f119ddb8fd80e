/*
 * Turns one bucket's media into list rows of two kinds, date headers and photo lines. The
 * constructor asks GalleryManager to split the items by date and then format them into rows; each
 * row is a list of MediaInfo, and GalleryManager decides whether a row is a date line. Photo lines
 * are PhotoItemGroupView widgets that share this adapter's selection list and click handlers. A
 * long press turns on multi-select, and a tap then toggles selection up to the configured maximum.
 * stopSelect and UpdateDataImageList reset the selection.
 */
package com.cydelor.ugallery.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvovo.ucam.R;
import com.cydelor.ugallery.module.BucketInfo;
import com.cydelor.ugallery.module.GalleryConfig;
import com.cydelor.ugallery.module.GalleryManager;
import com.cydelor.ugallery.module.MediaInfo;
import com.cydelor.ugallery.ui.fragment.PhotoFragment;
import com.cydelor.ugallery.ui.widget.PhotoItemGroupView;
import com.cydelor.ugallery.ui.widget.PhotoItemView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DateImageAdapter extends BaseAdapter {

    public static final int TYPE_DATE = 0;
    /** Photo Item Type */
    public static final int TYPE_PHOTO = 1;

    public int mBucketId = 0;

    // Column count of each photo line
    public int colNums = 4;
    public int index = 0;
    public int index_dayCh = 0;

    public int type = TYPE_PHOTO;
    public int Imagedx = 150;

    /** The context instance */
    private Context mContext;
    /** Gallery Manager Instance */
    private GalleryManager mGalleryManager;
    /**
     * Declared before isMultiChoosing because field initializers run in textual order, and that
     * initializer reads this config.
     */
    private GalleryConfig mGalleryConfig = GalleryConfig.getInstance();
    /** Multiple Selecting State */
    private boolean isMultiChoosing = mGalleryConfig.isMultiAdd();
    /** On Select Mode Type Changed Listeners */
    private List<OnSelectModeListener> onSelectModeListenerList = new ArrayList<OnSelectModeListener>();
    /** Multiple Selecting Results Changed Listeners */
    private OnMultiSelectListener multiSelectListener;
    private PhotoFragment.OnPhotoSelectClickListener mOnPhotoSelectClickListener;
    /** Selected MediaInfo List */
    private List<MediaInfo> selectedMediaInfo = new ArrayList<MediaInfo>();
    /** Current Bucket */
    private BucketInfo mBucketInfo;
    /** Data DateImage List */
    private ArrayList<ArrayList<MediaInfo>> mDataImageList;

    public DateImageAdapter(Context context, BucketInfo bucketInfo, PhotoFragment.OnPhotoSelectClickListener mOnPhotoSelectClickListener) {
        this.mContext = context;
        this.mOnPhotoSelectClickListener = mOnPhotoSelectClickListener;
        this.mGalleryManager = GalleryManager.getInstance(context);
        this.mBucketInfo = bucketInfo;
        // Splits the bucket's items into per-date groups, then formats them into rows;
        // UpdateDataImageList receives an already split list and repeats only the second step.
        ArrayList<ArrayList<MediaInfo>> before = mGalleryManager.SplitPhotoInfoListByDate(mBucketInfo.getInnerItem());
        mDataImageList = mGalleryManager.FormatPhotoInfoListFromSplitedListForAdapter(before);
    }

    /**
     * Return view type total count
     */
    @Override
    public int getViewTypeCount() {
        // Matches the two row types, so the list only hands getView a recycled view that was
        // inflated for the same type.
        return 2;
    }

    /**
     * Return view type by each position
     */
    @Override
    public int getItemViewType(int position) {
        return mGalleryManager.IsPhotoDateInfoLine(mDataImageList.get(position)) ? TYPE_DATE : TYPE_PHOTO;
    }

    @Override
    public int getCount() {
        return mDataImageList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        int ttype = getItemViewType(position);

        TextView tv_month = null;
        TextView tv_day = null;
        TextView tv_weekday = null;
        PhotoItemGroupView photoItemGroupView = null;

        // Views are inflated only when nothing is recycled. Date rows store each TextView under
        // its own id key, photo rows store the group view as the plain tag, and the else branch
        // reads them back the same way.
        if (convertView == null) {
            // Render list item when after list initial
            switch (ttype) {
                case TYPE_DATE:
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_gallery_date_text, null);
                    tv_month = (TextView) convertView.findViewById(R.id.tv_month);
                    tv_day = (TextView) convertView.findViewById(R.id.tv_day);
                    tv_weekday = (TextView) convertView.findViewById(R.id.tv_weekday);
                    convertView.setTag(R.id.tv_month, tv_month);
                    convertView.setTag(R.id.tv_day, tv_day);
                    convertView.setTag(R.id.tv_weekday, tv_weekday);
                    break;
                case TYPE_PHOTO:
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_gallery_photo_line, null);
                    photoItemGroupView = (PhotoItemGroupView) convertView.findViewById(R.id.imageLayout);
                    // Each inflated photo row is registered once as a select-mode listener;
                    // recycled rows are not added again, so the list grows with the number of
                    // inflated rows, not with scrolling.
                    convertView.setTag(photoItemGroupView);
                    // Add select mode changed listener
                    onSelectModeListenerList.add(photoItemGroupView);
                    Log.d("GalleryDebug", "onSelectModeListenerList add");
                    break;
                default:
                    break;
            }
        } else {
            // Render list item when after list scrolled
            switch (ttype) {
                case TYPE_DATE:
                    tv_month = (TextView) convertView.getTag(R.id.tv_month);
                    tv_day = (TextView) convertView.getTag(R.id.tv_day);
                    tv_weekday = (TextView) convertView.getTag(R.id.tv_weekday);
                    break;
                case TYPE_PHOTO:
                    photoItemGroupView = (PhotoItemGroupView) convertView.getTag();
                    break;
                default:
                    break;
            }
        }

        switch (ttype) {
            case TYPE_DATE:
                // The row's first item supplies the date; date_added is in seconds, so multiplying
                // by 1000L gives the milliseconds Date expects.
                setDataView(mDataImageList.get(position).get(0).getDate_added() * 1000L, tv_weekday, tv_month, tv_day);
                break;
            case TYPE_PHOTO:
                setPhotoView(photoItemGroupView, mDataImageList.get(position), viewGroup);
                break;
            default:
                break;
        }

        return convertView;
    }

    public void setDataView(long data, TextView tv_weekday, TextView tv_month, TextView tv_day) {
        // Set up month, day and weekday
        try {
            // Formats in the default locale as year, abbreviated month name and day, then parses
            // that text back to get the start of that day for the weekday. Splitting on '-' takes
            // index 1 as the month text and index 2 as the day.
            String s = new SimpleDateFormat("yyyy-MMM-dd").format(new Date(data));
            Date time = new SimpleDateFormat("yyyy-MMM-dd").parse(s);
            String month = s.split("-")[1];
            String day = s.split("-")[2];
            String weekday = new SimpleDateFormat("EE").format(time);
            if (tv_weekday != null) {
                tv_weekday.setText(weekday);
            }
            if (tv_month != null) {
                tv_month.setText(month);
            }
            if (tv_day != null) {
                tv_day.setText(day);
            }
        } catch (Exception e) {
            // A format or parse failure is only printed, and the TextViews keep the text they
            // already had.
            e.printStackTrace();
        }
    }

    private void setPhotoView(PhotoItemGroupView photoItemGroupView, ArrayList<MediaInfo> imageLineList, ViewGroup viewGroup) {
        // Hands the row the parent's current width, colNums, the shared selection list and the
        // current mode; clicks on its items come back to the two listeners below.
        photoItemGroupView.initPhotoItemViewList(imageLineList, colNums, viewGroup.getWidth(), selectedMediaInfo, isMultiChoosing);
        photoItemGroupView.setPhotoItemOnClickListener(mPhotoViewOnClickListener);
        photoItemGroupView.setPhotoItemOnLongClickListener(mPhotoViewOnLongClickListener);
    }

    private View.OnClickListener mPhotoViewOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PhotoItemView pictureItem = (PhotoItemView) v;
            // If it is selecting mode and the item is not video
            if (isMultiChoosing && !pictureItem.isVideoItem()) {

                if (pictureItem.isSelected()) {
                    pictureItem.unSelect();
                    selectedMediaInfo.remove(pictureItem.getMediaInfo());
                } else {
                    // The cap is checked before adding. With a maximum of 9 and 9 already
                    // selected, the tenth tap shows the toast and returns without notifying.
                    if (mGalleryConfig.getMultiMaxNum() <= selectedMediaInfo.size()) {
                        Toast.makeText(mContext, mContext.getString(R.string.text_gif_max_select_count, mGalleryConfig.getMultiMaxNum()), Toast.LENGTH_LONG).show();
                        return;                        }
                    pictureItem.Select();
                    selectedMediaInfo.add(pictureItem.getMediaInfo());
                }

                // Fires after every toggle with the live list, so setMultiSelectListener must have
                // been called before multi-select is used.
                multiSelectListener.onMultiSelect(selectedMediaInfo);

            } else {
                // Not in selecting mode, so notify the listener of the clicked photo
                if (mOnPhotoSelectClickListener != null) {
                    // Outside multi-select, and for video items even within it, a tap is reported
                    // with the current bucket and the tapped item.
                    mOnPhotoSelectClickListener.onPhotoSelectClickListener(mBucketInfo, pictureItem.getMediaInfo());
                }
            }
        }
    };

    private View.OnLongClickListener mPhotoViewOnLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (mGalleryConfig.isMultiEnable()) {
                startSelect();
            }
            // Returning false leaves the long press unconsumed, so the release still delivers
            // onClick. That click now sees multi-select on and toggles the pressed item.
            return false;
        }
    };

    private void startSelect() {
        // Call on created thumbnail selecting mode listener
        for (OnSelectModeListener l : onSelectModeListenerList) {
            // Only rows already registered in getView are told; a row bound later gets the mode
            // when setPhotoView passes isMultiChoosing.
            l.startSelectMode();
        }
        isMultiChoosing = true;
    }

    /**
     * For select mode.
     * Return
     *
     * @return false when not in select mode
     * <br>
     * true when called select mode
     */
    public boolean stopSelect() {
        // Does nothing when multi-add is configured, since that mode has multi-select on from
        // construction. Otherwise the rows switch back, the selection is cleared, and the listener
        // receives null rather than an empty list.
        if (isMultiChoosing && !mGalleryConfig.isMultiAdd()) {
            for (OnSelectModeListener l : onSelectModeListenerList) {
                l.stopSelectMode();
            }
            selectedMediaInfo.clear();
            multiSelectListener.onMultiSelect(null);
            isMultiChoosing = false;
            return true;
        }
        return false;
    }

    /**
     * Update data image list and current bucket info
     *
     * @param before
     * @param bucketInfo
     */
    public void UpdateDataImageList(ArrayList<ArrayList<MediaInfo>> before, BucketInfo bucketInfo) {
        this.mBucketInfo = bucketInfo;
        // The new rows replace the old ones and the selection is cleared before the refresh, so no
        // items stay selected from the previous bucket.
        mDataImageList = mGalleryManager.FormatPhotoInfoListFromSplitedListForAdapter(before);
        selectedMediaInfo.clear();
        notifyDataSetChanged();
    }

    public void setMultiSelectListener(OnMultiSelectListener multiSelectListener) {
        this.multiSelectListener = multiSelectListener;
    }

    public List<MediaInfo> getSelectedMediaInfo() {
        // Returns the live list, so callers see later changes, and any edits they make change the
        // adapter's selection.
        return selectedMediaInfo;
    }

    public interface OnMultiSelectListener {
        void onMultiSelect(List<MediaInfo> selectedMediaInfo);
    }

    public interface OnSelectModeListener {
        void startSelectMode();

        void stopSelectMode();
    }

}
