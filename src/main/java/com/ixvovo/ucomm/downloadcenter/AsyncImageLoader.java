package com.ixvovo.ucomm.downloadcenter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.ixvovo.ucam.net.HostSetting;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads the download center's thumbnails, from a local file or over HTTP (blocking: call it off
 * the UI thread), and keeps what it loaded until shutdown.
 */
public class AsyncImageLoader {

	/** What the grid hears about a thumbnail or a package download. */
	public interface ImageCallback {
		void imageLoaded(Drawable imageDrawable, String imageUrl);

		void fileLoad(int progress, String filePath);

		void onfinish(String filePath);
	}

	/**
	 * The values are soft references, so the collector may clear a drawable under memory pressure
	 * and the next call loads it again. Keys stay until shutdown().
	 */
	private final Map<String, SoftReference<Drawable>> mCache = new HashMap<String, SoftReference<Drawable>>();

	public Drawable loadDrawable(String uri) throws Exception {
		synchronized (mCache) {
			SoftReference<Drawable> ref = mCache.get(uri);
			if (ref != null && ref.get() != null) {
				return ref.get();
			}
		}
		// The lock is not held while loading. Two callers may both load one uri, and the later put
		// replaces the earlier.
		Bitmap bitmap;
		// The cache is keyed by the uri as given, but the file path or URL used is the decoded
		// form.
		String path = URLDecoder.decode(uri, "UTF-8");
		if (path.startsWith("http://") || path.startsWith("www.")) {
			HttpURLConnection conn = (HttpURLConnection) new URL(HostSetting.url(path)).openConnection();
			// Five seconds each for connecting and for reading; a timeout surfaces as an exception
			// to the caller.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			InputStream in = conn.getInputStream();
			try {
				bitmap = BitmapFactory.decodeStream(in);
			} finally {
				DownLoadUtil.closeSilently(in);
				conn.disconnect();
			}
		} else {
			bitmap = BitmapFactory.decodeFile(path);
		}
		// An undecodable image is not cached, so the next call tries again.
		if (bitmap == null) {
			return null;
		}
		Drawable drawable = new BitmapDrawable(bitmap);
		synchronized (mCache) {
			mCache.put(uri, new SoftReference<Drawable>(drawable));
		}
		return drawable;
	}

	/** Drops the loaded thumbnails. */
	public void shutdown() {
		synchronized (mCache) {
			mCache.clear();
		}
	}
}
