/*
 * Hears whether a batch of events reached the ad engine.
 */
package com.meldelix.sdk.mobileads;

import com.meldelix.sdk.mobileads.model.AdEvent;

import java.util.List;

public interface ReportEventsListener {
    void onReportedEvents(List<AdEvent> events);

    /**
     * isRetryError: the events may be sent again later.
     */
    void onFailedToReportEvents(List<AdEvent> events, boolean isRetryError, String error);
}
