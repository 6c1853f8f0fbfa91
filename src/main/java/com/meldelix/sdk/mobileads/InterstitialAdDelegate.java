/*
 * Hears an interstitial ad's life, by slot name and the surface that it showed on.
 */
package com.meldelix.sdk.mobileads;

public interface InterstitialAdDelegate {
    float getVolumeForAd(String adSlotName);

    void onLoadedAd(String adSlotName);

    void onFailedToLoadAd(String adSlotName);

    void onDisplayedAd(String adSlotName, String surfaceName);

    void onFailedToDisplayAd(String adSlotName, boolean continueLoading, String surfaceName);

    void onClickedAd(String adSlotName, String surfaceName);

    void onDismissedAd(String adSlotName, boolean rewardCreditGranted, String surfaceName);

    void onSkippedAd(String adSlotName);

    void onFailedMemoryThreshold(String memoryState, String adSlotName, String surfaceName);
}
