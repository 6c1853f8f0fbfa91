/*
 * The standard banner sizes (dp), and a banner size as one number: the width in the high 32 bits,
 * the height in the low ones.
 */
package com.meldelix.sdk.mobileads.util;

public final class BannerAdSizes {
    public static final int LEADERBOARD_WIDTH = 728;
    public static final int LEADERBOARD_HEIGHT = 90;
    public static final int MEDIUM_WIDTH = 300;
    public static final int MEDIUM_HEIGHT = 250;

    public static Long convertAdSizeToLong(int width, int height) {
        return ((long) width << 32) | (height & 0xFFFFFFFFL);
    }

    private BannerAdSizes() {
    }
}
