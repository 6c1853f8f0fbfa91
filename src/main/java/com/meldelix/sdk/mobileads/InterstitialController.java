/*
 * An interstitial ad slot: the full-screen flow of BaseInterstitialController, told to an
 * InterstitialAdDelegate by slot and surface name.
 */
package com.meldelix.sdk.mobileads;

import android.content.Context;

import com.meldelix.sdk.mobileads.model.LineItem;
import com.meldelix.sdk.mobileads.mraid.MRAIDWebView;
import com.meldelix.sdk.mobileads.util.AdLog;

public class InterstitialController extends BaseInterstitialController implements InterstitialAd {
    private static final String LOG_TAG = InterstitialController.class.getSimpleName();

    /**
     * Optional: each notify method checks it for null, so events are dropped until setDelegate is
     * called.
     */
    private InterstitialAdDelegate mDelegate;

    public InterstitialController(Context context, Parameters parameters) {
        super(context, parameters);
    }

    @Override
    public void setDelegate(InterstitialAdDelegate delegate) {
        mDelegate = delegate;
    }

    InterstitialAdDelegate getDelegate() {
        return mDelegate;
    }

    /**
     * Every configuration may be retried for an interstitial slot.
     */
    @Override
    protected boolean canRetryLoadForConfiguration(AdConfiguration configuration) {
        return true;
    }

    /**
     * No extra condition holds back showing an interstitial.
     */
    @Override
    protected boolean shouldShowAd() {
        return true;
    }

    /**
     * Picks an adapter by the line item's creative type and passes this controller as its
     * delegate, so the adapter's callbacks return here.
     */
    @Override
    CreativeAdapter createCreativeAdapter(LineItem adModel) {
        switch (adModel.getAdCreativeType()) {
            case Image:
                return new ImageCreativeAdapter(adModel, ImageCreativeAdapter.PlacementType.Interstitial, this, getReportService());
            case Rich:
                // Line items with internal features access get the internal MRAID adapter. Its
                // constructor takes the Facebook delegate before the report service, the reverse
                // of MRAIDCreativeAdapter's order.
                if (adModel.hasInternalFeaturesAccess()) {
                    return new MRAIDInternalCreativeAdapter(adModel, MRAIDWebView.PlacementType.Interstitial, this,
                            mFacebookDelegate, getReportService(), getConfiguration());
                }
                return new MRAIDCreativeAdapter(adModel, MRAIDWebView.PlacementType.Interstitial, this, getReportService(),
                        mFacebookDelegate, getConfiguration());
            case ThirdParty:
                // Mediation-network creatives go through the base class's third-party handler,
                // which is asked for an interstitial adapter.
                return thirdPartyCreativeHandler(adModel, CreativeAdapterType.CreativeInterstitialAdapter);
            case Video:
                return new VideoCreativeAdapter(adModel, this, getReportService());
            // An unhandled type logs an error and returns null, leaving the missing adapter for
            // the caller to deal with.
            default:
                AdLog.e(LOG_TAG, "CreativeAdapter not implemented for " + adModel.getAdCreativeType());
                return null;
        }
    }

    /**
     * The same as show(false, surfaceName): the ad need not have been precached.
     */
    @Override
    public void show(String surfaceName) {
        show(false, surfaceName);
    }

    @Override
    public void show(boolean precachedOnly, String surfaceName) {
        // Shows on the activity context that the base controller holds.
        show(getActivityContext(), precachedOnly, surfaceName);
    }

    /**
     * The ad's first branded-asset image (its HUD icon's), while it is available.
     */
    @Override
    public String offerImageUrl() {
        // Null when there is no HUD icon.
        BrandedHudIcon icon = getBrandedHudIcon();
        return icon != null ? icon.getUrl() : null;
    }

    /**
     * Pausing and resuming the activity need no action here.
     */
    @Override
    public void onPauseActivity() {
    }

    @Override
    public void onResumeActivity() {
    }

    /**
     * Falls back to full volume (1.0) when no delegate is set.
     */
    public float getVolumeForAd() {
        return mDelegate == null ? 1.0f : mDelegate.getVolumeForAd(getAdSlotName());
    }

    /**
     * Reports the click to the game with the slot and surface names; no super call is made.
     */
    @Override
    public void onClickedAd(CreativeAdapter adapter) {
        if (mDelegate != null) {
            mDelegate.onClickedAd(getAdSlotName(), mSurfaceName);
        }
    }

    @Override
    void notifyDelegateLoadedAd() {
        if (mDelegate != null) {
            mDelegate.onLoadedAd(getAdSlotName());
        }
    }

    @Override
    void notifyDelegateFailedToLoadAd() {
        if (mDelegate != null) {
            mDelegate.onFailedToLoadAd(getAdSlotName());
        }
    }

    @Override
    void notifyDelegateDisplayedAd() {
        if (mDelegate != null) {
            mDelegate.onDisplayedAd(getAdSlotName(), mSurfaceName);
        }
    }

    /**
     * preAdUiRequested is ignored, and continueLoading is always reported as false.
     */
    @Override
    void notifyDelegateFailedToDisplayAd(boolean preAdUiRequested) {
        if (mDelegate != null) {
            mDelegate.onFailedToDisplayAd(getAdSlotName(), false, mSurfaceName);
        }
    }

    @Override
    void notifyDelegateDismissedAd() {
        if (mDelegate != null) {
            // Reports whether reward credit was granted, together with the surface that the ad
            // showed on.
            mDelegate.onDismissedAd(getAdSlotName(), mRewardCreditGranted, mSurfaceName);
        }
    }

    @Override
    void notifyDelegateSkippedAd() {
        if (mDelegate != null) {
            mDelegate.onSkippedAd(getAdSlotName());
        }
    }

    @Override
    void notifyDelegateFailedMemoryThreshold(String memoryState) {
        if (mDelegate != null) {
            // The memory-state string passes through unchanged, along with the slot and surface
            // names.
            mDelegate.onFailedMemoryThreshold(memoryState, getAdSlotName(), mSurfaceName);
        }
    }
}
