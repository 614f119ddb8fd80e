/*
 * Stand-in for the Qihoo update SDK's HttpHelper (no registry serves it), written from the SDK
 * files kept in this package: plain HTTP GETs with HttpURLConnection.
 */
package com.qihoo.appstore.updatelib;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpHelper {
	public interface ProgressListener {
		void onProgressBegin();

		void onProgressChanged(long current, long total);

		void onProgressEnd();
	}

	private HttpHelper() {
	}

	/** The body of a 200 answer as UTF-8 text; null for no URL, another status or an I/O error. */
	public static String get(Context context, String url) {
		if (url == null) {
			return null;
		}
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				copy(in, out, -1, null);
				return out.toString("UTF-8");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/** The URL a GET of url ends at once every redirect is followed. */
	public static String getReslUrl(Context context, String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setInstanceFollowRedirects(true);
			connection.getResponseCode();
			return connection.getURL().toString();
		} finally {
			connection.disconnect();
		}
	}

	/** Saves the body of a 200 answer into file and returns its path. */
	public static String get(Context context, String url, File file, ProgressListener listener) throws IOException {
		if (url == null) {
			throw new IOException("no URL to download");
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + status + " for " + url);
			}
			File parent = file.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				if (listener != null) {
					listener.onProgressBegin();
				}
				copy(in, out, connection.getContentLength(), listener);
				if (listener != null) {
					listener.onProgressEnd();
				}
			} finally {
				out.close();
				in.close();
			}
			return file.getPath();
		} finally {
			connection.disconnect();
		}
	}

	private static void copy(InputStream in, OutputStream out, long total, ProgressListener listener)
			throws IOException {
		byte[] buffer = new byte[8192];
		long current = 0;
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
			current += n;
			if (listener != null) {
				listener.onProgressChanged(current, total > 0 ? total : current);
			}
		}
	}
}
