/*
 * An ad quality SDK as the ads SDK drives it: started with the SDK, told of player id changes.
 */
package com.meldelix.sdk.mobileads.adquality;

import android.content.Context;

import com.meldelix.sdk.mobileads.AdReportService;

public interface AdQualityAdapter {
    enum AqInitStatus {
        NOT_INITIALIZED_YET,
        SUCCESS,
        FAILED
    }

    void start(Context context, AdReportService adReportService);

    void changeUserId(String userId);

    AqInitStatus getAqInitStatus();
}
