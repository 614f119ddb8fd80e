package com.ixvovo.ucam.ads.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixvovo.localserver.LocalServer;
import com.ixvovo.ucam.net.HostSetting;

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

// A config-server ad answers "no ad" at once, then the server's ad once it has answered.
@RunWith(RobolectricTestRunner.class)
public class AdServerTest {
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
	public void answersNoAdUntilTheServerHasAnswered() throws Exception {
		// The ad for id 70 as the server answers it: type 1 with a landing URL.
		File file = server.file("/config/70.json");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), "{\"status\":\"SUCCESS\",\"data\":{\"type\":1,\"url\":\"http://land.example/\"}}"
				.getBytes("UTF-8"));
		AdServer adServer = new AdServer(RuntimeEnvironment.getApplication());

		// The first request returns type 0 at once, before the fetch has answered.
		assertEquals(0, adServer.requesetInfo(70).getType());
		AdInfo info = adServer.requesetInfo(70);
		// Polls up to five seconds, 20 ms apart, until the answer turns to type 1.
		for (int i = 0; i < 250 && info.getType() == 0; i++) {
			Thread.sleep(20);
			info = adServer.requesetInfo(70);
		}
		assertEquals(1, info.getType());
		assertEquals("http://land.example/", info.getUrl());
		// The first request to getConfig carried id 70 in its query.
		assertTrue(server.requests("/config/getConfig").get(0).query.contains("id=70"));
	}
}
