/*
 * Shows the launching intent's url extra in a JavaScript-enabled WebView, and sends Back through
 * the page history before closing.
 */
package com.ixvovo.ucam.modules.menu;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixvovo.ucam.ActivityBase;
import com.ixvovo.ucam.R;

/** A plain web page: loads the "url" extra, following links inside the view. */
public class PureWebActivity extends ActivityBase {
	private WebView mWebView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setScreenBrightness();
		setContentView(R.layout.activity_purewebview);
		mWebView = (WebView) findViewById(R.id.webview_content);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Without a client, the WebView hands clicked links to another app instead of loading them
		// here.
		mWebView.setWebViewClient(new WebViewClient());
		String url = getIntent().getStringExtra("url");
		if (url != null) {
			mWebView.loadUrl(url);
		}
	}

	@Override
	public void onBackPressed() {
		// Back steps through visited pages first and closes the activity only from the first page.
		if (mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
