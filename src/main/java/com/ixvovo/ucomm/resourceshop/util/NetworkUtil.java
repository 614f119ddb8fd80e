/*
 * Checks whether a network is usable, and gives two blocking helpers. One sends an HTTP request
 * and returns the response body as text. The other saves a URL's content to a file. Neither helper
 * throws: failures are logged, and callers get null or no file.
 */
package com.ixvovo.ucomm.resourceshop.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.ixtanex.selfportrait.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Map;

public class NetworkUtil {
	private static final String TAG = "NetworkUtil";

	/**
	 * Returns false when there is no active network at all.
	 */
	public static boolean isNetworkAvailable(Context context){
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connManager.getActiveNetworkInfo();
		return (info != null)?info.isAvailable():false;
	}
	
	/**
	 * A non-null content sends a POST with that body, and null leaves the default GET. Returns the
	 * body for any 2xx code. Returns null for other codes or when URL or IO errors occur.
	 */
	public static String HTTPRequest(String url, String content, Map<String, String> headers) {
		String result = null;
		URL httpurl = null;
		HttpURLConnection httpConn = null;
		InputStream is = null;
		InputStreamReader isr = null;
		OutputStream os = null;
		OutputStreamWriter osw = null;
		try {
			httpurl = new URL(url);
			httpConn = (HttpURLConnection) httpurl.openConnection();
			httpConn.setDoInput(true);
			httpConn.setInstanceFollowRedirects(true);
			httpConn.setConnectTimeout(15 * 1000);
			if (content != null) {
				httpConn.setRequestMethod("POST");
				httpConn.setDoOutput(true);
				if (headers != null) {
					// only the first header entry is applied
					for (Map.Entry<String, String> header: headers.entrySet()) {
						httpConn.setRequestProperty(header.getKey(), header.getValue());
						break;
					}
				}
			}

			httpConn.connect();
			if (content != null) {
				os = httpConn.getOutputStream();
				osw = new OutputStreamWriter(os);
				osw.write(content);
				osw.flush();
				// Set to null after closing so the finally block skips it.
				osw.close();
				osw = null;
			}	

			int resCode =  httpConn.getResponseCode();
			LogUtil.logV(TAG,"ResponseCode = %d", resCode);
			// For example, 204/100 = 2 is read, but 304/100 = 3 leaves result null.
			if ((resCode / 100) == 2) {//2xx
				is = httpConn.getInputStream();
				isr = new InputStreamReader(is);
				char[] target = new char[512];
				int readCount = 0;
				StringBuilder sb = new StringBuilder();
				// Reads 512-char chunks until read returns -1 at end of stream.
				while ((readCount=isr.read(target))>0) {
					sb.append(target, 0, readCount);
				}
				result = sb.toString();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			CommonUtil.closeSilently(isr);
			CommonUtil.closeSilently(is);
			CommonUtil.closeSilently(osw);
			CommonUtil.closeSilently(os);
			if (httpConn != null) {
				httpConn.disconnect();
			}
		}

		return result;
	}

	/**
	 * Uses a 25-second connect and read timeout, and writes only when the code is exactly 200.
	 * Errors are logged and never reported to the caller.
	 */
	public static void downloadFile(String urlStr, String savePath) {
		try {
			int TIMEOUT = 25000;
			URL url = new URL(urlStr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("GET");

			InputStream inStream = conn.getInputStream();
			int length = conn.getContentLength();
			int downloadCount = 0;
			if (conn.getResponseCode() == 200) {
				FileOutputStream output = null;
				File tempFile = null;
				try {
					tempFile = new File(savePath);
					// createNewFile returns false when the file already exists. The existing file
					// is then left untouched, and finally still closes the connection.
					if (!tempFile.createNewFile()) {
						return;
					}

					output = new FileOutputStream(tempFile);

					byte[] buf = new byte[1024];
					int numread;
					int progress;
					while ((numread = inStream.read(buf)) > 0) {
						output.write(buf, 0, numread);
						downloadCount += numread;
						progress = downloadCount * 100 / length;
					}

					output.flush();
				}catch(SocketTimeoutException e){
					Log.e("shopdev", "request TimeOut ThumbnailBaseAdapter.java");
					if (tempFile != null) {
						tempFile.delete();
					}
				}catch (IOException e) {
					Log.w(TAG, "Error while downloading", e);
					if (tempFile != null) {
						tempFile.delete();
					}
					return;
				}finally {
					conn.disconnect();
					if (output != null) {
						output.close();
					}
					inStream.close();
				}
			}
		} catch (Exception e) {
			Log.w(TAG, "Error when connecting", e);
		}
	}
}
