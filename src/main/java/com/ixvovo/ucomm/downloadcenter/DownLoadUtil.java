package com.ixvovo.ucomm.downloadcenter;

import android.content.SharedPreferences;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

/** File helpers of the download center. */
public class DownLoadUtil {
	/** Version of the thumbnail cache layout; raising it clears the old cache once. */
	private static final int THUMBNAIL_VERSION = 1;
	private static final String KEY_THUMBNAIL_VERSION = "download_center_thumbnail_version";

	/** True once after the thumbnail cache layout changed (then remembered in the preferences). */
	public static boolean upgradeDownloadCenterThumbnail(SharedPreferences settings) {
		// The default 0 makes a missing key count as older, so the first call on a fresh install
		// returns true.
		if (settings.getInt(KEY_THUMBNAIL_VERSION, 0) >= THUMBNAIL_VERSION) {
			return false;
		}
		// Stored before returning true, so later calls return false whatever the caller then does.
		settings.edit().putInt(KEY_THUMBNAIL_VERSION, THUMBNAIL_VERSION).commit();
		return true;
	}

	/** Deletes the file, or the folder with everything in it. */
	public static void deletefile(String path) {
		File file = new File(path);
		// listFiles gives null for a plain file or a missing path, which ends the recursion.
		// Delete results are ignored.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deletefile(child.getAbsolutePath());
			}
		}
		file.delete();
	}

	/**
	 * Null is accepted, and a failing close is swallowed.
	 */
	public static void closeSilently(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (IOException e) {
		}
	}
}
