/*
 * Shows a full-screen translucent dialog holding a WebView that loads a manual page, with the URL
 * pattern chosen by build variant in the static block. The constructor fills the pattern with the
 * URL-encoded stored serial and callback URL. onCreate builds the WebView, which stays invisible
 * behind a progress spinner until a page finishes. RegisteWebViewClient closes the dialog on a
 * load error, or when navigation reaches the callback URL, storing any serial found there in
 * default preferences for the next opening.
 */
package com.ixvovo.ucam.modules.manual;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.ixvovo.ucam.R;
import com.ixvovo.ucam.variant.Build;

import java.net.URLEncoder;

public class ManualDialog extends Dialog{

    public static final String   CALL_BACK_URL = "ucam://com.ixvovo.ucam";
    /**
     * Only the KDDI pattern has %s placeholders; with the other patterns String.format ignores the
     * two extra arguments.
     */
    public static String REGIST_URL_PATTERN;
    public static final String   PREF_KEY_SERIAL_INFO = "serialInfo";
    private static final String TAG = "ManualDialog";
    private static final android.view.ViewGroup.LayoutParams MATCH_PARENT = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    private FrameLayout mContent;
    private WebView mWebView;
    private ProgressDialog mSpinner;

    private SharedPreferences mPreference;

    private String mUrl;

    static {
        String url="http://www.manual-host.example/manual_sc/android/use/a_use_000855_v3/";
        if(Build.isTapnow()){
            url="http://www.manual-host.example/manual_sc/android/use/a_use_000855_v3/";
        }else if(Build.isDocomo()){
            url="https://www.portal-host.example/cs/cpsite.html?url=https://www3.manual-host.example/01cpn141001/import/camera/manual/v4/";
        }else if(Build.isKDDI()){
            url="http://www.manual-host.example/manual_sc/android/use/a_use_000855_v4_au/?serial=%s&scheme=%s";
        }
        REGIST_URL_PATTERN = url;
    }

    /**
     * Marks where a serial begins; it also serves as the stored serial's default and is searched
     * for in the callback URL.
     */
    public static String SERIAL_HEAD;

    static{
        SERIAL_HEAD="BERSD";
        if(Build.isMopita()){
            SERIAL_HEAD="EPAWM";
        }
    }

    public ManualDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        mPreference = PreferenceManager.getDefaultSharedPreferences(context);
        String url = null;
        try {
            // Until a serial has been stored, the prefix alone is sent.
            String sertalInfo = mPreference.getString(PREF_KEY_SERIAL_INFO, SERIAL_HEAD);
            url = String.format(REGIST_URL_PATTERN, 
                    URLEncoder.encode(sertalInfo, "UTF-8"),  // Encoding serial number
                    URLEncoder.encode(CALL_BACK_URL, "UTF-8")); // Encoding call back URL
        } catch (Exception e) {
            // On failure the error is logged and mUrl stays null.
            Log.d(TAG, "Error encodeing",e);
        }
        mUrl = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setUpWebView();
    }

    private void setUpWebView() {
        mSpinner = new ProgressDialog(getContext());
        // hide title
        mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Cancelling the spinner stops the page load and also cancels this dialog, but only once
        // the WebView exists.
        mSpinner.setOnCancelListener(new DialogInterface.OnCancelListener(){    
            public void onCancel(DialogInterface dialog) {
                if (mWebView != null) {
                    mWebView.stopLoading();
                    ManualDialog.this.cancel();
                }
            }

        }
        );
        mWebView = new WebView(getContext())
        {
            /**
             * Ignore a NullPointerException thrown on window focus change.
             */
            @Override
            public void onWindowFocusChanged
            (boolean hasWindowFocus)
            {
                try
                {
                    super.onWindowFocusChanged(hasWindowFocus);
                }
                catch (NullPointerException npe)
                {
                    //do nothing
                }
            }

        };
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setWebViewClient(new RegisteWebViewClient());
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        mWebView.loadUrl(mUrl);
        mWebView.setLayoutParams(MATCH_PARENT);
        // Hidden until onPageFinished, so only the spinner is seen while loading.
        mWebView.setVisibility(View.INVISIBLE);

        mContent = new FrameLayout(getContext());
        mContent.addView(mWebView);
        setContentView(mContent, MATCH_PARENT);    
    }

    private class RegisteWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d(TAG, "Accessing url: "+url);
            // Callback URLs are never loaded: returning true keeps the WebView from following
            // them, and the dialog closes.
            if (url != null && url.startsWith(CALL_BACK_URL)) {
                // Store the serial carried by the call back URL.
                int idx = url.indexOf(SERIAL_HEAD);
                if(idx != -1){
                    // Keeps everything from the first occurrence of the prefix to the end, prefix
                    // included; a callback ending in BERSD123 stores BERSD123.
                    String serial = url.substring(idx);
                    mPreference.edit().putString(PREF_KEY_SERIAL_INFO, serial).commit();
                }
                ManualDialog.this.dismiss();
                return true;
            }else{
                return super.shouldOverrideUrlLoading(view, url);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
            Log.w(TAG, String.format("Error[%d] %s, while retrive: %s", errorCode, description, failingUrl));
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Any reported load error closes the whole dialog.
            ManualDialog.this.dismiss();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.d(TAG, "start url:"+url);
            // Shown again at each page start, and dismissed with the WebView revealed in
            // onPageFinished.
            mSpinner.show();
            mSpinner.setMessage(getContext().getString(R.string.msg_loading));
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.d(TAG, "finish url:"+url);
            mSpinner.dismiss();
            mWebView.setVisibility(View.VISIBLE);
        }
    }
}
