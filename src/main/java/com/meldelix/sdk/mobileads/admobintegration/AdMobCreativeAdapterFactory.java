/*
 * Builds the AdMob creative adapter matching the requested type, taking the line item, delegate,
 * report service and configuration from the userInfo map through the inherited getters.
 */
package com.meldelix.sdk.mobileads.admobintegration;

import com.meldelix.sdk.mobileads.AdConfiguration;
import com.meldelix.sdk.mobileads.AdReportService;
import com.meldelix.sdk.mobileads.CreativeAdapter;
import com.meldelix.sdk.mobileads.CreativeAdapterDelegate;
import com.meldelix.sdk.mobileads.CreativeAdapterFactory;
import com.meldelix.sdk.mobileads.CreativeAdapterType;
import com.meldelix.sdk.mobileads.model.LineItem;

import java.util.Map;

public class AdMobCreativeAdapterFactory extends CreativeAdapterFactory {
    public static CreativeAdapter instantiate(CreativeAdapterType creativeAdapterType, Map<String, Object> userInfo) {

        LineItem lineItem = getLineItem(userInfo);

        CreativeAdapterDelegate creativeAdapterDelegate = getCreativeAdapterDelegate(userInfo);

        AdReportService adReportService = getAdReportService(userInfo);

        AdConfiguration adConfiguration = getAdConfiguration(userInfo);


        // Banner, interstitial and rewarded types each get their AdMob adapter; any other type
        // falls through to return null. The interstitial adapter is built without the
        // configuration.
        switch (creativeAdapterType) {
            case CreativeBannerAdapter:
                // For banners, userInfo must hold Integer values under both bound keys; a missing
                // or non-Integer entry throws when it is cast or unboxed.
                int maxAdWidth = (Integer) userInfo.get(CreativeAdapterFactoryMaxAdWidth);
                int maxAdHeight = (Integer) userInfo.get(CreativeAdapterFactoryMaxAdHeight);
                return new AdMobBannerCreativeAdapter(lineItem,
                    creativeAdapterDelegate,
                    adReportService,
                    adConfiguration,
                    maxAdWidth,
                    maxAdHeight
                );
            case CreativeInterstitialAdapter:
                return new AdMobInterstitialCreativeAdapter(lineItem, creativeAdapterDelegate,
                    adReportService);
            case CreativeRewardedAdapter:
                return new AdMobRewardedCreativeAdapter(lineItem, creativeAdapterDelegate, adReportService, adConfiguration);
        }

        return null;
    }
}
