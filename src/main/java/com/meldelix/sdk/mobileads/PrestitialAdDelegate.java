/*
 * Hears a prestitial ad's life, by slot name.
 */
package com.meldelix.sdk.mobileads;

/**
 * Each callback names the ad slot it concerns, so one delegate can hear several prestitial slots.
 */
public interface PrestitialAdDelegate {
    float getVolumeForAd(String adSlotName);

    void onLoadedAd(String adSlotName);

    void onFailedToLoadAd(String adSlotName);

    void onSkippedAdLoad(String adSlotName);

    void onDisplayedAd(String adSlotName);

    void onFailedToDisplayAd(String adSlotName);

    void onSkippedAd(String adSlotName);

    void onClickedAd(String adSlotName);

    /**
     * rewardCreditGranted tells whether the dismissed ad earned its credit.
     */
    void onDismissedAd(String adSlotName, boolean rewardCreditGranted);

    /**
     * The memory state comes before the slot name here, unlike the order in the other callbacks.
     */
    void onFailedMemoryThreshold(String memoryState, String adSlotName);
}
