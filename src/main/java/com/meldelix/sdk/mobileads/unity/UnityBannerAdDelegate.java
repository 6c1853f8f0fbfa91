/*
 * Sends a banner's news to Unity, with the banner view's hash code.
 */
package com.meldelix.sdk.mobileads.unity;

import com.meldelix.sdk.mobileads.BannerAdDelegate;
import com.meldelix.sdk.mobileads.BannerView;

public class UnityBannerAdDelegate implements BannerAdDelegate, UnityNativeInterface {
    private final BannerView m_bannerView;
    private final String m_unityObjectName;

    public UnityBannerAdDelegate(BannerView bannerView, String unityObjectName) {
        m_bannerView = bannerView;
        m_unityObjectName = unityObjectName;
    }

    /**
     * The message argument is the banner view's hash code as a decimal string, such as "12345678",
     * and it is the same for every message from one delegate. The adSlotName that each callback
     * receives is not passed on.
     */
    private void send(String message) {
        UnityHelper.sendMessageInBackground(m_unityObjectName, message, String.valueOf(m_bannerView.hashCode()));
    }

    /**
     * Each callback maps to exactly one Unity method name, and these four names are the only
     * messages this class sends.
     */
    @Override
    public void onLoadedAd(String adSlotName) {
        send("OnBannerAdLoaded");
    }

    @Override
    public void onFailedToLoadAd(String adSlotName) {
        send("OnBannerAdFailedToLoad");
    }

    @Override
    public void onDisplayedAd(String adSlotName) {
        send("OnBannerAdDisplayed");
    }

    @Override
    public void onClickedAd(String adSlotName) {
        send("OnBannerAdClicked");
    }
}
