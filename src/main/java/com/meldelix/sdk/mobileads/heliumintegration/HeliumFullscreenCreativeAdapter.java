/*
 * Loads and shows Helium fullscreen ads, rewarded or not, for one line item. loadAd invalidates
 * any held ad, records the context and placement name, subscribes for ILRD data and starts a load.
 * The load listener stores the ad and its winning bid info, then tells the delegate. showDirectAd
 * shows the stored ad with the context saved at load time, so it has to follow a successful load.
 * The load-time listener forwards clicks, closes and rewards to the delegate, and the held ad is
 * invalidated after each show result and again on close.
 */
package com.meldelix.sdk.mobileads.heliumintegration;

import android.content.Context;

import com.chartboost.heliumsdk.HeliumSdk;
import com.chartboost.heliumsdk.ad.ChartboostMediationAdLoadRequest;
import com.chartboost.heliumsdk.ad.ChartboostMediationAdShowResult;
import com.chartboost.heliumsdk.ad.ChartboostMediationFullscreenAd;
import com.chartboost.heliumsdk.ad.ChartboostMediationFullscreenAdListener;
import com.chartboost.heliumsdk.ad.ChartboostMediationFullscreenAdLoadListener;
import com.chartboost.heliumsdk.ad.ChartboostMediationFullscreenAdLoadResult;
import com.chartboost.heliumsdk.ad.ChartboostMediationFullscreenAdShowListener;
import com.chartboost.heliumsdk.domain.ChartboostMediationAdException;
import com.chartboost.heliumsdk.domain.ChartboostMediationError;
import com.chartboost.heliumsdk.domain.Keywords;
import com.meldelix.sdk.mobileads.AdConfiguration;
import com.meldelix.sdk.mobileads.AdContainer;
import com.meldelix.sdk.mobileads.AdReportService;
import com.meldelix.sdk.mobileads.CreativeAdapterDelegate;
import com.meldelix.sdk.mobileads.model.LineItem;

import org.json.JSONObject;

public class HeliumFullscreenCreativeAdapter extends BaseHeliumCreativeAdapter {
    private static final String LOG_TAG = HeliumFullscreenCreativeAdapter.class.getSimpleName();

    /**
     * Set only by a load result: the loaded ad on success, null on an error.
     */
    private ChartboostMediationFullscreenAd mFullscreenAd;
    /**
     * Fixed at construction. It selects the reporting suffix, whether custom data is attached
     * before showing, and whether a close also asks the delegate to close the adapter.
     */
    private final boolean mIsRewarded;

    HeliumFullscreenCreativeAdapter(final LineItem ad, final CreativeAdapterDelegate delegate, final AdReportService reportService, AdConfiguration adConfiguration, final boolean isRewarded) {
        super(ad, delegate, reportService, adConfiguration);
        mIsRewarded = isRewarded;
    }

    @Override
    protected void addAdUnitId(JSONObject customDataObj) throws Exception {
        // Uses the line item's VIC rather than mPlacementName, so the value is available even
        // before a load.
        customDataObj.put("adUnitId", getPlacementName());
    }

    @Override
    protected void addCreativeId(JSONObject customDataObj) throws Exception {
        customDataObj.put("creativeId", getCreativeId());
    }

    /**
     * Null-safe. It invalidates the given ad but does not clear mFullscreenAd.
     */
    private void destroyHeliumAd(final ChartboostMediationFullscreenAd ad) {
        if (ad != null) {
            logDebug(LOG_TAG, "Destroyed an existing Helium fullscreen ad", ad);

            ad.invalidate();
        }
    }

    @Override
    public void destroyAd() {
        logDebug(LOG_TAG, "destroyAd");

        destroyHeliumAd(mFullscreenAd);

        super.destroyAd();
    }

    @Override
    protected String getReportingAdType() {
        // The base class appends this suffix to the network type, for example H, then the partner
        // name, then :I12 for a non-rewarded ad.
        return mIsRewarded ? ":RWD" : ":I12";
    }

    protected void initLoadAd(final Context context, final ChartboostMediationFullscreenAd ad) {
        // Invalidates the previously loaded ad before the adapter is reused, then sets mContext
        // and mPlacementName. subscribeIlrd needs mPlacementName already set.
        destroyHeliumAd(ad);

        mContext = context;
        mPlacementName = getPlacementName();

        subscribeIlrd();

        logDebug(LOG_TAG, "initLoadAd");
    }

    @Override
    public void loadAd(final Context context) {
        // Without a delegate, nothing is loaded and no callback fires.
        if (mDelegate == null) {
            return;
        }

        initLoadAd(context, mFullscreenAd);

        // The request starts with a fresh Keywords object, which setKeywords fills from the line
        // item's targeting parameters before the request is sent.
        final ChartboostMediationAdLoadRequest chartboostMediationAdLoadRequest = new ChartboostMediationAdLoadRequest(mPlacementName, new Keywords());

        setKeywords(chartboostMediationAdLoadRequest.getKeywords());

        // The first listener handles the loaded ad's events for its whole life; the second
        // receives the single load result.
        HeliumSdk.loadFullscreenAdFromJava(context, chartboostMediationAdLoadRequest, new ChartboostMediationFullscreenAdListener() {
            @Override
            public void onAdClicked(final ChartboostMediationFullscreenAd ad) {
                onAdClick(mPlacementName);
            }

            @Override
            public void onAdClosed(final ChartboostMediationFullscreenAd ad, final ChartboostMediationAdException error) {
                if (error != null) {
                    logError(LOG_TAG, "Ad closed with error for placement: " + mPlacementName + ". " + heliumErrorToString(error));
                } else {
                    logDebug(LOG_TAG, "Ad closed for placement: " + mPlacementName);
                }

                if (mDelegate != null) {
                    // Rewarded ads also ask the delegate to close the adapter, before the shared
                    // closed callback.
                    if (mIsRewarded) {
                        mDelegate.onCreativeAdapterRequestClose(HeliumFullscreenCreativeAdapter.this);
                    }

                    mDelegate.onDirectAdClosed(HeliumFullscreenCreativeAdapter.this);
                }

                // Invalidates the ad that closed, which a newer load may have replaced in
                // mFullscreenAd.
                destroyHeliumAd(ad);
            }

            @Override
            public void onAdExpired(final ChartboostMediationFullscreenAd ad) {
                logDebug(LOG_TAG, "Ad expired for placement: " + mPlacementName);
            }

            @Override
            public void onAdImpressionRecorded(final ChartboostMediationFullscreenAd ad) {
                logDebug(LOG_TAG, "Ad recorded impression for placement: " + mPlacementName);
            }

            @Override
            public void onAdRewarded(final ChartboostMediationFullscreenAd ad) {
                logDebug(LOG_TAG, "Ad rewarded user for placement: " + mPlacementName);

                if (mDelegate != null) {
                    mDelegate.onIncentivizedAdCredit();
                }
            }
        }, new ChartboostMediationFullscreenAdLoadListener() {
            @Override
            public void onAdLoaded(final ChartboostMediationFullscreenAdLoadResult chartboostMediationFullscreenAdLoadResult) {
                // An error clears the held ad and passes the formatted code and reason to the
                // delegate.
                final ChartboostMediationError error = chartboostMediationFullscreenAdLoadResult.getError();

                if (error != null) {
                    mFullscreenAd = null;

                    final String errorDescription = heliumErrorToString(error);
                    logError(LOG_TAG, "Ad load failed for placement: " + mPlacementName + ". " + errorDescription);

                    if (mDelegate != null) {
                        mDelegate.onFailedToLoadAd(HeliumFullscreenCreativeAdapter.this, errorDescription);
                    }
                } else {
                    final String requestId = chartboostMediationFullscreenAdLoadResult.getLoadId();
                    final ChartboostMediationFullscreenAd ad = chartboostMediationFullscreenAdLoadResult.getAd();
                    // The delegate is told the ad loaded whenever there is no error, whether or
                    // not an ad object came back. Only a non-null ad is stored and has its winning
                    // bid recorded.
                    if (ad != null) {
                        mFullscreenAd = ad;
                        setRequestIdAndWinningBidInfo(requestId, ad.getWinningBidInfo());

                        logDebug(LOG_TAG, "Ad loaded for placement: " + mPlacementName + ", with loadId: " + requestId + ", and winningBidInfo: " + ad.getWinningBidInfo());
                    }

                    if (mDelegate != null) {
                        mDelegate.onLoadedAd(HeliumFullscreenCreativeAdapter.this);
                    }
                }
            }
        });
    }

    @Override
    public void showAd(final AdContainer container) {
        // Fullscreen ads are shown through showDirectAd
    }

    @Override
    public void showDirectAd(final String viewController) {
        logDebug(LOG_TAG, "showDirectAd");

        // Without a loaded ad, this only logs and the delegate gets no callback.
        if (mFullscreenAd != null) {
            if (mIsRewarded) {
                // Only rewarded ads get custom data, built for the given view controller, before
                // showing.
                mFullscreenAd.setCustomData(createCustomData(viewController));
            }

            mFullscreenAd.showFullscreenAdFromJava(mContext, new ChartboostMediationFullscreenAdShowListener() {
                @Override
                public void onAdShown(final ChartboostMediationAdShowResult chartboostMediationAdShowResult) {
                    final ChartboostMediationError error = chartboostMediationAdShowResult.getError();
                    if (error != null) {
                        logError(LOG_TAG, "Ad show failed for placement: " + mPlacementName + ". " + heliumErrorToString(error));

                        if (mDelegate != null) {
                            mDelegate.onFailedToDisplayDirectAd(HeliumFullscreenCreativeAdapter.this);
                        }
                    } else {
                        logDebug(LOG_TAG, "Ad shown for placement: " + mPlacementName);

                        if (mDelegate != null) {
                            mDelegate.onDisplayedDirectAd(HeliumFullscreenCreativeAdapter.this);
                        }
                    }

                    // Runs after either outcome, so the ad is invalidated as soon as its show
                    // result arrives.
                    destroyHeliumAd(mFullscreenAd);
                }
            });
        } else {
            logDebug(LOG_TAG, "Wasn't ready yet");
        }
    }
}
