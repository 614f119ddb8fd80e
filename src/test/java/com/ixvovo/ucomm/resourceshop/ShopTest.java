/*
 * Robolectric tests that drive the resource shop against a LocalServer rooted in a per-test
 * temporary folder. setUp points HostSetting at that server through a system property and writes
 * three small PNG files under its resources path. Each test then works through the shared
 * ResourcesFileManager singleton, whose lists persist between calls, so the property has to be set
 * before any list is loaded. tearDown stops the server and clears the property so later tests do
 * not reach a dead host.
 */
package com.ixvovo.ucomm.resourceshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.ixvovo.localserver.LocalServer;
import com.ixvovo.ucam.R;
import com.ixvovo.ucam.net.HostSetting;
import com.ixvovo.ucomm.resourceshop.module.resource.ResourcesFileManager;
import com.ixvovo.ucomm.resourceshop.module.resource.ShopResource;
import com.ixvovo.ucomm.resourceshop.ui.activity.ResourceShopEditActivity;
import com.ixvovo.ucomm.resourceshop.ui.adapter.DownloadThumbAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

// The shop lists the server's items per category, downloads one (thumbnail and package land in
// the download folder, status 0), and deletes it again in edit mode.
@RunWith(RobolectricTestRunner.class)
public class ShopTest {
	/**
	 * A fresh root for each test keeps one test's server files out of the next.
	 */
	@Rule
	public TemporaryFolder dataDir = new TemporaryFolder();

	private LocalServer server;

	@Before
	public void setUp() throws Exception {
		server = new LocalServer(dataDir.getRoot());
		// Must run before any list load, because the manager builds its request host from this
		// property.
		System.setProperty(HostSetting.PROPERTY, server.baseUrl());
		for (String p : new String[] { "frame/a", "frame/b", "decor/c" }) {
			File png = server.file("/resources/" + p + ".png");
			png.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(png);
			// A real 4x4 image is written so the files decode as bitmaps; PNG compression is
			// lossless, so the quality value of 100 has no effect.
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		}
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty(HostSetting.PROPERTY);
	}

	@Test
	public void listsPerCategoryDownloadsOneAndDeletesIt() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ResourcesFileManager manager = ResourcesFileManager.getInstance();
		// The resource folder has to exist before the download below writes its thumbnail and
		// package there.
		manager.ensureResFoldExists();
		manager.loadShopResourceList(context);
		List<ShopResource> frames = manager.getShopResourceCategoriedList().get(0);
		assertEquals(2, frames.size());
		assertEquals("a", frames.get(0).title);
		assertEquals(-1, frames.get(0).status);
		// The single decor file shows up in list 4, against the two frame files in list 0.
		assertEquals(1, manager.getShopResourceCategoriedList().get(4).size());

		DownloadThumbAdapter adapter = new DownloadThumbAdapter(context, null);
		adapter.setItems(new ArrayList<ShopResource>(frames));
		View cell = adapter.getView(0, null, null);
		// The view holder of cell 0 is stored as the cell's tag; passing it here starts the
		// download of the first frame.
		adapter.loadFiles((DownloadThumbAdapter.ViewHolder) cell.getTag());
		File pkg = ResourcesFileManager.getPackageFile("frame", "a");
		// Polls for at most 250 × 20 ms = 5 s, idling the main looper each time so posted
		// callbacks can update the status.
		for (int i = 0; i < 250 && frames.get(0).status != 0; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(0, frames.get(0).status);
		assertTrue(pkg.isFile() && ResourcesFileManager.getThumbFile("frame", "a").isFile());

		// The edit list is read back from disk, so the file just downloaded is what appears here.
		ShopResource local = manager.getLocalShopResourceCategoriedListForEdit().get(0).get(0);
		assertEquals(3, local.status);
		manager.deleteFiles(local, false);
		assertFalse(pkg.exists());
		assertEquals(0, manager.getLocalShopResourceCategoriedListForEdit().get(0).size());
	}

	@Test
	public void listWithAnItemOfUnexpectedTypeKeepsThePreviousList() throws Exception {
		ResourcesFileManager manager = ResourcesFileManager.getInstance();
		manager.loadShopResourceList(RuntimeEnvironment.getApplication());
		List<ShopResource> frames = manager.getShopResourceCategoriedList().get(0);
		// Frames are category 2 (decor is 1); the second item's title is a plain string.
		server.endpoint("/resourceshop/api/list.json", new LocalServer.Endpoint() {
			@Override
			public LocalServer.Reply handle(LocalServer s, LocalServer.Request r) throws IOException {
				return LocalServer.Reply.json("{\"rc\":0,\"shoplist\":[{\"id\":\"a\",\"category\":2},"
						+ "{\"id\":\"b\",\"category\":2,\"title\":\"b\"}]}");
			}
		});
		manager.loadShopResourceList(RuntimeEnvironment.getApplication());
		// assertSame needs the very same list object, so a response that fails to parse must leave
		// the earlier list unreplaced, not rebuilt.
		assertSame(frames, manager.getShopResourceCategoriedList().get(0));
		assertEquals(2, frames.size());
	}

	@Test
	public void editScreenStillListsDownloadsAfterRotation() throws Exception {
		File pkg = ResourcesFileManager.getPackageFile("frame", "a");
		pkg.getParentFile().mkdirs();
		// An empty package file is enough for the edit screen to count it as downloaded.
		pkg.createNewFile();
		ActivityController<ResourceShopEditActivity> edit = Robolectric.buildActivity(ResourceShopEditActivity.class).setup();
		// recreate imitates a rotation, and idling then lets whatever the new activity posted
		// finish before the grid is read.
		edit.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		int shown = ((GridView) edit.get().findViewById(R.id.gridview)).getAdapter().getCount();
		// Deleting before the assertion means a wrong count does not leave the file behind for
		// later tests.
		pkg.delete();
		assertEquals(1, shown);
	}
}
