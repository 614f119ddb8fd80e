package com.ixvovo.ucam.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ExifInterface;

import com.ixvovo.ucam.utils.BufferQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageProcessJniTest {

    @Test
    public void setJpegOrientationWritesTheExifOrientationAsked() throws Exception {
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        byte[] jpeg = ImageProcessJni.SetJpegOrientation(out.toByteArray(), 90);
        assertEquals(ExifInterface.ORIENTATION_ROTATE_90, new ExifInterface(
                new ByteArrayInputStream(jpeg)).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
        jpeg = ImageProcessJni.SetJpegOrientation(jpeg, 0);
        assertEquals(ExifInterface.ORIENTATION_NORMAL, new ExifInterface(
                new ByteArrayInputStream(jpeg)).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
    }

    @Test
    public void burstFramesQueuedThroughBufferQueueAreWrittenAsTheFilesReported() {
        Context context = RuntimeEnvironment.getApplication();
        File dir = new File(context.getFilesDir(), "burst");
        dir.mkdirs();
        final List<Integer> reported = new ArrayList<Integer>();
        ImageProcessJni.setBurstListener(new ImageProcessJni.CallBackJNI() {
            @Override
            public void updateJniStatus(int result, int number) {
                assertEquals(0, result);
                reported.add(number);
            }
        });
        int w = 32;
        int h = 24;
        BufferQueue queue = new BufferQueue(4);
        for (int i = 0; i < 3; i++) {
            byte[] frame = new byte[w * h * 3 / 2];
            frame[0] = (byte) i;
            queue.offer(frame);
        }
        ImageProcessJni.initCMM(dir.getPath(), "B", w * h * 3 / 2, w, h, 90, false);
        byte[] scratch = new byte[w * h * 3 / 2];
        int count = 0;
        byte[] buf;
        int n = 0;
        while ((buf = queue.poll(scratch)) != null) {
            assertEquals(n++, buf[0]);
            count = ImageProcessJni.addToCMM(buf, null, buf.length);
        }
        ImageProcessJni.stopCMM();
        queue.destory();
        assertEquals(3, count);
        assertEquals("[0, 1, 2]", reported.toString());
        for (int i = 0; i < 3; i++) {
            assertTrue(new File(dir, String.format("B_%03d.jpg", i)).length() > 0);
        }
        // a frame too short for the size given ends the burst and is reported as failed
        ImageProcessJni.setBurstListener(null);
        ImageProcessJni.initCMM(dir.getPath(), "C", 10, w, h, 0, false);
        assertEquals(0, ImageProcessJni.addToCMM(new byte[10], null, 10));
    }
}
