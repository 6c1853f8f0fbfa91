/*
 * Loads and shows an AdMob banner for one line item, passing load, click, expand, collapse and
 * paid events to the delegate and report service. loadAd stores the context and rebuilds the
 * AdView. Any previous view is destroyed, and a new one is handed to the delegate, sized, given
 * the line item's ad unit and a listener, then loaded with a request from createAdMobRequest.
 * showAd later puts that view into a container. Network type, name, request id and banner size are
 * read from the current view and its response info, so they are null before a view exists or a
 * response arrives.
 */
package com.meldelix.sdk.mobileads.admobintegration;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;
import com.meldelix.sdk.mobileads.AdConfiguration;
import com.meldelix.sdk.mobileads.AdContainer;
import com.meldelix.sdk.mobileads.AdReportService;
import com.meldelix.sdk.mobileads.ClientId;
import com.meldelix.sdk.mobileads.CreativeAdapterDelegate;
import com.meldelix.sdk.mobileads.model.LineItem;
import com.meldelix.sdk.mobileads.util.AdLog;
import com.meldelix.sdk.mobileads.util.BannerAdSizes;
import com.meldelix.sdk.mobileads.util.ZMobileAdUtils;

import java.util.Locale;

/**
 * Adapter for the AdMob plugin to display a banner
 */
public class AdMobBannerCreativeAdapter extends BaseAdMobCreativeAdapter {

    private static final String LOG_TAG = AdMobBannerCreativeAdapter.class.getSimpleName();

    /**
     * The live banner view: replaced on every loadAd and set to null by destroyAd, which is why
     * every getter checks it for null first.
     */
    private AdView mAdMobBannerView;
    private AdRequest mAdMobRequest;
    /**
     * Context given to loadAd; used to build the AdView and the adaptive size, and cast to
     * Activity for the tablet orientation check.
     */
    private Context mContext;
    /**
     * Bounds for the banner in the units AdSize reports. A standard size equal to both bounds
     * counts as the default and skips adaptive sizing.
     */
    private int mMaxWidth;
    private int mMaxHeight;

    /**
     * Constructor
     *
     * @param ad            The LineItem model with the configuration of Ad
     * @param delegate      The CreativeAdapterDelegate object to send ad events to
     * @param reportService The AdReportService object to report ad events to
     */
    AdMobBannerCreativeAdapter(LineItem ad, CreativeAdapterDelegate delegate, AdReportService reportService,
                               AdConfiguration adConfiguration, int maxWidth, int maxHeight) {
        super(ad, delegate, reportService, adConfiguration);
        this.mMaxWidth = maxWidth;
        this.mMaxHeight = maxHeight;
    }

    @Override
    public View getContent() {
        return mAdMobBannerView;
    }


    @Override
    public String getNetworkType() {
        ResponseInfo responseInfo = getResponseInfo();

        if (responseInfo != null) {
            // The inherited mapping turns the mediation adapter class name into a network type,
            // and ':BAN' marks the banner format. Returns null when there is no view or no
            // response yet.
            return super.getNetworkType(responseInfo.getMediationAdapterClassName()) + ":BAN";
        }
        return null;
    }


    @Override
    public String getNetworkName() {
        ResponseInfo responseInfo = getResponseInfo();

        if (responseInfo != null) {
            // Same mapping as getNetworkType, without the format suffix.
            return super.getNetworkType(responseInfo.getMediationAdapterClassName());
        }
        return null;
    }


    @Override
    public String getNetworkRequestID() {
        ResponseInfo responseInfo = getResponseInfo();

        if (responseInfo != null) {
            return responseInfo.getResponseId();
        }
        return null;
    }

    @Override
    public Long getBannerAdSize() {
        Long bannerAdSize = null;

        // Returns null before loadAd, after destroyAd, or if the view reports no size. Otherwise
        // width and height are packed into one Long by BannerAdSizes.
        if (mAdMobBannerView != null && mAdMobBannerView.getAdSize() != null) {
            bannerAdSize = BannerAdSizes.convertAdSizeToLong(mAdMobBannerView.getAdSize().getWidth(), mAdMobBannerView.getAdSize().getHeight());
        }

        return bannerAdSize;
    }


    @Override
    public void loadAd(final Context activityContext) {
        AdLog.d(LOG_TAG, "loadAd");

        // Keep the context
        this.mContext = activityContext;

        // mContext must be set before this call, because initializeAdMobBannerView builds the
        // AdView and computes sizes from it.
        internalLoadAd();
    }


    private void internalLoadAd() {
        AdLog.d(LOG_TAG, "internalLoadAd");

        initializeAdMobBannerView();

        // Create the AdMob request
        mAdMobRequest = this.createAdMobRequest(null);

        // Send the request to AdMob with the AdRequest.
        this.mAdMobBannerView.loadAd(mAdMobRequest);
    }


    private void initializeAdMobBannerView() {
        AdLog.d(LOG_TAG, "initializeAdMobBannerView");

        // Free up the old AdMob ad try, to avoid memory leaks
        if (this.mAdMobBannerView != null) {
            // The previous view is destroyed before its reference is overwritten, so each load
            // releases the view it replaces.
            this.mAdMobBannerView.destroy();
        }

        // Create a new AdView object
        this.mAdMobBannerView = new AdView(this.mContext);
        // The delegate receives the view before its size, ad unit and listener are set, and before
        // any load starts.
        mDelegate.onCreatedView(mAdMobBannerView, this);
        setBannerSize();
        // Set the AdMob identifier from the AdMob console
        this.mAdMobBannerView.setAdUnitId(mContent.getVic());

        // Set the ad listeners to the AdView
        this.mAdMobBannerView.setAdListener(new AdListener() {

            // The ad was loaded and is ready to be displayed
            @Override
            public void onAdLoaded() {
                AdLog.d(LOG_TAG, "onAdLoaded");
                try {
                    // The paid-event listener is only registered once the ad has loaded. Any
                    // Throwable from registering it is caught and logged, so onLoadedAd below is
                    // still sent. The lambda parameter shadows the inherited field, so the
                    // qualified this is needed to store the value.
                    mAdMobBannerView.setOnPaidEventListener(mRevenueData -> {
                        AdMobBannerCreativeAdapter.this.mRevenueData = mRevenueData;
                        String adNetwork;
                        ResponseInfo responseInfo = getResponseInfo();
                        if (responseInfo != null) {
                            adNetwork = responseInfo.getMediationAdapterClassName();
                        } else {
                            adNetwork = "";
                        }

                        AdLog.i(LOG_TAG,
                            String.format(Locale.getDefault(),
                                "Paid event of value %d microcents in currency %s of precision %s%n occurred for ad unit %s from ad network %s.",
                                mRevenueData.getValueMicros(),
                                mRevenueData.getCurrencyCode(),
                                mRevenueData.getPrecisionType(),
                                mAdMobBannerView.getAdUnitId(), adNetwork));
                        if (mDelegate != null) {
                            mDelegate.onReceivedIlrd();
                        }
                    });
                } catch (Throwable e) {
                    AdLog.e(LOG_TAG, "Failed to invoke setOnPaidEventListener, e=" + e.getMessage());
                }
                if (mDelegate != null) {
                    mDelegate.onLoadedAd(AdMobBannerCreativeAdapter.this);
                }
            }

            // The ad is unavailable
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                AdLog.e(LOG_TAG, "onAdFailedToLoad, error code = " + error.getCode());
                if (mDelegate != null) {
                    mDelegate.onFailedToLoadAd(AdMobBannerCreativeAdapter.this, error.getMessage());
                }
            }

            // After the AdMob banner is clicked. Opening a full-screen view
            @Override
            public void onAdOpened() {
                // Expand and collapse reports pass the current request id and network type, and
                // either may be null if the view has no response info.
                AdLog.d(LOG_TAG, "onAdOpened");
                // Report that the banner was expanded
                mReportService.reportBannerExpandDetails(mAd, AdMobBannerCreativeAdapter.this.getNetworkRequestID(), AdMobBannerCreativeAdapter.this.getNetworkType(), getAdGroupId());
            }

            // The ad was clicked
            @Override
            public void onAdClicked() {
                AdMobBannerCreativeAdapter.this.onAdClicked();
            }

            // After the AdMob advertising is closed, arriving to the application
            @Override
            public void onAdClosed() {
                AdLog.d(LOG_TAG, "onAdClosed");
                // Report that the banner is no longer expanded
                mReportService.reportBannerCollapseDetails(mAd, AdMobBannerCreativeAdapter.this.getNetworkRequestID(), AdMobBannerCreativeAdapter.this.getNetworkType(), getAdGroupId());
            }
        });
    }


    @Override
    public void showAd(AdContainer container) {
        // The container is kept even when there is no view yet; in that case nothing is shown.
        AdLog.d(LOG_TAG, "showAd");

        // Keep the container
        mContainer = container;

        // Show the view into the provided container
        if (this.mAdMobBannerView != null) {
            mContainer.showAd(this.mAdMobBannerView);
        }
    }


    @Override
    public void onReusedAd(LineItem ad) {
        AdLog.d(LOG_TAG, "onReusedAd");
        // Reloads the existing view, keeping its ad unit, size and listener, with a new request
        // built directly from AdRequest.Builder. Without a view, nothing happens.
        if (mAdMobBannerView != null) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdMobBannerView.loadAd(adRequest);
        }
    }

    @Override
    public void destroyAd() {
        AdLog.d(LOG_TAG, "destroyAd");

        // Revenue data is only cleared when a view existed; the base class cleanup runs in every
        // case.
        if (this.mAdMobBannerView != null) {
            this.mAdMobBannerView.destroy();
            this.mAdMobBannerView = null;
            mRevenueData = null;
        }

        super.destroyAd();
    }


    /**
     * Set banner size.
     */

    private void setBannerSize() {

        // Starts from the device's standard size. If that size matches mMaxWidth by mMaxHeight
        // exactly, it is kept. Otherwise an anchored adaptive size for mMaxWidth is tried, and it
        // is used only if it is valid and no taller than mMaxHeight. Example: a phone with bounds
        // 320x50 keeps BANNER (320x50). With bounds 360x100, an adaptive result 60 high replaces
        // it, while one 120 high falls back to BANNER.
        AdSize adSize = getStandardBannerByDeviceType();

        if (!isDefaultAdSize(adSize)) {
            AdSize dynamicAdSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(mContext, mMaxWidth);
            if (dynamicAdSize == AdSize.INVALID) {
                AdLog.w(LOG_TAG, "Failed to get an adaptive ad size. Cause: the context is null or" +
                    " the device height cannot be determined from the context. Requesting the standard banner.");
            } else if (dynamicAdSize.getHeight() > mMaxHeight) {
                AdLog.w(LOG_TAG,
                    "Failed to get an adaptive ad size. Cause: the adaptive height (" +
                        dynamicAdSize.getHeight() +
                        "dp) is greater than Max Height. Requesting the standard banner.");
            } else {
                adSize = dynamicAdSize;
            }
        }

        AdLog.d(LOG_TAG, "Setting banner ad size to " + adSize.toString() +
            " with default banner ad size 320x50 to avoid Yield Group targeting being filtered out.");

        mAdMobBannerView.setAdSize(adSize);
    }

    private boolean isDefaultAdSize(AdSize adSize) {
        // Both dimensions must match exactly; any difference, larger or smaller, triggers the
        // adaptive attempt.
        return mMaxWidth == adSize.getWidth() && mMaxHeight == adSize.getHeight();
    }

    private AdSize getStandardBannerByDeviceType() {
        // Tablets get LEADERBOARD (728x90) in portrait and MEDIUM_RECTANGLE (300x250) in
        // landscape; any other client id gets BANNER (320x50). The tablet branch casts mContext to
        // Activity, so there the context given to loadAd must be an Activity.
        ClientId clientId = ClientId.findByIntValue(getClientId());
        switch (clientId) {
            case AndroidTablet:
                if (ZMobileAdUtils.isDeviceInPortrait((Activity) mContext)) {
                    return AdSize.LEADERBOARD;
                }
                return AdSize.MEDIUM_RECTANGLE;
            default:
                return AdSize.BANNER;
        }
    }

    /**
     * Returns null until the view exists and AdMob has set response info on it; the network
     * getters and the paid-event log depend on this.
     */
    private ResponseInfo getResponseInfo() {
        ResponseInfo responseInfo = null;

        if (mAdMobBannerView != null) {
            responseInfo = mAdMobBannerView.getResponseInfo();
        }

        return responseInfo;
    }

}
