/*
 * Starts the camera through CameraRun in video mode or with another app's capture request, then
 * reads back what the activity answered: its result code and result intent, a media-store row, or
 * the intent it started. Picture requests press the shutter, await the Save button and press it;
 * video presses the shutter twice with a second between. Buttons are pressed with performClick
 * rather than touch events. assertGrantedJpeg checks any Uri handed to another activity: a content
 * Uri, a read grant on the intent, and a stream that opens with the JPEG start marker 0xFF 0xD8.
 */
package com.ixvovo.ucam.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;

import com.ixvovo.ucam.CameraActivity;
import com.ixvovo.ucam.R;
import com.ixvovo.ucam.start.ShadowPhoneCamera;
import com.ixvovo.ucam.start.ShadowPhoneSurfaceView;
import com.ixvovo.ucam.start.ShadowPhoneYuvImage;
import com.ixvovo.ucam.utils.StorageUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.io.InputStream;

/** Video (16) and the capture requests other apps send (17, 18). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = {ShadowPhoneCamera.class, ShadowPhoneYuvImage.class, ShadowPhoneSurfaceView.class})
public class CaptureIntentsTest {
    // After each test the camera is left, so the next start opens a new activity.
    @After
    public void leave() {
        CameraRun.close();
    }

    /** Another app's picture request with no place given: Save answers with the picture itself. */
    @Test
    public void aPictureRequestIsAnsweredWithThePicture() throws Exception {
        CameraActivity camera = CameraRun.start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        camera.findViewById(R.id.shutter_button).performClick();
        // Polls for up to five seconds until the review's Save button shows.
        CameraRun.await("the shot reviewed", () -> camera.findViewById(R.id.review_save_button).isShown(), 5);
        camera.findViewById(R.id.review_save_button).performClick();

        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        // With no output place given, the answer carries the picture as a Bitmap under the "data"
        // extra.
        Bitmap picture = shadowOf(camera).getResultIntent().getParcelableExtra("data");
        Camera.Size taken = ((BaseModule) camera.mCurrentModule).mParameters.getPictureSize();
        // The ratio is taken as longer side over shorter, so orientation doesn't matter: a
        // 2048x1536 picture and a 320x240 answer both give 1.333, within 0.02.
        assertEquals((float) taken.width / taken.height, (float) Math.max(picture.getWidth(), picture.getHeight())
                / Math.min(picture.getWidth(), picture.getHeight()), 0.02f);
        // At most 51200 pixels: 256x192 (49152) passes, 320x240 (76800) fails.
        assertTrue(picture.getWidth() * picture.getHeight() <= 50 * 1024); // small enough for an intent
    }

    /** Video mode: the shutter starts and stops recording, and the video gets its row. */
    @Test
    public void aRecordingIsAddedToTheMediaStore() throws Exception {
        CameraActivity camera = CameraRun.module(16);
        camera.findViewById(R.id.shutter_button).performClick();
        // The recording runs for one second before the second press stops it.
        CameraRun.idle(1);
        camera.findViewById(R.id.shutter_button).performClick();
        CameraRun.idle(1);

        Cursor videos = camera.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Video.Media.DATA, MediaStore.Video.Media.MIME_TYPE}, null, null, null);
        assertEquals(1, videos.getCount());
        videos.moveToFirst();
        // The video's path lies in the image directory with a VID_ prefix, and its type is 3GPP.
        assertTrue(videos.getString(0), videos.getString(0).startsWith(StorageUtils.getImageDirectory() + "/VID_"));
        assertEquals("video/3gpp", videos.getString(1));
    }

    /** Another app's video request: the recording comes back at once as its media-store row. */
    @Test
    public void aVideoRequestIsAnsweredWithTheRecordedRow() throws Exception {
        // With the quickCapture extra the second press answers at once, with no review.
        CameraActivity camera = CameraRun.start(new Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                .putExtra("android.intent.extra.quickCapture", true));
        camera.findViewById(R.id.shutter_button).performClick();
        CameraRun.idle(1);
        camera.findViewById(R.id.shutter_button).performClick();
        CameraRun.idle(1);

        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        Uri video = shadowOf(camera).getResultIntent().getData();
        assertNotNull("the video's row", video);
        // The returned Uri must name a readable row whose file ends in .3gp.
        Cursor row = camera.getContentResolver().query(video, new String[] {MediaStore.Video.Media.DATA}, null, null, null);
        assertTrue(row.moveToFirst());
        assertTrue(row.getString(0), row.getString(0).endsWith(".3gp"));
    }

    /** Another app's picture request naming a place that can't be written: Save answers that nothing came. */
    @Test
    public void aPictureRequestWhosePlaceCannotBeWrittenIsCancelled() throws Exception {
        // A file Uri in a folder that doesn't exist.
        Uri place = Uri.fromFile(new File("/no/such/folder/shot.jpg"));
        CameraActivity camera = CameraRun.start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, place));
        camera.findViewById(R.id.shutter_button).performClick();
        CameraRun.await("the shot reviewed", () -> camera.findViewById(R.id.review_save_button).isShown(), 5);
        camera.findViewById(R.id.review_save_button).performClick();

        assertTrue(camera.isFinishing());
        // Save with an unwritable place answers RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(camera).getResultCode());
    }

    /** A crop request (the cropper writes the result): the cropper is granted a Uri of the shot. */
    @Test
    public void aCropRequestHandsTheCropperAShotItMayRead() throws Exception {
        // The crop extra is the string "true".
        CameraActivity camera = CameraRun.start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra("crop", "true"));
        camera.findViewById(R.id.shutter_button).performClick();
        CameraRun.await("the shot reviewed", () -> camera.findViewById(R.id.review_save_button).isShown(), 5);
        camera.findViewById(R.id.review_save_button).performClick();

        // The crop activity is started for a result, so it is read from the for-result list.
        Intent crop = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertGrantedJpeg(camera, crop, crop.getData());
    }

    /** A "vissage" request: the shot goes straight to the message composer, which is granted its Uri. */
    @Test
    public void aMessageRequestHandsTheComposerAShotItMayRead() throws Exception {
        // With the "vissage" extra there is no Save step: the activity finishes on its own once
        // the composer is started.
        CameraActivity camera = CameraRun.start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra("vissage", true));
        camera.findViewById(R.id.shutter_button).performClick();
        CameraRun.await("the composer started", camera::isFinishing, 5);

        Intent send = shadowOf(camera).getNextStartedActivity();
        // The composer receives the shot as its EXTRA_STREAM Uri.
        assertGrantedJpeg(camera, send, send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    // The shot must be a content Uri, the intent must carry FLAG_GRANT_READ_URI_PERMISSION, and
    // its first two bytes must be the JPEG start marker.
    private static void assertGrantedJpeg(Activity camera, Intent intent, Uri shot) throws Exception {
        assertEquals(ContentResolver.SCHEME_CONTENT, shot.getScheme());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream in = camera.getContentResolver().openInputStream(shot)) {
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
    }
}
