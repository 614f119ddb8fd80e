/*
 * Runs when the delete dialog is confirmed: for each marked entry of the browser's selection it
 * removes the MediaStore row and the file, then reloads the list and rebuilds the views.
 */
package com.ixvovo.ucam.gif;

import android.content.ContentUris;
import android.content.DialogInterface;
import android.provider.MediaStore;

import java.io.File;

/** Deletes the selected GIFs (MediaStore row and file), then shows the list again. */
class GifDeleteConfirmListener implements DialogInterface.OnClickListener {
    private final GifBrowser mBrowser;

    GifDeleteConfirmListener(GifBrowser browser) {
        mBrowser = browser;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // selectedPositions holds, for each list position, either that position or -1 when
        // unselected, so -1 entries are skipped and the same index picks both the id and the path.
        for (int i = 0; i < mBrowser.selectedPositions.length; i++) {
            int index = mBrowser.selectedPositions[i];
            if (index != -1) {
                mBrowser.getContentResolver().delete(ContentUris.withAppendedId(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mBrowser.imageIds[index]), null, null);
                new File(mBrowser.imagePaths[index]).delete();
            }
        }
        // The list is read again first, so initViews works on the entries left after the
        // deletions.
        mBrowser.loadGifList();
        mBrowser.initViews();
    }
}
