package com.ixvovo.ucam.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Random;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PanoramaEngineTest {

    @Test
    public void framesOfASweepAreTrackedKeptAndJoinedWiderThanOneFrame() {
        int w = 40;
        int h = 30;
        int step = 8;
        int[] world = new int[w + 8 * step];
        Random random = new Random(7);
        for (int i = 0; i < world.length; i++) {
            world[i] = 30 + random.nextInt(200);
        }
        PanoramaEngine engine = PanoramaEngine.getInstance();
        engine.Init(w, h);
        PanoramaTrackInfo info = new PanoramaTrackInfo();
        Bitmap thumb = null;
        for (int f = 0; f <= 8; f++) {
            byte[] nv21 = new byte[w * h * 3 / 2];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    nv21[y * w + x] = (byte) world[f * step + x];
                }
            }
            java.util.Arrays.fill(nv21, w * h, nv21.length, (byte) 128);
            thumb = engine.PreviewTracking(nv21, w, h, 0, info, false);
        }
        // kept at 0, 32 and 64 pixels: two thirds of a frame apart
        assertEquals(3, info.getFramecount());
        assertEquals(0, info.getX());
        assertNotNull(thumb);
        assertEquals((w + 64) / 8, thumb.getWidth());
        byte[] jpeg = engine.Work(0, 0, 0);
        engine.UnInit();
        Bitmap joined = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(w + 64, joined.getWidth());
        assertEquals(h, joined.getHeight());
        assertTrue(engine.isUninit());
    }
}
