/*
 * Starts the Helium SDK with the app id and signature read from the mediator context's JSON, then
 * turns the SDK's asynchronous start callback into the mediator's shared state. A start time taken
 * just before the call lets the callback measure how long initialization took. On success, that
 * time goes to the report service, to a fresh AdsNetworkInfo and to the ads delegate. On failure,
 * only a log line is written and none of those are touched.
 */
package com.meldelix.sdk.mobileads;

import com.chartboost.heliumsdk.HeliumSdk;
import com.meldelix.sdk.mobileads.eos.EOSConstants;
import com.meldelix.sdk.mobileads.mediator.BaseMediator;
import com.meldelix.sdk.mobileads.mediator.MediatorType;
import com.meldelix.sdk.mobileads.util.AdLog;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Starts Helium with the app id and signature of its assignment (in the mediator context).
 */
public class HeliumMediator extends BaseMediator {
    private static final String LOG_TAG = HeliumMediator.class.getSimpleName();

    @Override
    public void initializeSdkIfNecessary() {
        // Taken before start, so the measured time covers everything up to the moment
        // didInitialize fires.
        final long initStart = System.currentTimeMillis();
        JSONObject app = mediatorContext.getContextJsonObject();
        HeliumSdk.start(context, app.optString(EOSConstants.HELIUM_APP_ID), app.optString(EOSConstants.HELIUM_APP_SIGNATURE),
                new HeliumSdk.HeliumSdkListener() {
                    @Override
                    public void didInitialize(Error error) {
                        long initTime = System.currentTimeMillis() - initStart;
                        // A failed start only logs and returns, so the delegate hears nothing and
                        // adsNetworkInfo keeps its earlier value.
                        if (error != null) {
                            AdLog.e(LOG_TAG, "Helium SDK failed to initialize: " + error.getMessage());
                            return;
                        }
                        // Empty maps go to both the report and AdsNetworkInfo, so only the time
                        // and type carry data; e.g. a start at 1000 ms with the callback at 1450
                        // ms reports 450.
                        reportService.reportNetworksInitialized(new HashMap<String, Object>(), initTime, MediatorType.HELIUM);
                        // A new instance replaces any earlier one on each successful callback.
                        adsNetworkInfo = new AdsNetworkInfo();
                        adsNetworkInfo.initialize(new HashMap<String, String>(), initTime, MediatorType.HELIUM);
                        // With no delegate set, initialization still completes but nobody is told.
                        if (adsDelegate != null) {
                            adsDelegate.mediatorSdkInitializationFinished(MediatorType.HELIUM.toString(), "Mediator initialized.");
                        }
                    }
                });
    }
}
