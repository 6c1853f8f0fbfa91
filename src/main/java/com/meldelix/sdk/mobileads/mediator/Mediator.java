/*
 * Defines what every ad mediator must do: initialize with its context, delegate, report service
 * and configuration, optionally pre-initialize its network SDKs, describe its ad network, and
 * start its SDK when needed. BaseMediator stores the initialize arguments and gives empty defaults
 * for the two SDK hooks.
 */
package com.meldelix.sdk.mobileads.mediator;

import android.content.Context;

import com.meldelix.sdk.mobileads.AdReportService;
import com.meldelix.sdk.mobileads.AdsDelegate;
import com.meldelix.sdk.mobileads.AdsNetworkInfo;
import com.meldelix.sdk.mobileads.config.MediatorContext;

/**
 *  Interface for mediators.
 */
public interface Mediator {

    /**
     * Initialize the mediator with Android context.
     * <p>
     * @param context      - the Android context
     * @param adsDelegate  - the AdsDelegate to handle ads callbacks
     * @param reportService  - the reporting service for tracking events through the ad session
     * @param mediatorContext - the mediator config context to start the ad session
     */
    void initialize(Context context, AdsDelegate adsDelegate, AdReportService reportService, MediatorContext mediatorContext);

    /**
     * This method is used to let networks perform pre-initialization.
     */
    void preInitializeNetworkSdks();

    /**
     * This method is used to return the info for the ads network.
     * @return - info for the ads network.
     */
    AdsNetworkInfo getAdsNetworkInfo();

    /**
     * BaseMediator's default does nothing. Each implementation decides whether initialization is
     * needed and what it involves.
     */
    void initializeSdkIfNecessary();
}
