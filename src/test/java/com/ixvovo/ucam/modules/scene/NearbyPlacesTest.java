/*
 * Checks the food watermark's place lookup end to end. Each test starts a LocalServer over a fresh
 * temporary folder and points HostSetting at it through a system property, so LocationRetriever's
 * searches reach that server. The server is seeded with a places file of tab-separated name,
 * latitude, longitude and country. retrieve records each callback as a state followed by a value
 * in heard, so four entries mean both answers have come; the tests expect the country pair first.
 */
package com.ixvovo.ucam.modules.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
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
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

// The food watermark's place dialog: the retriever asks the map search around the device's last
// location and hands back the country and the places, nearest first with their distance.
@RunWith(RobolectricTestRunner.class)
public class NearbyPlacesTest {
	/**
	 * A new temporary folder per test gives each server an empty data directory.
	 */
	@Rule
	public TemporaryFolder dataDir = new TemporaryFolder();

	private LocalServer server;
	private final List<Object> heard = new ArrayList<Object>();

	@Before
	public void setUp() throws Exception {
		server = new LocalServer(dataDir.getRoot());
		// Set before LocationRetriever runs so its requests go to the local server, and cleared in
		// tearDown so it does not leak into later tests.
		System.setProperty(HostSetting.PROPERTY, server.baseUrl());
		File places = server.file("/baidu/places.txt");
		places.getParentFile().mkdirs();
		// Two places lie close to the point the first test simulates, and one lies in another city
		// about a thousand km away, which the test expects to be left out.
		Files.write(places.toPath(), ("Far Noodles\t31.2350\t121.4800\tChina\n"
				+ "Near Dumplings\t31.2305\t121.4737\tChina\n"
				+ "Other City Grill\t39.9000\t116.4000\tChina\n").getBytes("UTF-8"));
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty(HostSetting.PROPERTY);
	}

	private void retrieve() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Passing a listener to getInstance starts the lookup, and both callbacks append their
		// state, then their value.
		LocationRetriever.getInstance(app, new LocationRetriever.onBaiDuLocalion() {
			@Override
			public void onResultRestaurants(int stateType, List<RestaurantsBean> restaurants) {
				heard.add(stateType);
				heard.add(restaurants);
			}

			@Override
			public void onResultCountry(int stateType, String country) {
				heard.add(stateType);
				heard.add(country);
			}
		});
		// Waits up to 250 rounds of 20 ms, about 5 s, idling the main looper so posted callbacks
		// run, until both callbacks have added their four entries.
		for (int i = 0; i < 250 && heard.size() < 4; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void placesWithinReachComeNearestFirst() throws Exception {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(31.2304);
		here.setLongitude(121.4737);
		here.setTime(1000);
		Application app = RuntimeEnvironment.getApplication();
		// Makes this the location manager's current and last known GPS location.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		retrieve();
		// State 1 on both callbacks marks success; index 1 holds the country and index 3 the list.
		assertEquals(1, heard.get(0));
		assertEquals("China", heard.get(1));
		assertEquals(1, heard.get(2));
		@SuppressWarnings("unchecked")
		List<RestaurantsBean> places = (List<RestaurantsBean>) heard.get(3);
		assertEquals(2, places.size());
		assertEquals("Near Dumplings", places.get(0).getName());
		// Near Dumplings is 0.0001 degrees of latitude north, about 11 m, shown rounded with an m
		// suffix; Far Noodles is about 790 m off.
		assertEquals("11m", places.get(0).getDiffer());
		assertEquals("Far Noodles", places.get(1).getName());
	}

	@Test
	public void noLocationFailsBothAnswers() throws Exception {
		// No location was simulated, so the retriever has no point to search around.
		retrieve();
		assertEquals(0, heard.get(0));
		assertEquals(0, heard.get(2));
		assertNull(heard.get(3));
		// Not one search request reached the server.
		assertEquals(0, server.requests("/place/v2/search").size());
	}
}
