/*
 * Collects share targets from the activity's views: for each ShareItem, the ShareItemView whose
 * view id is the item's id is taken when it is checked and its service is bound. It then uploads
 * the image with the message text to each target in turn, and reports exactly one callback.
 */
package com.ixvovo.ucam;

import android.app.Activity;
import android.net.Uri;
import android.widget.EditText;

import com.ixvovo.ucam.sns.ShareItemView;
import com.ixvovo.ucam.sns.services.SnsService;
import com.ixvovo.ucomm.sns.ShareItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends the picture with the message of the share screen (R.id.edit_message) to every network
 * whose item is checked and bound.
 */
public class ShareSender {
    public interface Callback {
        void onShareComplete();
        void onShareFailed(int messageId);
    }

    private final Activity mActivity;

    public ShareSender(Activity activity) {
        mActivity = activity;
    }

    public void share(Uri imageUri, Callback callback) {
        // Fails before any view is read when there is no picture.
        if (imageUri == null) {
            callback.onShareFailed(R.string.sns_msg_missing_share_pic);
            return;
        }
        List<SnsService> targets = new ArrayList<SnsService>();
        for (ShareItem item : ShareItem.getAll()) {
            ShareItemView view = (ShareItemView) mActivity.findViewById(item.getId());
            // A missing view, an unchecked item or an unbound service skips that network.
            if (view != null && view.isChecked() && view.getService() != null && view.getService().isBound()) {
                targets.add(view.getService());
            }
        }
        if (targets.isEmpty()) {
            callback.onShareFailed(R.string.sns_msg_please_choose_share_account);
            return;
        }
        EditText edit = (EditText) mActivity.findViewById(R.id.edit_message);
        // Without a message field, an empty message is sent.
        String message = (edit == null) ? "" : edit.getText().toString();
        for (SnsService service : targets) {
            // The first failed upload stops the loop; uploads already made to earlier targets
            // stand.
            if (!service.upload(mActivity, imageUri, message)) {
                callback.onShareFailed(R.string.sns_share_failed);
                return;
            }
        }
        callback.onShareComplete();
    }
}
