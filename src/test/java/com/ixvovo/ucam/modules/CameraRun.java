package com.ixvovo.ucam.modules;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;

import com.ixvovo.localserver.LocalServer;
import com.ixvovo.ucam.CameraActivity;
import com.ixvovo.ucam.CameraHolder;
import com.ixvovo.ucam.start.ShadowPhoneCamera;
import com.ixvovo.ucam.start.Start;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The camera on the phone the start gives, started as the app or another app starts it. */
final class CameraRun {
    /**
     * The activity of the last start; null once it has been closed.
     */
    private static ActivityController<CameraActivity> running;
    private static LocalServer server;

    private CameraRun() {
    }

    /** CameraActivity with its ucam-module extra, as the home tiles and the module menu start it. */
    static CameraActivity module(int id) throws Exception {
        return start(new Intent().putExtra(CameraActivity.EXTRA_MODULE, id));
    }

    /** The intent another app sends (an action CameraActivity answers), with its extras. */
    static CameraActivity start(Intent intent) throws Exception {
        // Only one server runs at a time: the one from the last start is stopped before another
        // phone takes its place.
        if (server != null) {
            server.stop();
        }
        server = Start.phone();
        // the app reads the phone's cameras once a process; an earlier test may have read another phone
        ReflectionHelpers.setStaticField(CameraHolder.class, "sHolder", null);
        intent.setClass(RuntimeEnvironment.getApplication(), CameraActivity.class);
        // setup() takes the activity through create, start and resume, and makes it visible.
        running = Robolectric.buildActivity(CameraActivity.class, intent).setup();
        // With idle's rounds, 2 is 20 rounds: 2 seconds of main-looper time in 1 second of real
        // sleep.
        idle(2);
        return running.get();
    }

    /** The app's servers on the phone of the last start. */
    static LocalServer server() {
        return server;
    }

    /** Leaves the camera as the user does, so that it frees the camera and stops its threads. */
    static void close() {
        if (running != null) {
            // The same order the framework follows when the user leaves.
            running.pause().stop().destroy();
            running = null;
        }
        // A scene one test sets must not feed frames to the next test's camera.
        ShadowPhoneCamera.setScene(null);
    }

    /** The file of the one picture in the media store, once the module's saver is done with it; null before. */
    static File savedImage(CameraActivity camera) {
        Cursor rows = camera.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.Media.DATA}, null, null, null);
        // With more than one row, the file returned could be any of them.
        assertTrue(rows.getCount() + " pictures", rows.getCount() <= 1);
        File file = rows.moveToFirst() ? new File(rows.getString(0)) : null;
        rows.close();
        // A file with no bytes yet counts as not yet written.
        if (file == null || file.length() == 0) {
            return null;
        }
        // the saver keeps a picture in its queue until it has written it and added its EXIF tags
        BaseModule.ImageSaver saver = ((BaseModule) camera.mCurrentModule).mImageSaver;
        if (saver != null) {
            saver.waitDone();
        }
        return file;
    }

    /** Runs the main looper along with the camera's and the module's own threads. */
    static void idle(int seconds) throws InterruptedException {
        // Each round sleeps 50 ms so the camera's threads run in real time, then moves the main
        // looper on 100 ms.
        for (int i = 0; i < seconds * 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Runs as idle does until done holds; fails naming what was awaited. */
    static void await(String what, BooleanSupplier done, int seconds) throws InterruptedException {
        // Done is checked before each round, so this returns at once when it already holds. Each
        // second is 20 rounds of 50 ms looper time.
        for (int i = 0; i < seconds * 20 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // Checked once more after the last round, so a condition met during that round still
        // passes.
        assertTrue(what, done.getAsBoolean());
    }
}
