package com.ixvovo.ucam.gif;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on a frame of the strip leaves it out of the GIF or takes it back; at least two frames
 * stay in.
 */
class FrameSelectListener implements AdapterView.OnItemClickListener {
    private final GIFEditActivity mActivity;

    FrameSelectListener(GIFEditActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        GIFEditActivity a = mActivity;
        GifFrameAdapter adapter = (GifFrameAdapter) parent.getAdapter();
        // -1 marks a left-out frame. Taking it back stores the adapter's frame index again.
        if (a.mShowFrame[position] == -1) {
            a.mShowFrame[position] = adapter.getFrameIndex(position);
            a.mNumberOfActiveFrames++;
        } else if (a.mNumberOfActiveFrames > 2) {
            a.mShowFrame[position] = -1;
            a.mNumberOfActiveFrames--;
        }
        // Runs after either branch, even when nothing changed.
        a.refreshFrames();
    }
}
