package com.ixvovo.ucam.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.ViewGroup;

/**
 * The camera preview surface. shrink() leaves it one pixel big while another view (the filter
 * preview) draws the frames; expand() gives it the whole frame again.
 */
public class PreviewSurfaceView extends SurfaceView {

    public PreviewSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void shrink() {
        setLayoutSize(1);
    }

    public void expand() {
        setLayoutSize(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private void setLayoutSize(int size) {
        ViewGroup.LayoutParams p = getLayoutParams();
        // Nothing changes before the view has layout params. When the size already matches,
        // setLayoutParams is skipped, so repeated calls start no new layout pass.
        if (p != null && (p.width != size || p.height != size)) {
            p.width = size;
            p.height = size;
            setLayoutParams(p);
        }
    }
}
