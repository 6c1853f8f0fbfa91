/*
 * Adapts a Chartboost Helium banner to the SDK's creative adapter contract, with the banner size
 * fixed once at construction from the requested width and height. Loading destroys any previous
 * banner, sets mPlacementName, calls subscribeIlrd, builds a new HeliumBannerAd with its listener,
 * and then loads it. The listener sends cache results to the delegate, clicks to onAdClick and
 * impressions to the report service. showAd hands the banner to the container, and onReusedAd
 * clears and reloads the same banner instance.
 */
package com.meldelix.sdk.mobileads.heliumintegration;

import android.content.Context;

import com.chartboost.heliumsdk.ad.HeliumBannerAd;
import com.chartboost.heliumsdk.ad.HeliumBannerAdListener;
import com.chartboost.heliumsdk.domain.ChartboostMediationAdException;
import com.meldelix.sdk.mobileads.AdConfiguration;
import com.meldelix.sdk.mobileads.AdContainer;
import com.meldelix.sdk.mobileads.AdReportService;
import com.meldelix.sdk.mobileads.CreativeAdapterDelegate;
import com.meldelix.sdk.mobileads.model.LineItem;
import com.meldelix.sdk.mobileads.util.BannerAdSizes;

import java.util.Map;

public class HeliumBannerCreativeAdapter extends BaseHeliumCreativeAdapter {

    private static final String LOG_TAG = HeliumBannerCreativeAdapter.class.getSimpleName();

    private HeliumBannerAd mBannerAd;
    /**
     * Every banner this adapter creates uses this size; it never changes after construction.
     */
    private final HeliumBannerAd.HeliumBannerSize mRequestedBannerSize;

    HeliumBannerCreativeAdapter(final LineItem ad, final CreativeAdapterDelegate delegate, AdReportService reportService,
                                final AdConfiguration adConfiguration, int adWidth, int adHeight) {
        super(ad, delegate, reportService, adConfiguration);

        mRequestedBannerSize = mapAdWidthAndHeightToHeliumBannerAdSize(adWidth, adHeight);
    }

    @Override
    public void loadAd(final Context activityContext) {

        // Without a delegate no load result could be reported, so nothing is loaded and any
        // existing banner is kept.
        if (mDelegate == null) {
            return;
        }

        // Order matters: initLoadAd sets mPlacementName, which createAd passes to the banner
        // constructor.
        initLoadAd();

        mBannerAd = createAd(activityContext);

        loadAd();
    }

    @Override
    public void showAd(AdContainer container) {
        // The container is stored even when there is no banner to show.
        mContainer = container;
        if (mBannerAd != null) {
            logDebug(LOG_TAG, "showAd", mBannerAd);
            mContainer.showAd(mBannerAd);
        }
        else {
            logDebug(LOG_TAG, "showAd: no banner ad");
        }
    }

    @Override
    public void onReusedAd(LineItem ad) {
        logDebug(LOG_TAG, "onReusedAd");
        // Reuse keeps the same HeliumBannerAd instance, clearing it and loading again; without a
        // banner nothing happens.
        if (mBannerAd != null) {
            clearAd();
            loadAd();
        }
    }

    @Override
    public Long getBannerAdSize() {

        // Returns null until a banner exists and reports a size; the width and height are then
        // packed into one long by BannerAdSizes.
        if (mBannerAd == null || mBannerAd.getSize() == null) {
            return null;
        }

        return BannerAdSizes.convertAdSizeToLong(mBannerAd.getSize().getWidth(), mBannerAd.getSize().getHeight());

    }

    @Override
    protected String getReportingAdType() {
        return ":BAN";
    }

    @Override
    protected void unsubscribeIlrd() {
        // do nothing
    }

    private void initLoadAd() {
        // Destroying first leaves at most one live banner per adapter, so each load starts from a
        // new instance.
        destroyHeliumAd();

        mPlacementName = getPlacementName();

        subscribeIlrd();

        logDebug(LOG_TAG, "initLoadAd");
    }

    protected void destroyHeliumAd() {
        if (mBannerAd != null) {
            logDebug(LOG_TAG, "Destroyed an existing Helium banner ad", mBannerAd);

            // clearAd runs before destroy and before the field is nulled, because clearAd
            // dereferences mBannerAd.
            clearAd();
            mBannerAd.destroy();
            mBannerAd = null;
        }
    }

    private HeliumBannerAd createAd(Context activityContext) {
        return new HeliumBannerAd(activityContext, mPlacementName, mRequestedBannerSize, createHeliumBannerAdListener());
    }

    private HeliumBannerAdListener createHeliumBannerAdListener() {
        return new HeliumBannerAdListener() {
            @Override
            public void onAdCached(String placementName, String loadId, Map<String, String> winningBidInfo, ChartboostMediationAdException error) {
                // A non-null error means the cache failed; only the error string reaches the
                // delegate, and loadId and bid info are not stored.
                if (error != null) {
                    // Ad load failed.
                    String errorStr = heliumErrorToString(error);

                    logError(LOG_TAG, "Ad cache failed for placement: " + placementName + ". " + errorStr);

                    if (mDelegate != null) {
                        mDelegate.onFailedToLoadAd(HeliumBannerCreativeAdapter.this, errorStr);
                    }
                } else {
                    // Ad load successful
                    logDebug(LOG_TAG, "Ad cached for placement: " + placementName
                             + ", with loadId " + loadId
                             + ", and winningBidInfo " + winningBidInfo);

                    // Stored before onLoadedAd, so the delegate's handling can already read the
                    // request ID and winning bid info.
                    setRequestIdAndWinningBidInfo(loadId, winningBidInfo);

                    if (mDelegate != null) {
                        mDelegate.onLoadedAd(HeliumBannerCreativeAdapter.this);
                    }
                }
            }

            @Override
            public void onAdClicked(String placementName) {
                onAdClick(placementName);
            }

            @Override
            public void onAdImpressionRecorded(String placementName) {
                logDebug(LOG_TAG, "Ad impression recorded for placement: " + placementName);
                // The impression is reported with the network request ID, network type and ad
                // group ID.
                mReportService.reportBannerExpandDetails(mAd, getNetworkRequestID(), getNetworkType(), getAdGroupId());
            }
        };
    }

    /**
     * Both dimensions must match exactly; leaderboard width with medium height, or any other
     * unmatched pair, falls through to STANDARD.
     */
    private HeliumBannerAd.HeliumBannerSize mapAdWidthAndHeightToHeliumBannerAdSize(int adWidth, int adHeight) {
        boolean isLeaderboard = adWidth == BannerAdSizes.LEADERBOARD_WIDTH
                   && adHeight == BannerAdSizes.LEADERBOARD_HEIGHT;
        boolean isMediumSize = adWidth == BannerAdSizes.MEDIUM_WIDTH
                   && adHeight == BannerAdSizes.MEDIUM_HEIGHT;

        if (isLeaderboard) {
            return HeliumBannerAd.HeliumBannerSize.LEADERBOARD;
        } else if (isMediumSize) {
            return HeliumBannerAd.HeliumBannerSize.MEDIUM;
        } else {
            return HeliumBannerAd.HeliumBannerSize.STANDARD;
        }
    }

    private void loadAd() {
        // Without a banner there is nothing to load, so it returns quietly.
        if (mBannerAd == null) {
            return;
        }

        logDebug(LOG_TAG, "loadAd", mBannerAd);

        // The banner's own keywords go to setKeywords right before load, so they match this
        // request.
        setKeywords(mBannerAd.getKeywords());
        mBannerAd.load();
    }

    private void clearAd() {
        // Needs a non-null mBannerAd; each caller checks it first.
        mBannerAd.clearAd();
    }

}
