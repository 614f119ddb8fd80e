package com.ixvovo.ucam.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Two uses in the editor: with data, an option list (speed, play order) whose selected option is
 * marked; with frames and no data, the frame strip, where a frame left out of the GIF is dimmed
 * and frames can be dragged to another place.
 */
public class GifFrameAdapter extends SimpleAdapter {
    private final GIFEditActivity mActivity;
    private final LayoutInflater mInflater;
    private final int mLayout;
    private final int[] mTo;
    private Bitmap[] mFrames;
    private int[] mShowFrames;
    private int[] mOrder;
    private int mSelectedOption = -1;
    private boolean mEditable = true;

    public GifFrameAdapter(Context context, GIFEditActivity activity, List<? extends Map<String, ?>> data,
            int resource, String[] from, int[] to, Bitmap[] frames) {
        // SimpleAdapter needs a list, but the frame strip passes none.
        super(context, data != null ? data : new ArrayList<Map<String, ?>>(), resource, from, to);
        mActivity = activity;
        mInflater = LayoutInflater.from(context);
        mLayout = resource;
        mTo = to;
        setFrames(frames);
    }

    public void setSelectedOption(int option) {
        mSelectedOption = option;
    }

    public void setEditable(boolean editable) {
        mEditable = editable;
    }

    public void setFrames(Bitmap[] frames) {
        mFrames = frames;
        // Order is reset to 0..n-1 only when the frame count changes, so a dragged order survives
        // setFrames with the same count.
        if (frames != null && (mOrder == null || mOrder.length != frames.length)) {
            mOrder = new int[frames.length];
            for (int i = 0; i < mOrder.length; i++) {
                mOrder[i] = i;
            }
        }
    }

    /** The activity's array of shown frames (frame index, or -1 for a frame left out). */
    public void setShowFrames(int[] showFrames) {
        mShowFrames = showFrames;
    }

    /** The frame shown at a position of the strip. */
    int getFrameIndex(int position) {
        // The position is a place in the strip. The value is an index into the frames.
        return mOrder[position];
    }

    /**
     * Moves the frame at from to to (one drag step). On the last step (commit) the preview takes
     * the new order.
     */
    public void moveItem(int from, int to, boolean commit, Bitmap dragged) {
        // Out-of-range, same-place or non-editable moves change nothing, but a commit still
        // refreshes the preview below.
        if (mFrames != null && mEditable && from >= 0 && to >= 0 && from < mOrder.length
                && to < mOrder.length && from != to) {
            move(mOrder, from, to);
            if (mShowFrames != null) {
                // The shown flags move with their frames, so a left-out frame stays dimmed after
                // the drag.
                move(mShowFrames, from, to);
            }
            notifyDataSetChanged();
        }
        if (commit && mActivity != null && mFrames != null) {
            mActivity.refreshFrames();
        }
    }

    /**
     * Shifts the elements between the two places. For example, [0,1,2,3] with 0 to 2 gives
     * [1,2,0,3], and 3 to 1 gives [0,3,1,2].
     */
    private static void move(int[] a, int from, int to) {
        int v = a[from];
        if (from < to) {
            System.arraycopy(a, from + 1, a, from, to - from);
        } else {
            System.arraycopy(a, to, a, to + 1, from - to);
        }
        a[to] = v;
    }

    @Override
    public int getCount() {
        // With frames set, the data list is ignored for count, item and view.
        return mFrames != null ? mFrames.length : super.getCount();
    }

    @Override
    public Object getItem(int position) {
        return mFrames != null ? mFrames[mOrder[position]] : super.getItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (mFrames == null) {
            View v = super.getView(position, convertView, parent);
            // The selected option is drawn at full strength, the others at 0.6.
            v.setSelected(position == mSelectedOption);
            v.setAlpha(position == mSelectedOption ? 1f : 0.6f);
            return v;
        }
        // mTo[0] must be the id of the ImageView in the item layout.
        View v = convertView != null ? convertView : mInflater.inflate(mLayout, parent, false);
        ImageView image = (ImageView) v.findViewById(mTo[0]);
        image.setImageBitmap(mFrames[mOrder[position]]);
        // mShowFrames is indexed by strip position, not by frame index.
        boolean shown = mShowFrames == null || mShowFrames[position] != -1;
        v.setAlpha(shown ? 1f : 0.3f);
        return v;
    }
}
