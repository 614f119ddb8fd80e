package com.ixvovo.ucam;

import android.content.Context;

import com.ixvovo.ucam.utils.AppUtils;
import com.ixvovo.ucam.utils.UiUtils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

/**
 * Unpacks the bundled initial resources (the assets zip AppUtils.LocalInitResZipName, which holds
 * AppUtils.LocalInitResApkName) into AppConfig.RES_LOCAL_PATH, where the shop installs them from.
 * Runs on the first start after an install or update, in the background.
 */
public class ResourceInitializer {
	public static void initializeResource(final Context context) {
		// Does nothing after the first load of this key.
		if (AppConfig.getInstance().isFirstLoad(AppConfig.SP_KEY_INIT_RESOURCE) == AppConfig.NOT_FIRSTLOAD) {
			return;
		}
		try {
			String[] assets = context.getAssets().list("");
			// With no zip in the assets there is nothing to unpack; a listing failure is treated
			// the same.
			if (assets == null || !Arrays.asList(assets).contains(AppUtils.LocalInitResZipName)) {
				return;
			}
		} catch (IOException e) {
			return;
		}
		// Unzipping runs on its own thread, so this returns at once while files may still be
		// written.
		new Thread(new Runnable() {
			@Override
			public void run() {
				UiUtils.unzip(context, AppUtils.LocalInitResZipName, new File(AppConfig.RES_LOCAL_PATH));
			}
		}, "init-resource").start();
	}
}
