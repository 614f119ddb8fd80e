/*
 * Supplies one MagiclensMenuItem tile per shader entry to an adapter view and tracks which
 * position is highlighted. getView binds each entry's label, icon and lock state and marks the
 * tile at mSelected as selected. setHighlight and updateItems change that state and call
 * notifyDataSetChanged, so visible tiles are bound again. getItem and getItemId both return the
 * position itself, and name lookups compare against rIconName.
 */
package com.ixvovo.ucam.modules.magiclens.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixvovo.ucam.compatible.Models;
import com.ixvovo.ucam.utils.ApiHelper;

import java.util.ArrayList;

public class MagiclensMenuCategoryAdapter extends BaseAdapter {
    private ArrayList<MagiclensUIResource.ShaderItem> mArrayList = null;
    private LayoutInflater mInflater = null;
    private Context mContext = null;
    private int mSelected = 0;

    public MagiclensMenuCategoryAdapter(Context context, ArrayList<MagiclensUIResource.ShaderItem> arrayList) {
        mArrayList = arrayList;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
    }

    @Override
    public int getCount() {
        return mArrayList.size();
    }

    public void updateItems(ArrayList<MagiclensUIResource.ShaderItem> arrayList) {
        mArrayList = arrayList;
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    public String getItemName(int position) {
        // Returns null when there is no list or when the position is at or past the end.
        if(mArrayList != null && position < mArrayList.size()) {
            return mArrayList.get(position).rIconName;
        }
        else {
            return null;
        }
    }

    /**
     * Returns the first index whose rIconName equals the name. It falls back to 1 when the list or
     * the name is null, or when nothing matches.
     */
    public int getIndexByName(String name) {
        if(mArrayList == null || name == null) {
            return 1;
        }
        for (int i = 0; i < mArrayList.size(); i++) {
            if (name.equals(mArrayList.get(i).rIconName)) {
                return i;
            }
        }

        return 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MagiclensMenuItem view = null;
        final int size = mArrayList.size();

        // Recycled tiles are reused only when ApiHelper.AFTER_ICS holds and the device model
        // differs from the one named here. Otherwise every call builds a new tile.
        if (ApiHelper.AFTER_ICS && !"HTC_Flyer_P512".equals(Models.getModel())) {
            if (convertView == null) {
                view = new MagiclensMenuItem(mContext);
            } else {
                view = (MagiclensMenuItem) convertView;
            }
        } else {
            view = new MagiclensMenuItem(mContext);
        }

        if (position < size) {
            MagiclensUIResource.ShaderItem shader = mArrayList.get(position);
            view.setShaderItem(shader);
            // The selected state is reapplied on every bind. The tile's own setSelected animates
            // only when its state actually changes, so a recycled tile moves up or down only when
            // it needs to.
            view.setSelected(mSelected==position);
        }

        return view;
    }

    public void setHighlight(int position) {
        mSelected = position;
        notifyDataSetChanged();
    }
}
