/*
 * Backs a list of overlay effects with three parallel resource arrays: titles, effect indexes and
 * icon drawables, all read once in the constructor. Each row shows one icon and one title, and
 * getEffect turns a selected position into its effect index.
 */
package com.ixvovo.ucam.tools;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvovo.ucam.R;

/**
 * The post-effect strip of the GIF editor, shown after an effect: effects that can be laid on top
 * (icon and title from gif_mode_post_effect_icons/_titles, effect index from _indexes).
 */
public class EffectPostAdapter extends BaseAdapter {
    private final Context mContext;
    private final String[] mTitles;
    private final int[] mIcons;
    private final int[] mEffects;

    public EffectPostAdapter(Context context) {
        mContext = context;
        mTitles = context.getResources().getStringArray(R.array.gif_mode_post_effect_titles);
        mEffects = context.getResources().getIntArray(R.array.gif_mode_post_effect_indexes);
        TypedArray icons = context.getResources().obtainTypedArray(R.array.gif_mode_post_effect_icons);
        // The icon ids are copied out before recycle releases the TypedArray. An entry that is not
        // a resource reads as 0.
        mIcons = new int[icons.length()];
        for (int i = 0; i < mIcons.length; i++) {
            mIcons[i] = icons.getResourceId(i, 0);
        }
        icons.recycle();
    }

    /** The EffectProcessor index of an item. */
    public int getEffect(int position) {
        return mEffects[position];
    }

    @Override
    public int getCount() {
        // Counting only up to the shorter of the title and index arrays keeps getItem and
        // getEffect within bounds when their lengths differ.
        return Math.min(mTitles.length, mEffects.length);
    }

    @Override
    public Object getItem(int position) {
        return mTitles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses convertView when one is given. A position beyond the icon array gets resource 0,
        // which leaves the image empty.
        View v = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.gif_mode_edit_item, parent, false);
        ((ImageView) v.findViewById(R.id.icon_selection)).setImageResource(
                position < mIcons.length ? mIcons[position] : 0);
        ((TextView) v.findViewById(R.id.text_desc)).setText(mTitles[position]);
        return v;
    }
}
