package com.ixvovo.ucam.launchAds;

import static org.junit.Assert.assertEquals;

import com.ixvovo.localserver.LocalServer;
import com.ixvovo.ucam.net.HostSetting;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

// The launch ad request reaches the ad server with the device's facts, and its reply is parsed.
@RunWith(RobolectricTestRunner.class)
public class PostAdsManagerTest {
	/**
	 * Gives the local server a fresh data folder for each test.
	 */
	@Rule
	public TemporaryFolder dataDir = new TemporaryFolder();

	private LocalServer server;

	@Before
	public void setUp() throws Exception {
		server = new LocalServer(dataDir.getRoot());
		// Points the app's host setting at the local server; tearDown clears it again so later
		// tests are not affected.
		System.setProperty(HostSetting.PROPERTY, server.baseUrl());
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty(HostSetting.PROPERTY);
	}

	@Test
	public void requestReachesTheServerAndTheReplyIsParsed() throws Exception {
		// The reply to /yd3/mApiView is served from this .json file.
		File file = server.file("/yd3/mApiView.json");
		file.getParentFile().mkdirs();
		// The notice URL is written with escaped slashes; impress_notice_urls is kept as JSON
		// array text, unescaped (see the assertion below).
		Files.write(file.toPath(), ("{\"adInfo\":{\"img_url\":\"http://img.example/l.png\",\"ac_type\":4,"
				+ "\"impress_notice_urls\":[\"http:\\/\\/n.example\\/notice\\/1\"]}}").getBytes("UTF-8"));

		AdsLaunchInfo info = new PostAdsManager(RuntimeEnvironment.getApplication()).getAdsLaunchResponse();

		assertEquals("http://img.example/l.png", info.image_url);
		assertEquals(4, info.ac_type);
		assertEquals("[\"http://n.example/notice/1\"]", info.impress_notice_urls);
		// Reads the body of the first request the server received.
		JSONObject sent = new JSONObject(server.requests("/yd3/mApiView").get(0).text());
		assertEquals("AD_SLOT_ID_PLACEHOLDER", sent.getString("mid"));
		assertEquals("ANDROID", sent.getString("os"));
	}
}
