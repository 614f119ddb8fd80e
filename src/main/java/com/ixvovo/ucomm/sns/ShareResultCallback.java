package com.ixvovo.ucomm.sns;

import android.widget.Toast;

import com.ixvovo.ucam.R;
import com.ixvovo.ucam.ShareSender;
import com.ixvovo.ucam.sns.Dialogs;

/** Tells the share screen's user how the share went; a complete share closes the screen. */
class ShareResultCallback implements ShareSender.Callback {
    private final ShareActivity mActivity;

    ShareResultCallback(ShareActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onShareComplete() {
        Toast.makeText(mActivity, R.string.sns_msg_shared, Toast.LENGTH_SHORT).show();
        // Only a complete share closes the screen; a failure shows its message and leaves the
        // screen open.
        mActivity.finish();
    }

    @Override
    public void onShareFailed(int messageId) {
        Dialogs.show(mActivity, mActivity.getString(R.string.sns_title_share), mActivity.getString(messageId));
    }
}
