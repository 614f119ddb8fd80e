package com.ixvovo.ucomm.downloadcenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.ixvovo.ucomm.resourceshop.ui.activity.ResourceShopActivity;
import com.ixvovo.ucomm.resourceshop.ui.activity.SingleCategoryResourceShopActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Entry to the resource shop and the frames it downloads. Bundled frames are assets under
 * "frame/<type>/" (named by file name); downloaded ones live under
 * DOWNLOAD_DIRECTORY + "<type>/<type>/<name>.<type>" with their thumbnail at
 * DOWNLOAD_DIRECTORY + "<type>/<type>_thumb/<name>.<type>" (named by full thumbnail path).
 */
public class DownloadCenter {
	public static final String DOWNLOAD_DIRECTORY = Environment.getExternalStorageDirectory().toString()
			+ "/UCam/download/";
	/**
	 * A process-wide switch; setResouceDownloadOn changes it for every caller.
	 */
	public static boolean RESOURCE_DOWNLOAD_ON = true;

	/**
	 * Shared by all callers, with no synchronization.
	 */
	private static String sFileName = null;

	public interface OnLoadCallback {
		void onLoadComplete(String[] result);
	}

	public static void setResouceDownloadOn(boolean on) {
		RESOURCE_DOWNLOAD_ON = on;
	}

	/** A type of Constants.mStrArrayAllType opens that category alone; null or any other, the whole shop. */
	public static void openResourceCenter(Context context, String type) {
		// The index passed on is the position in Constants.mStrArrayAllType. "mangaframe" is not
		// listed there, so it opens the whole shop.
		int index = (type == null) ? -1 : Arrays.asList(Constants.mStrArrayAllType).indexOf(type);
		Intent intent;
		if (index < 0) {
			intent = new Intent(context, ResourceShopActivity.class);
		} else {
			intent = new Intent(context, SingleCategoryResourceShopActivity.class);
			intent.putExtra(SingleCategoryResourceShopActivity.KEY_CATEGORY_INDEX, index);
		}
		// Starting an activity from a context that is not an Activity requires
		// FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static void loadFrame(Context context, OnLoadCallback callback) {
		load(context, "frame", callback);
	}

	public static void loadMangaFrame(Context context, OnLoadCallback callback) {
		load(context, "mangaframe", callback);
	}

	/** Bundled names then downloaded thumbnail paths, listed off the UI thread, handed back on it. */
	private static void load(final Context context, final String type, final OnLoadCallback callback) {
		// Posting to the main looper runs the callback on the UI thread, whichever thread called
		// load.
		final Handler handler = new Handler(Looper.getMainLooper());
		// Each call starts its own thread, so results of overlapping calls may arrive in either
		// order.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String[] result = listFrames(context, type);
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.onLoadComplete(result);
					}
				});
			}
		}).start();
	}

	/**
	 * Sorted asset names come first, then sorted absolute paths. thumbNameToBitmap tells the two
	 * apart by a leading "/".
	 */
	static String[] listFrames(Context context, String type) {
		List<String> names = new ArrayList<String>();
		try {
			String[] assets = context.getAssets().list("frame/" + type);
			if (assets != null) {
				Arrays.sort(assets);
				names.addAll(Arrays.asList(assets));
			}
		} catch (IOException e) {
		}
		// listFiles returns null when the folder is missing; then only the bundled names are
		// returned.
		File[] files = new File(DOWNLOAD_DIRECTORY + type + "/" + type + "_thumb").listFiles(new FileAccept("." + type));
		if (files != null) {
			Arrays.sort(files);
			for (File f : files) {
				names.add(f.getAbsolutePath());
			}
		}
		return names.toArray(new String[names.size()]);
	}

	/** A full path is a downloaded thumbnail; any other name a bundled asset of that type. */
	public static Bitmap thumbNameToBitmap(Context context, String name, String type) {
		// This relies on asset names never starting with "/".
		if (name.startsWith("/")) {
			return BitmapFactory.decodeFile(name);
		}
		InputStream in = null;
		try {
			in = context.getAssets().open("frame/" + type + "/" + name);
			// Null when the asset cannot be decoded.
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			return null;
		} finally {
			DownLoadUtil.closeSilently(in);
		}
	}

	public static void setFileName(String fileName) {
		sFileName = fileName;
	}

	public static String getFileName() {
		return sFileName;
	}
}
