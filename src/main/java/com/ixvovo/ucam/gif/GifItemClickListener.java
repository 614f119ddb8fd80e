/*
 * Handles taps on the browser list. In multi-select mode a tap toggles that position in
 * selectedPositions, keeps selectedCount in step, and refreshes the adapter and the bottom
 * buttons. Otherwise it opens GifPlayActivity with the paths, sizes and ids of the whole list and
 * the tapped index.
 */
package com.ixvovo.ucam.gif;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * A tap in the browser plays the GIF in GifPlayActivity with the whole list behind it, or in
 * multi-select mode selects or unselects it.
 */
class GifItemClickListener implements AdapterView.OnItemClickListener {
    private final GifBrowser mBrowser;

    GifItemClickListener(GifBrowser browser) {
        mBrowser = browser;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mBrowser.isMultiSelectMode) {
            // A selected position stores its own index and an unselected one stores -1, which is
            // how GifDeleteConfirmListener finds the entries to delete.
            if (mBrowser.selectedPositions[position] == -1) {
                mBrowser.selectedPositions[position] = position;
                mBrowser.selectedCount++;
            } else {
                mBrowser.selectedPositions[position] = -1;
                mBrowser.selectedCount--;
            }
            mBrowser.adapter.notifyDataSetChanged();
            mBrowser.updateBottomButtons();
            return;
        }
        Intent intent = new Intent(mBrowser, GifPlayActivity.class);
        intent.putExtra("pathArray", mBrowser.imagePaths);
        intent.putExtra("index", position);
        intent.putExtra("size", mBrowser.imageSizes);
        intent.putExtra("idList", mBrowser.imageIds);
        intent.putExtra("fromOutSide", false);
        mBrowser.startActivity(intent);
    }
}
