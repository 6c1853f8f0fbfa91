/*
 * Values that the ad quality reports share.
 */
package com.meldelix.sdk.mobileads.adquality;

public final class AdQualityConstants {
    /**
     * The duration reported when the ad quality SDK was never asked to start.
     */
    public static final long AQ_INIT_NOT_ATTEMPTED_DURATION = -1L;

    private AdQualityConstants() {
    }
}
