package com.ixvovo.ucam;

import java.util.ArrayList;

/**
 * Video sizes ("WIDTHxHEIGHT") a device model supports, set by Compatible's initParam_ methods:
 * primarySizes for the back camera, secondarySizes for the front one (null when none).
 */
class ResolutionConfig {
    final Compatible outer;
    /**
     * Raw lists of "WIDTHxHEIGHT" strings. Both stay null until set, so readers must allow null.
     */
    ArrayList primarySizes;
    ArrayList secondarySizes;

    ResolutionConfig(Compatible outer) {
        this.outer = outer;
    }
}
