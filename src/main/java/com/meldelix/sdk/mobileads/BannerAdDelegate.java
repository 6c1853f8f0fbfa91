/*
 * Hears a banner's ad load, show and click, by slot name.
 */
package com.meldelix.sdk.mobileads;

public interface BannerAdDelegate {
    void onLoadedAd(String adSlotName);

    void onFailedToLoadAd(String adSlotName);

    void onDisplayedAd(String adSlotName);

    void onClickedAd(String adSlotName);
}
