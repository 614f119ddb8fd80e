/*
 * Inflates the download_thumb_item layout and checks that its AsyncImageView starts with the
 * default icon and then shows a bitmap fetched from a LocalServer. As in the download-center test,
 * the server's base URL is set through HostSetting.PROPERTY in setUp and cleared in tearDown after
 * the server stops.
 */
package com.ixvovo.ucomm.resourceshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.ixvovo.localserver.LocalServer;
import com.ixvovo.ucam.R;
import com.ixvovo.ucam.net.HostSetting;
import com.ixvovo.ucam.ui.DonutProgress;
import com.ixvovo.ucomm.resourceshop.ui.widget.AsyncImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

// A shop grid cell (the layout both the shop's and the download center's adapters read) shows the
// default icon, then the thumbnail the shop server serves.
@RunWith(RobolectricTestRunner.class)
public class ShopThumbnailTest {
	@Rule
	public TemporaryFolder dataDir = new TemporaryFolder();

	private LocalServer server;

	@Before
	public void setUp() throws Exception {
		server = new LocalServer(dataDir.getRoot());
		System.setProperty(HostSetting.PROPERTY, server.baseUrl());
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty(HostSetting.PROPERTY);
	}

	@Test
	public void cellShowsTheDefaultIconThenTheServersThumbnail() throws Exception {
		// The served image is 3x5, so a height of 5 separates the fetched bitmap from the default
		// icon.
		File png = server.file("/resources/frame/f1.png");
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		Bitmap.createBitmap(3, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		View cell = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.download_thumb_item, null);
		assertNotNull((DonutProgress) cell.findViewById(R.id.cpBtn));
		AsyncImageView image = (AsyncImageView) cell.findViewById(R.id.iv_item_src);
		assertEquals(R.drawable.icon_download_default, shadowOf(image.getDrawable()).getCreatedFromResId());
		// The request count below shows this load is answered by the local server at the same
		// path, even though the URL names another host.
		image.loadBitmap("http://shop.resource-host.example:9978/resources/frame/f1.png", null);
		// This casts the current drawable to BitmapDrawable on every round, including while the
		// default icon is still shown. It waits up to about 5 s (250 rounds of 20 ms).
		for (int i = 0; i < 250 && ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight() != 5; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(5, ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight());
		// One request only, so the load does not fetch the same path twice.
		assertEquals(1, server.requests("/resources/frame/f1.png").size());
	}
}
