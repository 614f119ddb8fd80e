/*
 * Adapter for the GIF browser grid whose items are MediaStore image ids: each cell is inflated
 * from the given layout or reused, the view named by the first target id gets the mini thumbnail
 * of that id, and its background marks a selected cell in multi-select mode.
 */
package com.ixvovo.ucam.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;
import java.util.Map;

/**
 * The browser's grid: one MediaStore thumbnail per GIF id. In multi-select mode a selected cell
 * gets a coloured frame.
 */
public class GifAlbumAdapter extends BaseAdapter {

    private final Context mContext;
    private final GifBrowser mBrowser;
    private final int mLayout;
    private final int[] mTo;
    private final long[] mIds;
    private final LayoutInflater mInflater;
    /**
     * Only read in getView, so a change shows on a cell once that cell is drawn again.
     */
    private boolean mMultiSelectMode;

    public GifAlbumAdapter(Context context, GifBrowser browser, List<? extends Map<String, ?>> data,
            int layout, String[] from, int[] to, long[] ids) {
        mContext = context;
        mBrowser = browser;
        mLayout = layout;
        mTo = to;
        mIds = ids;
        mInflater = LayoutInflater.from(context);
    }

    public void setMultiSelectMode(boolean multiSelectMode) {
        mMultiSelectMode = multiSelectMode;
    }

    @Override
    public int getCount() {
        return mIds.length;
    }

    @Override
    public Object getItem(int position) {
        return mIds[position];
    }

    @Override
    public long getItemId(int position) {
        return mIds[position];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : mInflater.inflate(mLayout, parent, false);
        ImageView image = (ImageView) view.findViewById(mTo[0]);
        // The thumbnail is fetched synchronously on every getView call, so a cell scrolled back
        // into view loads it again.
        Bitmap thumb = MediaStore.Images.Thumbnails.getThumbnail(mContext.getContentResolver(),
                mIds[position], MediaStore.Images.Thumbnails.MINI_KIND, null);
        image.setImageBitmap(thumb);
        // selectedPositions is indexed by grid position, with -1 meaning not selected; outside
        // multi-select mode no cell is highlighted.
        boolean selected = mMultiSelectMode && mBrowser.selectedPositions[position] != -1;
        // Highlight is opaque rgb(51,181,229); setting transparent otherwise clears a highlight
        // left on a recycled view.
        image.setBackgroundColor(selected ? Color.rgb(0x33, 0xb5, 0xe5) : Color.TRANSPARENT);
        return view;
    }
}
