/*
 * What an MRAIDWebView shows: an HTML creative, with the MRAID script put before it so that the
 * creative's mraid calls reach the container through the web view's MRAIDBridge; or else the
 * creative's URL, which gets the script once its page has loaded.
 */
package com.meldelix.sdk.mobileads.mraid;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

public class MRAIDContent {
    /**
     * The creative's mraid object over the bridge. %1$s: the supported features, %2$s: the placement.
     */
    private static final String MRAID_SCRIPT = "window.mraid = window.mraid || (function (bridge, features, placement) {"
            + " var listeners = {}; var state = 'loading';"
            + " return { getVersion: function () { return '2.0'; },"
            + " getState: function () { return state; },"
            + " getPlacementType: function () { return placement; },"
            + " isViewable: function () { return state === 'default'; },"
            + " supports: function (feature) { return features[feature] === true; },"
            + " addEventListener: function (event, listener) { (listeners[event] = listeners[event] || []).push(listener); },"
            + " removeEventListener: function (event, listener) { listeners[event] = (listeners[event] || []).filter(function (l) { return l !== listener; }); },"
            + " fireEvent: function (event, args) { if (event === 'ready') { state = 'default'; }"
            + " (listeners[event] || []).forEach(function (listener) { listener.apply(null, args || []); }); },"
            + " close: function () { bridge.close(); },"
            + " open: function (url) { bridge.open(url); },"
            + " expand: function () { bridge.expand(); },"
            + " resize: function () { bridge.resize(JSON.stringify(this.resizeProperties || {})); },"
            + " useCustomClose: function (use) { bridge.useCustomClose(use); },"
            + " playVideo: function (url) { bridge.playVideo(url); },"
            + " credit: function (payload, signature) { bridge.credit(payload, signature); },"
            + " report: function (name, parameters) { bridge.report(name, JSON.stringify(parameters || {})); } };"
            + " })(MRAIDBridge, %1$s, '%2$s');";

    /**
     * Loaded only when the HTML is empty.
     */
    private final String mUrl;
    /**
     * The origin that relative links in the HTML resolve against.
     */
    private final String mBaseUrl;
    private final String mHtml;
    private final MRAIDSupportedFeatures mFeatures;

    public MRAIDContent(String url, String baseUrl, String htmlData, Context context) {
        mUrl = url;
        mBaseUrl = baseUrl;
        mHtml = htmlData;
        mFeatures = new MRAIDSupportedFeatures(context, false);
    }

    /**
     * Fills the script's placeholders with the supported features' JSON, which lands in the script
     * as an object literal, and the placement type's name in lower case.
     */
    String script(MRAIDWebView.PlacementType placementType) {
        return String.format(MRAID_SCRIPT, mFeatures.toJSON(), placementType.toString().toLowerCase());
    }

    void loadInto(WebView webView, MRAIDWebView.PlacementType placementType) {
        // TextUtils.isEmpty is true for both null and "", so either one falls back to loading the
        // URL.
        if (!TextUtils.isEmpty(mHtml)) {
            // The script comes before the creative's markup, so window.mraid exists when the
            // creative's own scripts run; it needs the bridge to be exposed to the page as
            // MRAIDBridge, and its state stays 'loading' until the container fires 'ready'.
            webView.loadDataWithBaseURL(mBaseUrl, "<script>" + script(placementType) + "</script>" + mHtml,
                    "text/html", "UTF-8", null);
        } else {
            // On this path the base URL and the placement type go unused.
            webView.loadUrl(mUrl);
        }
    }
}
