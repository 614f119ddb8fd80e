package detect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.Arrays;

import org.junit.Test;

public class ASDdetectTest {
    private static final int NIGHT = 4;

    @Test
    public void aDarkFrameIsNightAndABrightOneIsNot() {
        int w = 64;
        int h = 48;
        ASDdetect detector = new ASDdetect();
        detector.stab_init(w, h);
        detector.initialize(ASDdetect.NATIVE_PLAN_F);
        byte[] dark = frame(w, h, 20);
        byte[] bright = frame(w, h, 170);
        assertEquals(NIGHT, detector.detect(dark, w, h, 0));
        assertNotEquals(NIGHT, detector.detect(bright, w, h, 0));
        // the same view twice is still; a jump in brightness is a move
        assertEquals(1, detector.stab_work(bright, w, h));
        assertEquals(0, detector.stab_work(bright.clone(), w, h));
        assertEquals(1, detector.stab_work(dark, w, h));
    }

    private static byte[] frame(int w, int h, int luma) {
        byte[] nv21 = new byte[w * h * 3 / 2];
        for (int i = 0; i < w * h; i++) {
            nv21[i] = (byte) (luma + (i * 7 % 23));
        }
        Arrays.fill(nv21, w * h, nv21.length, (byte) 128);
        return nv21;
    }
}
