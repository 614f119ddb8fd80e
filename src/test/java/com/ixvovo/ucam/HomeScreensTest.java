/*
 * Drives the web page, hot-app list, version check, guide, help pager and about screen under
 * Robolectric. Tests that need the network write JSON bodies into a temporary folder that
 * LocalServer serves, with HostSetting.PROPERTY pointed at its base URL, and tearDown stops the
 * server and clears the property. Background loads are awaited by polling: a short real sleep lets
 * worker threads run, then idling the main looper delivers their posted results, until the
 * expected state appears or the tries run out.
 */
package com.ixvovo.ucam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvovo.localserver.LocalServer;
import com.ixvovo.ucam.hot.application.HotAppActivity;
import com.ixvovo.ucam.launcher.settings.CheckVersion;
import com.ixvovo.ucam.launcher.settings.MyFullDialogActivity;
import com.ixvovo.ucam.modules.menu.DeviceUuidFactory;
import com.ixvovo.ucam.modules.menu.WebActivity;
import com.ixvovo.ucam.net.HostSetting;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    /**
     * Made lazily by the first serve call and stays null in tests that serve nothing, which
     * tearDown checks.
     */
    private LocalServer server;

    /**
     * The first call starts the server and publishes its URL; every call writes one body at the
     * given request path under the folder root, replacing any earlier body there.
     */
    private void serve(String path, String body) throws Exception {
        if (server == null) {
            server = new LocalServer(data.getRoot());
            // Must be set before the screen or check under test reads the host, which is why serve
            // runs before the activity is built.
            System.setProperty(HostSetting.PROPERTY, server.baseUrl());
        }
        File f = server.file(path);
        f.getParentFile().mkdirs();
        FileWriter w = new FileWriter(f);
        w.write(body);
        w.close();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
        // Cleared even when no server was started, so a property left by any test cannot leak into
        // the next.
        System.clearProperty(HostSetting.PROPERTY);
    }

    @Test
    public void webPageLoadsTheUrlBusinessServerBuilds() {
        Context app = RuntimeEnvironment.getApplication();
        // The URL already carries a query, so the page is expected to append its own parameters
        // with "&".
        String url = "http://www.camera-site.example/jiaocheng/a?x=1";
        WebActivity web = Robolectric.buildActivity(WebActivity.class,
                new Intent(app, WebActivity.class).putExtra(WebActivity.INTENT_EXTRA_URL, url)).setup().get();
        String loaded = shadowOf((WebView) web.findViewById(R.id.webview_content)).getLastLoadedUrl();
        // Only the prefix up to "&width=" is compared, leaving the width value free; devid must
        // equal the MD5 id DeviceUuidFactory gives for this application.
        assertTrue(loaded, loaded.startsWith(url + "&devid=" + new DeviceUuidFactory(app).getMD5Id() + "&width="));
    }

    @Test
    public void hotAppsListTheServersEntries() throws Exception {
        // Three %d slots fill pk, the download path and the name, so format(app, 1, 1, 1) gives pk
        // "1", "/a1.apk" and "App1".
        String app = "{\"pk\":\"%d\",\"extras\":{\"get_desc\":\"d\",\"get_icon_url\":\"/i.png\","
                + "\"get_download_url\":\"/a%d.apk\"},\"fields\":{\"resource\":{\"fields\":"
                + "{\"name\":\"App%d\",\"version\":\"1\",\"upload_at\":\"p\"}}}}";
        serve("/resource/api/ucam-app/get_recommendations.json",
                "[" + String.format(app, 1, 1, 1) + "," + String.format(app, 2, 2, 2) + "]");
        HotAppActivity hot = Robolectric.buildActivity(HotAppActivity.class).setup().get();
        ListView list = (ListView) hot.findViewById(R.id.hot_app_list);
        // At most 300 rounds of a 10 ms sleep plus a looper idle, about three seconds, and it
        // stops as soon as both entries are listed.
        for (int i = 0; i < 300 && list.getAdapter().getCount() < 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void versionCheckAnswersNewerAndUpToDate() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        serve("/api/version/UCam.json", "{\"name\":\"UCam\",\"version\":\"1.1\",\"download_url\":"
                + "\"http://h/UCam-1.1.apk\",\"desc_english\":\"new\",\"desc_chinese\":\"x\"}");
        final StringBuilder said = new StringBuilder();
        // Runs on the main looper, so messages reach it only when the polling loop below idles
        // that looper.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                said.append(msg.obj);
            }
        };
        CheckVersion check = new CheckVersion();
        // The server holds 1.1, so an installed 1.0 is reported as older and an installed 1.1 is
        // not.
        assertTrue(check.hasNewVersionOnUCamServer(app, "1.0"));
        assertFalse(check.hasNewVersionOnUCamServer(app, "1.1"));
        check.toUpdataManually(app, handler);
        for (int i = 0; i < 300 && said.length() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The message text is the download URL, a "#", then the English description from the
        // served JSON.
        assertEquals("http://h/UCam-1.1.apk#new", said.toString());
    }

    @Test
    public void guidePlaysThroughAndOpensTheCamera() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        // Sixty seconds of looper time run all of the guide's delayed steps, after which the start
        // image must be showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        View open = guide.findViewById(R.id.start_image);
        assertEquals(View.VISIBLE, open.getVisibility());
        open.performClick();
        assertTrue(guide.isFinishing());
        assertEquals(CameraActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void helpPagesThroughAndOpensTheCamera() {
        ScreenHelpActivity help = Robolectric.buildActivity(ScreenHelpActivity.class).setup().get();
        HelpViewGroup pager = (HelpViewGroup) help.findViewById(R.id.scroll_help_layout);
        // With type "0" the move to page 1 leaves the screen open; with "1" it finishes, stores
        // first_use as true and starts CameraActivity.
        pager.scrollToPage(1, "0");
        assertFalse(help.isFinishing());
        pager.scrollToPage(1, "1");
        assertTrue(help.isFinishing());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(help).getBoolean("first_use", false));
        assertEquals(CameraActivity.class.getName(),
                shadowOf(help).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aboutScreenShowsTheVersionAndBackCloses() {
        // With this extra set to 2, the dialog activity shows the version text and the back
        // control checked below.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyFullDialogActivity.class)
                .putExtra(MyFullDialogActivity.DIALOG_TYPE_SETTINGS, 2);
        MyFullDialogActivity about = Robolectric.buildActivity(MyFullDialogActivity.class, intent)
                .setup().get();
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.tv_app_version)).getText().toString());
        about.findViewById(R.id.about_us_back).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void helpPagerTellsItsListenerThePageShown() {
        // Built without an activity, with two empty pages, so only the pager and its listener are
        // exercised.
        HelpViewGroup help = new HelpViewGroup(RuntimeEnvironment.getApplication());
        help.addPage(new LinearLayout(help.getContext()), help.getContext());
        help.addPage(new LinearLayout(help.getContext()), help.getContext());
        final StringBuilder seen = new StringBuilder();
        help.setPageListener(new OnHelpPageListener() {
            @Override
            public void onPageChanged(int page, String swipeAnimationType) {
                seen.append(page).append(swipeAnimationType);
            }
        });
        help.scrollToPage(1, "1");
        // "11" is page 1 followed by type "1", and currentPage must already be 1 when the call
        // returns.
        assertEquals("11", seen.toString());
        assertEquals(1, help.currentPage);
    }
}
