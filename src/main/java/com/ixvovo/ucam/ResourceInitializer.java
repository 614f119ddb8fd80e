package com.ixvovo.ucam;

import android.content.Context;
import android.util.Log;

import com.ixvovo.ucam.utils.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks the bundled initial resources (the assets zip AppUtils.LocalInitResZipName, which holds
 * AppUtils.LocalInitResApkName) into AppConfig.RES_LOCAL_PATH, where the shop installs them from.
 * Runs on the first start after an install or update, in the background.
 */
public class ResourceInitializer {
	private static final String TAG = "ResourceInitializer";

	public static void initializeResource(final Context context) {
		if (AppConfig.getInstance().isFirstLoad(AppConfig.SP_KEY_INIT_RESOURCE) == AppConfig.NOT_FIRSTLOAD) {
			return;
		}
		try {
			String[] assets = context.getAssets().list("");
			if (assets == null || !Arrays.asList(assets).contains(AppUtils.LocalInitResZipName)) {
				return;
			}
		} catch (IOException e) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				unzip(context, AppUtils.LocalInitResZipName, new File(AppConfig.RES_LOCAL_PATH));
			}
		}, "init-resource").start();
	}

	static boolean unzip(Context context, String assetName, File outDir) {
		ZipInputStream zip = null;
		try {
			InputStream in = context.getAssets().open(assetName);
			zip = new ZipInputStream(in);
			byte[] buf = new byte[8192];
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				if (entry.getName().contains("..")) {
					continue;
				}
				File out = new File(outDir, entry.getName());
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				out.getParentFile().mkdirs();
				FileOutputStream fos = new FileOutputStream(out);
				try {
					int n;
					while ((n = zip.read(buf)) > 0) {
						fos.write(buf, 0, n);
					}
				} finally {
					fos.close();
				}
			}
			return true;
		} catch (IOException e) {
			Log.e(TAG, "unzip " + assetName + " failed", e);
			return false;
		} finally {
			if (zip != null) {
				try {
					zip.close();
				} catch (IOException e) {
					// nothing to do
				}
			}
		}
	}
}
