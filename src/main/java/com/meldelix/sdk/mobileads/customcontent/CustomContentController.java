/*
 * Loads a custom content slot: each of the slot's line items becomes a CustomContent, whose
 * payload the game shows itself and whose display and clicks it tracks through this controller.
 */
package com.meldelix.sdk.mobileads.customcontent;

import android.app.Activity;
import android.text.TextUtils;

import com.meldelix.sdk.mobileads.AdReportService;
import com.meldelix.sdk.mobileads.AdRemoteService;
import com.meldelix.sdk.mobileads.AdTargetingParameters;
import com.meldelix.sdk.mobileads.SelectAdsListener;
import com.meldelix.sdk.mobileads.model.AdSlotResult;
import com.meldelix.sdk.mobileads.model.LineItem;
import com.meldelix.sdk.mobileads.mraid.util.URLRedirect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Listens to its own selectAds request for its single slot. Each line item it gets back becomes a
 * CustomContent holding this controller, which gives the content its activity, report service and
 * click handling.
 */
public class CustomContentController implements SelectAdsListener {
    private final Activity mActivity;
    private final String mAdSlotName;
    private final CustomContentDelegate mDelegate;
    private final AdReportService mReportService;

    public CustomContentController(Activity activity, String adSlotName, CustomContentDelegate delegate, AdReportService reportService) {
        mActivity = activity;
        mAdSlotName = adSlotName;
        mDelegate = delegate;
        mReportService = reportService;
    }

    public void load(AdRemoteService remoteService, AdTargetingParameters targeting) {
        // Each load uses a fresh random request id, and the results come back to this controller
        // through onSelectAdsComplete.
        remoteService.selectAds(Collections.singletonList(mAdSlotName), UUID.randomUUID().toString(), targeting, 0, this);
    }

    @Override
    public void onSelectAdsComplete(List<String> requestedAdSlotNames, String requestId, Map<String, AdSlotResult> results) {
        // Keeps only this slot's entry. When the map is empty after a failed call, get returns
        // null and the list holds one null element, which the next method reports as a failure.
        onSelectAdsComplete(requestId, Collections.singletonList(results.get(mAdSlotName)));
    }

    @Override
    public void onSelectAdsComplete(String requestId, List<AdSlotResult> results) {
        // Only the first element is read; it is this controller's slot.
        AdSlotResult result = results.get(0);
        // A null result reports "No custom content", while an empty one reports the slot's own
        // error message.
        if (result == null || result.ads.isEmpty()) {
            mDelegate.onFailedToLoadCustomContent(mAdSlotName, result != null ? result.errorMessage : "No custom content");
            return;
        }
        List<CustomContent> contents = new ArrayList<>();
        for (LineItem lineItem : result.ads) {
            // Every content gets this controller and the same slot result, along with its own line
            // item.
            contents.add(new CustomContent(this, result, lineItem));
        }
        mDelegate.onLoadedCustomContent(mAdSlotName, contents);
    }

    public Activity getActivityContext() {
        return mActivity;
    }

    public LineItem.AdSlotType getAdSlotType() {
        // Always Custom, whatever the line items hold.
        return LineItem.AdSlotType.Custom;
    }

    public AdReportService getReportService() {
        return mReportService;
    }

    /**
     * Opens the click-through URL, or else the line item's own.
     */
    public void trackAndHandleClick(LineItem lineItem, String clickThroughUrl) {
        // A null or empty clickThroughUrl falls back to the line item's own URL, so
        // trackAndHandleClick(item, "") opens item.getClickThroughUrl() in the activity.
        new URLRedirect(TextUtils.isEmpty(clickThroughUrl) ? lineItem.getClickThroughUrl() : clickThroughUrl).open(mActivity);
    }
}
