/*
 * Shows a short rotated text hint in a popup over the activity's frame view and hides it three
 * seconds after the most recent show call. A single PopupWindow is inflated on the first call and
 * then reused. The hide is a Runnable posted to the handler, so repeated calls restart the timer
 * instead of adding more hides.
 */
package com.ixvovo.ucam.modules.panorama;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.PopupWindow;

import com.ixvovo.ucam.R;
import com.ixvovo.ucam.ui.RotateTextView;

public class ModeHintView {
    PopupWindow popwin = null;
    Handler mHandler = new Handler();
    Activity mActivity = null;

	/**
	 * rect needs at least six entries: [0] and [1] are the popup's x and y, and [2] to [5] go to
	 * RotateTextView.setDegree. Nothing happens while the activity is finishing.
	 */
	public void show(Activity activity, int stringId,int[] rect, int orientation) {
        if (!activity.isFinishing()) {
            mActivity = activity;
            View view = null;
            int width = (int) activity.getResources().getDimension(R.dimen.mode_hint_width);
            int height = (int) activity.getResources().getDimension(R.dimen.mode_hint_height);
            if (popwin == null) {
                view = activity.getLayoutInflater().inflate(R.layout.mode_hint, null);
                popwin = new PopupWindow(view, width, height);
            }
            RotateTextView panoText = (RotateTextView)popwin.getContentView().findViewById(R.id.mode_hint_text);
            panoText.setDegree(orientation,rect[2],rect[3],rect[4],rect[5]);
            panoText.setRotateText(activity.getResources().getString(stringId));
            popwin.showAtLocation((View) activity.findViewById(R.id.frame), 0, rect[0], rect[1]);
            // For 90 and 270 the width and height are swapped. Any other orientation keeps the
            // size set when the popup was created.
            if (orientation == 90 || orientation == 270) {
                popwin.update(rect[0], rect[1], height, width, true);
            } else if (orientation == 180 || orientation == 0 || orientation == 360) {
                popwin.update(rect[0], rect[1], width, height, true);
            }
            mHandler.removeCallbacks(mHide);
            mHandler.postDelayed(mHide, 3 * 1000);
        }
    }

    public final Runnable mHide = new Runnable() {
        public void run() {
            hidePopupWindow();
        }
    };

    /**
     * Returns true only when it actually dismissed a showing popup. The mHide timer also ends up
     * here.
     */
    public boolean hidePopupWindow() {
		if (popwin != null && popwin.isShowing() && mActivity != null && !mActivity.isFinishing()) {
			popwin.dismiss();
			return true;
		}
		return false;
	}

}
