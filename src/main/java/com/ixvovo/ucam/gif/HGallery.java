package com.ixvovo.ucam.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

/**
 * The horizontal frame strip: a Gallery that tells subclasses its first shown position and item
 * count, scrolls to a child and runs touch tasks after the current event.
 */
@SuppressWarnings("deprecation")
public class HGallery extends Gallery {
    protected int mFirstPosition;
    protected int mItemCount;

    public HGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Cached after every layout, so subclasses can read them between layouts.
        mFirstPosition = getFirstVisiblePosition();
        mItemCount = getCount();
    }

    /** Brings the child at this index among the shown ones to the centre. */
    protected boolean scrollToChild(int childIndex) {
        // childIndex counts from the first shown child. An index with no child moves nothing and
        // returns false.
        View child = getChildAt(childIndex);
        if (child == null) {
            return false;
        }
        // The adapter position is the first shown position plus the child index. true animates the
        // move.
        setSelection(getFirstVisiblePosition() + childIndex, true);
        return true;
    }

    protected void postTouchTask(Runnable task) {
        // The task runs after the current event, on the view's thread.
        post(task);
    }

    public void setOnFrameSelectedListener(AdapterView.OnItemClickListener listener) {
        setOnItemClickListener(listener);
    }
}
