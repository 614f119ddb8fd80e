package com.ixvovo.ucam.gif;

import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.ixvovo.ucam.tools.ShareHelper;

/** Shares the GIF shown: its MediaStore row in list mode, else the Uri it was opened with. */
class ShareClickListener implements View.OnClickListener {
    private final GifPlayActivity mActivity;

    ShareClickListener(GifPlayActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onClick(View v) {
        Uri uri = mActivity.uri;
        // In list mode, the current entry's MediaStore Uri is built from its id. Otherwise the
        // opening Uri is shared, and nothing happens if it is null.
        if (!mActivity.fromOutside && mActivity.idList != null) {
            uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    String.valueOf(mActivity.idList[mActivity.currentIndex]));
        }
        if (uri != null) {
            ShareHelper.shareImage(mActivity, uri);
        }
    }
}
