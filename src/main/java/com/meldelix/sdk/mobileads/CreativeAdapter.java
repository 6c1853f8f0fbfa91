/*
 * Loads and shows one line item's creative: the SDK's own (image, video, MRAID) or a mediation
 * network's. A direct adapter shows its ad itself (showDirectAd); the others show it in an
 * AdContainer (showAd). The network and revenue details describe the ad that a network served.
 */
package com.meldelix.sdk.mobileads;

import android.content.Context;
import android.view.View;

import com.meldelix.sdk.mobileads.model.LineItem;

public interface CreativeAdapter {
    LineItem getLineItem();

    AdValidation validateAd();

    void loadAd(Context activityContext);

    boolean isDirect();

    void showAd(AdContainer container);

    void showDirectAd(String surfaceName);

    void destroyAd();

    boolean isSafeToReuse();

    boolean isSafeToRotate();

    void onReusedAd(LineItem ad);

    void onAdVisible();

    void onAdHidden();

    void doExplicitClick();

    View getContent();

    Long getBannerAdSize();

    String getAdGroupId();

    String getAdGroupName();

    String getCountry();

    String getNetworkLineItemId();

    String getNetworkLineItemName();

    String getNetworkName();

    String getNetworkRequestID();

    String getNetworkType();

    String getPrecision();

    Double getPublisherRevenue();

    Double getRevenue();

    void clearRevenueData();
}
