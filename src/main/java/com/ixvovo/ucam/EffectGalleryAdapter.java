/*
 * Feeds a list widget one view per item map: each view shows a bitmap decoded from the asset file
 * named by the item's "name" entry, or shows that name as text when the file cannot be opened. The
 * constructor picks the asset folder once, from the screen density and from which of the three
 * folders actually holds files. getView then reads every picture from that folder.
 */
package com.ixvovo.ucam;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * The photo-frame and texture items of the GIF editor: each theme's picture from the assets
 * folder of its kind; an item with no picture (clear, more) shows its name.
 */
public class EffectGalleryAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<? extends Map<String, ?>> mItems;
    private final String mFolder;
    private final int mLayout;

    public EffectGalleryAdapter(Context context, List<? extends Map<String, ?>> items, int selected,
            float density, String folder, String mdpiFolder, String hdpiFolder, int layout) {
        mContext = context;
        mItems = items;
        // Density above 1 takes hdpiFolder, and 1 or below takes mdpiFolder, but only if that
        // folder lists at least one asset; otherwise the plain folder is used. For example, at
        // density 1.5 with an empty hdpiFolder, folder is chosen.
        mFolder = density > 1f && exists(context, hdpiFolder) ? hdpiFolder
                : density <= 1f && exists(context, mdpiFolder) ? mdpiFolder : folder;
        mLayout = layout;
    }

    /**
     * Counts a folder as present only when listing it yields a non-empty array; a listing error
     * also counts as absent.
     */
    private static boolean exists(Context context, String folder) {
        try {
            String[] list = context.getAssets().list(folder);
            return list != null && list.length > 0;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public int getCount() {
        // A null list counts as an empty gallery.
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(mLayout, parent, false);
        String name = (String) mItems.get(position).get("name");
        ImageView icon = (ImageView) v.findViewById(R.id.icon_selection);
        TextView text = (TextView) v.findViewById(R.id.text_desc);
        // Clears any picture left on a recycled view, so a failed load never shows the previous
        // item's image.
        icon.setImageBitmap(null);
        try {
            // The path is the chosen folder, a slash and the item name; an item without such a
            // file throws here and falls to the catch, which shows its name instead.
            InputStream in = mContext.getAssets().open(mFolder + "/" + name);
            icon.setImageBitmap(BitmapFactory.decodeStream(in));
            in.close();
            // An empty label goes with a loaded picture, and the name goes with a missing one, so
            // a recycled view never keeps the other case's text.
            text.setText("");
        } catch (IOException e) {
            text.setText(name);
        }
        return v;
    }
}
