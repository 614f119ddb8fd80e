/*
 * Feeds a list of ID-photo types to a list widget, showing each type's name, size and background
 * color in an inflated row and marking one chosen row as selected. setValues swaps in the list,
 * and setSelectedPos picks the highlighted row and asks the widget to redraw.
 */
package com.ixvovo.ucam.modules.idphoto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvovo.ucam.R;

import java.util.ArrayList;
import java.util.List;

public class IDPhotoTypeAdapter extends BaseAdapter {

    List<IDPhotoType> mList = new ArrayList<IDPhotoType>();
    private LayoutInflater mInflater = null;
    /**
     * -1 matches no position, so no row is marked until setSelectedPos is called.
     */
    private int mSelectedPos = -1;

    public IDPhotoTypeAdapter(Context context) {
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setValues(List<IDPhotoType> list) {
        // Stores the caller's list as it is without notifying, so rows refresh only on the next
        // notification.
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, and convertView is never reused.
        View view = mInflater.inflate(R.layout.idphoto_type_item_layout, parent, false);
        TextView nameTV = (TextView) view.findViewById(R.id.type_item_name);
        TextView sizeTV = (TextView) view.findViewById(R.id.type_item_size);
        TextView bgTV = (TextView) view.findViewById(R.id.type_item_bg);

        TextView sizePrefix = (TextView) view.findViewById(R.id.type_item_size_prefix);
        TextView bgPrefix = (TextView) view.findViewById(R.id.type_item_bg_prefix);

        nameTV.setText(mList.get(position).getName());
        sizeTV.setText(mList.get(position).getSize());
        bgTV.setText(mList.get(position).getColor());
        // Only the selected row sets the selected state on its five text views; other rows are
        // freshly inflated and so stay unselected.
        if (position == mSelectedPos) {
            nameTV.setSelected(true);
            sizeTV.setSelected(true);
            bgTV.setSelected(true);
            bgPrefix.setSelected(true);
            sizePrefix.setSelected(true);
        }

        return view;
    }

    public void setSelectedPos(int pos) {
        mSelectedPos = pos;
        notifyDataSetChanged();
    }

}
