/*
 * Builds AdEvent objects for each stage of an ad's life, from load and display through clicks,
 * dismissal, failure and incentivized activity steps, and builds the parameter JSON those events
 * are seeded with. Each static factory creates an AdEvent from an Event name, in most cases
 * together with the ad result JSON, then sets extra values under EventKey names. The two
 * getEventParameters overloads flatten a slot result or line item into that parameter JSON,
 * skipping fields that are null or zero. Event and EventKey hold the string names that become the
 * event name and the parameter keys.
 */
package com.meldelix.sdk.mobileads.model;

import com.meldelix.sdk.mobileads.json.JSONObjectBuilder;

import org.json.JSONObject;

/**
 * A factory helper class used to create AdEvent objects.
 *
 */
public class AdEventFactory {
    /**
     * A hidden constructor to avoid accidental instantiation.
     */
    private AdEventFactory() {
        // Throwing here, not just keeping the constructor private, also blocks creation through
        // reflection; every other member is static.
        throw new UnsupportedOperationException("AdEventFactory cannot be instantiated");
    }

    /**
     * @param adResult The result of the ad request
     * @param durationInSeconds How long the display had been active before the user canceled
     * @param confirmed Was the cancel offer confirmed by the user
     * @return An AdEvent object populated with the given parameters.
     */
    public static AdEvent activityCancelDialog(JSONObject adResult, long durationInSeconds, boolean confirmed) {
        AdEvent event = new AdEvent(Event.ActivityCancelDialog, adResult);
        event.set(EventKey.Duration, durationInSeconds);
        // The flag is stored as a number rather than a boolean, 1 for confirmed and 0 for
        // declined; for example, confirmed=true after 12 seconds gives duration 12 and confirmed
        // 1.
        event.set(EventKey.Confirmed, confirmed ? 1L : 0L);

        return event;
    }

    /**
     * @param adResult The result of the ad request
     * @return An AdEvent object populated with the given parameters.
     */
    public static AdEvent activityClientComplete(JSONObject adResult) {
        // The factory adds no keys of its own beyond the ad result.
        AdEvent event = new AdEvent(Event.ActivityClientComplete, adResult);

        return event;
    }

    /**
     * @param adResult The result of the ad request
     * @param durationInSeconds How long the display had been active before the user canceled
     * @return An AdEvent object populated with the given parameters.
     */
    public static AdEvent activityDropoffTime(JSONObject adResult, long durationInSeconds) {
        AdEvent event = new AdEvent(Event.ActivityDropoffTime, adResult);
        // Duration is in seconds here, unlike the millisecond keys used by the load and display
        // events.
        event.set(EventKey.Duration, durationInSeconds);

        return event;
    }

    /**
     * @param adResult The result of the ad request
     * @return An AdEvent object populated with the given parameters.
     */
    public static AdEvent activityStarted(JSONObject adResult) {
        AdEvent event = new AdEvent(Event.ActivityStarted, adResult);

        return event;
    }

    /**
     * @param postConfirmationResult the ad data (not attached to the event)
     * @param positionInSeconds the position in seconds the user made the confirmation selection
     * @return An AdEvent object populated with the given parameters.
     */
    public static AdEvent activityStopTime(JSONObject postConfirmationResult, long positionInSeconds) {
        AdEvent event = new AdEvent(Event.ActivityStopTime);
        // The position is stored under the same duration key that the cancel and drop-off events
        // use for elapsed seconds.
        event.set(EventKey.Duration, positionInSeconds);

        return event;
    }

    /**
     * @param adResult The result of the ad request
     * @param redirectUrl The URL that the user is being redirected to
     * @return An AdEvent object populated with the given parameters.
     */
    public static AdEvent click(JSONObject adResult, String redirectUrl) {
        AdEvent event = new AdEvent(Event.Click, adResult);
        event.set(EventKey.URL, redirectUrl);

        return event;
    }

    /**
     * @param adResult The result of the ad request
     * @param cachedMs How long the ad was cached before it was discarded
     * @param cause Why the ad was discarded
     * @return An AdEvent object populated with the given parameters.
     */
    public static AdEvent discardedAd(JSONObject adResult, long cachedMs, AdEvent.DiscardCause cause) {
        AdEvent event = new AdEvent(Event.DiscardedAd, adResult);
        event.set(EventKey.CachedMs, cachedMs);
        // Only the cause's causeString is stored, so a null cause throws NullPointerException
        // before any event is returned.
        event.set(EventKey.Cause, cause.causeString);

        return event;
    }

    /**
     * @param adResult The result of the ad request
     * @param displayMs How long the ad was displayed
     * @return An AdEvent object populated with the given parameters.
     */
    public static AdEvent dismissedAd(JSONObject adResult, long displayMs) {
        AdEvent event = new AdEvent(Event.DismissedAd, adResult);
        event.set(EventKey.DisplayMs, displayMs);

        return event;
    }

    /**
     * @param adResult The result of the ad request
     * @param attemptMs How long it took to determine which ads to display
     * @param rotationCount The total number of ads which were rotated over before success
     * @return An AdEvent object populated with the given parameters.
     */
    public static AdEvent displayedAd(JSONObject adResult, long attemptMs, int rotationCount) {
        AdEvent event = new AdEvent(Event.DisplayedAd, adResult);
        // attemptMs and rotationCount use the same keys as failedAd, so display successes and
        // failures report these values under the same names.
        event.set(EventKey.AttemptMs, attemptMs);
        event.set(EventKey.RotationCount, rotationCount);

        return event;
    }

    /**
     * @param adResult The result of the ad request
     * @param attemptMs How long it took to determine which ads to display
     * @param totalRotations The total number of ads which were rotated over before failure
     * @param cause Why the ad failed to show
     * @param message An error message
     * @return An AdEvent object populated with the given parameters.
     */
    public static AdEvent failedAd(JSONObject adResult, long attemptMs, int totalRotations, AdEvent.FailedAdCause cause, String message) {
        AdEvent event = new AdEvent(Event.FailedAd, adResult);
        event.set(EventKey.AttemptMs, attemptMs);
        // The int rotation count goes under the same key as in displayedAd; the message is set as
        // given, so it may be null.
        event.set(EventKey.RotationCount, totalRotations);
        event.set(EventKey.Cause, cause.causeString);
        event.set(EventKey.Message, message);

        return event;
    }

    /**
     * @param adResult The result of the ad request
     * @param isPrecache Whether this ad was loaded during a precache cycle
     * @param isWaitingToDisplayAd Whether the ad is waiting to be displayed
     * @param loadMs How long the ad load took
     * @param cause Why the ad failed to load
     * @param message An error message
     * @param creativesAttempted The number of creatives attempted before the failed load
     * @return An AdEvent object populated with the given parameters.
     */
    public static AdEvent failedLoadAd(JSONObject adResult,
                                       boolean isPrecache,
                                       boolean isWaitingToDisplayAd,
                                       long loadMs,
                                       AdEvent.FailedLoadAdCause cause,
                                       String message,
                                       long creativesAttempted) {
        AdEvent event = new AdEvent(Event.FailedLoadAd, adResult);
        event.set(EventKey.IsPrecache, isPrecache);
        // The boolean becomes a text state: true gives waiting and false gives idle, the same
        // mapping loadedAd uses.
        event.set(EventKey.DisplayState, isWaitingToDisplayAd ? "waiting" : "idle");
        event.set(EventKey.LoadMs, loadMs);
        event.set(EventKey.Cause, cause.causeString);
        event.set(EventKey.Message, message);
        event.set(EventKey.CreativesAttempted, creativesAttempted);

        return event;
    }

    /**
     * @param adSlotResult The result to extract the parameters from
     * @return an AdEvent-compatible parameters JSONObject
     */
    public static JSONObject getEventParameters(AdSlotResult adSlotResult) {
        // A fresh builder is made on every call, so a null input yields a new empty object rather
        // than null.
        JSONObjectBuilder builder = new JSONObjectBuilder();
        if (null == adSlotResult) {
            return builder.getJSONObject();
        }

        // The ad's own parameters are copied in first; a null ad yields an empty object from
        // either overload, so it adds nothing.
        builder.copyFrom(getEventParameters(adSlotResult.ad));

        // The slot's name and request ID are put after the copy, so where the builder's put
        // replaces an existing key they win over the ad's values; a null slot field leaves the
        // ad's value in place.
        if (adSlotResult.adSlotName != null) {
            builder.put(EventKey.AdSlotName, adSlotResult.adSlotName);
        }
        if (adSlotResult.requestId != null) {
            builder.put(EventKey.RequestId, adSlotResult.requestId);
        }

        return builder.getJSONObject();
    }

    /**
     * @param item LineItem object to parse event parameters from.
     * @return an AdEvent-compatible parameters JSONObject
     */
    public static JSONObject getEventParameters(LineItem item) {
        JSONObjectBuilder builder = new JSONObjectBuilder();
        if (null == item) {
            return builder.getJSONObject();
        }

        // Each field is added only when present, so absent values are left out of the object
        // rather than written as null.
        if (item.getAdSlotName() != null) {
            builder.put(EventKey.AdSlotName, item.getAdSlotName());
        }
        if (item.getImpressionId() != null) {
            builder.put(EventKey.ImpressionId, item.getImpressionId());
        }
        if (item.getRequestId() != null) {
            builder.put(EventKey.RequestId, item.getRequestId());
        }
        if (item.getProviderId() != null) {
            // The provider ID is written under networkId here and again under providerId below, so
            // both keys carry the same value.
            builder.put(EventKey.NetworkId, item.getProviderId());
        }
        if (item.getW2EActivityId() != null) {
            builder.put(EventKey.ActivityId, item.getW2EActivityId());
        }
        // Numeric IDs use 0 as the not-set marker: a creative ID of 0 is omitted, while 57 would
        // be written as creativeId 57.
        if (item.getCreativeId() != 0) {
            builder.put(EventKey.CreativeId, item.getCreativeId());
        }
        if (item.getAdCreativeType() != null) {
            // The creative type is stored as the string from its getKey(), not as the object
            // itself.
            builder.put(EventKey.CreativeType, item.getAdCreativeType().getKey());
        }
        // As with the creative ID, a line item ID of 0 is treated as missing.
        if (item.getLineItemId() != 0) {
            builder.put(EventKey.LineItemId, item.getLineItemId());
        }
        if (item.getAdSlotType() != null) {
            builder.put(EventKey.AdSlotType, item.getAdSlotType().getKey());
        }
        if (item.getProviderId() != null) {
            builder.put(EventKey.ProviderId, item.getProviderId());
        }

        return builder.getJSONObject();
    }

    /**
     * @param adResult The result of the ad request
     * @return An AdEvent object populated with the given parameters.
     */
    public static AdEvent impression(JSONObject adResult) {
        AdEvent event = new AdEvent(Event.Impression, adResult);

        return event;
    }

    /**
     * @param adResult The result of the ad request
     * @param isPrecache Whether this was a precache load
     * @param isWaitingToDisplayAd True if the ad is waiting to display, false if it is idle
     * @param loadMs The total amount of time to load the ad
     * @param loadCreativeMs How long it took to fetch the creative
     * @param creativesAttempted The total number of creatives attempted before the successful load
     * @return An AdEvent object populated with the given parameters.
     */
    public static AdEvent loadedAd(JSONObject adResult,
                                   boolean isPrecache,
                                   boolean isWaitingToDisplayAd,
                                   long loadMs,
                                   long loadCreativeMs,
                                   long creativesAttempted) {
        // Shares isPrecache, displayState, loadMs and creativesAttempted with failedLoadAd, so a
        // load reports the same fields whether it succeeds or fails; loadCreativeMs is only set on
        // success.
        AdEvent event = new AdEvent(Event.LoadedAd, adResult);
        event.set(EventKey.IsPrecache, isPrecache);
        event.set(EventKey.DisplayState, isWaitingToDisplayAd ? "waiting" : "idle");
        // loadMs covers the whole load and loadCreativeMs only the creative fetch, so loadMs 800
        // with loadCreativeMs 300 means the rest of the load took 500 ms.
        event.set(EventKey.LoadMs, loadMs);
        event.set(EventKey.LoadCreativeMs, loadCreativeMs);
        event.set(EventKey.CreativesAttempted, creativesAttempted);

        return event;
    }

    /**
     * @param adResult The result of the ad request
     * @return An AdEvent object populated with the given parameters.
     */
    public static AdEvent promptAccept(JSONObject adResult) {
        AdEvent event = new AdEvent(Event.PromptAccept, adResult);

        return event;
    }

    /**
     * @param adResult The result of the ad request
     * @return An AdEvent object populated with the given parameters.
     */
    public static AdEvent prompted(JSONObject adResult) {
        AdEvent event = new AdEvent(Event.Prompted, adResult);

        return event;
    }

    /**
     * @param adResult The result of the ad request
     * @return An AdEvent object populated with the given parameters.
     */
    public static AdEvent surfaceClick(JSONObject adResult) {
        AdEvent event = new AdEvent(Event.SurfaceClick, adResult);

        return event;
    }

    /**
     * @param adResult The result of the ad request
     * @return An AdEvent object populated with the given parameters.
     */
    public static AdEvent surfaced(JSONObject adResult) {
        AdEvent event = new AdEvent(Event.Surfaced, adResult);

        return event;
    }

    /**
     * @param adSlotName The name of the slot which was unfulfilled
     * @param impressionId The ID of the impression associated with the request
     * @param causeBitmask A bitmask string describing why the slot was unfulfilled
     * @return An AdEvent object populated with the given parameters.
     */
    public static AdEvent unfulfilled(String adSlotName, String impressionId, String causeBitmask) {
        // Built without an ad result; the slot name and impression ID that getEventParameters
        // would otherwise supply are set directly instead.
        AdEvent event = new AdEvent(Event.Unfulfilled);
        event.set(EventKey.AdSlotName, adSlotName);
        event.set(EventKey.ImpressionId, impressionId);
        // The bitmask is stored as the string given; this factory neither parses nor checks it.
        event.set(EventKey.UnfulfilledCause, causeBitmask);

        return event;
    }

    /**
     * The core set of ad events fired by the SDK
     *
     */
    public interface Event {
        /**
         * The string values, not the field names, become the event names, and they mix snake_case
         * and camelCase, so copy each exactly when adding or matching events.
         */
        String ActivityCancelDialog = "activity_cancel_dialog";
        String ActivityClientComplete = "activity_client_complete";
        String ActivityDropoffTime = "activity_dropoff_time";
        String ActivityStarted = "activity_started";
        String ActivityStopTime = "activity_stop_time";
        String Click = "click";
        String DiscardedAd = "discardedAd";
        String DismissedAd = "dismissedAd";
        String DisplayedAd = "displayedAd";
        String FailedAd = "failedAd";
        String FailedLoadAd = "failedLoadAd";
        String Impression = "impression";
        String LoadedAd = "loadedAd";
        String PromptAccept = "prompt_accept";
        String Prompted = "prompted";
        String SurfaceClick = "surface_click";
        String Surfaced = "surfaced";
        String Unfulfilled = "unfulfilled";
    }

    /**
     * The keys which are used for parameters in AdEvents
     *
     */
    public interface EventKey {
        /**
         * Interface fields are implicitly public static final; these strings are the parameter
         * names written by the factories and by getEventParameters.
         */
        String ActivityId = "activityId";
        String AdSlotName = "adSlotName";
        String AdSlotType = "adSlotType";
        String AttemptMs = "attemptMs";
        String CachedMs = "cachedMs";
        String Cause = "cause";
        String Confirmed = "confirmed";
        String CreativeId = "creativeId";
        String CreativeType = "creativeType";
        String CreativesAttempted = "creativesAttempted";
        String DisplayMs = "displayMs";
        String DisplayState = "displayState";
        String Duration = "duration";
        String ImpressionId = "impressionId";
        String IsPrecache = "isPrecache";
        String LineItemId = "lineItemId";
        String LoadCreativeMs = "loadCreativeMs";
        String LoadMs = "loadMs";
        String Message = "message";
        String NetworkId = "networkId";
        String ProviderId = "providerId";
        String RequestId = "requestId";
        String RotationCount = "rotationCount";
        String URL = "url";
        String UnfulfilledCause = "unfulfilledCause";
    }
}
