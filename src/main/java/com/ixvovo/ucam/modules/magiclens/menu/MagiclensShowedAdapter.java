/*
 * Backs the drag grid with a shared list of ShaderItems, drawing each as a MagiclensMenuItem sized
 * from the item size plus margins and shown selected when its selectedIndex is non-negative. Drags
 * and swaps are first put to the optional listener, which can veto them; with no listener every
 * drag and valid swap is allowed. A swap exchanges the two items in the list but keeps each
 * position's selectedIndex. It then tells the listener and refreshes the grid.
 */
package com.ixvovo.ucam.modules.magiclens.menu;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import java.util.ArrayList;

/**
 * Grid of the favourites editor: every lens as a menu cell, the chosen ones (selectedIndex >= 0)
 * raised. Dragging and exchanging cells are checked with and reported to the listener.
 */
public class MagiclensShowedAdapter extends DragGridViewAdapter {

    public interface OnStateChangedListener {
        boolean checkBeforeDragItem(int position);

        boolean checkExchangeItem(int position0, int position1);

        void onExchangeItem(int position0, int position1, MagiclensUIResource.ShaderItem item0,
                MagiclensUIResource.ShaderItem item1);
    }

    private Context mContext;
    private ArrayList<MagiclensUIResource.ShaderItem> mItems;
    /**
     * Cell size used until setItemSize is called.
     */
    private int mItemWidth = AbsListView.LayoutParams.WRAP_CONTENT;
    private int mItemHeight = AbsListView.LayoutParams.WRAP_CONTENT;
    private int mMarginHorizontal = 0;
    private int mMarginVertical = 0;
    private int mNumColumns = 1;
    private OnStateChangedListener mListener = null;

    public MagiclensShowedAdapter(Context context, ArrayList<MagiclensUIResource.ShaderItem> items) {
        mContext = context;
        mItems = items;
    }

    public void setItemSize(float width, float height) {
        // Fractions are truncated, so 99.7 becomes 99.
        mItemWidth = (int) width;
        mItemHeight = (int) height;
    }

    public void setItemMargins(float horizontal, float vertical) {
        mMarginHorizontal = (int) horizontal;
        mMarginVertical = (int) vertical;
    }

    public void setNumColumns(int numColumns) {
        mNumColumns = numColumns;
    }

    public int getNumColumns() {
        return mNumColumns;
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        mListener = listener;
    }

    @Override
    public int getCount() {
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
        MagiclensMenuItem view = convertView instanceof MagiclensMenuItem
                ? (MagiclensMenuItem) convertView : new MagiclensMenuItem(mContext);
        // The cell is the item plus a margin on each side: an item of 100 x 120 with margins 8 and
        // 6 gives a 116 x 132 cell.
        view.setLayoutParams(new AbsListView.LayoutParams(mItemWidth + 2 * mMarginHorizontal,
                mItemHeight + 2 * mMarginVertical));
        // Left, right and bottom padding hold the margins; the view's existing top padding is
        // kept.
        view.setPadding(mMarginHorizontal, view.getPaddingTop(), mMarginHorizontal, mMarginVertical);
        MagiclensUIResource.ShaderItem item = mItems.get(position);
        view.setShaderItem(item);
        view.setSelected(item.selectedIndex >= 0);
        return view;
    }

    @Override
    public boolean checkBeforeDragItem(int position) {
        return mListener == null || mListener.checkBeforeDragItem(position);
    }

    @Override
    public void exchangeItem(int dragPosition, int dropPosition) {
        // Drops on the same cell and positions outside the list do nothing, and the listener is
        // not asked.
        if (dragPosition == dropPosition || dragPosition < 0 || dropPosition < 0
                || dragPosition >= getCount() || dropPosition >= getCount()) {
            return;
        }
        if (mListener != null && !mListener.checkExchangeItem(dragPosition, dropPosition)) {
            return;
        }
        MagiclensUIResource.ShaderItem item0 = mItems.get(dragPosition);
        MagiclensUIResource.ShaderItem item1 = mItems.get(dropPosition);
        mItems.set(dragPosition, item1);
        mItems.set(dropPosition, item0);
        // Swapping the selectedIndex values too ties the selection slots to grid positions: item0,
        // now at dropPosition, takes the index that was there.
        int index = item0.selectedIndex;
        item0.selectedIndex = item1.selectedIndex;
        item1.selectedIndex = index;
        if (mListener != null) {
            // Items are passed in their new places: item0 is now at dropPosition and item1 at
            // dragPosition.
            mListener.onExchangeItem(dragPosition, dropPosition, item0, item1);
        }
        notifyDataSetChanged();
    }
}
