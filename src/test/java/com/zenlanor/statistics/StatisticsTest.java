/*
 * Robolectric tests that point the statistics code at a LocalServer kept in a temporary folder by
 * setting the server's base URL as the HostSetting property. Each test starts work through StatApi
 * and polls for the asynchronous result every 20 ms, for at most 250 rounds (about 5 s). tearDown
 * empties the EventStore, stops the server and clears the property, so no test sees another's
 * state.
 */
package com.zenlanor.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.ixvovo.localserver.LocalServer;
import com.ixvovo.ucam.net.HostSetting;
import com.ixvovo.ucomm.stat.StatApi;
import com.umeng.onlineconfig.UmengOnlineConfigureListener;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

// Usage events reach the statistics server; online params reach the listener and getParam.
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

	@Rule
	public TemporaryFolder dataDir = new TemporaryFolder();

	private LocalServer server;
	private Activity activity;
	private EventStore store;

	@Before
	public void setUp() throws Exception {
		server = new LocalServer(dataDir.getRoot());
		System.setProperty(HostSetting.PROPERTY, server.baseUrl());
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		store = new EventStore(activity);
	}

	@After
	public void tearDown() {
		// This must come before the upload call below, which relies on the store being empty.
		store.remove(store.fetch(store.count()));
		CYAgent.uploadStoredEvents(activity); // nothing stored: stops the upload timer
		server.stop();
		System.clearProperty(HostSetting.PROPERTY);
	}

	/**
	 * Waits for the event to show up in the store, for at most 250 × 20 ms, then requires exactly
	 * one stored event.
	 */
	private void recordEvent() throws InterruptedException {
		StatApi.CY_onEvent(activity, "Btn_add");
		for (int i = 0; i < 250 && store.count() == 0; i++) {
			Thread.sleep(20);
		}
		assertEquals(1, store.count());
	}

	@Test
	public void recordedEventIsUploadedAndLeavesTheStore() throws Exception {
		recordEvent();
		assertTrue(CYAgent.uploadStoredEvents(activity));
		// The server recorded the upload, and its JSON body holds the event's label as
		// events[0].label.
		List<LocalServer.Request> uploads = server.requests("/stat/upload");
		assertEquals(1, uploads.size());
		assertEquals("Btn_add", new JSONObject(uploads.get(0).text()).getJSONArray("events")
				.getJSONObject(0).getString("label"));
		assertEquals(0, store.count());
	}

	@Test
	public void failedUploadKeepsTheEvent() throws Exception {
		recordEvent();
		// With the server stopped, the upload cannot reach it; the test checks only that the event
		// stays stored, not the return value.
		server.stop();
		CYAgent.uploadStoredEvents(activity);
		assertEquals(1, store.count());
	}

	@Test
	public void onlineConfigReachesListenerAndGetParam() throws Exception {
		File params = server.file("/stat/online_config.json");
		params.getParentFile().mkdirs();
		Files.write(params.toPath(), "{\"SHOWLIKEAPP\":\"on\"}".getBytes("UTF-8"));
		// A one-element array lets the anonymous listener hand the data back to the test.
		final JSONObject[] received = new JSONObject[1];
		StatApi.setOnlineConfigureListener(new UmengOnlineConfigureListener() {
			@Override
			public void onDataReceived(JSONObject data) {
				received[0] = data;
			}
		});
		StatApi.updateOnlineConfig(activity);
		for (int i = 0; i < 250 && received[0] == null; i++) {
			Thread.sleep(20);
			// Runs what was posted to the main looper, through which the listener may be called.
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("on", received[0].getString(StatApi.SHOWLIKEAPP));
		assertEquals("on", StatApi.getParam(activity, StatApi.SHOWLIKEAPP));
		// A key missing from the served params gives an empty string, not null.
		assertEquals("", StatApi.getParam(activity, StatApi.SHOWNEWS));
	}
}
