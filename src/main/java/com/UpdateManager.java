/*
 * Provides a single process-wide entry point that checks the update parameters, builds a
 * MarketController and forwards each update action to it. initialize, called directly or through
 * smartUpdate, must run before the other methods. Until then, and after recycle, they print an
 * error and return false, null or nothing instead of throwing. smartUpdate chains the steps: if
 * the market app is installed it opens this app's update page there, otherwise it offers to
 * download the market.
 */
package com;

import android.content.Context;
import android.text.TextUtils;

import com.market.update.MarketController;

/**
 * 更新管理者实例
 */
public class UpdateManager {

	/**
	 * Replaced on every initialize, and the previous controller is recycled first so its broadcast
	 * receivers are unregistered.
	 */
	private MarketController controller;

	/**
	 * Guards every forwarding method; initialize sets it and recycle clears it.
	 */
	private boolean initialized = false;

	private static UpdateManager instance;

	private UpdateManager() {
	}

	/**
	 * Creates the shared instance on first use; synchronized so two threads calling at once get
	 * the same object.
	 */
	public static synchronized UpdateManager getInstance() {
		if (instance == null) {
			instance = new UpdateManager();
		}
		return instance;
	}

	/**
	 * 检查并更新App，如未安装市场，则提示安装，如已安装，则更新本应用
	 * 
	 * @param appContext
	 *            应用程序上下文
	 * @param recdid
	 *            下载链接中的recdid参数
	 * @param channelId
	 *            渠道Id
	 */
	public void smartUpdate(Context appContext, String recdid, String channelId) {
		initialize(appContext, recdid, channelId);
		if (checkMarketInstalled()) {
			showAppUpdateDetail();
		} else {
			showDownloadMarketDialog();
		}
	}

	/**
	 * 初始化更新参数
	 * 
	 * @param appContext
	 *            应用程序上下文
	 * @param recdid
	 *            下载链接中的recdid参数
	 * @param channelId
	 *            渠道Id
	 */
	public void initialize(Context appContext, String recdid, String channelId) {
		if (appContext == null) {
			throw new IllegalArgumentException(
					"Himarket : appContext can not null");
		}
		// TextUtils.isEmpty rejects both null and the empty string, so either missing value aborts
		// before any old controller is touched.
		if (TextUtils.isEmpty(recdid) || TextUtils.isEmpty(channelId)) {
			throw new IllegalArgumentException(
					"Himarket : recdid and channelId can not null.");
		}
		if (controller != null) {
			controller.recycle();
		}
		controller = new MarketController(appContext, recdid, channelId);
		initialized = true;
	}

	/**
	 * 检测是否安装安卓市场
	 * 
	 * @return true已安装
	 */
	public boolean checkMarketInstalled() {
		boolean installed = false;
		try {
			// Thrown inside the try so it lands in the catch below, which means an uninitialized
			// call only logs and returns false.
			if (!initialized) {
				throw new IllegalArgumentException(
						"Himarket : must be initialize.");
			}
			installed = controller.checkMarketInstalled();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return installed;
	}

	/**
	 * 弹出提示安装安卓市场对话框
	 */
	public void showDownloadMarketDialog() {
		try {
			if (!initialized) {
				throw new IllegalArgumentException(
						"Himarket : must be initialize.");
			}
			controller.showDownloadMarketDialog();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 下载市场，该方法会判断根据当前SDK版本采取不同的安装方式，此方法无需确认
	 */
	public void downloadMarket() {
		try {
			if (!initialized) {
				throw new IllegalArgumentException(
						"Himarket : must be initialize.");
			}
			controller.downloadMarket();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获得市场下载链接
	 * 
	 * @return url
	 */
	public String getMarketDownloadUrl() {
		String url = null;
		try {
			if (!initialized) {
				throw new IllegalArgumentException(
						"Himarket : must be initialize.");
			}
			url = controller.getMarketDownloadUrl();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}

	/**
	 * 显示市场应用更新页面
	 */
	public void showAppUpdateDetail() {
		try {
			if (!initialized) {
				throw new IllegalArgumentException(
						"Himarket : must be initialize.");
			}
			controller.showAppUpdateDetail();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 回收资源
	 */
	public void recycle() {
		try {
			if (!initialized) {
				throw new IllegalArgumentException(
						"Himarket : must be initialize.");
			}
			// Cleared before recycling, so later calls are refused even if unregistering the
			// receivers fails.
			initialized = false;
			controller.recycle();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
