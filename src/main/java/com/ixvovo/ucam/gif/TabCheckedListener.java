package com.ixvovo.ucam.gif;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixvovo.ucam.R;

/** Marks the checked tab (white text on the tab background) and unmarks the one before. */
class TabCheckedListener implements RadioGroup.OnCheckedChangeListener {
    private final GIFEditActivity mActivity;

    TabCheckedListener(GIFEditActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        RadioButton last = (RadioButton) group.findViewById(mActivity.mLastCheckedId);
        if (last != null) {
            last.setTextColor(mActivity.getResources().getColor(R.color.gif_edit_tab_text));
            last.setBackgroundResource(0);
        }
        RadioButton checked = (RadioButton) group.findViewById(checkedId);
        if (checked != null) {
            checked.setTextColor(mActivity.getResources().getColor(R.color.edit_image_radiobutton_color_white));
            checked.setBackgroundResource(R.drawable.edit_tab_background);
        }
        mActivity.mLastCheckedId = checkedId;
    }
}
