/*
 * Shows the privacy statement in a dialog from the share screen.
 */
package com.ixvovo.ucomm.sns;

import android.view.View;

import com.ixvovo.ucam.R;
import com.ixvovo.ucam.sns.Dialogs;

/** Shows the privacy statement. */
class PrivacyClickListener implements View.OnClickListener {
    private final ShareActivity mActivity;

    PrivacyClickListener(ShareActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onClick(View v) {
        // Both strings come from resources, so the dialog follows the app's language.
        Dialogs.show(mActivity, mActivity.getString(R.string.sns_title_privacy), mActivity.getString(R.string.sns_msg_privacy));
    }
}
