/*
 * Downloads a shop item's thumbnail and then its package, each over HTTP, into a temporary file. A
 * file is renamed into place only when every byte has arrived. The row's ring shows the thumbnail
 * as the first 10 percent of the job and the package as the rest. The item's status and the row's
 * icons are updated when the job ends.
 */
package com.ixvovo.ucomm.resourceshop.server;

import android.os.AsyncTask;
import android.view.View;

import com.ixvovo.ucam.net.HostSetting;
import com.ixvovo.ucomm.downloadcenter.DiskLruCache;
import com.ixvovo.ucomm.resourceshop.module.resource.ResourcesFileManager;
import com.ixvovo.ucomm.resourceshop.module.resource.ShopResource;
import com.ixvovo.ucomm.resourceshop.ui.adapter.DownloadThumbAdapter;
import com.ixvovo.ucomm.resourceshop.util.CommonUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a shop item's thumbnail and package into the download folder (each to a ".temp" file,
 * renamed when complete), showing the progress on the row's ring. On success the item's status is
 * 0 (downloaded), otherwise -1 again.
 */
public class DownloadWithProgressTask extends AsyncTask<Void, Integer, Boolean> {
	private final DownloadThumbAdapter.ViewHolder mHolder;
	private final ShopResource mItem;

	public DownloadWithProgressTask(DownloadThumbAdapter.ViewHolder holder, DiskLruCache diskCache) {
		mHolder = holder;
		mItem = (ShopResource) holder.ivSrc.getTag();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		File thumb = ResourcesFileManager.getThumbFile(mItem.type, mItem.id);
		File pkg = ResourcesFileManager.getPackageFile(mItem.type, mItem.id);
		// The thumbnail fills 0–10 percent and the package 10–100. If the thumbnail fails, the &&
		// stops the chain, so the package is not fetched.
		return download(mItem.thumbURL, thumb, 0, 10) && download(mItem.packageURL, pkg, 10, 100);
	}

	/** Downloads url to file, reporting progress from start to end (percent of the whole job). */
	private boolean download(String url, File file, int start, int end) {
		if (url == null) {
			return false;
		}
		file.getParentFile().mkdirs();
		File temp = new File(file.getPath() + ".temp");
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			conn = (HttpURLConnection) new URL(HostSetting.url(url)).openConnection();
			conn.setConnectTimeout(5 * 1000);
			conn.setReadTimeout(25 * 1000);
			int length = conn.getContentLength();
			// An unknown length (-1) or an empty body is refused, because progress and
			// completeness are both measured against the length.
			if (conn.getResponseCode() != 200 || length <= 0) {
				return false;
			}
			in = conn.getInputStream();
			out = new FileOutputStream(temp);
			byte[] buf = new byte[4096];
			int count = 0;
			int n;
			// Cancelling ends the loop early; count then falls short of length, so the result is
			// false.
			while ((n = in.read(buf)) > 0 && !isCancelled()) {
				out.write(buf, 0, n);
				count += n;
				// Example: package range 10–100 and length 200000; after 100000 bytes the progress
				// is 10 + 90 * 100000 / 200000 = 55.
				publishProgress(start + (end - start) * count / length);
			}
			// Closing before the rename flushes the data. Setting out to null stops the finally
			// block from closing it a second time.
			out.close();
			out = null;
			return count == length && temp.renameTo(file);
		} catch (Exception e) {
			return false;
		} finally {
			CommonUtil.closeSilently(out);
			CommonUtil.closeSilently(in);
			if (conn != null) {
				conn.disconnect();
			}
			// After a successful rename the temp file no longer exists. After a failure this
			// removes the partial download.
			temp.delete();
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// A recycled row may now show another item, so progress is drawn only while the row's tag
		// is still this item.
		if (mHolder.ivSrc.getTag() == mItem) {
			mHolder.cpbtn.setProgress(values[0]);
		}
	}

	@Override
	protected void onPostExecute(Boolean ok) {
		// The item's status changes even when its row now shows another item.
		mItem.status = ok ? 0 : -1;
		if (mHolder.ivSrc.getTag() == mItem) {
			mHolder.cpbtn.setVisibility(View.GONE);
			if (ok) {
				mHolder.ivStatus.setImageResource(com.ixvovo.ucam.R.drawable.ic_download_status_complete);
				mHolder.ivStatus.setVisibility(View.VISIBLE);
			}
		}
	}
}
