/*
 * Records what happens to ads: each report method builds its event (through AdEventFactory where
 * it has one) and stores it in the AdLocalStorage, from which the AdEventUploader sends it.
 */
package com.meldelix.sdk.mobileads;

import com.meldelix.sdk.mobileads.adquality.AdQualityInitErrorCode;
import com.meldelix.sdk.mobileads.mediator.MediatorType;
import com.meldelix.sdk.mobileads.model.AdEvent;
import com.meldelix.sdk.mobileads.model.AdEventFactory;
import com.meldelix.sdk.mobileads.model.AdSlotResult;
import com.meldelix.sdk.mobileads.model.LineItem;
import com.meldelix.sdk.mobileads.util.AdLog;

import java.util.Map;

public class AdReportService {
    private static final String LOG_TAG = AdReportService.class.getSimpleName();

    interface Event {
        String FailedLoadEOSExperiment = "failedLoadEOSExperiment";
        String AqInitialized = "aqInitialized";
        String NetworksInitialized = "networksInitialized";
    }

    interface EventKey {
        String Experiment = "experiment";
        String Variant = "variant";
        String SurfaceName = "surfaceName";
        String Success = "success";
        String ErrorCode = "errorCode";
        String Mediator = "mediator";
        String Networks = "networks";
    }

    private final AdLocalStorage mStore;

    public AdReportService(AdLocalStorage store) {
        mStore = store;
    }

    void store(AdEvent event) {
        AdLog.d(LOG_TAG, "storing event " + event.getName());
        mStore.addEvent(event);
        MeldelixAdsManager.track(event);
    }

    private void storeWithSurface(AdEvent event, String surfaceName) {
        if (surfaceName != null) {
            event.set(EventKey.SurfaceName, surfaceName);
        }
        store(event);
    }

    public void reportClick(LineItem ad, String url) {
        store(AdEventFactory.click(AdEventFactory.getEventParameters(ad), url));
    }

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
        AdEvent event = AdEventFactory.failedAd(AdEventFactory.getEventParameters(adSlotResult), 0L, 0, cause, null);
        event.set(AdEventFactory.EventKey.AdSlotName, adSlotName);
        if (impressionId != null) {
            event.set(AdEventFactory.EventKey.ImpressionId, impressionId);
        }
        store(event);
    }

    /**
     * The ad engine left a slot unfulfilled, for the causes of its bitmask.
     */
    public void reportUnfulfilled(String adSlotName, String impressionId, String causeBitmask, String lastProviderError) {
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
        if (errorCode != null) {
            event.set(EventKey.ErrorCode, errorCode.toString());
        }
        store(event);
    }

    public void reportNetworksInitialized(Map<String, Object> networksInfo, long durationMs, MediatorType mediatorType) {
        AdEvent event = new AdEvent(Event.NetworksInitialized);
        event.set(AdEventFactory.EventKey.Duration, durationMs);
        event.set(EventKey.Mediator, mediatorType.toString());
        event.set(EventKey.Networks, String.valueOf(networksInfo));
        store(event);
    }

    public void reportFailedLoadEOSExperiment(String experiment, String variant, String message) {
        AdEvent event = new AdEvent(Event.FailedLoadEOSExperiment);
        event.set(EventKey.Experiment, experiment);
        event.set(EventKey.Variant, variant);
        event.set(AdEventFactory.EventKey.Message, message);
        store(event);
    }
}
