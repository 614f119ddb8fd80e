/*
 * Writes a bitmap to the given path as a JPEG at quality 80. Returns true unless opening or
 * compressing throws. Failures are logged and give false, and errors on close are ignored.
 */
package com.ixvovo.ucomm.resourceshop.util;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.FileOutputStream;

public class StorageUtil {
	private static final String TAG="StorageUtil";
	
	public static boolean saveImageToStorage(String imageDiskPath, final Bitmap bitmap) {
		boolean ret = false;
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(imageDiskPath);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
			ret = true;
		} catch (Exception e) {
			Log.e(TAG, "Failed to write image", e);
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (Exception e) {
			}
		}

		return ret;
	}
}
