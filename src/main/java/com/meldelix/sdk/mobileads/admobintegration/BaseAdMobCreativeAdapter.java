/*
 * The base of the adapters that show a line item through Google Mobile Ads (AdMob or GAM), its
 * content's VIC being the ad unit id: the ad request, the network named by the mediation adapter
 * that served the ad, clicks, and the revenue of the ad's paid event. An adapter whose ad has no
 * view of its own (full screen) shows it directly.
 */
package com.meldelix.sdk.mobileads.admobintegration;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.meldelix.sdk.mobileads.AdConfiguration;
import com.meldelix.sdk.mobileads.AdReportService;
import com.meldelix.sdk.mobileads.BaseCreativeAdapter;
import com.meldelix.sdk.mobileads.CreativeAdapterDelegate;
import com.meldelix.sdk.mobileads.model.LineItem;

public abstract class BaseAdMobCreativeAdapter extends BaseCreativeAdapter {
    private static final String AD_NETWORK_TYPE_ADMOB = "AdMob";
    private static final String ADAPTER_SUFFIX = "MediationAdapter";

    protected AdValue mRevenueData;

    BaseAdMobCreativeAdapter(LineItem ad, CreativeAdapterDelegate delegate, AdReportService reportService) {
        this(ad, delegate, reportService, null);
    }

    BaseAdMobCreativeAdapter(LineItem ad, CreativeAdapterDelegate delegate, AdReportService reportService,
                             AdConfiguration adConfiguration) {
        super(ad, delegate, reportService, null, adConfiguration);
    }

    @Override
    public boolean isDirect() {
        return getContent() == null;
    }

    protected AdRequest createAdMobRequest(String contentUrl) {
        AdRequest.Builder builder = new AdRequest.Builder();
        if (contentUrl != null) {
            builder.setContentUrl(contentUrl);
        }
        return builder.build();
    }

    /**
     * The network of a mediation adapter class, such as AppLovin for
     * com.google.ads.mediation.applovin.AppLovinMediationAdapter; AdMob for Google's own ads.
     */
    protected String getNetworkType(String mediationAdapterClassName) {
        if (mediationAdapterClassName == null || mediationAdapterClassName.isEmpty()) {
            return AD_NETWORK_TYPE_ADMOB;
        }
        String name = mediationAdapterClassName.substring(mediationAdapterClassName.lastIndexOf('.') + 1);
        return name.endsWith(ADAPTER_SUFFIX) ? name.substring(0, name.length() - ADAPTER_SUFFIX.length()) : name;
    }

    protected void onAdClicked() {
        mReportService.reportClick(mAd, null);
        mReportService.reportClickDetails(mAd, getNetworkRequestID(), getNetworkType(), getAdGroupId());
        if (mDelegate != null) {
            mDelegate.onClickedAd(this);
        }
    }

    @Override
    public Double getRevenue() {
        return mRevenueData == null ? null : mRevenueData.getValueMicros() / 1000000d;
    }

    @Override
    public String getPrecision() {
        return mRevenueData == null ? null : String.valueOf(mRevenueData.getPrecisionType());
    }

    @Override
    public void clearRevenueData() {
        mRevenueData = null;
    }
}
