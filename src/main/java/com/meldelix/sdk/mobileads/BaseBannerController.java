/*
 * Runs a banner view's ad slot: at its start it selects a line item for the slot, makes its
 * creative adapter (an own image, or a third-party banner of the running mediator, with the
 * banner's maximum ad size) and loads it; the loaded ad shows through the view's AdContainer
 * while the view is shown. Its load, display and click are reported, the display kept as the last
 * banner impression, and each told to the subclass (the notify methods). The view tells it when
 * it is shown or hidden, and when its container is visible or not.
 */
package com.meldelix.sdk.mobileads;

import android.app.Activity;
import android.view.View;

import com.meldelix.sdk.mobileads.model.AdEvent;
import com.meldelix.sdk.mobileads.model.AdSlotResult;
import com.meldelix.sdk.mobileads.model.LineItem;
import com.meldelix.sdk.mobileads.util.AdLog;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * mLoaded, mViewShown and mDisplayed together gate showIfReady. mDestroyed makes late engine and
 * adapter answers be dropped.
 */
public abstract class BaseBannerController implements BannerAd, BannerAdContainerDelegate, CreativeAdapterDelegate, SelectAdsListener {
    private static final String LOG_TAG = BaseBannerController.class.getSimpleName();

    protected final Activity mActivity;
    protected final BaseBannerView mView;
    private final String mAdSlotName;
    private final int mMaxAdWidth;
    private final int mMaxAdHeight;
    private final AdTargetingParameters mTargeting = new AdTargetingParameters();
    private FacebookDelegate mFacebookDelegate;
    private AdSlotResult mAdResult;
    private CreativeAdapter mAdapter;
    private boolean mLoaded;
    private boolean mViewShown;
    private boolean mDisplayed;
    private boolean mDestroyed;
    private long mLoadStartTime;

    protected BaseBannerController(Activity activity, BaseBannerView view, String adSlotName, int maxAdWidth, int maxAdHeight) {
        mActivity = activity;
        mView = view;
        mAdSlotName = adSlotName;
        mMaxAdWidth = maxAdWidth;
        mMaxAdHeight = maxAdHeight;
    }

    public String getAdSlotName() {
        return mAdSlotName;
    }

    /**
     * When the manager has no report service, a new one is built over the shared storage, so
     * events still reach the same database.
     */
    protected AdReportService getReportService() {
        AdReportService reportService = MeldelixAdsManager.getReportService();
        return reportService != null ? reportService : new AdReportService(AdLocalStorage.getSharedStorage(mActivity));
    }

    /**
     * Asks the ad engine for the slot's line item.
     */
    void load() {
        // Without a remote service, the load fails at once through notifyFailedToLoad, and no load
        // event is reported.
        AdRemoteService remoteService = MeldelixAdsManager.getRemoteService();
        if (remoteService == null) {
            AdLog.w(LOG_TAG, "The ads SDK has not started");
            notifyFailedToLoad();
            return;
        }
        // This start time is the base for every later load and display duration.
        mLoadStartTime = System.currentTimeMillis();
        String requestId = UUID.randomUUID().toString();
        getReportService().reportLoadAd(mAdSlotName, LineItem.AdSlotType.Banner, requestId, true, null);
        // Asks for this one slot with at most 1 line item. The targeting is the user context's
        // active parameters merged with this banner's own.
        remoteService.selectAds(Collections.singletonList(mAdSlotName), requestId,
                MeldelixAdsManager.getZadeContext().getUserContext().getActiveParameters().merge(mTargeting), 1, this);
    }

    @Override
    public void onSelectAdsComplete(List<String> requestedAdSlotNames, String requestId, Map<String, AdSlotResult> results) {
        // A slot missing from the results becomes a one-element list holding null, which the next
        // method treats as having no ad.
        onSelectAdsComplete(requestId, Collections.singletonList(results.get(mAdSlotName)));
    }

    @Override
    public void onSelectAdsComplete(String requestId, List<AdSlotResult> results) {
        // After destroy, the answer is dropped and no adapter is made.
        if (mDestroyed) {
            return;
        }
        mAdResult = results.get(0);
        LineItem ad = mAdResult != null ? mAdResult.ad : null;
        // There is no adapter when the result has no ad, the ad has no creative type, or
        // createCreativeAdapter returns null for that type. In that case a fresh AdValidation
        // stands in, and the failure message names the slot.
        mAdapter = ad != null && ad.getAdCreativeType() != null ? createCreativeAdapter(ad) : null;
        AdValidation validation = mAdapter != null ? mAdapter.validateAd() : new AdValidation();
        if (mAdapter == null || !validation.isValid()) {
            onFailedToLoadAd(mAdapter, mAdapter == null ? "No banner ad for " + mAdSlotName : validation.errorMessage);
            return;
        }
        // The outcome comes back through onLoadedAd or onFailedToLoadAd.
        mAdapter.loadAd(mActivity);
    }

    private CreativeAdapter createCreativeAdapter(LineItem ad) {
        switch (ad.getAdCreativeType()) {
            case Image:
                return new ImageCreativeAdapter(ad, ImageCreativeAdapter.PlacementType.Inline, this, getReportService());
            case ThirdParty:
                // The third-party adapter receives the banner's maximum width and height under the
                // factory's size keys.
                Map<String, Object> sizes = new HashMap<>();
                sizes.put(CreativeAdapterFactory.CreativeAdapterFactoryMaxAdWidth, mMaxAdWidth);
                sizes.put(CreativeAdapterFactory.CreativeAdapterFactoryMaxAdHeight, mMaxAdHeight);
                return MeldelixAdsManager.createThirdPartyAdapter(CreativeAdapterType.CreativeBannerAdapter, ad, this,
                        getReportService(), mFacebookDelegate, sizes);
            default:
                AdLog.e(LOG_TAG, "Banners do not show " + ad.getAdCreativeType() + " line items");
                return null;
        }
    }

    @Override
    public void onLoadedAd(CreativeAdapter adapter) {
        // Answers from an adapter that is no longer current, whether replaced or cleared by
        // destroy, are ignored, as are answers after destroy.
        if (adapter != mAdapter || mDestroyed) {
            return;
        }
        mLoaded = true;
        long loadMs = System.currentTimeMillis() - mLoadStartTime;
        // loadMs is passed as both total and creative time, with one creative attempted.
        // mViewShown reports whether the view was already waiting for the ad.
        getReportService().reportLoadedAd(mAdapter.getLineItem(), true, mViewShown, loadMs, loadMs, 1);
        notifyLoaded();
        showIfReady();
    }

    @Override
    public void onFailedToLoadAd(CreativeAdapter adapter, String message) {
        AdLog.w(LOG_TAG, "Banner " + mAdSlotName + " failed to load: " + message);
        // Reports with mAdResult, which is null when the slot had no result. For example, it can
        // be null when load is reached through onSelectAdsComplete with no entry for the slot.
        getReportService().reportFailedLoadAd(mAdResult, true, mViewShown, System.currentTimeMillis() - mLoadStartTime,
                AdEvent.FailedLoadAdCause.CreativeFailed, message, 1);
        notifyFailedToLoad();
    }

    private void showIfReady() {
        // Shows only once both the load and the view are ready. If the ad loads while the view is
        // hidden, onViewShown shows it later. mDisplayed is set first, so a later hide and show
        // does not show or report it again.
        if (mLoaded && mViewShown && !mDisplayed) {
            mDisplayed = true;
            mAdapter.showAd(mView.getAdContainer());
            LineItem ad = mAdapter.getLineItem();
            getReportService().reportImpression(ad);
            // Attempt time is 0; the load duration counts from the load start up to the show.
            getReportService().reportDisplayedAd(ad, 0L, System.currentTimeMillis() - mLoadStartTime, 0);
            MeldelixAdsManager.trackImpression(mActivity, mAdapter, true);
            notifyDisplayed();
        }
    }

    @Override
    public void onViewShown() {
        mViewShown = true;
        showIfReady();
    }

    @Override
    public void onViewHidden() {
        // Hiding only blocks a show that has not happened yet; an ad already shown stays with the
        // adapter.
        mViewShown = false;
    }

    @Override
    public void onAdContainerVisible(AdContainer container) {
        // Container visibility is passed to the adapter only after the ad has been shown.
        if (mAdapter != null && mDisplayed) {
            mAdapter.onAdVisible();
        }
    }

    @Override
    public void onAdContainerHidden(AdContainer container) {
        if (mAdapter != null && mDisplayed) {
            mAdapter.onAdHidden();
        }
    }

    @Override
    public void onClickedAd(CreativeAdapter adapter) {
        notifyClicked();
    }

    void doExplicitClick() {
        if (mAdapter != null) {
            mAdapter.doExplicitClick();
        }
    }

    /**
     * The view, ILRD, direct-ad, close-request and credit callbacks do nothing for banners.
     */
    @Override
    public void onCreatedView(View view, CreativeAdapter adapter) {
    }

    @Override
    public void onReceivedIlrd() {
    }

    @Override
    public void onDisplayedDirectAd(CreativeAdapter adapter) {
    }

    @Override
    public void onFailedToDisplayDirectAd(CreativeAdapter adapter) {
    }

    @Override
    public void onDirectAdClosed(CreativeAdapter adapter) {
    }

    @Override
    public void onCreativeAdapterRequestClose(CreativeAdapter adapter) {
    }

    @Override
    public void onIncentivizedAdCredit(String providerPayload, String providerPayloadSignature) {
    }

    @Override
    public void addTargetingParameter(String key, AdTargetingValue value) {
        mTargeting.add(key, value);
    }

    @Override
    public void removeTargetingParameter(String key) {
        mTargeting.remove(key);
    }

    @Override
    public void removeAllTargetingParameters() {
        mTargeting.removeAll();
    }

    @Override
    public void setFacebookDelegate(FacebookDelegate delegate) {
        mFacebookDelegate = delegate;
    }

    @Override
    public void disableWebViewInteraction() {
        mView.disableWebViewInteraction();
    }

    @Override
    public void destroy() {
        // Set first, so late answers are dropped. The adapter is destroyed and released, and the
        // view is left as is.
        mDestroyed = true;
        if (mAdapter != null) {
            mAdapter.destroyAd();
            mAdapter = null;
        }
    }

    abstract void notifyLoaded();

    abstract void notifyFailedToLoad();

    abstract void notifyDisplayed();

    abstract void notifyClicked();
}
