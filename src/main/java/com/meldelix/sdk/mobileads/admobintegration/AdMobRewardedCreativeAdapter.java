/*
 * Shows a rewarded line item through Google Mobile Ads: loads the ad unit, shows it directly, and
 * the reward that the player earns is the ad's credit.
 */
package com.meldelix.sdk.mobileads.admobintegration;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.meldelix.sdk.mobileads.AdConfiguration;
import com.meldelix.sdk.mobileads.AdReportService;
import com.meldelix.sdk.mobileads.CreativeAdapterDelegate;
import com.meldelix.sdk.mobileads.model.LineItem;

/**
 * mRewardedAd is null until a load succeeds, and again after a show failure or destroyAd; every
 * network getter returns null while it is null.
 */
public class AdMobRewardedCreativeAdapter extends BaseAdMobCreativeAdapter {
    private RewardedAd mRewardedAd;
    /**
     * Kept from loadAd because showDirectAd casts it to an Activity, so loadAd must be given an
     * Activity context.
     */
    private Context mContext;

    AdMobRewardedCreativeAdapter(LineItem ad, CreativeAdapterDelegate delegate, AdReportService reportService,
                                 AdConfiguration adConfiguration) {
        super(ad, delegate, reportService, adConfiguration);
    }

    @Override
    public String getNetworkType() {
        // Appends ":RWD" to the network name. For example, an ad served by
        // com.google.ads.mediation.applovin.AppLovinMediationAdapter gives "AppLovin:RWD", and one
        // with no mediation adapter class gives "AdMob:RWD".
        return mRewardedAd == null ? null : getNetworkName() + ":RWD";
    }

    @Override
    public String getNetworkName() {
        // The name comes from the mediation adapter class in the loaded ad's response info,
        // trimmed by the base class's getNetworkType(String).
        return mRewardedAd == null ? null : getNetworkType(mRewardedAd.getResponseInfo().getMediationAdapterClassName());
    }

    @Override
    public String getNetworkRequestID() {
        return mRewardedAd == null ? null : mRewardedAd.getResponseInfo().getResponseId();
    }

    @Override
    public void loadAd(Context activityContext) {
        mContext = activityContext;
        // The content's VIC is the ad unit, and the request has no content URL. The outcome
        // arrives later through this callback, which tells the delegate whether the load succeeded
        // or failed.
        RewardedAd.load(activityContext, getVic(), createAdMobRequest(null), new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd rewardedAd) {
                mRewardedAd = rewardedAd;
                // Each paid event replaces the stored revenue and tells the delegate, which can
                // then read getRevenue and getPrecision.
                rewardedAd.setOnPaidEventListener(value -> {
                    mRevenueData = value;
                    mDelegate.onReceivedIlrd();
                });
                // The full-screen callbacks are set before the delegate hears of the load, so a
                // show started right after onLoadedAd already reports through them.
                rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdClicked() {
                        AdMobRewardedCreativeAdapter.this.onAdClicked();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        mDelegate.onDisplayedDirectAd(AdMobRewardedCreativeAdapter.this);
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError error) {
                        // Dropping the ad turns later showDirectAd calls into no-ops and makes the
                        // network getters return null.
                        mRewardedAd = null;
                        mDelegate.onFailedToDisplayDirectAd(AdMobRewardedCreativeAdapter.this);
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        mDelegate.onDirectAdClosed(AdMobRewardedCreativeAdapter.this);
                    }
                });
                mDelegate.onLoadedAd(AdMobRewardedCreativeAdapter.this);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                mDelegate.onFailedToLoadAd(AdMobRewardedCreativeAdapter.this, error.getMessage());
            }
        });
    }

    @Override
    public void showDirectAd(String surfaceName) {
        if (mRewardedAd != null) {
            // Credit comes only from the earned-reward listener, not from dismissal. With no
            // loaded ad, nothing is shown and the delegate hears nothing.
            mRewardedAd.show((Activity) mContext, reward -> mDelegate.onIncentivizedAdCredit());
        }
    }

    @Override
    public void destroyAd() {
        // Clears the ad and its revenue so the getters report null once the adapter is destroyed.
        mRewardedAd = null;
        mRevenueData = null;
        super.destroyAd();
    }
}
