package com.ixvovo.ucam;

/**
 * Key of Compatible's camcorder profile maps: ordered by frame width, then frame height, then
 * quality, so equal size and quality replace one another and a size lookup finds its neighbours.
 */
class ProfileKey implements Comparable<ProfileKey> {
    /**
     * outer takes no part in compareTo, so only size and quality decide equality.
     */
    final Compatible outer;
    final int frameWidth;
    final int frameHeight;
    final int quality;

    ProfileKey(Compatible outer, int frameWidth, int frameHeight, int quality) {
        this.outer = outer;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        this.quality = quality;
    }

    @Override
    public int compareTo(ProfileKey other) {
        // Compares instead of subtracting, so extreme values cannot overflow int and flip the
        // order.
        if (frameWidth != other.frameWidth)
            return frameWidth < other.frameWidth ? -1 : 1;
        if (frameHeight != other.frameHeight)
            return frameHeight < other.frameHeight ? -1 : 1;
        // Equal width, height and quality give 0, so such keys replace one another in a sorted
        // map.
        return quality < other.quality ? -1 : (quality == other.quality ? 0 : 1);
    }
}
