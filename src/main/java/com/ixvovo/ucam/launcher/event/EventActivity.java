package com.ixvovo.ucam.launcher.event;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixvovo.ucam.ActivityBase;
import com.ixvovo.ucam.R;
import com.ixvovo.ucam.net.HostSetting;

/**
 * An event page from the module menu: shows the web page of the "url" extra.
 */
public class EventActivity extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_main);
        setScreenBrightness();
        WebView web = (WebView) findViewById(R.id.event_webview);
        web.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("url");
        if (url == null) {
            finish();
            return;
        }
        web.loadUrl(HostSetting.url(url));
    }
}
