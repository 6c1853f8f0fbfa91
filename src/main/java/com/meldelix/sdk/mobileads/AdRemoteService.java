/*
 * The SDK's calls to the ad engine: selectAds for ad slots and report for stored events. Each
 * call first gets a valid session from the AuthProvider and carries its token.
 */
package com.meldelix.sdk.mobileads;

import android.content.Context;

import com.meldelix.sdk.mobileads.adengine.AdEngineMethodCall;
import com.meldelix.sdk.mobileads.adengine.AdEngineResult;
import com.meldelix.sdk.mobileads.adengine.ReportCall;
import com.meldelix.sdk.mobileads.adengine.ReportResult;
import com.meldelix.sdk.mobileads.adengine.SelectAdsCall;
import com.meldelix.sdk.mobileads.adengine.SelectAdsResult;
import com.meldelix.sdk.mobileads.auth.AbstractAuthCallback;
import com.meldelix.sdk.mobileads.auth.AnonymousSession;
import com.meldelix.sdk.mobileads.auth.AuthProvider;
import com.meldelix.sdk.mobileads.execution.CompletionBlock;
import com.meldelix.sdk.mobileads.model.AdEvent;

import java.util.List;

import org.json.JSONObject;

/**
 * Keeps the application context, the auth provider and the client id. Each request builds a fresh
 * call object from them.
 */
public class AdRemoteService {
    private final Context mContext;
    private final AuthProvider mAuthProvider;
    private final int mClientId;

    public AdRemoteService(Context context, AuthProvider authProvider, int clientId) {
        // The application context is stored, so the service does not keep an Activity alive.
        mContext = context.getApplicationContext();
        mAuthProvider = authProvider;
        mClientId = clientId;
    }

    /**
     * Runs the call with the session's token; without a session, onError gets the reason.
     */
    private <R extends AdEngineResult> void executeWithSession(
            final AdEngineMethodCall<R> call, final CompletionBlock<R> block, final CompletionBlock<String> onError) {
        // The token is set only once the session answers, so a call never runs without one. When
        // auth fails, the call is never executed and only onError runs.
        mAuthProvider.initializeUserSession(new AbstractAuthCallback() {
            @Override
            public void onSuccess(AnonymousSession session) {
                call.setToken(session.getApiToken());
                call.execute(block);
            }

            @Override
            public void onError(String errorMessage) {
                onError.onComplete(errorMessage);
            }
        });
    }

    public void selectAds(final List<String> adSlotNames, final String requestId, AdTargetingParameters targeting,
                          int maxLineItems, final SelectAdsListener listener) {
        // When targeting is null, the call still gets an empty JSON object rather than none.
        JSONObject targetingJson = new JSONObject();
        if (targeting != null) {
            targeting.addToJSON(targetingJson);
        }
        SelectAdsCall call = new SelectAdsCall(mContext, adSlotNames, requestId, targetingJson, maxLineItems, 0, mClientId);
        // On success, the listener gets the requested slot names, the request id and the result's
        // ads.
        executeWithSession(call, new CompletionBlock<SelectAdsResult>() {
            @Override
            public void onComplete(SelectAdsResult result) {
                listener.onSelectAdsComplete(adSlotNames, requestId, result.getAds());
            }
        }, new CompletionBlock<String>() {
            @Override
            public void onComplete(String error) {
                // When auth fails, the listener still gets onSelectAdsComplete, with the ads of a
                // SelectAdsResult built from "auth", the message and the request id. Callers
                // therefore handle both outcomes through one callback.
                listener.onSelectAdsComplete(adSlotNames, requestId, new SelectAdsResult("auth", error, requestId).getAds());
            }
        });
    }

    public void reportEvents(final List<AdEvent> events, final ReportEventsListener listener) {
        ReportCall call = new ReportCall(mContext, events, mClientId);
        executeWithSession(call, new CompletionBlock<ReportResult>() {
            @Override
            public void onComplete(ReportResult result) {
                // An engine failure leaves the retry decision to result.shouldRetry.
                if (result.isSuccess()) {
                    listener.onReportedEvents(events);
                } else {
                    listener.onFailedToReportEvents(events, result.shouldRetry(), result.getErrorMessage());
                }
            }
        }, new CompletionBlock<String>() {
            @Override
            public void onComplete(String error) {
                // A missing session always counts as retriable, since the events were never sent.
                listener.onFailedToReportEvents(events, true, error);
            }
        });
    }
}
