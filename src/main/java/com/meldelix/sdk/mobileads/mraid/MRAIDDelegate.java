/*
 * Hears what an MRAID creative asks of its container through the MRAIDWebView's bridge, and the
 * web view's load outcome.
 */
package com.meldelix.sdk.mobileads.mraid;

import android.view.View;

import java.util.Map;

import org.json.JSONObject;

/**
 * Every callback except reportAdConsent and showFacebookRequestDialog receives the MRAIDWebView
 * whose bridge carried the creative's call, so one delegate can tell several web views apart.
 */
public interface MRAIDDelegate {
    /**
     * The callback is handed to playVideo so that the outcome can arrive after the playVideo call
     * has returned.
     */
    interface PlayVideoCallback {
        void onComplete(boolean didComplete, String error);
    }

    interface FacebookRequestDialogCallback {
        void onComplete(boolean sent, String error);
    }

    /**
     * MRAIDWebView calls onLoaded from onPageFinished, after the content's script has run and the
     * ready event has fired. It calls onFailedToLoad only for an error on the main frame, so an
     * error on a subresource never reaches the delegate.
     */
    void onLoaded(MRAIDWebView mraidWebView);

    void onFailedToLoad(MRAIDWebView mraidWebView);

    void close(MRAIDWebView mraidWebView);

    boolean expand(MRAIDWebView mraidWebView);

    void collapse(MRAIDWebView mraidWebView);

    /**
     * The bridge is passed along with the creative's resize properties.
     */
    boolean resize(MRAIDWebView mraidWebView, JSONObject resizeProperties, MRAIDBridge bridge);

    void useCustomClose(MRAIDWebView mraidWebView, boolean useCustomClose);

    void openURL(MRAIDWebView mraidWebView, String url);

    void openMRAID(MRAIDWebView mraidWebView, String url);

    boolean playVideo(MRAIDWebView mraidWebView, String url, PlayVideoCallback callback);

    boolean showView(MRAIDWebView mraidWebView, View view);

    void hideView(MRAIDWebView mraidWebView, View view);

    boolean showFullscreenAd(MRAIDWebView mraidWebView);

    void credit(MRAIDWebView mraidWebView, String creditPayload, String creditSignature);

    void report(MRAIDWebView mraidWebView, String eventName, JSONObject eventParameters);

    void reportAdConsent(JSONObject consentParameters);

    boolean showFacebookRequestDialog(Map<String, String> params, FacebookRequestDialogCallback listener);

    /**
     * The answer is built from the device's telephony feature and the container's inline video
     * setting, and MRAIDSupportedFeatures.toJSON turns it into what the creative reads.
     */
    MRAIDSupportedFeatures getSupportedFeatures(MRAIDWebView mraidWebView);
}
