package com.ixvovo.ucam.compatible;

/**
 * A width and height pair as the camera parameters write it: "WxH".
 */
public class ResolutionSize {
    public int width;
    public int height;
    /** Long side over short side, worked out when the size is made. */
    public double mRatio;

    private static final double MAX_RATIO_DELTA = 0.05;

    public ResolutionSize(int width, int height) {
        this.width = width;
        this.height = height;
        mRatio = ratio();
    }

    public ResolutionSize(android.hardware.Camera.Size size) {
        this(size.width, size.height);
    }

    /**
     * Parses "WxH", e.g. "1280x720". Throws IllegalArgumentException (NumberFormatException for a
     * side that is not a number) when the text is not of that form.
     */
    public ResolutionSize(String size) {
        // x <= 0 rejects null, text without an 'x' and a leading 'x' with no width. Lowercasing
        // lets "1280X720" parse too.
        int x = (size == null) ? -1 : size.trim().toLowerCase().indexOf('x');
        if (x <= 0) {
            throw new IllegalArgumentException("not a WxH size: " + size);
        }
        String s = size.trim();
        width = Integer.parseInt(s.substring(0, x).trim());
        height = Integer.parseInt(s.substring(x + 1).trim());
        mRatio = ratio();
    }

    private double ratio() {
        int longSide = Math.max(width, height);
        int shortSide = Math.min(width, height);
        // A zero side gives ratio 0 instead of dividing by zero. For example, 1280x720 gives
        // 1.777...
        return shortSide == 0 ? 0 : (double) longSide / shortSide;
    }

    /** How far two ratios may differ and still count as the same shape. */
    public double getMaxRatioDelta() {
        return MAX_RATIO_DELTA;
    }

    /**
     * These shape checks compute the ratio afresh rather than reading mRatio.
     */
    public boolean is4x3() {
        // The tolerance 0.02 is tighter than MAX_RATIO_DELTA. 1280x960 (1.3333) passes, while
        // 1280x768 (1.6667) is neither 4:3 nor 16:9.
        return Math.abs(ratio() - 4.0 / 3.0) < 0.02;
    }

    public boolean is16x9() {
        return Math.abs(ratio() - 16.0 / 9.0) < 0.02;
    }

    /**
     * Short pixel-count label: "58K" under 70,000 pixels, "0.3M" under 950,000, else whole
     * megapixels such as "5M".
     */
    public String getSizeString() {
        // The long keeps width * height from overflowing int.
        long pixels = (long) width * height;
        if (pixels < 70000) {
            // 320x180 = 57,600 pixels gives "58K". 640x480 = 307,200 gives round(3.072) / 10 =
            // "0.3M". 2592x1944 gives "5M".
            return Math.round(pixels / 1000.0) + "K";
        } else if (pixels < 950000) {
            return (Math.round(pixels / 100000.0) / 10.0) + "M";
        }
        return Math.round(pixels / 1000000.0) + "M";
    }

    /**
     * Video label from the short side, e.g. "1080P" for 1920x1080.
     */
    public String getVideoSizeString() {
        return Math.min(width, height) + "P";
    }

    /**
     * The label shown in size lists, e.g. "5M (2592x1944)".
     */
    public String toDisplayString() {
        return getSizeString() + " (" + toString() + ")";
    }

    /**
     * The label shown in video size lists, e.g. "720P (1280x720)".
     */
    public String toVideoDisplayString() {
        return getVideoSizeString() + " (" + toString() + ")";
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ResolutionSize)) {
            return false;
        }
        ResolutionSize other = (ResolutionSize) o;
        return width == other.width && height == other.height;
    }

    @Override
    public int hashCode() {
        // Uses only width and height, matching equals.
        return width * 32713 + height;
    }
}
