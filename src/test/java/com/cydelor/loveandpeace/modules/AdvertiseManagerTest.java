/*
 * Serves a config, one slot with two ads, their click replies and 4×4 PNG images from a local
 * server. Two fetches must both return images while the slot is requested only once, so the second
 * fetch comes from the cache. A click on the second ad must reach the click endpoint and remove
 * that ad from the slot file in the app's files dir while another entry remains. The work runs off
 * the test thread, so both waits poll.
 */
package com.cydelor.loveandpeace.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;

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
import java.io.FileOutputStream;
import java.nio.file.Files;

// The slot ads: fetched with their image and cached, then picked from the cache; a click that
// stops an ad takes it out of the cached slot.
@RunWith(RobolectricTestRunner.class)
public class AdvertiseManagerTest {
	@Rule
	public TemporaryFolder dataDir = new TemporaryFolder();

	private LocalServer server;
	private Advertise got;

	@Before
	public void setUp() throws Exception {
		server = new LocalServer(dataDir.getRoot());
		// The property points HostSetting at the local server, so the example hosts in the data
		// are served locally; tearDown clears it so later tests are unaffected.
		System.setProperty(HostSetting.PROPERTY, server.baseUrl());
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty(HostSetting.PROPERTY);
	}

	private void write(String path, String text) throws Exception {
		File file = server.file(path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
	}

	private Advertise fetch(AdvertiseManager manager) throws Exception {
		got = null;
		// Code 100030 matches the slot file; the callback is expected through the main looper,
		// which the loop below idles.
		manager.getAdvertise(100030, 1, new AdvertiseManager.AdvertiseGetListener() {
			@Override
			public void OnAdvertiseGet(Advertise advertise, int id) {
				got = advertise;
			}
		});
		// Polls up to 250 times, 20 ms apart (about five seconds), idling the main looper each
		// round so posted callbacks run. On timeout it returns null, and the caller's getImage
		// then throws.
		for (int i = 0; i < 250 && got == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return got;
	}

	@Test
	public void slotIsFetchedCachedPickedAndPrunedByAStoppingClick() throws Exception {
		write("/loveandpeace/config.json", "{\"rc\":0,\"adversion\":[{\"code\":100030,\"version\":2}]}");
		// Both ads carry image urls that the local server answers from /img.
		write("/loveandpeace/slot/100030.json", "{\"rc\":0,\"adlist\":[{\"code\":100030,\"version\":2,\"binding\":["
				+ "{\"id\":7,\"title\":\"a\",\"imgurl\":\"http://img.example/img/7.png\"},"
				+ "{\"id\":8,\"title\":\"b\",\"imgurl\":\"http://img.example/img/8.png\"}]}]}");
		// The "stop":1 in each click reply is what leads the click to prune the ad.
		write("/loveandpeace/click/7.json", "{\"rc\":0,\"stop\":1}");
		write("/loveandpeace/click/8.json", "{\"rc\":0,\"stop\":1}");
		server.file("/img").mkdirs();
		for (int id = 7; id <= 8; id++) {
			FileOutputStream out = new FileOutputStream(server.file("/img/" + id + ".png"));
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		}
		Application app = RuntimeEnvironment.getApplication();
		AdvertiseManager manager = AdvertiseManager.getInstance(app);

		assertNotNull(fetch(manager).getImage());
		Advertise second = fetch(manager);
		assertNotNull(second.getImage());
		// One slot request across two fetches shows that the second fetch was served from the
		// cache.
		assertEquals(1, server.requests("/loveandpeace/slot").size());

		manager.handleClick(second);
		File slotFile = new File(app.getFilesDir(), "loveANDpeaceListslot100030");
		// The trailing comma keeps, for example, id 7 from matching "id":70.
		String id = "\"id\":" + second.id + ",";
		// Waits up to about five seconds for the cached slot file to drop the clicked ad.
		for (int i = 0; i < 250 && new String(Files.readAllBytes(slotFile.toPath()), "UTF-8").contains(id); i++) {
			Thread.sleep(20);
		}
		assertEquals(1, server.requests("/loveandpeace/click").size());
		assertFalse(new String(Files.readAllBytes(slotFile.toPath()), "UTF-8").contains(id));
		// Another ad must remain, so the click pruned one entry and did not clear the slot.
		assertTrue(new String(Files.readAllBytes(slotFile.toPath()), "UTF-8").contains("\"id\":"));
	}
}
