/*
 * Runs a full-screen ad slot. precache asks the ad engine for the slot's line items
 * (AdRemoteService.selectAds); onSelectAdsComplete takes the slot's result and loads its line
 * items in turn: each is validated (validateAdModel, then its adapter's validateAd), gets the
 * creative adapter of its creative type (createCreativeAdapter; ThirdParty ones through the
 * factory of the running mediator's type, thirdPartyCreativeHandler) and loads within the slot's
 * load timeout. When none loads, the slot's retry settings may start the load again after a
 * backoff; else the load fails. show displays the loaded ad: a direct adapter shows it itself, any
 * other in a full-screen container on the activity. Each step is reported through
 * AdReportService and told to the subclass's delegate (the notifyDelegate methods). A rewarded
 * line item's credit becomes an IncentivizedCredit for the SDK's AdsDelegate.
 */
package com.meldelix.sdk.mobileads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.StateSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.meldelix.sdk.mobileads.json.JSONObjectBuilder;
import com.meldelix.sdk.mobileads.model.AdContent;
import com.meldelix.sdk.mobileads.model.AdEvent;
import com.meldelix.sdk.mobileads.model.AdSlotResult;
import com.meldelix.sdk.mobileads.model.IncentivizedCredit;
import com.meldelix.sdk.mobileads.model.LineItem;
import com.meldelix.sdk.mobileads.resource.ZAPImage;
import com.meldelix.sdk.mobileads.util.AdLog;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The remote service calls back onSelectAdsComplete, and the current adapter calls the
 * CreativeAdapterDelegate methods. Each adapter callback is checked against mAdapter and the
 * current state, so late calls from a dropped adapter are ignored. Subclasses supply
 * createCreativeAdapter, canRetryLoadForConfiguration, shouldShowAd and the notifyDelegate
 * methods.
 */
public abstract class BaseInterstitialController implements CreativeAdapterDelegate, SelectAdsListener {
    private static final String LOG_TAG = BaseInterstitialController.class.getSimpleName();

    public static class Interstitial {
        /**
         * Goes IDLE, then REQUESTING_AD (a request is out or a retry backoff is running), then
         * LOADING_AD (an adapter is loading), then LOADED_AD. It returns to IDLE on a failed load
         * or on reset.
         */
        public enum LoadState {
            IDLE,
            REQUESTING_AD,
            LOADING_AD,
            LOADED_AD
        }

        /**
         * Goes IDLE, then WAITING_FOR_AD (show was called before the load ended), then
         * DISPLAYING_AD (a direct adapter has been told to show), then DISPLAYED_AD. It returns to
         * IDLE on dismissal, skip or failure.
         */
        public enum DisplayState {
            IDLE,
            WAITING_FOR_AD,
            DISPLAYING_AD,
            DISPLAYED_AD
        }
    }

    /**
     * What a controller is made for: its ad slot.
     */
    public static class Parameters {
        private final String mAdSlotName;

        public Parameters(String adSlotName) {
            mAdSlotName = adSlotName;
        }
    }

    private final Context mContext;
    private final String mAdSlotName;
    /**
     * Posts the load timeout and the retry backoffs on the main thread; destroy removes everything
     * pending on it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * The controller's own targeting, merged with the user context's active parameters on every
     * request.
     */
    private final AdTargetingParameters mTargeting = new AdTargetingParameters();

    protected AdSlotResult mAdResult;
    protected Interstitial.LoadState mLoadState = Interstitial.LoadState.IDLE;
    protected Interstitial.DisplayState mDisplayState = Interstitial.DisplayState.IDLE;
    protected boolean mAdCompleted;
    /**
     * Set when destroy is called while the ad shows; onDismissed then runs the destroy.
     */
    protected boolean mDestroyDeferred;
    protected boolean mRewardCreditGranted;
    protected String mSurfaceName;
    protected String mLastProviderError;
    protected FacebookDelegate mFacebookDelegate;

    private CreativeAdapter mAdapter;
    private String mRequestId;
    private boolean mDestroyed;
    /**
     * True when the load was not started by a waiting show; it is passed on with the load reports.
     */
    private boolean mPrecache;
    /**
     * Position in mAdResult.ads of the line item that is being loaded.
     */
    private int mLineItemIndex;
    /**
     * Counts the adapters that started loading since the last request. It is reset by each
     * request, retries included, and display reports pass it minus one.
     */
    private int mCreativesAttempted;
    /**
     * mRetries and mRetryDelaysSeconds are reset only by precache, not by requestAd, so one chain
     * of retries shares one backoff budget.
     */
    private int mRetries;
    private long mRetryDelaysSeconds;
    private long mLoadStartTime;
    private long mCreativeLoadStartTime;
    private long mLoadedTime;
    private long mShowTime;
    private long mDisplayTime;
    private FullScreenContainer mContainer;
    /**
     * A single Runnable instance, so removeCallbacks can cancel it. The state check makes it do
     * nothing once the load has already ended.
     */
    private final Runnable mLoadTimeout = new Runnable() {
        @Override
        public void run() {
            if (mAdapter != null && mLoadState == Interstitial.LoadState.LOADING_AD) {
                onFailedToLoadAd(mAdapter, "Load timed out");
            }
        }
    };

    protected BaseInterstitialController(Context context, Parameters parameters) {
        mContext = context;
        mAdSlotName = parameters.mAdSlotName;
    }

    public String getAdSlotName() {
        return mAdSlotName;
    }

    protected LineItem.AdSlotType getAdSlotType() {
        return LineItem.AdSlotType.Interstitial;
    }

    public Activity getActivityContext() {
        // The context must be an Activity; display, impression tracking and credit use this cast
        // and would throw ClassCastException otherwise.
        return (Activity) mContext;
    }

    /**
     * The SDK's report service; before the SDK starts, one on the same store, whose events go out
     * once it has started.
     */
    public AdReportService getReportService() {
        AdReportService reportService = MeldelixAdsManager.getReportService();
        // Before the SDK starts, each call makes a new service on the shared storage.
        return reportService != null ? reportService : new AdReportService(AdLocalStorage.getSharedStorage(mContext));
    }

    public AdConfiguration getConfiguration() {
        return MeldelixAdsManager.getConfiguration();
    }

    public AdSlotResult getAdResult() {
        return mAdResult;
    }

    public String getRequestId() {
        return mRequestId;
    }

    void setRequestId(String requestId) {
        mRequestId = requestId;
    }

    public Interstitial.DisplayState getDisplayState() {
        return mDisplayState;
    }

    public boolean getRewardCreditGranted() {
        return mRewardCreditGranted;
    }

    public String getSurfaceName() {
        return mSurfaceName;
    }

    /**
     * The impression id of the result's ad (for this controller's result, the line item that
     * loaded, else the first), or "" without one.
     */
    public String getImpressionId(AdSlotResult adResult, String requestId) {
        LineItem ad = adResult == null ? null : adResult == mAdResult ? currentAd() : adResult.ad;
        return ad != null && ad.getImpressionId() != null ? ad.getImpressionId() : "";
    }

    public String getUnfulfilledMask(AdSlotResult adResult) {
        return adResult != null ? adResult.serverUnfulfilledBitmask : null;
    }

    LineItem currentAd() {
        // Prefers the line item of the current adapter (loading or loaded), else the result's ad.
        return mAdapter != null ? mAdapter.getLineItem() : (mAdResult != null ? mAdResult.ad : null);
    }

    /**
     * The revenue of the loaded ad: the network's, or else the ad engine's expectation.
     */
    public double getRevenue() {
        // For example, with no network revenue and a line item revenue of 0.5 this returns 0.5;
        // with no line item at all it returns 0.
        Double revenue = mAdapter != null ? mAdapter.getRevenue() : null;
        if (revenue != null) {
            return revenue;
        }
        LineItem ad = currentAd();
        return ad != null ? ad.getRevenue() : 0;
    }

    public double getPriority() {
        LineItem ad = currentAd();
        return ad != null ? ad.getPriority() : Double.MAX_VALUE;
    }

    public boolean isAvailable() {
        // A loaded ad is unavailable while a show is waiting or displaying. The waiting case ends
        // at once, because onLoadedAd displays straight away.
        return mLoadState == Interstitial.LoadState.LOADED_AD && mDisplayState == Interstitial.DisplayState.IDLE;
    }

    public void setFacebookDelegate(FacebookDelegate delegate) {
        mFacebookDelegate = delegate;
    }

    public void addTargetingParameter(String key, AdTargetingValue value) {
        mTargeting.add(key, value);
    }

    public void removeTargetingParameter(String key) {
        mTargeting.remove(key);
    }

    public void removeAllTargetingParameters() {
        mTargeting.removeAll();
    }

    /**
     * The first branded-asset content of the loaded ad, as its HUD icon; null before an ad has loaded.
     */
    public BrandedHudIcon getBrandedHudIcon() {
        LineItem ad = currentAd();
        // isAvailable is false while the ad is showing, so the icon is null then too.
        if (ad == null || !isAvailable()) {
            return null;
        }
        for (AdContent content : ad.getAdContents()) {
            if (content.getContentClass() == AdContent.ContentClass.BRANDED_ASSET) {
                return new BrandedHudIcon(content.getPayload(), content.getOfferText(), content.getOfferSubText(),
                        content.getHeight(), content.getWidth());
            }
        }
        return null;
    }

    // --- Loading ---

    public void precache() {
        // Ignored while a request, load or loaded ad exists, and after destroy.
        if (mLoadState != Interstitial.LoadState.IDLE || mDestroyed) {
            return;
        }
        // A show with no load first sets WAITING_FOR_AD and then calls this, so that load is not
        // counted as a precache.
        mPrecache = mDisplayState != Interstitial.DisplayState.WAITING_FOR_AD;
        // Each precache starts a fresh retry budget.
        mRetries = 0;
        mRetryDelaysSeconds = 0;
        requestAd();
    }

    private void requestAd() {
        setInternalStatesToLoading();
        // A new id for each request, retries included; onSelectAdsComplete replaces it with the id
        // it is given back.
        mRequestId = UUID.randomUUID().toString();
        AdRemoteService remoteService = MeldelixAdsManager.getRemoteService();
        if (remoteService == null) {
            // Fails without a load report, since no request was made.
            handleAdLoadFailure(AdEvent.FailedLoadAdCause.NoAd, "The ads SDK has not started");
            return;
        }
        getReportService().reportLoadAd(mAdSlotName, getAdSlotType(), mRequestId, mPrecache, mSurfaceName);
        AdTargetingParameters targeting = MeldelixAdsManager.getZadeContext().getUserContext().getActiveParameters().merge(mTargeting);
        remoteService.selectAds(Collections.singletonList(mAdSlotName), mRequestId, targeting, 0, this);
    }

    void setInternalStatesToLoading() {
        // Runs on every request, retries included, so the load start time and the attempt count
        // restart with each retry.
        mLoadState = Interstitial.LoadState.REQUESTING_AD;
        mAdCompleted = false;
        mRewardCreditGranted = false;
        mCreativesAttempted = 0;
        mLoadStartTime = System.currentTimeMillis();
    }

    @Override
    public void onSelectAdsComplete(List<String> requestedAdSlotNames, String requestId, Map<String, AdSlotResult> results) {
        // Narrows the multi-slot callback to this slot. A missing key gives a one-element list
        // holding null, which is then handled as no ad.
        onSelectAdsComplete(requestId, Collections.singletonList(results.get(mAdSlotName)));
    }

    @Override
    public void onSelectAdsComplete(String requestId, List<AdSlotResult> results) {
        // Drops results that arrive after destroy or when no request is pending.
        if (mDestroyed || mLoadState != Interstitial.LoadState.REQUESTING_AD) {
            return;
        }
        mRequestId = requestId;
        mAdResult = results.isEmpty() ? null : results.get(0);
        if (mAdResult == null || mAdResult.ads.isEmpty()) {
            // The unfulfilled report is sent only when the server gave a bitmask.
            if (mAdResult != null && mAdResult.serverUnfulfilledBitmask != null) {
                getReportService().reportUnfulfilled(mAdSlotName, null, mAdResult.serverUnfulfilledBitmask, mAdResult.errorMessage);
            }
            handleAdLoadFailure(AdEvent.FailedLoadAdCause.NoAd, mAdResult != null ? mAdResult.errorMessage : "No ad for " + mAdSlotName);
            return;
        }
        mLineItemIndex = 0;
        loadLineItem();
    }

    /**
     * Checks only the model; the adapter's own validateAd runs afterwards in loadLineItem.
     */
    protected AdValidation validateAdModel(LineItem adModel) {
        AdValidation validation = new AdValidation();
        if (adModel == null) {
            validation.errorMessage = "No line item";
        } else if (adModel.getAdCreativeType() == null) {
            validation.errorMessage = "Line item " + adModel.getLineItemId() + " has no known creative type";
        } else if (adModel.getAdContents().isEmpty()) {
            validation.errorMessage = "Line item " + adModel.getLineItemId() + " has no content";
        }
        return validation;
    }

    /**
     * May return null for an unsupported creative type; loadLineItem then moves to the next line
     * item.
     */
    abstract CreativeAdapter createCreativeAdapter(LineItem adModel);

    /**
     * A ThirdParty line item's adapter, from the creative adapter factory of the running
     * mediator's type; null when that factory is not in the app or makes none.
     */
    protected CreativeAdapter thirdPartyCreativeHandler(LineItem adModel, CreativeAdapterType creativeAdapterType) {
        return MeldelixAdsManager.createThirdPartyAdapter(creativeAdapterType, adModel, this, getReportService(),
                mFacebookDelegate, new HashMap<String, Object>());
    }

    /**
     * Loads the line item at mLineItemIndex, or moves past it when it cannot be used.
     */
    private void loadLineItem() {
        LineItem ad = mAdResult.ads.get(mLineItemIndex);
        AdValidation validation = validateAdModel(ad);
        // Three checks run in order: the model, whether an adapter could be created, and then the
        // adapter's own validation. Any failure moves on with cause Invalid.
        CreativeAdapter adapter = validation.isValid() ? createCreativeAdapter(ad) : null;
        if (validation.isValid() && adapter == null) {
            validation.errorMessage = "No creative adapter for " + ad.getAdCreativeType();
        } else if (adapter != null) {
            validation = adapter.validateAd();
        }
        if (!validation.isValid()) {
            AdLog.w(LOG_TAG, validation.errorMessage);
            nextLineItem(AdEvent.FailedLoadAdCause.Invalid, validation.errorMessage);
            return;
        }
        // The adapter and state are set before loadAd, so an onLoadedAd called from inside loadAd
        // passes the adapter and state checks.
        mAdapter = adapter;
        mLoadState = Interstitial.LoadState.LOADING_AD;
        mCreativesAttempted++;
        mCreativeLoadStartTime = System.currentTimeMillis();
        // A timeout of 0 or less means no timeout; for example, 15 seconds posts the timeout after
        // 15000 ms.
        if (mAdResult.loadTimeoutSeconds > 0) {
            mHandler.postDelayed(mLoadTimeout, mAdResult.loadTimeoutSeconds * 1000L);
        }
        adapter.loadAd(mContext);
    }

    private void nextLineItem(AdEvent.FailedLoadAdCause cause, String message) {
        // The failed adapter is destroyed and cleared before the next one starts, so its late
        // callbacks no longer match mAdapter.
        if (mAdapter != null) {
            mAdapter.destroyAd();
            mAdapter = null;
        }
        // For example, with 3 line items a failure at index 2 makes the index 3, which is not
        // below 3, so a retry is tried. Without a retry, the last cause and message are the ones
        // reported.
        if (++mLineItemIndex < mAdResult.ads.size()) {
            mLoadState = Interstitial.LoadState.LOADING_AD;
            loadLineItem();
        } else if (!retryLoad()) {
            handleAdLoadFailure(cause, message);
        }
    }

    /**
     * With the slot's shouldRetryLoad and a configuration that allows it, loads again after a
     * backoff of loadRetryBackoffExponent^n seconds for the n-th retry, as long as the backoffs
     * stay within loadRetryDurationSeconds.
     */
    private boolean retryLoad() {
        // With exponent 2 and a duration of 10, retries 0, 1 and 2 wait 1, 2 and 4 seconds (7 in
        // total). The next 8-second wait would reach 15, which is over 10, so the load fails after
        // three retries.
        long delaySeconds = (long) Math.pow(mAdResult.loadRetryBackoffExponent, mRetries);
        if (!mAdResult.shouldRetryLoad || !canRetryLoadForConfiguration(getConfiguration())
                || mRetryDelaysSeconds + delaySeconds > mAdResult.loadRetryDurationSeconds) {
            return false;
        }
        mRetries++;
        mRetryDelaysSeconds += delaySeconds;
        // REQUESTING_AD during the backoff makes precache ignore calls until the request is sent.
        mLoadState = Interstitial.LoadState.REQUESTING_AD;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!mDestroyed) {
                    requestAd();
                }
            }
        }, delaySeconds * 1000L);
        return true;
    }

    protected abstract boolean canRetryLoadForConfiguration(AdConfiguration configuration);

    /**
     * Ends the load as failed: reported, told to the delegate, and a show that waited for it fails.
     */
    void handleAdLoadFailure(AdEvent.FailedLoadAdCause cause, String message) {
        // Cancels any pending timeout, and the waiting flag is read before the state changes.
        mHandler.removeCallbacks(mLoadTimeout);
        boolean waiting = mDisplayState == Interstitial.DisplayState.WAITING_FOR_AD;
        getReportService().reportFailedLoadAd(mAdResult, mPrecache, waiting, System.currentTimeMillis() - mLoadStartTime,
                cause, message, mCreativesAttempted);
        mLoadState = Interstitial.LoadState.IDLE;
        // The memory-threshold notice goes out before the general load failure.
        if (cause == AdEvent.FailedLoadAdCause.MemoryThreshold) {
            notifyDelegateFailedMemoryThreshold(message);
        }
        notifyDelegateFailedToLoadAd();
        if (waiting) {
            mDisplayState = Interstitial.DisplayState.IDLE;
            // Passing true marks a failure of a show that had waited on this load.
            notifyDelegateFailedToDisplayAd(true);
        }
    }

    @Override
    public void onLoadedAd(CreativeAdapter adapter) {
        // Ignores adapters that are no longer current, and loads that the timeout has already
        // failed.
        if (adapter != mAdapter || mLoadState != Interstitial.LoadState.LOADING_AD) {
            return;
        }
        mHandler.removeCallbacks(mLoadTimeout);
        mLoadState = Interstitial.LoadState.LOADED_AD;
        mLoadedTime = System.currentTimeMillis();
        boolean waiting = mDisplayState == Interstitial.DisplayState.WAITING_FOR_AD;
        // Reports two durations: since the request started and since this creative started
        // loading.
        getReportService().reportLoadedAd(mAdapter.getLineItem(), mPrecache, waiting, mLoadedTime - mLoadStartTime,
                mLoadedTime - mCreativeLoadStartTime, mCreativesAttempted);
        notifyDelegateLoadedAd();
        if (waiting) {
            // A show that was waiting proceeds at once.
            display();
        }
    }

    @Override
    public void onFailedToLoadAd(CreativeAdapter adapter, String message) {
        if (adapter != mAdapter || mLoadState != Interstitial.LoadState.LOADING_AD) {
            return;
        }
        mHandler.removeCallbacks(mLoadTimeout);
        // Kept so that subclasses can read the provider's last error.
        mLastProviderError = message;
        nextLineItem(AdEvent.FailedLoadAdCause.CreativeFailed, message);
    }

    // --- Showing ---

    public void show(Activity activity, String surfaceName) {
        // Fails at once unless a load has at least begun.
        show(activity, true, surfaceName);
    }

    /**
     * Shows the loaded ad, or the ad that is loading once it has loaded. With nothing loading,
     * precachedOnly fails the show; else a load starts for it.
     */
    void show(Activity activity, boolean precachedOnly, String surfaceName) {
        // Ignored while an ad is displaying or displayed; a second call while waiting only updates
        // the surface and show time.
        if (mDisplayState != Interstitial.DisplayState.IDLE && mDisplayState != Interstitial.DisplayState.WAITING_FOR_AD) {
            return;
        }
        mSurfaceName = surfaceName;
        // Measured from the show call, so any time spent waiting for the load counts toward the
        // display time.
        mShowTime = System.currentTimeMillis();
        if (mLoadState == Interstitial.LoadState.LOADED_AD) {
            display();
        } else if (mLoadState != Interstitial.LoadState.IDLE) {
            mDisplayState = Interstitial.DisplayState.WAITING_FOR_AD;
        } else if (precachedOnly) {
            // No load was tried, so the durations and attempt count are 0.
            getReportService().reportFailedAd(mAdSlotName, mAdResult, getAdSlotType(), surfaceName, 0L, 0,
                    AdEvent.FailedAdCause.NoAd, "No ad was loaded", 0L);
            notifyDelegateFailedToDisplayAd(false);
        } else {
            mDisplayState = Interstitial.DisplayState.WAITING_FOR_AD;
            precache();
        }
    }

    protected abstract boolean shouldShowAd();

    private void display() {
        // The adapter and LOADED_AD state are kept, so the ad becomes available again.
        if (!shouldShowAd()) {
            mDisplayState = Interstitial.DisplayState.IDLE;
            notifyDelegateSkippedAd();
            return;
        }
        mDisplayState = Interstitial.DisplayState.DISPLAYING_AD;
        // A direct adapter stays in DISPLAYING_AD until onDisplayedDirectAd; a container ad counts
        // as displayed right after showAd.
        if (mAdapter.isDirect()) {
            mAdapter.showDirectAd(mSurfaceName);
        } else {
            // The container attaches itself to the activity when it is constructed, before the
            // adapter adds its view.
            mContainer = new FullScreenContainer(getActivityContext());
            mAdapter.showAd(mContainer);
            onDisplayed();
        }
    }

    private void onDisplayed() {
        mDisplayState = Interstitial.DisplayState.DISPLAYED_AD;
        mDisplayTime = System.currentTimeMillis();
        LineItem ad = mAdapter.getLineItem();
        getReportService().reportImpression(ad);
        // The last argument is the number of line items that started loading before this one.
        getReportService().reportDisplayedAd(ad, mDisplayTime - mShowTime, mLoadedTime - mLoadStartTime, mCreativesAttempted - 1);
        MeldelixAdsManager.trackImpression(getActivityContext(), mAdapter, false);
        notifyDelegateDisplayedAd();
    }

    @Override
    public void onDisplayedDirectAd(CreativeAdapter adapter) {
        // Ignores late or repeated confirmations.
        if (adapter == mAdapter && mDisplayState == Interstitial.DisplayState.DISPLAYING_AD) {
            onDisplayed();
        }
    }

    @Override
    public void onFailedToDisplayDirectAd(CreativeAdapter adapter) {
        if (adapter != mAdapter) {
            return;
        }
        // Reports the time since show and the time since the ad loaded.
        getReportService().reportFailedAd(mAdSlotName, mAdResult, getAdSlotType(), mSurfaceName,
                System.currentTimeMillis() - mShowTime, mCreativesAttempted - 1, AdEvent.FailedAdCause.DisplayFailed,
                "The ad failed to show", System.currentTimeMillis() - mLoadedTime);
        mDisplayState = Interstitial.DisplayState.IDLE;
        notifyDelegateFailedToDisplayAd(false);
        // Reset frees the slot for another precache; it does not start a load itself.
        reset();
    }

    @Override
    public void onDirectAdClosed(CreativeAdapter adapter) {
        if (adapter == mAdapter) {
            onDismissed();
        }
    }

    @Override
    public void onCreativeAdapterRequestClose(CreativeAdapter adapter) {
        // Only container ads close here; direct adapters report closing through onDirectAdClosed.
        if (adapter == mAdapter && mContainer != null) {
            mContainer.closeAd();
        }
    }

    private void onDismissed() {
        // Runs once per display, so a second close is ignored.
        if (mDisplayState != Interstitial.DisplayState.DISPLAYED_AD) {
            return;
        }
        mAdCompleted = true;
        getReportService().reportDismissedAd(mAdapter.getLineItem(), System.currentTimeMillis() - mDisplayTime);
        mDisplayState = Interstitial.DisplayState.IDLE;
        notifyDelegateDismissedAd();
        // Reset runs before the deferred destroy, which then finds the display state IDLE and goes
        // ahead.
        reset();
        if (mDestroyDeferred) {
            mDestroyDeferred = false;
            destroy();
        }
    }

    @Override
    public void onClickedAd(CreativeAdapter adapter) {
    }

    @Override
    public void onCreatedView(View view, CreativeAdapter adapter) {
    }

    /**
     * The ad's line item credit, for this slot, surface and impression, goes to the AdsDelegate;
     * a creative's payload and signature, when given, become its provider payload and signature.
     */
    @Override
    public void onIncentivizedAdCredit(String providerPayload, String providerPayloadSignature) {
        LineItem ad = currentAd();
        // Credit is granted once per load; setInternalStatesToLoading clears the flag.
        if (ad == null || ad.getCredit() == null || mRewardCreditGranted) {
            return;
        }
        mRewardCreditGranted = true;
        JSONObjectBuilder credit = new JSONObjectBuilder();
        credit.copyFrom(ad.getCredit());
        // The signature is added only together with a payload.
        if (providerPayload != null) {
            credit.put(IncentivizedCredit.Json.PROVIDER_PAYLOAD, providerPayload);
            credit.put(IncentivizedCredit.Json.PROVIDER_PAYLOAD_SIGNATURE, providerPayloadSignature);
        }
        MeldelixAdsManager.processCredit(getActivityContext(),
                new IncentivizedCredit(credit.getJSONObject(), mAdSlotName, mSurfaceName, ad.getImpressionId()));
    }

    /**
     * The impression was tracked when the ad showed; the revenue that arrives later is the
     * adapter's own (getRevenue).
     */
    @Override
    public void onReceivedIlrd() {
    }

    /**
     * Drops the shown or failed ad, so that the slot can load again.
     */
    void reset() {
        // Keeps mAdResult and the display state; only the adapter, container, timeout and load
        // state are dropped.
        mHandler.removeCallbacks(mLoadTimeout);
        if (mAdapter != null) {
            mAdapter.destroyAd();
            mAdapter = null;
        }
        mContainer = null;
        mLoadState = Interstitial.LoadState.IDLE;
    }

    /**
     * Destroys the controller; while its ad shows, once the ad is dismissed.
     */
    public void destroy() {
        // While the ad shows, the destroy waits for onDismissed.
        if (mDisplayState == Interstitial.DisplayState.DISPLAYING_AD || mDisplayState == Interstitial.DisplayState.DISPLAYED_AD) {
            mDestroyDeferred = true;
            return;
        }
        mDestroyed = true;
        // A null token removes every pending callback, the timeout and any retry included.
        mHandler.removeCallbacksAndMessages(null);
        reset();
    }

    abstract void notifyDelegateLoadedAd();

    abstract void notifyDelegateFailedToLoadAd();

    abstract void notifyDelegateDisplayedAd();

    /**
     * preAdUiRequested is true only when a waiting show ends because the load failed.
     */
    abstract void notifyDelegateFailedToDisplayAd(boolean preAdUiRequested);

    abstract void notifyDelegateDismissedAd();

    abstract void notifyDelegateSkippedAd();

    abstract void notifyDelegateFailedMemoryThreshold(String memoryState);

    /**
     * A full-screen ad's screen on the activity: the ad on black, with a close button when the
     * adapter asks for it; closing it dismisses the ad.
     */
    private class FullScreenContainer implements AdContainer {
        private final Activity mActivity;
        private final FrameLayout mFrame;
        private final ImageButton mCloseButton;

        FullScreenContainer(Activity activity) {
            mActivity = activity;
            mFrame = new FrameLayout(activity);
            mFrame.setBackgroundColor(Color.BLACK);
            // A clickable frame takes the touches, so they do not reach the activity views beneath
            // it.
            mFrame.setClickable(true);
            StateListDrawable closeDrawable = new StateListDrawable();
            // StateListDrawable uses the first state that matches, and the wild card matches all
            // states, so the pressed state must be added first.
            closeDrawable.addState(new int[] {android.R.attr.state_pressed}, ZAPImage.getCloseButtonOnDrawable(activity));
            closeDrawable.addState(StateSet.WILD_CARD, ZAPImage.getCloseButtonOffDrawable(activity));
            mCloseButton = new ImageButton(activity);
            mCloseButton.setBackground(closeDrawable);
            // Stays hidden until the adapter calls showCloseButton.
            mCloseButton.setVisibility(View.GONE);
            mCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    closeAd();
                }
            });
            // addContentView puts the frame above the activity's existing content.
            activity.addContentView(mFrame, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }

        @Override
        public Activity getContext() {
            return mActivity;
        }

        @Override
        public void showAd(View adView) {
            mFrame.addView(adView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
            // The button is added after the ad view, so it draws on top of it.
            mFrame.addView(mCloseButton, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }

        @Override
        public void closeAd() {
            // The parent check makes closeAd act once; the ad is dismissed only after the frame is
            // removed.
            if (mFrame.getParent() != null) {
                ((ViewGroup) mFrame.getParent()).removeView(mFrame);
                onDismissed();
            }
        }

        @Override
        public void showAdOverlay(View overlayView) {
            mFrame.addView(overlayView);
            // Keeps the close button above each overlay that is added.
            mCloseButton.bringToFront();
        }

        @Override
        public void showAdOverlayCentred(View overlayView) {
            mFrame.addView(overlayView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            mCloseButton.bringToFront();
        }

        @Override
        public void hideOverlay(View overlayView) {
            mFrame.removeView(overlayView);
        }

        @Override
        public void showCloseButton() {
            mCloseButton.setVisibility(View.VISIBLE);
            mCloseButton.bringToFront();
        }

        @Override
        public void hideCloseButton() {
            mCloseButton.setVisibility(View.GONE);
        }
    }
}
