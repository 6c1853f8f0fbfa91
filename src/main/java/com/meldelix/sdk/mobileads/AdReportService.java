/*
 * Records what happens to ads: each report method builds its event (through AdEventFactory where
 * it has one) and stores it in the AdLocalStorage, from which the AdEventUploader sends it.
 */
package com.meldelix.sdk.mobileads;

import android.text.TextUtils;

import com.meldelix.sdk.mobileads.adquality.AdQualityInitErrorCode;
import com.meldelix.sdk.mobileads.mediator.MediatorType;
import com.meldelix.sdk.mobileads.model.AdEvent;
import com.meldelix.sdk.mobileads.model.AdEventFactory;
import com.meldelix.sdk.mobileads.model.AdSlotResult;
import com.meldelix.sdk.mobileads.model.LineItem;
import com.meldelix.sdk.mobileads.util.AdLog;

import java.util.Map;

/**
 * Each report method builds one AdEvent and ends in store. Nothing is sent from here; the event
 * only lands in AdLocalStorage for later upload.
 */
public class AdReportService {
    private static final String LOG_TAG = AdReportService.class.getSimpleName();

    /**
     * Names of the events built here directly rather than by an AdEventFactory method.
     */
    interface Event {
        String FailedLoadEOSExperiment = "failedLoadEOSExperiment";
        String AqInitialized = "aqInitialized";
        String NetworksInitialized = "networksInitialized";
        String LoadAd = "loadAd";
        String MemoryStats = "memoryStats";
        String ClientAuction = "clientAuction";
        String ClientAuctionResult = "clientAuctionResult";
        String ClickDetails = "clickDetails";
        String BannerExpandDetails = "bannerExpandDetails";
        String BannerCollapseDetails = "bannerCollapseDetails";
        String HeliumAuctionResult = "heliumAuctionResult";
    }

    /**
     * Keys for parameters specific to these events. Keys shared with factory-built events come
     * from AdEventFactory.EventKey.
     */
    interface EventKey {
        String Experiment = "experiment";
        String Variant = "variant";
        String SurfaceName = "surfaceName";
        String Success = "success";
        String ErrorCode = "errorCode";
        String Mediator = "mediator";
        String Networks = "networks";
        String MemoryState = "memoryState";
        String UsedPss = "usedPss";
        String AvailablePss = "availablePss";
        String Threshold = "threshold";
        String ThresholdPss = "thresholdPss";
        String TotalDeviceMemory = "totalDeviceMemory";
        String AdSlotCount = "adSlotCount";
        String LoadedCount = "loadedCount";
        String PreviousRequestId = "previousRequestId";
        String RunnerUpAdSlotName = "runnerUpAdSlotName";
        String RunnerUpRevenue = "runnerUpRevenue";
        String ResultCode = "resultCode";
        String RankedAds = "rankedAds";
        String NetworkRequestId = "networkRequestId";
        String NetworkType = "networkType";
        String AdGroupId = "adGroupId";
        String NetworkLineItemId = "networkLineItemId";
        String NetworkLineItemName = "networkLineItemName";
        String AuctionId = "auctionId";
        String Price = "price";
    }

    private final AdLocalStorage mStore;

    public AdReportService(AdLocalStorage store) {
        mStore = store;
    }

    /**
     * Writes to storage first, so the event already carries its row id when it is passed on to
     * MeldelixAdsManager.track. It is package-private, so other classes in the package can store
     * events they built themselves.
     */
    void store(AdEvent event) {
        AdLog.d(LOG_TAG, "storing event " + event.getName());
        mStore.addEvent(event);
        MeldelixAdsManager.track(event);
    }

    private void storeWithSurface(AdEvent event, String surfaceName) {
        // A null surface name leaves the SurfaceName key out of the event entirely.
        if (surfaceName != null) {
            event.set(EventKey.SurfaceName, surfaceName);
        }
        store(event);
    }

    /**
     * A load of the slot (or slots, joined by ':') began, for a precache or a show.
     */
    public void reportLoadAd(String adSlotName, LineItem.AdSlotType adSlotType, String requestId, boolean isPrecache,
                             String surfaceName) {
        AdEvent event = new AdEvent(Event.LoadAd);
        event.set(AdEventFactory.EventKey.AdSlotName, adSlotName);
        // adSlotType must not be null here, because getKey is called without the null check that
        // reportFailedAd makes.
        event.set(AdEventFactory.EventKey.AdSlotType, adSlotType.getKey());
        event.set(AdEventFactory.EventKey.RequestId, requestId);
        event.set(AdEventFactory.EventKey.IsPrecache, isPrecache);
        storeWithSurface(event, surfaceName);
    }

    /**
     * The slot's line item ad loaded, after creativesAttempted creatives.
     */
    public void reportLoadedAd(LineItem ad, boolean isPrecache, boolean isWaitingToDisplayAd, long loadMs,
                               long loadCreativeMs, long creativesAttempted) {
        // The factory builds the base parameters from the line item. Total load time and creative
        // load time are passed as separate values.
        store(AdEventFactory.loadedAd(AdEventFactory.getEventParameters(ad), isPrecache, isWaitingToDisplayAd,
                loadMs, loadCreativeMs, creativesAttempted));
    }

    public void reportFailedLoadAd(AdSlotResult adSlotResult, boolean isPrecache, boolean isWaitingToDisplayAd, long loadMs,
                                   AdEvent.FailedLoadAdCause cause, String message, long creativesAttempted) {
        // Parameters come from the slot result rather than a line item.
        store(AdEventFactory.failedLoadAd(AdEventFactory.getEventParameters(adSlotResult), isPrecache, isWaitingToDisplayAd,
                loadMs, cause, message, creativesAttempted));
    }

    /**
     * The ad showed after attemptMs, having loaded in loadMs.
     */
    public void reportDisplayedAd(LineItem ad, long attemptMs, long loadMs, int rotationCount) {
        // displayedAd takes only attemptMs and the rotation count, so loadMs is added to the event
        // afterwards.
        AdEvent event = AdEventFactory.displayedAd(AdEventFactory.getEventParameters(ad), attemptMs, rotationCount);
        event.set(AdEventFactory.EventKey.LoadMs, loadMs);
        store(event);
    }

    public void reportImpression(LineItem ad) {
        store(AdEventFactory.impression(AdEventFactory.getEventParameters(ad)));
    }

    public void reportDismissedAd(LineItem ad, long displayMs) {
        store(AdEventFactory.dismissedAd(AdEventFactory.getEventParameters(ad), displayMs));
    }

    /**
     * The slot's ad failed to show, for the cause; cachedMs: how long a loaded ad had waited.
     */
    public void reportFailedAd(String adSlotName, AdSlotResult adSlotResult, LineItem.AdSlotType adSlotType, String surfaceName,
                               long attemptMs, int rotationCount, AdEvent.FailedAdCause cause, String message, long cachedMs) {
        // The slot name, the slot type (when non-null) and cachedMs are added on top of the
        // factory's parameters.
        AdEvent event = AdEventFactory.failedAd(AdEventFactory.getEventParameters(adSlotResult), attemptMs, rotationCount,
                cause, message);
        event.set(AdEventFactory.EventKey.AdSlotName, adSlotName);
        if (adSlotType != null) {
            event.set(AdEventFactory.EventKey.AdSlotType, adSlotType.getKey());
        }
        event.set(AdEventFactory.EventKey.CachedMs, cachedMs);
        // An empty surface name becomes null, so storeWithSurface omits the key just as it would
        // for null.
        storeWithSurface(event, TextUtils.isEmpty(surfaceName) ? null : surfaceName);
    }

    public void reportMemoryStats(String adSlotName, String surfaceName, AdEvent.MemoryState memoryState, Long usedPss,
                                  Long availablePss, long threshold, Long thresholdPss, Long totalDeviceMemory, String message) {
        AdEvent event = new AdEvent(Event.MemoryStats);
        event.set(AdEventFactory.EventKey.AdSlotName, adSlotName);
        // The state's stateString is stored.
        event.set(EventKey.MemoryState, memoryState.stateString);
        event.set(EventKey.UsedPss, usedPss);
        event.set(EventKey.AvailablePss, availablePss);
        event.set(EventKey.Threshold, threshold);
        event.set(EventKey.ThresholdPss, thresholdPss);
        event.set(EventKey.TotalDeviceMemory, totalDeviceMemory);
        event.set(AdEventFactory.EventKey.Message, message);
        storeWithSurface(event, surfaceName);
    }

    /**
     * Slots loaded side by side answered: how many there are and how many had loaded before.
     */
    public void reportClientAuction(String name, String requestId, int adSlotCount, int loadedCount, String previousRequestId) {
        AdEvent event = new AdEvent(Event.ClientAuction);
        event.set(AdEventFactory.EventKey.AdSlotName, name);
        event.set(AdEventFactory.EventKey.RequestId, requestId);
        event.set(EventKey.AdSlotCount, adSlotCount);
        event.set(EventKey.LoadedCount, loadedCount);
        event.set(EventKey.PreviousRequestId, previousRequestId);
        store(event);
    }

    /**
     * The slot that won among slots loaded side by side, and the runner-up, if any.
     */
    public void reportClientAuctionResult(String adSlotName, String requestId, String runnerUpAdSlotName, String resultCode,
                                          int rankedAds, Double runnerUpRevenue) {
        AdEvent event = new AdEvent(Event.ClientAuctionResult);
        event.set(AdEventFactory.EventKey.AdSlotName, adSlotName);
        event.set(AdEventFactory.EventKey.RequestId, requestId);
        event.set(EventKey.RunnerUpAdSlotName, runnerUpAdSlotName);
        event.set(EventKey.ResultCode, resultCode);
        event.set(EventKey.RankedAds, rankedAds);
        // Revenue is stored as text through String.valueOf; for example, 0.42 becomes "0.42". A
        // null revenue leaves the key out.
        if (runnerUpRevenue != null) {
            event.set(EventKey.RunnerUpRevenue, String.valueOf(runnerUpRevenue));
        }
        store(event);
    }

    /**
     * A mediated ad's event, with the network's request, its type and its ad group.
     */
    private void storeNetworkDetails(String name, LineItem ad, String networkRequestId, String networkType, String adGroupId) {
        // Shared by the click, expand and collapse detail events: each builds the named event from
        // the line item's parameters, then adds the three network fields.
        AdEvent event = new AdEvent(name, AdEventFactory.getEventParameters(ad));
        event.set(EventKey.NetworkRequestId, networkRequestId);
        event.set(EventKey.NetworkType, networkType);
        event.set(EventKey.AdGroupId, adGroupId);
        store(event);
    }

    public void reportClickDetails(LineItem ad, String networkRequestId, String networkType, String adGroupId) {
        storeNetworkDetails(Event.ClickDetails, ad, networkRequestId, networkType, adGroupId);
    }

    public void reportBannerExpandDetails(LineItem ad, String networkRequestId, String networkType, String adGroupId) {
        storeNetworkDetails(Event.BannerExpandDetails, ad, networkRequestId, networkType, adGroupId);
    }

    public void reportBannerCollapseDetails(LineItem ad, String networkRequestId, String networkType, String adGroupId) {
        storeNetworkDetails(Event.BannerCollapseDetails, ad, networkRequestId, networkType, adGroupId);
    }

    /**
     * The Helium auction that a mediated ad won: its line item, the auction and the price.
     */
    public void reportHeliumAuctionResult(LineItem ad, String networkLineItemId, String networkLineItemName, String auctionId,
                                          Double price, String networkType) {
        AdEvent event = new AdEvent(Event.HeliumAuctionResult, AdEventFactory.getEventParameters(ad));
        event.set(EventKey.NetworkLineItemId, networkLineItemId);
        event.set(EventKey.NetworkLineItemName, networkLineItemName);
        event.set(EventKey.AuctionId, auctionId);
        // The price is stored as text, for example 1.5 becomes "1.5". When null, the Price key is
        // absent.
        if (price != null) {
            event.set(EventKey.Price, String.valueOf(price));
        }
        event.set(EventKey.NetworkType, networkType);
        store(event);
    }

    public void reportClick(LineItem ad, String url) {
        // The clicked URL goes to the factory together with the line item's parameters.
        store(AdEventFactory.click(AdEventFactory.getEventParameters(ad), url));
    }

    /**
     * The surfaced, surface-click, prompted and prompt-accept reports share one pattern: a factory
     * event from the line item, plus the surface name when non-null.
     */
    public void reportSurfaced(LineItem ad, String surfaceName) {
        storeWithSurface(AdEventFactory.surfaced(AdEventFactory.getEventParameters(ad)), surfaceName);
    }

    public void reportSurfaceClick(LineItem ad, String surfaceName) {
        storeWithSurface(AdEventFactory.surfaceClick(AdEventFactory.getEventParameters(ad)), surfaceName);
    }

    public void reportPrompted(LineItem ad, String surfaceName) {
        storeWithSurface(AdEventFactory.prompted(AdEventFactory.getEventParameters(ad)), surfaceName);
    }

    public void reportPromptAccept(LineItem ad, String surfaceName) {
        storeWithSurface(AdEventFactory.promptAccept(AdEventFactory.getEventParameters(ad)), surfaceName);
    }

    /**
     * A slot had no ad to show, for the given cause.
     */
    public void reportUnavailable(String adSlotName, String impressionId, AdSlotResult adSlotResult, AdEvent.FailedAdCause cause) {
        // Built as a failedAd event with 0 attempt ms, 0 rotations and no message. The slot name
        // is then added.
        AdEvent event = AdEventFactory.failedAd(AdEventFactory.getEventParameters(adSlotResult), 0L, 0, cause, null);
        event.set(AdEventFactory.EventKey.AdSlotName, adSlotName);
        // The impression id is added only when one is known.
        if (impressionId != null) {
            event.set(AdEventFactory.EventKey.ImpressionId, impressionId);
        }
        store(event);
    }

    /**
     * The ad engine left a slot unfulfilled, for the causes of its bitmask.
     */
    public void reportUnfulfilled(String adSlotName, String impressionId, String causeBitmask, String lastProviderError) {
        // The cause bitmask is passed to the factory as a string. The provider's last error, when
        // present, is added as Message.
        AdEvent event = AdEventFactory.unfulfilled(adSlotName, impressionId, causeBitmask);
        if (lastProviderError != null) {
            event.set(AdEventFactory.EventKey.Message, lastProviderError);
        }
        store(event);
    }

    public void reportAqInitialized(long durationMs, boolean success, AdQualityInitErrorCode errorCode) {
        AdEvent event = new AdEvent(Event.AqInitialized);
        event.set(AdEventFactory.EventKey.Duration, durationMs);
        event.set(EventKey.Success, success);
        // A null errorCode omits the ErrorCode key. Otherwise the code's toString is stored.
        if (errorCode != null) {
            event.set(EventKey.ErrorCode, errorCode.toString());
        }
        store(event);
    }

    public void reportNetworksInitialized(Map<String, Object> networksInfo, long durationMs, MediatorType mediatorType) {
        AdEvent event = new AdEvent(Event.NetworksInitialized);
        event.set(AdEventFactory.EventKey.Duration, durationMs);
        event.set(EventKey.Mediator, mediatorType.toString());
        // String.valueOf stores the map's toString, or "null" for a null map.
        event.set(EventKey.Networks, String.valueOf(networksInfo));
        store(event);
    }

    /**
     * Records the experiment, its variant and the message.
     */
    public void reportFailedLoadEOSExperiment(String experiment, String variant, String message) {
        AdEvent event = new AdEvent(Event.FailedLoadEOSExperiment);
        event.set(EventKey.Experiment, experiment);
        event.set(EventKey.Variant, variant);
        event.set(AdEventFactory.EventKey.Message, message);
        store(event);
    }
}
