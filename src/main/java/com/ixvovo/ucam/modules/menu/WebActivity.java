/*
 * Hosts a web page in a WebView, loading a URL that BusinessServer builds from the "url" extra, a
 * device ID and the visible area in density-independent units. Page scripts reach native code
 * through an object named "android". Through it they can request a Weixin timeline share, log a
 * statistics event, or open or install another app. A share request downloads a thumbnail on a new
 * thread, then posts to mHandler, which performs the share. The share button and ShareCallBack
 * instead hand a server callback URL to the page's ShareCallBack script.
 */
package com.ixvovo.ucam.modules.menu;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ixtanex.selfportrait.util.ToastUtil;
import com.ixtanex.selfportrait.util.Util;
import com.ixvovo.ucam.ActivityBase;
import com.ixvovo.ucam.AppConfig;
import com.ixvovo.ucam.R;
import com.ixvovo.ucam.utils.AppUtils;
import com.ixvovo.ucam.utils.LogUtils;
import com.ixvovo.ucam.utils.UiUtils;
import com.ixvovo.ucomm.sns.tencent.SetWeixin;
import com.ixvovo.ucomm.stat.StatApi;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

public class WebActivity extends ActivityBase {
	
	private WebView mWebView = null;

	/**
	 * Message codes handled by mHandler; the two share codes trigger a Weixin page share and a
	 * callback into the page's script.
	 */
	public static final int ACTIVITY_FINISH = 0x001002;
	public static final int ACTIVITY_SHOW_TOAST = 0x001004;
	public static final int ACTIVITY_SHARE_WEBPAGE = 0x001008;
	public static final int ACTIVITY_SHARE_CALLBACK = 0x001012;
    
    public static final String TAG = "WebActivity";
    
    public static final String INTENT_EXTRA_URL = "url";
    
    //是否显示获取ID按钮
    public static final String NEEDSHOW = "needshowgetid";
    
    private TextView mTextViewBack = null, mTextViewShare = null;
    
    /**
     * Maps image URLs to cache files that getBitmap reads before a download and writes during one.
     */
    private FileCache mFileCache = null;
    
    /**
     * Share thumbnail, fetched once and then reused by later share requests even when they pass a
     * different thumbnail URL.
     */
    private Bitmap mBitmapShareThumb = null;
    
    /**
     * Title and target page URL from the latest share request; mHandler refuses to share while
     * either is null.
     */
    private String mStringShareTitle = null;

    //保存WeiXinWebUrl
    private String mStringWeiXinGpWeb = null;

    
    private View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
            case R.id.webview_topbar_back: {
            		// The top bar back button steps back through page history and closes the
            		// activity only when there is no earlier page.
            		if (mWebView != null && mWebView.canGoBack()) {
            			Log.d("WebActivity", "mWebView.goBack()");
            			mWebView.goBack();
	                } else {
	                    finish();
	                }
                }
                break;
            case R.id.webview_topbar_share: {
            	        // The share button does not share directly; it asks the page, via
            	        // ACTIVITY_SHARE_CALLBACK, to run its ShareCallBack script with a callback
            	        // URL.
            	        mHandler.sendEmptyMessage(ACTIVITY_SHARE_CALLBACK);
                    }
                    break;
            default:
                break;
            }
        }
    };
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {	
		Log.d("WebActivity", "mWebView.canGoBack()=" + mWebView.canGoBack());
		boolean needEndActivity = false;
		// Back with page history steps back one page and returns true so the key is consumed;
		// otherwise ActivityBase handles the key.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			Log.d("WebActivity", "mWebView.goBack()");
			mWebView.goBack();
	        needEndActivity = true;
		} else {
			needEndActivity = super.onKeyDown(keyCode, event);
		}
		return needEndActivity;
	}
	
	private static final String URL = "http://www.camera-site.example/jiaocheng/";
	private String mStringShareThumb = null;
    private String mDevId = null;
	private BusinessServer mBusinessServer = null;
 
	@Override
	@SuppressLint("JavascriptInterface")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//初始化
		setScreenBrightness();
		
		mFileCache = new FileCache(this);
		
		setContentView(R.layout.activity_webview);
		
		mWebView = (WebView) findViewById(R.id.webview_content);
		
		mTextViewBack = (TextView) findViewById(R.id.webview_topbar_back);
		mTextViewShare = (TextView) findViewById(R.id.webview_topbar_share);

		mTextViewBack.setOnClickListener(mListener);
		mTextViewShare.setOnClickListener(mListener);

		
		// The visible area is taken off the screen height minus the top bar (getDimension gives
		// pixels), and both sides are divided by density. For example, 1080x1920 px at density 3.0
		// with a 150 px bar gives 360 by 590.
		int tWebWidth = UiUtils.screenWidth();
		int tWebHeight = UiUtils.screenHeight();
		Log.d("WebActivity", "WebWidth = " + tWebWidth + "," + tWebHeight);
		int tWebTop =  (int)getResources().getDimension(
                R.dimen.edit_top_height);
		float  tf= UiUtils.screenDensity();
		tWebHeight =  (int) ( (tWebHeight-tWebTop)/tf );
		tWebWidth =  (int) (tWebWidth/tf );
		Log.d("WebActivity", "WebWidth = " + tWebWidth + "," + tWebHeight);
		
		//获取传入的url
		String tUrl = getIntent().getStringExtra(INTENT_EXTRA_URL);
		
		boolean needShow = getIntent().getBooleanExtra(NEEDSHOW, false);
		if(needShow){
			mTextViewShare.setVisibility(View.VISIBLE);
		}
		
		// With no URL only the error toast appears, and the WebView, device ID and BusinessServer
		// are never set up.
		if (tUrl == null) {
        	Message.obtain(mHandler, ACTIVITY_SHOW_TOAST, R.string.common_network_error, 0).sendToTarget();
        } else {
    		WebSettings webSettings = mWebView.getSettings();
    		webSettings.setJavaScriptEnabled(true);
    		// 自适应屏幕  
    	    webSettings.setUseWideViewPort(true);
    	    webSettings.setLoadWithOverviewMode(true);
    	    webSettings.setSupportZoom(false);
    	    
    	    mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
    	    
    	    // Download links are handed to whatever app handles ACTION_VIEW for the URL.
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
    	    		// Every clicked link loads in this WebView, and returning true marks the
    	    		// navigation as handled.
    	    		view.loadUrl(url);
    	    		return true;
    	    	}
    	    	
    	    	@Override
    	    	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        	    	Message.obtain(mHandler, ACTIVITY_SHOW_TOAST, R.string.common_network_error, 0).sendToTarget();
    	    	}
    	    });
    	    
    	    
    	    Log.d("WebAct", tUrl); 
            
    	    // The URL built by BusinessServer, not the raw extra, is what gets loaded; mDevId and
    	    // mBusinessServer are kept because the share callback needs them later.
    	    DeviceUuidFactory tDeviceUuidFactory = new DeviceUuidFactory(this);  
            mDevId = tDeviceUuidFactory.getMD5Id();
    	    mBusinessServer = new BusinessServer();
    	    
    	    Log.d("WebActivity", "tDevId == " + mDevId);

            String tNewUrl = mBusinessServer.buildRequestUrl(tUrl, 
            		              mDevId, 
            		              String.valueOf(tWebWidth),
            		              String.valueOf(tWebHeight));
            Log.d("WebAct", "tNewUrl=" + tNewUrl); 
            mWebView.loadUrl(tNewUrl);
            
            // Page JavaScript reaches the methods below through the name "android", for example
            // window.android.webShareWeiXi(...).
            mWebView.addJavascriptInterface(new Object() {
            	@JavascriptInterface
        		public void webShareWeiXi(String thumbUrl, String text, String weixingpweb) {
        			Log.d("WebActivity", "webShareWeiXi>>>>>>>>>>>>>>>>>>>>>>>" +
            	               thumbUrl + ",,,,," +
            	               text + "," +
            	               weixingpweb);
        			
        			// The page sends URL-encoded arguments; the one-argument URLDecoder.decode
        			// uses the platform default charset.
        			final String tDecodeText = URLDecoder.decode(text);
        			final String tDecodeThumbUrl = URLDecoder.decode(thumbUrl);
        			
        			mStringWeiXinGpWeb = URLDecoder.decode(weixingpweb);
        			mStringShareThumb = tDecodeThumbUrl;
        			Log.d("WebActivity", "webShareWeiXi>>>>>>>>>>>>>>>>>>>>>>>" +
        					tDecodeThumbUrl + ",,,,," +
	   	            		tDecodeText + "," +
	   	            		mStringWeiXinGpWeb);
        			
        			mStringShareTitle = tDecodeText;
        			
        			// getBitmap may block on network I/O, so it runs on a new thread; the share
        			// itself is posted to mHandler.
        			new Thread(new Runnable () {
        				@Override
        				public void run() {  			
        					// A thumbnail kept from an earlier request is reused, so only the
        					// first successful fetch is ever shown.
        					if (mBitmapShareThumb == null) {
        						mBitmapShareThumb = getBitmap(tDecodeThumbUrl);
        					}
	   	             	mHandler.sendEmptyMessage(ACTIVITY_SHARE_WEBPAGE);
                   	}
                }).start();
                }

            	@JavascriptInterface
        		public void webRecieveCode() {
            		Log.d("WebActivity", "webRecieveCode");
            		
            		//UC统计
            		StatApi.onEvent(WebActivity.this, "ACT_EVENT", "TuNiuRecieveCode");
        		}
            	
            	@JavascriptInterface
        		public void webDownloadApp(String packageName, String lanuchClass, String downloadurl) {
            		String tNewPackageName = URLDecoder.decode(packageName);
            		String tNewlanuchClass = URLDecoder.decode(lanuchClass);
            		String tNewdownloadurl = URLDecoder.decode(downloadurl);
            		Log.d("WebActivity", "webDownloadApp: " 
            								+ tNewPackageName 
            								+ " , " 
            								+ tNewlanuchClass
            								+ ", "
            								+ tNewdownloadurl);
            		
            		//判断是否安装
            		if (!(AppUtils.isAppInstalled(tNewPackageName, null))) {
                        Uri uri = Uri.parse(tNewdownloadurl);  
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
                        try {  
                            startActivity(intent); 
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();  
                        }  
                        		
            			//UC统计
                		StatApi.onEvent(WebActivity.this, "ACT_EVENT", "TuNiuDownload");
            		} else {
            			//启动
            			Intent intent = new Intent(Intent.ACTION_MAIN);
                		ComponentName comp = new ComponentName(tNewPackageName,
                				tNewlanuchClass);
                		intent.setComponent(comp);
                		intent.addCategory(Intent.CATEGORY_LAUNCHER);
                		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                		startActivity(intent);   
            		}
            	}
            	
            }, "android");
            
            // The job polls the WebView's progress every 100 ms until it reports 100, with
            // mHandler passed to Util.startBackgroundJob.
            Util.startBackgroundJob(WebActivity.this, "", "", new Runnable () {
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
                // Senders put a string resource ID in arg1; arg2, always 0 here, becomes tId
                // unchanged.
                Util.Assert(msg.arg1 != 0);
                int tId = -1;
                if (msg.arg2 != 0) {
                	tId = msg.arg2;
                } else {
                	tId = 0;
                }
                ToastUtil.showToast(WebActivity.this, tId, msg.arg1);
    				break;
                	//分享网页
            case ACTIVITY_SHARE_WEBPAGE:
            	    // The share is abandoned when the thumbnail fetch failed or the page gave no
            	    // title or URL; the reason is only logged and the user sees nothing.
            	    if (mBitmapShareThumb == null ||
            	    	mStringShareTitle == null ||
                        mStringWeiXinGpWeb == null) {
            	    	LogUtils.debug(TAG, "failed share");
            	    	return;
            	    }
            	    // The activity is stored on the AppConfig singleton before SetWeixin sends the
            	    // page URL, thumbnail and title.
            	    AppConfig.getInstance().mWebActivity  = WebActivity.this;
            	    SetWeixin.getInstance(WebActivity.this).sendToFriendQuanWeb(mStringWeiXinGpWeb,mBitmapShareThumb,mStringShareTitle);
    				break;
            case ACTIVITY_SHARE_CALLBACK:
            	// The state checked here is only set up when onCreate received a URL. The callback
            	// URL is wrapped in single quotes and passed to the page's ShareCallBack function.
            	if(mWebView != null && mBusinessServer != null && mDevId != null && !mDevId.isEmpty()) {
            		String callbackUrl = mBusinessServer.buildShareRequestUrl(mDevId);
            		Log.d("WebActivity", "ShareCallBack===" + callbackUrl);
            		mWebView.loadUrl("javascript:ShareCallBack('"+callbackUrl+"')");
            	}
			break;
            default:
                break;
            }
        }
    };
    
    /**
     * Prefers the cached file for url; on a miss it downloads into that same file (30 s connect
     * and read timeouts, redirects followed) and decodes it from disk, returning null on any
     * error.
     */
    private Bitmap getBitmap(String url) {  
        File f = mFileCache.getFile(url);       
        //from SD cache
        Bitmap b = decodeFile(f);
        if (b != null) {
            return b;
        }       
        //from web
        try {
            Bitmap bitmap = null;
            URL imageUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setInstanceFollowRedirects(true);
            InputStream is = conn.getInputStream();
            OutputStream os = new FileOutputStream(f);
            ImageLoader.CopyStream(is, os);
            os.close();
            conn.disconnect();
            bitmap = decodeFile(f);
            b = bitmap;
        } catch (Throwable ex){
           ex.printStackTrace();
           b = null;
        }
        return b;
    } 
    
	/**
	 * Decodes f at full size, since scale stays 1; the first pass with inJustDecodeBounds reads
	 * only the bounds. A missing file quietly yields null, which is how getBitmap detects a cache
	 * miss.
	 */
	private Bitmap decodeFile(File f) {
		Bitmap b = null;
		try {
		//Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			FileInputStream stream1 = new FileInputStream(f);
			BitmapFactory.decodeStream(stream1,null,o);
			stream1.close();
			
			int scale = 1;
			//Decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			FileInputStream stream2 = new FileInputStream(f);
			b = BitmapFactory.decodeStream(stream2, null, o2);
			stream2.close();
		} catch (FileNotFoundException e) {
		
		} catch (IOException e) {
			e.printStackTrace();
		}
		return b;
	}

	/**
	 * Public entry that posts the same ACTIVITY_SHARE_CALLBACK message as the share button, so the
	 * callback runs on the handler's thread.
	 */
	public void ShareCallBack() {
		Log.d("WebActivity", "ShareCallBack begin>>>>>>>>>>>>>>");
		mHandler.sendEmptyMessage(ACTIVITY_SHARE_CALLBACK);
	}
}
