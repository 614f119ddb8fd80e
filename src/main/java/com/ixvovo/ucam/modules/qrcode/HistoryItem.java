package com.ixvovo.ucam.modules.qrcode;

import com.google.zxing.Result;

/**
 * One saved scan: the result and the text shown for it in the history list.
 */
public final class HistoryItem {
	private final Result result;
	/**
	 * QRCodeHistoryDao fills this with the scanned text when no display text was stored.
	 */
	private final String display;

	HistoryItem(Result result, String display) {
		this.result = result;
		this.display = display;
	}

	public Result getResult() {
		return result;
	}

	public String getDisplay() {
		return display;
	}
}
