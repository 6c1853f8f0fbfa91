/*
 * Hears the ad engine's line items for the ad slots asked for.
 */
package com.meldelix.sdk.mobileads;

import com.meldelix.sdk.mobileads.model.AdSlotResult;

import java.util.List;
import java.util.Map;

public interface SelectAdsListener {
    /**
     * The results by slot name; a slot that the ad engine could not fill has an entry with its
     * error, and the map is empty when the call failed.
     */
    void onSelectAdsComplete(List<String> requestedAdSlotNames, String requestId, Map<String, AdSlotResult> results);

    void onSelectAdsComplete(String requestId, List<AdSlotResult> results);
}
