/*
 * Backs the collage strip with a list of pictures, each holding a thumbnail, a uri and an optional
 * title. Adapter position 0 is always the add cell, so an adapter position is the item index plus
 * one. setThumbnail appends while fewer than nine are held, and delectItem removes by item index
 * and recycles the thumbnail. Both end in changed, which refreshes the strip and then the
 * listener. gotoPuzzleActivity sends the uris in list order, and isAllFilesExist checks the files
 * named by titles.
 */
package com.ixvovo.ucam.modules.collage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixtanex.selfportrait.util.DensityUtil;
import com.ixvovo.ucam.CameraActivity;
import com.ixvovo.ucam.R;
import com.ixvovo.ucam.utils.StorageUtils;
import com.ixvovo.ucomm.puzzle.PuzzleActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * The collage mode's strip: an "add" cell first, then the thumbnails of the pictures taken or
 * picked (up to nine); a cell tapped is removed. The pictures go to the puzzle editor.
 */
public class CollageMenuAdapter extends BaseAdapter {
    private static final int MAX_ITEMS = 9;
    private static final int THUMB_DP = 52;
    private static final int CELL_DP = 56;

    public interface ThumbnailListener {
        void thumbnailChanged();
    }

    private static final class Item {
        Bitmap thumb;
        Uri uri;
        String title;
    }

    private final CameraActivity mActivity;
    private final ArrayList<Item> mItems = new ArrayList<Item>();
    private ThumbnailListener mListener;

    public CollageMenuAdapter(CameraActivity activity) {
        mActivity = activity;
    }

    public void setThumbnailListener(ThumbnailListener listener) {
        mListener = listener;
    }

    /** The items plus the add cell. */
    @Override
    public int getCount() {
        return mItems.size() + 1;
    }

    public int getItemCount() {
        return mItems.size();
    }

    public int getMaxItemCount() {
        return MAX_ITEMS;
    }

    @Override
    public Object getItem(int position) {
        // Position 0 is the add cell and has no uri; position 3 returns the uri of item index 2.
        return position == 0 ? null : mItems.get(position - 1).uri;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, so both branches below must set the image or the row
        // would show an old picture.
        View view = convertView != null ? convertView
                : LayoutInflater.from(mActivity).inflate(R.layout.collage_menu_item, parent, false);
        ImageView image = (ImageView) view.findViewById(R.id.collage_menu_item_image);
        if (position == 0) {
            image.setImageResource(R.drawable.collage_add_item);
        } else {
            image.setImageBitmap(mItems.get(position - 1).thumb);
        }
        return view;
    }

    /**
     * Takes an item index, not an adapter position: the cell at position 3 is removed with index
     * 2. An index out of range returns without notifying anyone.
     */
    public void delectItem(int index) {
        if (index < 0 || index >= mItems.size()) {
            return;
        }
        Item item = mItems.remove(index);
        if (item.thumb != null) {
            // The thumbnail is recycled here, so a caller must not keep drawing the bitmap it gave
            // to setThumbnail.
            item.thumb.recycle();
        }
        changed();
    }

    /** Adds a picture (its thumbnail, uri and title) when there is room. */
    public void setThumbnail(Bitmap thumb, Uri uri, String title, boolean puzzleStarted) {
        // Once nine items are held, nothing is added and the listener is not called; the thumbnail
        // then stays with the caller.
        if (mItems.size() >= MAX_ITEMS || (puzzleStarted && mItems.size() + 1 > MAX_ITEMS)) {
            return;
        }
        Item item = new Item();
        item.thumb = thumb;
        item.uri = uri;
        item.title = title;
        mItems.add(item);
        changed();
    }

    public int getThumbnailWidth() {
        return DensityUtil.dip2px(mActivity, THUMB_DP);
    }

    public int getThumbnailHeight() {
        return DensityUtil.dip2px(mActivity, THUMB_DP);
    }

    public int getGridItemWidth() {
        return DensityUtil.dip2px(mActivity, CELL_DP);
    }

    /**
     * Only the bitmaps are freed: the items and their uris stay, so the count and
     * gotoPuzzleActivity still work, but the cells then show no picture.
     */
    public void recyleBitmaps() {
        for (Item item : mItems) {
            if (item.thumb != null && !item.thumb.isRecycled()) {
                item.thumb.recycle();
            }
            item.thumb = null;
        }
    }

    /** False when a picture taken here (a file of ours, by title) is gone from the storage. */
    public boolean isAllFilesExist() {
        for (Item item : mItems) {
            // Items without a title are skipped; a titled item counts as gone when no file exists
            // at the path built from its title.
            if (item.title != null && !new File(StorageUtils.generateFilepath(item.title)).exists()) {
                return false;
            }
        }
        return true;
    }

    public void gotoPuzzleActivity() {
        Uri[] images = new Uri[mItems.size()];
        for (int i = 0; i < images.length; i++) {
            images[i] = mItems.get(i).uri;
        }
        Intent intent = new Intent(mActivity, PuzzleActivity.class);
        intent.putExtra("ucam.puzzle.IMAGES", images);
        mActivity.startActivity(intent);
    }

    /**
     * Called after every add or remove, so the strip is refreshed before the listener runs.
     */
    private void changed() {
        notifyDataSetChanged();
        if (mListener != null) {
            mListener.thumbnailChanged();
        }
    }
}
