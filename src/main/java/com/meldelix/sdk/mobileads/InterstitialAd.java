/*
 * A full-screen ad for one ad slot, or the best of several slots loaded side by side.
 */
package com.meldelix.sdk.mobileads;

public interface InterstitialAd {
    void setDelegate(InterstitialAdDelegate delegate);

    void setFacebookDelegate(FacebookDelegate delegate);

    void addTargetingParameter(String key, AdTargetingValue value);

    void removeTargetingParameter(String key);

    void removeAllTargetingParameters();

    void precache();

    boolean isAvailable();

    void show(String surfaceName);

    /**
     * precachedOnly: show only an ad that was precached, and load none now.
     */
    void show(boolean precachedOnly, String surfaceName);

    String getRequestId();

    BrandedHudIcon getBrandedHudIcon();

    String offerImageUrl();

    void onPauseActivity();

    void onResumeActivity();

    void destroy();
}
