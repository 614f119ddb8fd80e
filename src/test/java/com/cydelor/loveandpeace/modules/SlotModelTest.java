/*
 * Parses a slot reply fetched from the local server and another built from a string. The reply
 * lists two slots, and the test expects the last one, 100030, with its percent-encoded title
 * decoded and its image loading through one request. A second test shows that an ad from one parse
 * removes its match from another parse's list, which click pruning relies on, and that a slot with
 * no binding gets an empty list.
 */
package com.cydelor.loveandpeace.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.cydelor.loveandpeace.service.response.SlotResponse;
import com.cydelor.loveandpeace.utils.Util;
import com.ixvovo.localserver.LocalServer;
import com.ixvovo.ucam.ads.utils.HttpUtil;
import com.ixvovo.ucam.net.HostSetting;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

// A slot from the ad server (through the host setting) parses into the model the slot cache and
// the click pruning rest on.
@RunWith(RobolectricTestRunner.class)
public class SlotModelTest {
	/**
	 * Two slots, of which the parse is expected to keep the last; its title and imgurl are
	 * percent-encoded.
	 */
	private static final String SLOT = "{\"rc\":0,\"adlist\":[{\"code\":1,\"version\":1},"
			+ "{\"code\":100030,\"title\":\"top%20shop\",\"version\":2,\"binding\":[{\"id\":7,"
			+ "\"imgurl\":\"http%3A%2F%2Fimg.example%2Fimg%2F7.png\",\"action\":\"http://land.example/7\"}]}]}";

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
	public void slotFromTheServerKeepsItsLastEntryAndItsImageLoads() throws Exception {
		File slot = server.file("/loveandpeace/slot/100030.json");
		slot.getParentFile().mkdirs();
		Files.write(slot.toPath(), SLOT.getBytes("UTF-8"));
		File png = server.file("/img/7.png");
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		// The example host reaches the local server through the host setting.
		SlotResponse response = new SlotResponse(HttpUtil.get("http://ads.example/loveandpeace/slot?code=100030"));
		assertTrue(response.isSuccess());
		assertEquals(100030, response.getSlot().adCode);
		assertEquals("top shop", response.getSlot().title);
		Advertise ad = response.getSlot().bindingList.get(0);
		// The binding has no enable field, yet the ad must come out enabled.
		assertTrue(ad.enable);
		assertNotNull(Util.decodeBitmapHttp(ad.imgUrl));
		// Exactly one request for the image shows it was fetched once from the decoded url.
		assertEquals(1, server.requests("/img/7.png").size());
	}

	@Test
	public void adsMatchAcrossSlotObjectsAndASlotWithoutAdsHasAnEmptyList() {
		Slot cached = new SlotResponse(SLOT).getSlot();
		Slot picked = new SlotResponse(SLOT).getSlot();
		// remove depends on equality across separate parses; true means the ad matched and left
		// the cached list.
		assertTrue(cached.bindingList.remove(picked.bindingList.get(0)));
		// Slot code 5 has no binding field.
		assertEquals(0, new SlotResponse("{\"rc\":0,\"adlist\":[{\"code\":5}]}").getSlot().bindingList.size());
	}
}
