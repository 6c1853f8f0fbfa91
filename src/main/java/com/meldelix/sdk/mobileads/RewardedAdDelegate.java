/*
 * Hears a rewarded ad's life.
 */
package com.meldelix.sdk.mobileads;

/**
 * Most callbacks pass the RewardedController itself; only the load failure and memory threshold
 * callbacks pass the slot name instead.
 */
public interface RewardedAdDelegate {
    void onLoadedAd(RewardedController controller);

    void onFailedToLoadAd(String adSlotName);

    void onDisplayedAd(RewardedController controller);

    void onFailedToDisplayAd(RewardedController controller);

    void onClickedAd(RewardedController controller);

    void onDismissedAd(RewardedController controller);

    void onExpiredAd(RewardedController controller);

    /**
     * Unlike the prestitial callback of this name, this one also carries the surface name.
     */
    void onFailedMemoryThreshold(String memoryState, String adSlotName, String surfaceName);
}
