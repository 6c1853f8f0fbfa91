/*
 * Holds the collaborators that initialize passes in, as protected fields that concrete mediators
 * use. The fields stay null until initialize runs. adsNetworkInfo is never assigned in this class,
 * so getAdsNetworkInfo returns null unless a subclass sets that field.
 */
package com.meldelix.sdk.mobileads.mediator;

import android.content.Context;

import com.meldelix.sdk.mobileads.AdReportService;
import com.meldelix.sdk.mobileads.AdsDelegate;
import com.meldelix.sdk.mobileads.AdsNetworkInfo;
import com.meldelix.sdk.mobileads.config.MediatorContext;

/**
 * Base implementation for the mediator
 */
public abstract class BaseMediator implements Mediator {

    protected AdsDelegate adsDelegate;
    protected Context context;
    protected AdsNetworkInfo adsNetworkInfo;
    protected AdReportService reportService;
    protected MediatorContext mediatorContext;

    /**
     * This method is used to return the info for the ads network.
     * @return - info for the ads network.
     */
    @Override
    public AdsNetworkInfo getAdsNetworkInfo(){
        return adsNetworkInfo;
    }

    @Override
    public void initialize(final Context context,
                           final AdsDelegate delegate,
                           final AdReportService reportService,
                           final MediatorContext mediatorContext) {

        // Calling initialize again replaces every stored collaborator. It does not touch
        // adsNetworkInfo.
        this.adsDelegate = delegate;
        this.context = context;
        this.reportService = reportService;
        this.mediatorContext = mediatorContext;
    }

    // Empty default implementations; subclasses override as needed.
    public void preInitializeNetworkSdks(){}
    public void initializeSdkIfNecessary(){}
}
