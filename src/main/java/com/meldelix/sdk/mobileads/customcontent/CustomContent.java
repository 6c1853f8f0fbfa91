/*
 * Wraps one line item delivered for a custom-content ad slot. It parses the line item's single ad
 * content payload as JSON. Display, click and failure tracking all go through the controller's
 * report service, always against the same line item. The controller, slot result and line item are
 * fixed at construction, and the getters only expose them or their fields.
 */
package com.meldelix.sdk.mobileads.customcontent;

import com.meldelix.sdk.mobileads.model.AdEvent;
import com.meldelix.sdk.mobileads.model.AdSlotResult;
import com.meldelix.sdk.mobileads.model.LineItem;
import com.meldelix.sdk.mobileads.util.AdLog;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomContent {
    private static final String LOG_TAG = CustomContent.class.getSimpleName();

    private JSONObject mJsonPayload;
    private LineItem mLineItem;
    private AdSlotResult mAdSlotResult;
    private CustomContentController mController;

    public CustomContent(CustomContentController controller, AdSlotResult adSlotResult, LineItem lineItem) {
        mController = controller;
        mAdSlotResult = adSlotResult;
        mLineItem = lineItem;

        // The payload is parsed only when the line item has exactly one ad content. With zero or
        // several, or with a payload that is not valid JSON, the error is logged and mJsonPayload
        // stays null, so callers of getJsonPayload must handle null.
        if (mLineItem.getAdContents().size() == 1) {
            try {
                mJsonPayload = new JSONObject(lineItem.getAdContents().get(0).getPayload());
            } catch (JSONException e) {
                AdLog.e(LOG_TAG, "Exception caught while trying to create JSONObject from the payload");
            }
        } else {
            AdLog.e(LOG_TAG, "Custom Content Ad Contents is not size 1");
        }
    }

    public AdSlotResult getAdResult() {
        return mAdSlotResult;
    }

    public String getAdSlotName() { return mLineItem.getAdSlotName(); }

    public long getCreativeId() {
        return mLineItem.getCreativeId();
    }

    public JSONObject getJsonPayload() {
        return mJsonPayload;
    }

    public LineItem getLineItem() {
        return mLineItem;
    }

    public long getLineItemID() {
        return mLineItem.getLineItemId();
    }

    @Override
    public String toString() {
        // Identifies the content only by line item id, e.g. "LineItem 42".
        return "LineItem " + getLineItemID();
    }

    public void trackAndHandleClicked(String clickThroughUrl) {
        trackClicked(clickThroughUrl);
        mController.trackAndHandleClick(mLineItem, clickThroughUrl);
    }

    // Only tracks the click; trackAndHandleClicked also hands it to the controller.
    public void trackClicked(String clickThroughUrl) {
        mController.getReportService().reportClick(mLineItem, clickThroughUrl);
    }

    public void trackDisplayed() {
        AdLog.m(LOG_TAG, "display tracked " + getAdSlotName() + " ", mController.getActivityContext());
        // The two long values and the int are passed as zero; what they mean is decided by the
        // report service.
        mController.getReportService().reportDisplayedAd(mLineItem, 0L, 0L, 0);
    }

    public void trackFailedToDisplay(AdEvent.FailedAdCause cause, String message) {
        // Failure reports use the slot result and the controller's slot type, with an empty string
        // and zeros for the remaining arguments. The caller's cause and message are passed through
        // unchanged.
        mController.getReportService().reportFailedAd(mLineItem.getAdSlotName(), mAdSlotResult, mController.getAdSlotType(), "", 0L, 0, cause, message, 0L);
    }
}
