/*
 * Supplies plain text rows, one per shader entry, showing each entry's string and enlarging the
 * highlighted row. setHighlight stores the position and triggers a rebind through
 * notifyDataSetChanged.
 */
package com.ixvovo.ucam.modules.magiclens.menu;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class MagiclensMenuTypeAdapter extends BaseAdapter {
    private ArrayList<MagiclensUIResource.ShaderItem> mArrItems = null;
    private Context mContext = null;
    private int mSelected = 0;

    public MagiclensMenuTypeAdapter(Context context, ArrayList<MagiclensUIResource.ShaderItem> arrItem) {
        mContext = context;
        mArrItems = arrItem;
    }

    @Override
    public int getCount() {
        return mArrItems.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView text = null;

        // Colour, gravity and an initial size are set only on new rows. Recycled rows keep them,
        // and the size is overwritten during binding anyway.
        if (convertView == null) {
            text = new TextView(mContext);
            text.setTextColor(Color.WHITE);
            text.setTextSize(28.0f);
            text.setGravity(Gravity.CENTER);
        } else {
            text = (TextView) convertView;
        }

        // A position past the end of the list leaves the row with whatever text it already had.
        if (position < mArrItems.size()) {
            // The string resource is found by name through RLoader.
            int txtId = RLoader.getStringId(mArrItems.get(position).rStringName);
            text.setText(txtId);

            // Both size and selected state are set on every bind, since row views are recycled.
            if(mSelected == position) {
                text.setSelected(true);
                text.setTextSize(28.0f);
            } else {
                text.setSelected(false);
                text.setTextSize(20.0f);
            }
        }

        return text;
    }

    public void setHighlight(int position) {
        mSelected = position;
        notifyDataSetChanged();
    }
}
