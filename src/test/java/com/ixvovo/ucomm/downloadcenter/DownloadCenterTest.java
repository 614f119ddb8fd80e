/*
 * Runs the download center against a LocalServer rooted in a temporary folder; its base URL
 * reaches the app through the HostSetting system property, which setUp sets and tearDown clears
 * after stopping the server. setUp also empties the frame and thumbnail download directories, so
 * files from an earlier test cannot change counts or existence checks. It then serves two 4x4 PNGs
 * named a and b. Work runs off the main thread, so each test polls with waitFor before asserting.
 */
package com.ixvovo.ucomm.downloadcenter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.GridView;

import com.ixvovo.localserver.LocalServer;
import com.ixvovo.ucam.R;
import com.ixvovo.ucam.net.HostSetting;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

// The legacy download center lists the server's frames and downloads one; the scenery module's
// frame list is the bundled frames then the downloaded ones.
@RunWith(RobolectricTestRunner.class)
public class DownloadCenterTest {
	@Rule
	public TemporaryFolder dataDir = new TemporaryFolder();

	private LocalServer server;
	/**
	 * Downloaded packages go here and their thumbnails go to the same path with "_thumb" appended.
	 */
	private final String dir = DownloadCenter.DOWNLOAD_DIRECTORY + "frame/frame";

	@Before
	public void setUp() throws Exception {
		server = new LocalServer(dataDir.getRoot());
		System.setProperty(HostSetting.PROPERTY, server.baseUrl());
		for (String d : new String[] { dir, dir + "_thumb" }) {
			// listFiles gives null when the directory does not exist yet, which the loop condition
			// allows for.
			File[] old = new File(d).listFiles();
			for (int i = 0; old != null && i < old.length; i++) {
				old[i].delete();
			}
		}
		for (String name : new String[] { "a", "b" }) {
			// These two served files are the two grid items that the tests wait for.
			File png = server.file("/resources/frame/" + name + ".png");
			png.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(png);
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		}
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty(HostSetting.PROPERTY);
	}

	/**
	 * Polls up to 300 times with 10 ms sleeps, about 3 s, and idles the main looper each round so
	 * posted callbacks run. It returns quietly on timeout, so the assert that follows reports the
	 * failure.
	 */
	private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 300 && !done.call(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void legacyCenterListsAndDownloads() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadCenterActivity.class)
				.putExtra("download_type", "frame");
		DownloadCenterActivity center = Robolectric.buildActivity(DownloadCenterActivity.class, intent).setup().get();
		final GridView grid = (GridView) center.findViewById(R.id.gridview);
		waitFor(() -> grid.getAdapter().getCount() == 2);
		assertEquals(2, grid.getAdapter().getCount());
		// Clicking item 0 downloads "a", which must show up as a.frame in both the package and
		// thumbnail directories.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		final File pkg = new File(dir, "a.frame");
		waitFor(() -> pkg.isFile());
		assertTrue(pkg.isFile());
		assertTrue(new File(dir + "_thumb", "a.frame").isFile());
	}

	@Test
	public void failedDownloadCanBeTappedAgain() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadCenterActivity.class)
				.putExtra("download_type", "frame");
		DownloadCenterActivity center = Robolectric.buildActivity(DownloadCenterActivity.class, intent).setup().get();
		final GridView grid = (GridView) center.findViewById(R.id.gridview);
		waitFor(() -> grid.getAdapter().getCount() == 2);
		final DownloadThumbItem item = (DownloadThumbItem) grid.getAdapter().getItem(0);
		// Moving a.png aside makes the first download fail. Once the item's status leaves 1, the
		// file is restored, so the second click can only succeed if a failed item accepts another
		// tap.
		File served = server.file("/resources/frame/a.png"), away = new File(served.getPath() + ".away");
		served.renameTo(away);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		waitFor(() -> item.status != 1);
		away.renameTo(served);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		final File pkg = new File(dir, "a.frame");
		waitFor(() -> pkg.isFile());
		assertTrue(pkg.isFile());
	}

	@Test
	public void loadFrameGivesBundledThenDownloadedFrames() throws Exception {
		// An empty file named c.frame in the thumbnail directory is enough to be listed as a
		// downloaded frame.
		File thumb = new File(dir + "_thumb", "c.frame");
		thumb.getParentFile().mkdirs();
		thumb.createNewFile();
		// A one-element array lets the callback lambda store its result, since captured locals
		// must be effectively final.
		final String[][] got = new String[1][];
		Context context = RuntimeEnvironment.getApplication();
		DownloadCenter.loadFrame(context, result -> got[0] = result);
		waitFor(() -> got[0] != null);
		// The bundled frames come first as bare names, followed by downloaded frames as absolute
		// thumbnail paths.
		assertArrayEquals(new String[] { "frame_01.png", "frame_02.png", thumb.getAbsolutePath() }, got[0]);
		// A bundled name decodes to a bitmap 48 px wide.
		assertEquals(48, DownloadCenter.thumbNameToBitmap(context, got[0][0], "frame").getWidth());
	}
}
