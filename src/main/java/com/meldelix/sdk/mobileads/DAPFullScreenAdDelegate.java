/*
 * Hears the life of the full-screen ad that a DAP icon opened.
 */
package com.meldelix.sdk.mobileads;

public interface DAPFullScreenAdDelegate {
    float getVolumeForExpandedDAPAd();

    void onLoadedFullScreenAd();

    void onFailedToLoadFullScreenAd();

    void onDisplayedFullScreenAd();

    void onFailedToDisplayFullScreenAd();

    void onClickedFullScreenAd();

    void onDismissedFullScreenAd(boolean rewardCreditGranted);

    void onFailedMemoryThresholdFullScreenAd(String memoryState, String slotName);
}
