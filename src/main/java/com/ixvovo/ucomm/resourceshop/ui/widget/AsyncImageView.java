/*
 * Shows a default drawable and loads an image for a URI through a BitmapDownloadTask backed by a
 * disk cache. The view keeps at most one task. A request for a new URI cancels the earlier task,
 * while a repeat of the current URI changes nothing.
 */
package com.ixvovo.ucomm.resourceshop.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixvovo.ucam.R;
import com.ixvovo.ucomm.downloadcenter.DiskLruCache;
import com.ixvovo.ucomm.resourceshop.server.BitmapDownloadTask;

public class AsyncImageView extends ImageView
{
	private BitmapDownloadTask mBitmapDownloadTask = null;
	private Drawable mBmpDefault = null;

    public AsyncImageView(Context context) {
        super(context);
        init(context);
    }

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void init(Context context) {
    	mBmpDefault = context.getResources().getDrawable(R.drawable.icon_download_default);
    	setImageDrawable(mBmpDefault);
    }

    /**
     * For the same URI as the current task, the image and the task are left as they are.
     */
    public void loadBitmap(String uri, DiskLruCache diskCache) {
        if (cancelPotentialWork(uri)) {
        	setImageDrawable(mBmpDefault);
            mBitmapDownloadTask = new BitmapDownloadTask(this, diskCache);
            mBitmapDownloadTask.execute(uri);
        }
    }

    /**
     * Returns true when there is no task, or when the old task was for another URI. In that case
     * the old task is cancelled with interruption. The finished task stays referenced, so asking
     * again for a URI that already loaded also returns false.
     */
    public boolean cancelPotentialWork(String uri) {
        BitmapDownloadTask bitmapDownloadTask = mBitmapDownloadTask;

        if (bitmapDownloadTask != null) {
        	if(!uri.equals(bitmapDownloadTask.getUri())) {
        		bitmapDownloadTask.cancel(true);
        	} else {
        		return false;
        	}
        }

        return true;
    }

    public BitmapDownloadTask getBitmapDownloadTask() {
        return mBitmapDownloadTask;
    }
}
