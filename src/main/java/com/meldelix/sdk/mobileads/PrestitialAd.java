/*
 * A full-screen ad shown before the game's content, at most once per load interval.
 */
package com.meldelix.sdk.mobileads;

public interface PrestitialAd {
    void setDelegate(PrestitialAdDelegate delegate);

    void precache();

    boolean isAvailable();

    void showIfAvailable();

    void destroy();
}
