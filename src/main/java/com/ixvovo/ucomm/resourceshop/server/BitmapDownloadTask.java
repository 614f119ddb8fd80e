/*
 * Fetches a bitmap in the background for one view and hands it over on the UI thread. A path
 * starting with "/" is decoded from local storage. Any other uri is looked up in the disk cache
 * first, then fetched over HTTP and stored in the cache. The view receives the result only if it
 * still names this task as its current one.
 */
package com.ixvovo.ucomm.resourceshop.server;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.ixvovo.ucam.net.HostSetting;
import com.ixvovo.ucomm.downloadcenter.DiskLruCache;
import com.ixvovo.ucomm.resourceshop.util.CommonUtil;
import com.ixvovo.ucomm.resourceshop.ui.widget.AsyncImageView;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads one image for an AsyncImageView: from the disk cache, from a local file (a path), or from
 * the server (then cached). The view gets it only while this is still its task.
 */
public class BitmapDownloadTask extends AsyncTask<String, Void, Bitmap> {
	/**
	 * The reference is weak, so a pending load does not keep a discarded view in memory.
	 */
	private final WeakReference<AsyncImageView> mView;
	private final DiskLruCache mDiskCache;
	private String mUri;

	public BitmapDownloadTask(AsyncImageView view, DiskLruCache diskCache) {
		mView = new WeakReference<AsyncImageView>(view);
		mDiskCache = diskCache;
	}

	public String getUri() {
		return mUri;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		// The uri is recorded here, so getUri() answers null until the background work has
		// started.
		mUri = params[0];
		if (mUri == null) {
			return null;
		}
		// A local file is decoded directly and never goes into the disk cache.
		if (mUri.startsWith("/")) {
			return BitmapFactory.decodeFile(mUri);
		}
		Bitmap bitmap = (mDiskCache == null) ? null : mDiskCache.get(mUri);
		if (bitmap != null) {
			return bitmap;
		}
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			conn = (HttpURLConnection) new URL(HostSetting.url(mUri)).openConnection();
			conn.setConnectTimeout(15 * 1000);
			conn.setReadTimeout(15 * 1000);
			// Any status other than 200 gives no image.
			if (conn.getResponseCode() != 200) {
				return null;
			}
			in = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			return null;
		} finally {
			CommonUtil.closeSilently(in);
			if (conn != null) {
				conn.disconnect();
			}
		}
		// A cancelled task does not store its image in the cache.
		if (bitmap != null && mDiskCache != null && !isCancelled()) {
			mDiskCache.put(mUri, bitmap);
		}
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		AsyncImageView view = mView.get();
		// A recycled view may have started a newer task, so the identity check keeps an old image
		// from replacing the newer one.
		if (isCancelled() || bitmap == null || view == null || view.getBitmapDownloadTask() != this) {
			return;
		}
		view.setImageBitmap(bitmap);
	}
}
