package com.ixvovo.ucomm.sns;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;

/** Decodes the thumbnail of the intent's picture off the UI thread and shows it on the share screen. */
class LoadImageTask extends AsyncTask<Intent, Void, Bitmap> {
    private final ShareActivity mActivity;

    LoadImageTask(ShareActivity activity) {
        mActivity = activity;
    }

    @Override
    protected Bitmap doInBackground(Intent... params) {
        return mActivity.loadThumbnail(params[0].getData());
    }

    @Override
    protected void onPostExecute(Bitmap thumb) {
        // The activity may be closing when decoding ends; a null thumbnail leaves the current
        // image as it is.
        if (thumb != null && !mActivity.isFinishing()) {
            mActivity.imgThumb.setImageBitmap(thumb);
        }
    }
}
