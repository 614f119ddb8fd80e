/*
 * Keeps its own copy of a page's items, refilled by updateModule, and builds cells from it in
 * getView. The highlighted cell is stored as a position, valid only when setHighlight names the
 * menu's current page. Each change calls notifyDataSetChanged so the grid redraws.
 */
package com.ixvovo.ucam.modules.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvovo.ucam.CameraActivity;
import com.ixvovo.ucam.R;
import com.ixvovo.ucam.launcher.Item;

import java.util.ArrayList;

/**
 * One page of the module menu's grid: a cell per module item (icon and label), the current
 * module's cell shown selected.
 */
public class ModuleMenuAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    private final ModuleMenu mMenu;
    private final ArrayList<Item> mItems = new ArrayList<Item>();
    /**
     * -1 means no cell is selected, since no position equals it.
     */
    private int mHighlightPos = -1;

    public ModuleMenuAdapter(CameraActivity activity, ModuleMenu menu) {
        mInflater = LayoutInflater.from(activity);
        mMenu = menu;
    }

    public void updateModule(ArrayList<Item> items) {
        // Copies the entries into this adapter's own list, so later changes to the caller's list
        // don't reach the grid until the next call.
        mItems.clear();
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    /** Selects cell pos when page is the menu's current page (the current mode's); else none. */
    public void setHighlight(int pos, int page) {
        // For example, setHighlight(3, 2) while the menu's current page is 1 stores -1, which
        // clears any selection on this page.
        mHighlightPos = page == mMenu.getmCurrentPagePos() ? pos : -1;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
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
        View view = convertView;
        // Recycled cells skip inflation. Every field below is still set again, because a recycled
        // cell holds another item's icon, label and selection.
        if (view == null) {
            view = mInflater.inflate(R.layout.module_menu_grid_item, parent, false);
        }
        Item item = mItems.get(position);
        ImageView icon = (ImageView) view.findViewById(R.id.iv_mode_icon);
        TextView label = (TextView) view.findViewById(R.id.tv_mode_text);
        icon.setImageResource(item.getIcon());
        label.setText(item.getLabel());
        boolean selected = position == mHighlightPos;
        icon.setSelected(selected);
        label.setSelected(selected);
        return view;
    }
}
