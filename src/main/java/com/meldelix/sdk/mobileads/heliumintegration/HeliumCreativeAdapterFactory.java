/*
 * The creative adapter factory of the Helium mediator: a banner, or a fullscreen ad, rewarded or not.
 */
package com.meldelix.sdk.mobileads.heliumintegration;

import com.meldelix.sdk.mobileads.CreativeAdapter;
import com.meldelix.sdk.mobileads.CreativeAdapterFactory;
import com.meldelix.sdk.mobileads.CreativeAdapterType;

import java.util.Map;

public class HeliumCreativeAdapterFactory extends CreativeAdapterFactory {
    /**
     * Reads the adapter's collaborators from userInfo through the base factory's getters; any
     * adapter type other than the three handled gives null.
     */
    public static CreativeAdapter instantiate(CreativeAdapterType creativeAdapterType, Map<String, Object> userInfo) {
        switch (creativeAdapterType) {
            case CreativeBannerAdapter:
                // The banner also takes its maximum width and height from userInfo; each cast
                // throws if its entry holds something other than an Integer.
                return new HeliumBannerCreativeAdapter(getLineItem(userInfo), getCreativeAdapterDelegate(userInfo),
                        getAdReportService(userInfo), getAdConfiguration(userInfo),
                        (Integer) userInfo.get(CreativeAdapterFactoryMaxAdWidth), (Integer) userInfo.get(CreativeAdapterFactoryMaxAdHeight));
            case CreativeInterstitialAdapter:
            // Interstitial and rewarded share one fullscreen adapter, and the last argument tells
            // it whether it is the rewarded kind.
            case CreativeRewardedAdapter:
                return new HeliumFullscreenCreativeAdapter(getLineItem(userInfo), getCreativeAdapterDelegate(userInfo),
                        getAdReportService(userInfo), getAdConfiguration(userInfo),
                        creativeAdapterType == CreativeAdapterType.CreativeRewardedAdapter);
            default:
                return null;
        }
    }
}
