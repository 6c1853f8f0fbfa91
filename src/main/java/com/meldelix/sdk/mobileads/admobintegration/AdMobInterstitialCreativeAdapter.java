/*
 * Loads and shows an AdMob full-screen interstitial for one line item, passing load, display,
 * dismiss, click and paid events to the delegate. loadAd stores the context, drops any earlier ad,
 * builds a request with createAdMobRequest and starts InterstitialAd.load. The load callback
 * stores the loaded ad and attaches paid-event and full-screen callbacks before telling the
 * delegate it loaded. showDirectAd then shows the stored ad, using the context as an Activity.
 * Dismissal, a failed show and a failed load all clear the stored ad, so showDirectAd only logs
 * until a new load succeeds.
 */
package com.meldelix.sdk.mobileads.admobintegration;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.meldelix.sdk.mobileads.AdContainer;
import com.meldelix.sdk.mobileads.AdReportService;
import com.meldelix.sdk.mobileads.CreativeAdapterDelegate;
import com.meldelix.sdk.mobileads.model.LineItem;
import com.meldelix.sdk.mobileads.util.AdLog;

import java.util.Locale;

/**
 * Adapter for the AdMob plugin to display an interstitial
 */
public class AdMobInterstitialCreativeAdapter extends BaseAdMobCreativeAdapter {

    private static final String LOG_TAG = AdMobInterstitialCreativeAdapter.class.getSimpleName();

    /**
     * Set only by a successful load. It is cleared on dismissal, a failed show, a failed load, a
     * new loadAd or destroyAd, and null means nothing is ready to show.
     */
    private InterstitialAd mInterstitialAd;
    private AdRequest mAdMobRequest;
    /**
     * Context given to loadAd; used for loading and cast to Activity in showDirectAd, so it must
     * be an Activity for showing to work.
     */
    private Context mContext;

    /**
     * Constructor
     *
     * @param ad            The LineItem model with the configuration of Ad
     * @param delegate      The CreativeAdapterDelegate object to send ad events to
     * @param reportService The AdReportService object to report ad events to
     */
    AdMobInterstitialCreativeAdapter(LineItem ad, CreativeAdapterDelegate delegate, AdReportService reportService) {
        // No AdConfiguration is passed to the base class, unlike the banner adapter.
        super(ad, delegate, reportService);
    }

    @Override
    public String getNetworkType() {
        String networkType = null;
        if (mInterstitialAd != null) {
            // ':I12' marks the interstitial format on the mapped network type; the result is null
            // while no ad is loaded.
            networkType = super.getNetworkType(mInterstitialAd.getResponseInfo().getMediationAdapterClassName()) + ":I12";
        }

        return networkType;
    }

    @Override
    public String getNetworkName() {
        String networkName = null;
        if (mInterstitialAd != null) {
            networkName = super.getNetworkType(mInterstitialAd.getResponseInfo().getMediationAdapterClassName());
        }

        return networkName;
    }

    @Override
    public String getNetworkRequestID() {
        String networkRequestID = null;

        if (mInterstitialAd != null) {
            // The request id comes from the loaded ad's response info, so it is null until a load
            // succeeds.
            networkRequestID = mInterstitialAd.getResponseInfo().getResponseId();
        }

        return networkRequestID;
    }

    @Override
    public void loadAd(final Context activityContext) {
        AdLog.d(LOG_TAG, "loadAd");

        // Keep the context
        this.mContext = activityContext;
        internalLoadAd();
    }


    private void internalLoadAd() {
        AdLog.d(LOG_TAG, "internalLoadAd");
        this.initializeAdMobInterstitial();

        // Create the AdMob request
        mAdMobRequest = this.createAdMobRequest(null);

        // The request must be built before load(), which reads mAdMobRequest.
        load();

    }

    private void load() {
        // The ad unit comes from the line item content. The result arrives asynchronously in one
        // of the two callbacks below.
        InterstitialAd.load(
            this.mContext,
            mContent.getVic(),
            mAdMobRequest,
            new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd interstitialAd) {
                    // The ad is stored before the callbacks are attached, because the paid-event
                    // lambda, the getters and showDirectAd all read this field.
                    mInterstitialAd = interstitialAd;
                    try {
                        // Any Throwable from registration is caught and logged, so the ad still
                        // reaches onLoadedAd. The lambda parameter shadows the inherited revenue
                        // field, hence the qualified this.
                        mInterstitialAd.setOnPaidEventListener(mRevenueData -> {
                            AdMobInterstitialCreativeAdapter.this.mRevenueData = mRevenueData;
                            AdLog.i(LOG_TAG,
                                String.format(Locale.getDefault(),
                                    "Paid event of value %d microcents in currency %s of precision %s%n occurred for ad unit %s from ad network %s.",
                                    mRevenueData.getValueMicros(),
                                    mRevenueData.getCurrencyCode(),
                                    mRevenueData.getPrecisionType(),
                                    mInterstitialAd.getAdUnitId(), mInterstitialAd.getResponseInfo().getMediationAdapterClassName()));
                                if (mDelegate != null) {
                                mDelegate.onReceivedIlrd();
                            }
                        });
                    } catch (Throwable e) {
                        AdLog.e(LOG_TAG, "Failed to invoke setOnPaidEventListener, e=" + e.getMessage());
                    }

                    mInterstitialAd.setFullScreenContentCallback(
                        new FullScreenContentCallback() {
                            @Override
                            public void onAdClicked() {
                                AdMobInterstitialCreativeAdapter.this.onAdClicked();
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                AdLog.d(LOG_TAG, "onAdDismissedFullScreenContent");
                                // Clearing the ad after dismissal stops showDirectAd from showing
                                // it again; a new loadAd is needed first.
                                mInterstitialAd = null;
                                if (mDelegate != null) {
                                    mDelegate.onDirectAdClosed(AdMobInterstitialCreativeAdapter.this);
                                }
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError error) {
                                AdLog.e(LOG_TAG, "onAdFailedToShowFullScreenContent, error code = " + error.getCode());
                                // A failed show also discards the ad, and the delegate is told
                                // that display failed rather than load.
                                mInterstitialAd = null;
                                if (mDelegate != null) {
                                    mDelegate.onFailedToDisplayDirectAd(AdMobInterstitialCreativeAdapter.this);
                                }
                            }

                            @Override
                            public void onAdImpression() {
                                AdLog.d(LOG_TAG, "onAdImpression");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                AdLog.d(LOG_TAG, "onAdShowedFullScreenContent");
                                if (mDelegate != null) {
                                    mDelegate.onDisplayedDirectAd(AdMobInterstitialCreativeAdapter.this);
                                }
                            }
                        }
                    );
                    AdLog.d(LOG_TAG, "onAdLoaded");

                    if (mDelegate != null) {
                        mDelegate.onLoadedAd(AdMobInterstitialCreativeAdapter.this);
                    }
                }

                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    // Domain, code and message are joined into one string, e.g. 'domain: D, code:
                    // N, message: M', which is both logged and passed to the delegate.
                    String message = String.format(Locale.getDefault(),
                        "domain: %s, code: %d, message: %s",
                        adError.getDomain(), adError.getCode(), adError.getMessage());
                    AdLog.e(LOG_TAG, "onAdFailedToLoad, error = " + message);
                    mInterstitialAd = null;
                    if (mDelegate != null) {
                        mDelegate.onFailedToLoadAd(AdMobInterstitialCreativeAdapter.this, message);
                    }
                }
            }
        );
    }

    private void initializeAdMobInterstitial() {

        AdLog.d(LOG_TAG, "initializeAdMobInterstitial");
        // Drop the reference to the old interstitial
        if (this.mInterstitialAd != null) {
            // Only the reference is dropped, so getters return null until the new load completes.
            this.mInterstitialAd = null;
        }
    }

    @Override
    public void destroyAd() {
        // Revenue data is only cleared when an ad was held; the base class cleanup always runs.
        if (this.mInterstitialAd != null) {
            this.mInterstitialAd = null;
            mRevenueData = null;
        }

        super.destroyAd();
    }

    @Override
    public void showDirectAd(String surfaceName) {
        AdLog.d(LOG_TAG, "showDirectAd");

        // Show the interstitial ad
        if (this.mInterstitialAd != null) {
            // The stored context is cast to Activity here. When no ad is loaded, showing is
            // skipped and only a log line is written.
            this.mInterstitialAd.show((Activity) this.mContext);
        } else {
            AdLog.d(LOG_TAG, "The interstitial ad wasn't ready yet.");
        }
    }

    // Interstitials are shown through showDirectAd, not in a container
    @Override
    public void showAd(AdContainer container) {
    }
}
