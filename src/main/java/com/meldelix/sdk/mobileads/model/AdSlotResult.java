/*
 * The ad engine's answer for one ad slot: its line items in order (ad the first, lastAd the last),
 * the load timeout and retry settings, or the error that left it unfulfilled.
 */
package com.meldelix.sdk.mobileads.model;

import java.util.ArrayList;
import java.util.List;

public class AdSlotResult {
    public String adSlotName;
    public String requestId;
    public List<LineItem> ads = new ArrayList<>();
    public LineItem ad;
    public LineItem lastAd;
    public boolean shouldRetryLoad;
    public long loadTimeoutSeconds;
    public long loadRetryDurationSeconds;
    public float loadRetryBackoffExponent;
    public String errorMessage;
    public String serverUnfulfilledBitmask;
}
