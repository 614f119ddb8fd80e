/*
 * Builds a tab screen with one tab per ResourceType constant, each tab hosting a
 * DownloadCenterActivity started with that type's tag as "download_type" and a shared density
 * string as "screen_density". The density comes from the launching intent's "screen_density"
 * extra, or is worked out from the display when that extra is empty. The launching intent's
 * "download_type" extra then picks the tab shown first.
 */
package com.ixvovo.ucomm.downloadcenter;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixvovo.ucam.Compatible;
import com.ixvovo.ucam.R;
import com.ixvovo.ucam.CameraUtil;

public class DownloadTabActivity extends TabActivity {
	/** Set at start by VariantInitializer: whether manga frames are offered. */
	static boolean sNeedManga = true;
	/** Set at start by VariantInitializer: whether network use must be confirmed first. */
	static boolean sNetworkPermission = false;

	public static void setNeedManga(boolean needManga) {
		sNeedManga = needManga;
	}

	public static void setNetworkPermisson(boolean networkPermission) {
		sNetworkPermission = networkPermission;
	}

	private View createTabIndicator(ResourceType res, ViewGroup parent) {
		// Passing the tab widget as parent with attachToRoot false gives the view matching layout
		// params, and leaves adding it to the TabHost.
		View tabIndicator = getLayoutInflater().inflate(R.layout.dd_tab_indicator,
													    parent, false);
		((ImageView) tabIndicator.findViewById(R.id.icon)).setImageResource(res.icon); 
		((TextView) tabIndicator.findViewById(R.id.title)).setText(res.label); 
		return tabIndicator;
	}
	
	private void addTab(ResourceType res, String density) {
		Intent intent = new Intent(this, DownloadCenterActivity.class)
			.putExtra("download_type", res.tag)
			.putExtra("screen_density", density);
		TabHost tabHost = getTabHost();
		// The spec tag is res.tag, so setCurrentTabByTag in onCreate can match a "download_type"
		// extra against it.
		tabHost.addTab(tabHost.newTabSpec(res.tag)
				.setIndicator(createTabIndicator(res, tabHost.getTabWidget()))
				.setContent(intent));
	}
	
	private String resolveScreenDensity() {
		String density = getIntent().getStringExtra("screen_density"); 
		if (TextUtils.isEmpty(density)) {
			// When Compatible.isHoneycomb() is true, "mdpi" is used without reading display
			// metrics.
			if (Compatible.isHoneycomb()) {
				density = "mdpi";
			} else {
				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);
				float scale = metrics.density;
				// A density of 1.5 or 2.0 gives "hdpi", while 1.0 or 1.33 gives "mdpi".
				if (scale >= 1.5) {
					density = "hdpi";
				} else {
					density = "mdpi";
				}
			}
		}
		
		return density;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.download_tab);

		String density = resolveScreenDensity();
		// Tabs are added in enum declaration order, so tab 0, the default, is Frame.
		ResourceType[] resources = ResourceType.values();
		for (ResourceType res : resources) {
			addTab(res, density);
		}

		String downloadType = getIntent().getStringExtra("download_type");
		if (TextUtils.isEmpty(downloadType)) {
			getTabHost().setCurrentTab(0);
		} else {
			getTabHost().setCurrentTabByTag(downloadType);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		CameraUtil.onActivityResume(this);
	}

}
