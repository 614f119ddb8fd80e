package com.ixvovo.ucam.compatible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ResolutionSizeTest {

    @Test
    public void parsesAndPrintsWxH() {
        // Text is split at the 'x' into width and height, and toString prints it back the same
        // way.
        ResolutionSize size = new ResolutionSize("1280x720");
        assertEquals(1280, size.width);
        assertEquals(720, size.height);
        assertEquals("1280x720", size.toString());
        assertEquals(new ResolutionSize(1280, 720), size);
        assertEquals(new ResolutionSize(1280, 720).hashCode(), size.hashCode());
        // 1280:720 reduces to 16:9, so it is not 4:3.
        assertTrue(size.is16x9());
        assertFalse(size.is4x3());
    }

    @Test(expected = IllegalArgumentException.class)
    public void rejectsTextWithoutSeparator() {
        // No 'x' at all gives IllegalArgumentException; "axb" has the separator but no number on
        // either side.
        new ResolutionSize("1280");
    }

    @Test(expected = NumberFormatException.class)
    public void rejectsSideThatIsNoNumber() {
        new ResolutionSize("axb");
    }

    @Test
    public void labelsPixelCount() {
        // 320x180 = 57,600 px rounds to "58K"; 640x480 = 307,200 px gives "0.3M"; 2592x1944 =
        // 5,038,848 px gives "5M".
        assertEquals("58K", new ResolutionSize(320, 180).getSizeString());
        assertEquals("0.3M", new ResolutionSize(640, 480).getSizeString());
        assertEquals("5M", new ResolutionSize(2592, 1944).getSizeString());
    }
}
