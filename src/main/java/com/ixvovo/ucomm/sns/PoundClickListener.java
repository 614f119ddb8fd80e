/*
 * Inserts a "#" into the share message at the cursor, replacing any selected text.
 */
package com.ixvovo.ucomm.sns;

import android.view.View;
import android.widget.EditText;

/** Puts a "#" (topic mark) at the message's cursor. */
class PoundClickListener implements View.OnClickListener {
    private final ShareActivity mActivity;

    PoundClickListener(ShareActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onClick(View v) {
        EditText edit = mActivity.editMessage;
        // A selection of -1 (no cursor) is clamped to 0. Min and max are taken because a backward
        // selection has its start after its end.
        int start = Math.max(edit.getSelectionStart(), 0);
        int end = Math.max(edit.getSelectionEnd(), 0);
        edit.getText().replace(Math.min(start, end), Math.max(start, end), "#");
    }
}
