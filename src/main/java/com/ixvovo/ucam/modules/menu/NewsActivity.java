/*
 * Shows a news web page in a WebView, taking the URL from the "url" intent extra. onCreate sets up
 * the WebView with JavaScript on, a wide viewport and no zoom. It sends downloads to other apps,
 * keeps link navigation inside the view, and reports load errors by posting a toast message to
 * mHandler. A background job polls load progress until it reaches 100. The back key walks the page
 * history before falling through to the base class.
 */
package com.ixvovo.ucam.modules.menu;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixtanex.selfportrait.util.ToastUtil;
import com.ixtanex.selfportrait.util.Util;
import com.ixvovo.ucam.ActivityBase;
import com.ixvovo.ucam.R;
import com.ixvovo.ucomm.stat.StatApi;

public class NewsActivity extends ActivityBase {
	
	private WebView mWebView = null;

	/**
	 * Message codes handled by mHandler: ACTIVITY_FINISH closes the activity and
	 * ACTIVITY_SHOW_TOAST shows the string resource carried in arg1.
	 */
	public static final int ACTIVITY_FINISH = 0x001002;
	public static final int ACTIVITY_SHOW_TOAST = 0x001004;
    
    public static final String TAG = "NewsActivity";
    
    public static final String INTENT_EXTRA_URL = "url";

    public  static final String newUrl = "http://toutiao.eastday.com/?qid=ucam";
	
 
	@Override
	@SuppressLint("JavascriptInterface")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//初始化
		setScreenBrightness();
		
		setContentView(R.layout.activity_news);
		
		mWebView = (WebView) findViewById(R.id.webview_content);
		
		String tUrl = getIntent().getStringExtra(INTENT_EXTRA_URL);
		// With no URL the WebView is left unconfigured and nothing is loaded, so the user gets
		// only the error toast.
		if (tUrl == null) {
        	Message.obtain(mHandler, ACTIVITY_SHOW_TOAST, R.string.common_network_error, 0).sendToTarget();
        } else {
    		WebSettings webSettings = mWebView.getSettings();
    		webSettings.setJavaScriptEnabled(true);
    		// 自适应屏幕  
    	    webSettings.setUseWideViewPort(true);
    	    // Together with the wide viewport, overview mode zooms out so a page laid out wider
    	    // than the screen fits its width.
    	    webSettings.setLoadWithOverviewMode(true);
    	    webSettings.setSupportZoom(false);
    	    
    	    mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
    	    
    	    // Any download link is handed to whatever app handles ACTION_VIEW for that URL rather
    	    // than downloaded here.
    	    mWebView.setDownloadListener(new DownloadListener () {
    			@Override
    			public void onDownloadStart(String url, String userAgent,
    					String contentDisposition, String mimetype,
    					long contentLength) {
    	            Uri uri = Uri.parse(url);  
    	            Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
    	            startActivity(intent); 				
    			}
    		});

    	    mWebView.setWebChromeClient(new WebChromeClient () {
    	    	public void onProgressChanged(WebView view, int progress) {
    	    		setProgress(progress * 1000);
    		    }
    		});
    	    
    	    mWebView.setWebViewClient(new WebViewClient() {
    	    	@Override
    	    	public boolean shouldOverrideUrlLoading(WebView view, String url) {
    	    		// Every clicked link is loaded in this same WebView, and returning true marks
    	    		// the navigation as already handled.
    	    		view.loadUrl(url);
    	    		return true;
    	    	}
    	    	
    	    	@Override
    	    	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        	    	// Each reported load error posts its own toast message, with arg2 set to 0.
        	    	Message.obtain(mHandler, ACTIVITY_SHOW_TOAST, R.string.common_network_error, 0).sendToTarget();
    	    	}
    	    });
    	    
    	    Log.d("WebAct", tUrl); 
            mWebView.loadUrl(tUrl);
            
            // The job polls the WebView's progress every 100 ms and ends once it reports 100;
            // mHandler is passed along to Util.startBackgroundJob.
            Util.startBackgroundJob(NewsActivity.this, "", "", new Runnable () {
				@Override
				public void run() {
	    			int val = 0;
	    			while (val < 100) {
	    				val = mWebView.getProgress();
	    				try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
	    			}
				}
            }, mHandler);   		
    		//UC统计
    		StatApi.onEvent(getApplicationContext(), "Ads", "newsList");
        }
	}
	
	private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case ACTIVITY_FINISH:
            	finish();
                break;
            case ACTIVITY_SHOW_TOAST:
                // Senders put a string resource ID in arg1, so a zero there trips the assertion.
                Util.Assert(msg.arg1 != 0);
                int tId = -1;
                // This branch leaves tId equal to arg2, which both senders in this activity set to
                // 0.
                if (msg.arg2 != 0) {
                	tId = msg.arg2;
                } else {
                	tId = 0;
                }
                ToastUtil.showToast(NewsActivity.this, tId, msg.arg1);
    			break;
            default:
                break;
            }
        }
    };
     
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {	
		Log.d("NewsActivity", "mWebView.canGoBack()=" + mWebView.canGoBack());
		boolean needEndActivity = false;
		// Back with page history steps back one page and returns true so the key is consumed; any
		// other key, or back on the first page, goes to ActivityBase.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			Log.d("NewsActivity", "mWebView.goBack()");
			mWebView.goBack();
	        needEndActivity = true;
		} else {
			needEndActivity = super.onKeyDown(keyCode, event);
		}
		return needEndActivity;
	}

}
