/*
 * Opens the module menu with a finger swipe over the preview, closes the camera while the local
 * server holds the background-list reply for two seconds, then checks what the late reply did. It
 * passes only if no thread raised an uncaught exception and the one background named in the reply
 * was never fetched. The reply flag is set on the server's thread and read here, and the crash
 * list is filled by the default handler. That handler is installed before the swipe and restored
 * in the finally block, whatever the outcome.
 */
package com.ixvovo.ucam.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.ixvovo.localserver.LocalServer;
import com.ixvovo.ucam.AppConfig;
import com.ixvovo.ucam.CameraActivity;
import com.ixvovo.ucam.start.ShadowPhoneCamera;
import com.ixvovo.ucam.start.ShadowPhoneSurfaceView;
import com.ixvovo.ucam.start.ShadowPhoneYuvImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.LockSupport;

/** The module menu's background list, answered after the camera is left. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = {ShadowPhoneCamera.class, ShadowPhoneYuvImage.class, ShadowPhoneSurfaceView.class})
public class ModuleMenuLeaveTest {

    @Test
    public void backgroundsListedAfterTheCameraIsLeftLoadNothingAndCrashNothing() throws Exception {
        ReflectionHelpers.setStaticField(AppConfig.class, "sInstance", null); // it keeps the last run's preferences
        CameraActivity camera = CameraRun.module(37);
        final LocalServer server = CameraRun.server();
        final AtomicBoolean answered = new AtomicBoolean();
        // The handler stalls two seconds so its reply lands after the close. The reply lists one
        // background whose download URL points back at this same server, so any download attempt
        // would appear among the server's requests for /mdbg/bg.png.
        server.endpoint("/resource/api/online-mdbg-resource/get_resources.json", (s, request) -> {
            LockSupport.parkNanos(TimeUnit.SECONDS.toNanos(2));
            answered.set(true);
            return LocalServer.Reply.json("[{\"fields\":{\"name\":\"bg\"},\"extras\":{\"get_download_url\":\""
                    + s.baseUrl() + "/mdbg/bg.png\"}}]");
        });
        // A copy-on-write list, because the handler may add from other threads while this thread
        // reads it.
        List<Throwable> crashes = new CopyOnWriteArrayList<Throwable>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Any exception escaping a thread that has no handler of its own is recorded here instead
        // of ending the run.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            long t = SystemClock.uptimeMillis(); // a finger drawn right over the preview opens the menu
            // Seven events share one down time: i=0 is ACTION_DOWN at x=40, i=1 to 5 are moves,
            // and i=6 is ACTION_UP at x=280. That makes a 240-pixel horizontal drag along y=200
            // over 120 ms.
            for (int i = 0; i <= 6; i++) {
                camera.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, i == 0 ? MotionEvent.ACTION_DOWN
                        : i < 6 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, 40 + 40 * i, 200, 0));
            }
            assertTrue(camera.isShowModuleMenu());
            // Confirms the stall still holds, so the close below really happens before the reply.
            assertFalse("the list is still on its way", answered.get());
            CameraRun.close();
            // Waits, bounded by the given limit, until the stalled reply has gone out.
            CameraRun.await("the list answered", answered::get, 5);
            // Lets work queued by the reply run before anything is checked.
            CameraRun.idle(1);
            // Compared as a string so a failure prints the recorded exceptions themselves.
            assertEquals("[]", crashes.toString());
            assertEquals(0, server.requests("/mdbg/bg.png").size());
        } finally {
            // Restored even when an assertion fails, so later tests see the handler they started
            // with.
            Thread.setDefaultUncaughtExceptionHandler(before);
            CameraRun.close();
        }
    }
}
