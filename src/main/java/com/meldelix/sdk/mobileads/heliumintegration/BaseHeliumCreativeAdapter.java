/*
 * Base class for Helium-mediated ad adapters that collects two kinds of per-ad data and serves
 * them through the reporting getters. Winning-bid data arrives through
 * setRequestIdAndWinningBidInfo after a load and fills the partner, line item, auction id and
 * price. Impression-level revenue data arrives as a HeliumIlrdInfo through setIlrdInfo, after
 * subscribeIlrd has run with mPlacementName set. Getters prefer winning-bid values, fall back to
 * the ILRD object, and return null when neither is present. Subclasses set mContext and
 * mPlacementName before loading, then call onAdClick, setKeywords and the ILRD helpers from their
 * callbacks.
 */
package com.meldelix.sdk.mobileads.heliumintegration;

import android.content.Context;
import android.text.TextUtils;

import com.chartboost.heliumsdk.domain.ChartboostMediationAdException;
import com.chartboost.heliumsdk.domain.ChartboostMediationError;
import com.chartboost.heliumsdk.domain.Keywords;
import com.meldelix.sdk.mobileads.AdConfiguration;
import com.meldelix.sdk.mobileads.AdReportService;
import com.meldelix.sdk.mobileads.AdValidation;
import com.meldelix.sdk.mobileads.BaseCreativeAdapter;
import com.meldelix.sdk.mobileads.CreativeAdapterDelegate;
import com.meldelix.sdk.mobileads.mediator.MediatorType;
import com.meldelix.sdk.mobileads.model.LineItem;
import com.meldelix.sdk.mobileads.util.AdLog;

import java.util.Map;

public abstract class BaseHeliumCreativeAdapter extends BaseCreativeAdapter {
    private static final String LOG_TAG = BaseHeliumCreativeAdapter.class.getSimpleName();

    private static final String AD_NETWORK_TYPE_HELIUM = "Helium";

    protected static final String HELIUM_PREFIX = "H";

    // Keys in Helium's winning bid info
    protected static final String WINNING_BID_INFO_PARTNER_ID_KEY = "partner_id";
    protected static final String WINNING_BID_INFO_LINE_ITEM_ID_KEY = "line_item_id";
    protected static final String WINNING_BID_INFO_LINE_ITEM_NAME_KEY = "line_item_name";
    protected static final String WINNING_BID_INFO_AUCTION_ID_KEY = "auction-id";
    protected static final String WINNING_BID_INFO_PRICE_KEY = "price";

    /**
     * Subclasses set these when a load starts. mPlacementName is the ILRD subscription key and
     * appears in log lines, so it reads null before the first load.
     */
    protected Context mContext;
    protected String mPlacementName;
    /**
     * Held until clearRevenueData or the next setIlrdInfo. While null, the revenue, country,
     * precision and ad group name getters return null, and getAdGroupId falls back to the base
     * class.
     */
    protected HeliumIlrdInfo mIlrdInfo;

    /**
     * Only setRequestIdAndWinningBidInfo fills these. Each string is null when its key is missing
     * or empty in the winning bid map.
     */
    private String mNetworkName, mNetworkRequestId, mNetworkLineItemId, mNetworkLineItemName, mAuctionId;
    private Double mPrice;

    @Override
    public boolean isSafeToReuse() {
        return true;
    }

    @Override
    public boolean isDirect() {
        return true;
    }

    @Override
    public boolean isSafeToRotate() {
        return true;
    }

    BaseHeliumCreativeAdapter(LineItem ad, CreativeAdapterDelegate delegate, AdReportService reportService, AdConfiguration config) {
        super(ad, delegate, reportService, null, config);
    }

    @Override
    public void onAdVisible() {
    }

    @Override
    public void onAdHidden() {
    }

    @Override
    public void doExplicitClick() {
        if (AdLog.isEnabled()) {
            logDebug(LOG_TAG, "Explicit click not supported by Helium creative adapters");
        }
    }

    @Override
    public String getAdGroupId() {
        return mIlrdInfo == null ? super.getAdGroupId() : mIlrdInfo.getLineItemId();
    }

    @Override
    public String getAdGroupName() {
        return mIlrdInfo == null ? null : mIlrdInfo.getLineItemName();
    }

    @Override
    public String getCountry() {
        return mIlrdInfo == null ? null : mIlrdInfo.getCountry();
    }

    @Override
    public String getNetworkLineItemId() {
        return mNetworkLineItemId;
    }

    @Override
    public String getNetworkLineItemName() {
        return mNetworkLineItemName;
    }

    @Override
    public String getNetworkName() {
        // The partner id from the winning bid takes priority over the ILRD network name.
        if (mNetworkName != null) {
            return mNetworkName;
        }
        return mIlrdInfo == null ? null : mIlrdInfo.getNetworkName();
    }

    @Override
    public String getNetworkRequestID() {
        return mNetworkRequestId;
    }

    @Override
    public String getNetworkType() {
        // With no network name, the fixed Helium label is used; otherwise the H prefix plus the
        // name. Both end with the subclass suffix, so partner abc with suffix :RWD gives Habc:RWD,
        // and no name gives Helium:RWD. An empty ILRD name is not null and gives just H plus the
        // suffix.
        if (getNetworkName() == null) {
            return AD_NETWORK_TYPE_HELIUM + getReportingAdType();
        }

        return HELIUM_PREFIX + getNetworkName() + getReportingAdType();
    }

    protected String getPlacementName() { return getVic(); }

    @Override
    public String getPrecision() {
        return mIlrdInfo == null ? null : mIlrdInfo.getPrecision();
    }

    @Override
    public Double getPublisherRevenue() {
        // Divides the parsed winning-bid price by a thousand, so a price string of 2.5 gives
        // 0.0025. Returns null if no price was ever parsed.
        return mPrice == null ? null : (mPrice / 1000d);
    }

    protected String getReportingAdType() { return ""; }

    @Override
    public Double getRevenue() {
        return mIlrdInfo == null ? null : mIlrdInfo.getAdRevenue();
    }

    @Override
    public AdValidation validateAd() {
        AdValidation adValidation = super.validateAd();

        // A failed base validation is returned as is. Only a passing result gets the
        // missing-placement message, added when the VIC is null or empty.
        if (!adValidation.isValid()) {
            return adValidation;
        }

        if (TextUtils.isEmpty(getVic())) {
            adValidation.errorMessage = "Helium placement name is missing";
        }

        return adValidation;
    }

    @Override
    public void clearRevenueData() {
        mIlrdInfo = null;
    }

    protected String heliumErrorToString(final ChartboostMediationAdException e) {
        return "Error code: " + e.getChartboostMediationError().getCode() + " Reason: " + e.toString();
    }

    protected String heliumErrorToString(final ChartboostMediationError e) {
        return "Error code: " + e.getCode() + " Reason: " + e.toString();
    }

    protected void logDebug(final String logTag, final String message) {
        logDebug(logTag, message, null);
    }

    /**
     * The placement and hashCode are appended only when an object is given, so lines from
     * different ad instances of one placement can be told apart.
     */
    protected void logDebug(final String logTag, final String message, Object object) {
        final StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(message);

        if (object != null) {
            // Identify the placement and ad instance in the log line
            stringBuilder.append(", placementName: ").append(mPlacementName).append(", ad hashCode: ").append(object.hashCode());
        }

        AdLog.d(logTag, stringBuilder.toString());
    }

    protected void logError(final String logTag, final String message) {
        AdLog.e(logTag, mPlacementName + ", " + message);
    }

    /**
     * Notifies the delegate if there is one, then always reports the click twice. The detailed
     * report uses the request id, network type and ad group id as they stand at click time.
     */
    protected void onAdClick(final String placementName) {
        logDebug(LOG_TAG, "Ad clicked for placement: " + placementName);

        if (mDelegate != null) {
            mDelegate.onClickedAd(this);
        }

        mReportService.reportClick(mAd, null);
        mReportService.reportClickDetails(mAd, getNetworkRequestID(), getNetworkType(), getAdGroupId());
    }

    /**
     * The data is stored before the subscription is dropped and the delegate is notified, so a
     * delegate reading revenue in onReceivedIlrd sees the new values.
     */
    protected void setIlrdInfo(final HeliumIlrdInfo ilrdInfo) {
        logDebug(LOG_TAG, "setIlrdInfo: " + ilrdInfo);

        mIlrdInfo = ilrdInfo;

        unsubscribeIlrd();

        if (mDelegate != null) {
            mDelegate.onReceivedIlrd();
        }
    }

    /**
     * Copies the line item's Helium targeting parameters into the request keywords. Nothing
     * happens without a line item or parameters. A null keywords object, or a pair rejected by
     * keywords.set, is only logged, and the remaining pairs are still tried.
     */
    protected void setKeywords(final Keywords keywords) {
        if (mAd != null) {
            Map<String, String> targetingParams = mAd.getTargetingParams(MediatorType.HELIUM.toString());
            if (!targetingParams.isEmpty()) {
                if (keywords == null) {
                    AdLog.w(LOG_TAG, "Helium Ad keywords object was null");
                } else {
                    for (Map.Entry<String, String> entry : targetingParams.entrySet()) {
                        if (!keywords.set(entry.getKey(), entry.getValue())) {
                            AdLog.w(LOG_TAG, "Helium Ad key-value pair failed, entry: " + entry);
                        }
                    }
                }
            }
        }
    }

    protected void setRequestIdAndWinningBidInfo(final String requestId, final Map<String, String> winningBidInfo) {
        // A null or empty map returns before anything is set. The request id and all earlier
        // values stay as they were, and no auction result is reported.
        if (winningBidInfo == null || winningBidInfo.size() == 0) {
            return;
        }

        mNetworkRequestId = requestId;

        mNetworkName = getNonEmptyStringValueFromMapOrNull(winningBidInfo, WINNING_BID_INFO_PARTNER_ID_KEY);

        mNetworkLineItemId = getNonEmptyStringValueFromMapOrNull(winningBidInfo, WINNING_BID_INFO_LINE_ITEM_ID_KEY);

        mNetworkLineItemName = getNonEmptyStringValueFromMapOrNull(winningBidInfo, WINNING_BID_INFO_LINE_ITEM_NAME_KEY);

        mAuctionId = getNonEmptyStringValueFromMapOrNull(winningBidInfo, WINNING_BID_INFO_AUCTION_ID_KEY);

        // A missing price makes parseDouble throw on null, and a non-numeric one throws
        // NumberFormatException. Both are caught and logged, mPrice becomes null, and the report
        // below still goes out.
        try {
            mPrice = Double.parseDouble(winningBidInfo.get(WINNING_BID_INFO_PRICE_KEY));
        } catch (final Exception e) {
            mPrice = null;
            AdLog.w(LOG_TAG, String.format("Failed to parse the string %s to Double. The price could be missing from the winning bid info JSON.", winningBidInfo.get(WINNING_BID_INFO_PRICE_KEY)));
        }

        mReportService.reportHeliumAuctionResult(mAd, mNetworkLineItemId, mNetworkLineItemName, mAuctionId, mPrice, getNetworkType());
    }

    /** Returns the value for the key, or null if it is missing or empty. */
    private String getNonEmptyStringValueFromMapOrNull(final Map<String, String> map, final String key) {
        final String value = map.get(key);
        return TextUtils.isEmpty(value) ? null : value;
    }

    protected void subscribeIlrd() {
        // Registers this adapter with the HeliumIlrd singleton under the current mPlacementName,
        // which must be set first. unsubscribeIlrd removes the same key.
        HeliumIlrd.getInstance().subscribe(mPlacementName, this);
    }

    protected void unsubscribeIlrd() {
        HeliumIlrd.getInstance().unsubscribe(mPlacementName);
    }
}
