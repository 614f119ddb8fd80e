/*
 * Finishes on the handler's thread what the editor's background tasks started. Each message code
 * sent by a task picks which activity state to update, which views to refresh and which toast to
 * show. Handled codes return true; any other code returns false, so the Handler's own
 * handleMessage gets it.
 */
package com.ixvovo.ucam.gif;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.ixvovo.ucam.R;

/** The editor's handler: finishes on the UI thread what its background tasks started. */
class HanderLogic implements Handler.Callback {
    static final int MSG_FRAMES_LOADED = 1;
    static final int MSG_FRAMES_CHANGED = 2;
    static final int MSG_SAVED = 3;
    static final int MSG_SHOW_POST_EFFECTS = 4;
    static final int MSG_LOAD_FAILED = 5;
    static final int MSG_LOW_MEMORY = 16;
    static final int MSG_FRAME_THEME = 17;
    static final int MSG_TEXTURE_THEME = 18;

    private final GIFEditActivity mActivity;

    HanderLogic(GIFEditActivity activity) {
        mActivity = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        GIFEditActivity a = mActivity;
        switch (msg.what) {
        case MSG_FRAMES_LOADED:
            // The frames are marked as loaded before the strip and the preview are built from
            // them.
            a.mIsLoadUri = true;
            a.initFramesAndPreview();
            break;
        case MSG_FRAMES_CHANGED:
            a.refreshFrames();
            break;
        case MSG_SHOW_POST_EFFECTS:
            a.refreshFrames();
            // The scroller becomes visible only after the frames have been refreshed.
            a.mScroller.setVisibility(View.VISIBLE);
            break;
        case MSG_SAVED:
            a.mIsSaving = false;
            // arg1 is 1 on success and 0 on failure, as SaveGifTask sends it; clearing mIsSaving
            // first ends the saving state whichever way it went.
            Toast.makeText(a, msg.arg1 != 0 ? R.string.gif_saved : R.string.gif_compose_save_failed,
                    Toast.LENGTH_SHORT).show();
            break;
        case MSG_LOAD_FAILED:
            Toast.makeText(a, R.string.gif_compose_load_failed, Toast.LENGTH_SHORT).show();
            // Loading failed, so the editor is closed after the toast.
            a.finish();
            break;
        case MSG_LOW_MEMORY:
            a.mIsSaving = false;
            break;
        case MSG_FRAME_THEME:
            // A theme is applied only while the frame tab (mode 4) is still open; the texture tab
            // below is mode 5, the same values OverlayTask checks.
            if (a.mCurrentMode == 4) {
                a.mFrameTabAction.run();
            }
            break;
        case MSG_TEXTURE_THEME:
            if (a.mCurrentMode == 5) {
                a.mTextureTabAction.run();
            }
            break;
        default:
            return false;
        }
        return true;
    }
}
