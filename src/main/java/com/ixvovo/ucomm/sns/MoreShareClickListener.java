/*
 * Offers the picture and the typed message to any app that accepts ACTION_SEND, through the system
 * chooser.
 */
package com.ixvovo.ucomm.sns;

import android.content.Intent;
import android.view.View;

import com.ixvovo.ucam.R;

/** Hands the picture and message to the other apps that can send it. */
class MoreShareClickListener implements View.OnClickListener {
    private final ShareActivity mActivity;

    MoreShareClickListener(ShareActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("image/*");
        // Without a picture, only the text is sent.
        if (mActivity.imageUri != null) {
            send.putExtra(Intent.EXTRA_STREAM, mActivity.imageUri);
        }
        send.putExtra(Intent.EXTRA_TEXT, mActivity.editMessage.getText().toString());
        // The chooser asks the user every time rather than using a remembered default app.
        mActivity.startActivity(Intent.createChooser(send, mActivity.getString(R.string.sns_label_more_share)));
    }
}
