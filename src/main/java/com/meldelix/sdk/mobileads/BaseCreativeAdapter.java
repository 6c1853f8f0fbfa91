/*
 * The base of the creative adapters: the line item and its first content, the delegate, report
 * service and configuration, and the defaults of an own (not mediated) creative that shows in a
 * container: no network details, no revenue data.
 */
package com.meldelix.sdk.mobileads;

import android.text.TextUtils;
import android.view.View;

import com.meldelix.sdk.mobileads.model.AdContent;
import com.meldelix.sdk.mobileads.model.LineItem;
import com.meldelix.sdk.mobileads.util.AdLog;

import org.json.JSONObject;

/**
 * Subclasses supply loadAd and whatever else their creative needs; every other CreativeAdapter
 * hook here has a no-op, false or null default.
 */
public abstract class BaseCreativeAdapter implements CreativeAdapter {
    private static final String LOG_TAG = BaseCreativeAdapter.class.getSimpleName();

    /**
     * mAd and mContent are not final because onReusedAd swaps them; both are set together, with
     * mContent the first content of mAd.
     */
    protected LineItem mAd;
    protected AdContent mContent;
    protected final CreativeAdapterDelegate mDelegate;
    protected final AdReportService mReportService;
    protected final FacebookDelegate mFacebookDelegate;
    protected final AdConfiguration mConfig;
    /**
     * Set by showAd and cleared by destroyAd, so it is null whenever nothing is showing.
     */
    protected AdContainer mContainer;

    protected BaseCreativeAdapter(LineItem ad, CreativeAdapterDelegate delegate, AdReportService reportService,
                                  FacebookDelegate facebookDelegate, AdConfiguration config) {
        mAd = ad;
        // A null line item leaves the content null, so validateAd reports "No line item" instead
        // of the constructor throwing.
        mContent = ad != null ? ad.getFirstAdContent() : null;
        mDelegate = delegate;
        mReportService = reportService;
        mFacebookDelegate = facebookDelegate;
        mConfig = config;
    }

    @Override
    public LineItem getLineItem() {
        return mAd;
    }

    /**
     * Invalid without a line item, or without content or a payload.
     */
    @Override
    public AdValidation validateAd() {
        // The checks run in order and only the first failure is kept. An empty payload fails only
        // when the vic is also empty, so content with payload "" and vic "x" is still valid.
        AdValidation validation = new AdValidation();
        if (mAd == null) {
            validation.errorMessage = "No line item";
        } else if (mContent == null) {
            validation.errorMessage = "Line item " + mAd.getLineItemId() + " has no content";
        } else if (TextUtils.isEmpty(mContent.getPayload()) && TextUtils.isEmpty(mContent.getVic())) {
            validation.errorMessage = "Line item " + mAd.getLineItemId() + " has an empty payload";
        }
        return validation;
    }

    @Override
    public boolean isDirect() {
        // Returning false makes the controller hand this adapter a container through showAd rather
        // than calling showDirectAd.
        return false;
    }

    @Override
    public void showAd(AdContainer container) {
        // Only stores the container; a subclass adds its own view to it.
        mContainer = container;
    }

    @Override
    public void showDirectAd(String surfaceName) {
        // Only logs, because the controller calls this just for adapters whose isDirect is true.
        AdLog.w(LOG_TAG, "showDirectAd is only for direct adapters");
    }

    @Override
    public void destroyAd() {
        mContainer = null;
    }

    @Override
    public boolean isSafeToReuse() {
        return false;
    }

    @Override
    public boolean isSafeToRotate() {
        return false;
    }

    @Override
    public void onReusedAd(LineItem ad) {
        mAd = ad;
        // Unlike the constructor, there is no null check here: a null line item throws
        // NullPointerException.
        mContent = ad.getFirstAdContent();
    }

    @Override
    public void onAdVisible() {
    }

    @Override
    public void onAdHidden() {
    }

    @Override
    public void doExplicitClick() {
    }

    @Override
    public View getContent() {
        return null;
    }

    @Override
    public Long getBannerAdSize() {
        return null;
    }

    protected String getVic() {
        return mContent != null ? mContent.getVic() : null;
    }

    protected long getCreativeId() {
        // Needs a line item; without one it throws, which createCustomData catches.
        return mAd.getCreativeId();
    }

    protected int getClientId() {
        MeldelixAdsManager.ClientParameters client = MeldelixAdsManager.getInstance().getClientParameters();
        // Falls back to 0 while the manager has no client parameters.
        return client != null ? client.getClientId() : 0;
    }

    /**
     * What a mediation network passes on to the ad engine with a rewarded ad's reward: the app,
     * player, surface and line item, the ad unit and the creative.
     */
    protected String createCustomData(String surfaceName) {
        JSONObject customData = new JSONObject();
        try {
            MeldelixAdsManager.ClientParameters client = MeldelixAdsManager.getInstance().getClientParameters();
            // With Android's org.json, putting a null value removes the key, so appId is left out
            // when there are no client parameters.
            customData.put("appId", client != null ? client.getAppId() : null);
            customData.put("playerId", MeldelixAdsManager.getInstance().getAlternatePlayerId());
            customData.put("surfaceName", surfaceName);
            // With no line item this throws; the catch below keeps appId, playerId and surfaceName
            // and returns them.
            customData.put("lineItemId", mAd.getLineItemId());
            addAdUnitId(customData);
            addCreativeId(customData);
        } catch (Exception e) {
            AdLog.e(LOG_TAG, "Failed to create custom data", e);
        }
        return customData.toString();
    }

    /**
     * These hooks declare throws Exception so a subclass can change the key or value;
     * createCustomData catches any failure.
     */
    protected void addAdUnitId(JSONObject customDataObj) throws Exception {
        customDataObj.put("adUnitId", getVic());
    }

    protected void addCreativeId(JSONObject customDataObj) throws Exception {
        customDataObj.put("creativeId", getCreativeId());
    }

    @Override
    public String getAdGroupId() {
        return null;
    }

    @Override
    public String getAdGroupName() {
        return null;
    }

    @Override
    public String getCountry() {
        return null;
    }

    @Override
    public String getNetworkLineItemId() {
        return null;
    }

    @Override
    public String getNetworkLineItemName() {
        return null;
    }

    @Override
    public String getNetworkName() {
        // The provider id serves as the network name, and getNetworkType returns the same value.
        return mAd != null ? mAd.getProviderId() : null;
    }

    @Override
    public String getNetworkRequestID() {
        return null;
    }

    @Override
    public String getNetworkType() {
        return getNetworkName();
    }

    @Override
    public String getPrecision() {
        return null;
    }

    @Override
    public Double getPublisherRevenue() {
        // A null here makes the controller's getRevenue fall back to the line item's expected
        // revenue.
        return null;
    }

    @Override
    public Double getRevenue() {
        return null;
    }

    /**
     * Nothing to clear, because the base keeps no revenue data.
     */
    @Override
    public void clearRevenueData() {
    }
}
