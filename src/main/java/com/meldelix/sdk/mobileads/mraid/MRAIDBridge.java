/*
 * The object through which an MRAID creative's script calls its container: the web engine calls
 * these methods on a thread of its own, and each is handed to the delegate on the main thread.
 * credit and report are for internal creatives only.
 */
package com.meldelix.sdk.mobileads.mraid;

import android.webkit.JavascriptInterface;

import com.meldelix.sdk.mobileads.util.AdLog;

import org.json.JSONException;
import org.json.JSONObject;

public class MRAIDBridge {
    private static final String LOG_TAG = MRAIDBridge.class.getSimpleName();

    private final MRAIDWebView mWebView;
    private final MRAIDDelegate mDelegate;
    /**
     * Volatile so that a value set on one thread is seen by credit and report on the thread that
     * calls them.
     */
    private volatile boolean mInternalEnabled;

    MRAIDBridge(MRAIDWebView webView, MRAIDDelegate delegate) {
        mWebView = webView;
        mDelegate = delegate;
    }

    void setInternalEnabled(boolean enabled) {
        mInternalEnabled = enabled;
    }

    /**
     * View.post queues the call on the main thread, so the delegate runs there and in the order
     * the creative's calls arrived.
     */
    private void onMainThread(Runnable call) {
        mWebView.post(call);
    }

    /**
     * Null or malformed text gives an empty object and a warning, so the delegate never receives
     * null parameters.
     */
    private static JSONObject json(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException | NullPointerException e) {
            AdLog.w(LOG_TAG, "Not a JSON object: " + text);
            return new JSONObject();
        }
    }

    @JavascriptInterface
    public void close() {
        onMainThread(() -> mDelegate.close(mWebView));
    }

    @JavascriptInterface
    public void open(final String url) {
        onMainThread(() -> mDelegate.openURL(mWebView, url));
    }

    @JavascriptInterface
    public void expand() {
        onMainThread(() -> mDelegate.expand(mWebView));
    }

    @JavascriptInterface
    public void resize(final String resizeProperties) {
        // The bridge passes itself as the third argument of the delegate's resize.
        onMainThread(() -> mDelegate.resize(mWebView, json(resizeProperties), this));
    }

    @JavascriptInterface
    public void useCustomClose(final boolean useCustomClose) {
        onMainThread(() -> mDelegate.useCustomClose(mWebView, useCustomClose));
    }

    @JavascriptInterface
    public void playVideo(final String url) {
        // When playback ends, the creative gets a videoComplete event: didComplete false with
        // error "timeout" gives the argument text false, "timeout".
        onMainThread(() -> mDelegate.playVideo(mWebView, url, (didComplete, error) ->
                mWebView.fireEvent("videoComplete", didComplete + ", " + JSONObject.quote(error))));
    }

    @JavascriptInterface
    public void credit(final String payload, final String signature) {
        // The flag is checked when the script calls, not when the posted call runs; while it is
        // off the call is dropped without a trace.
        if (mInternalEnabled) {
            onMainThread(() -> mDelegate.credit(mWebView, payload, signature));
        }
    }

    @JavascriptInterface
    public void report(final String eventName, final String eventParameters) {
        // Like credit, report is dropped unless internal features are enabled.
        if (mInternalEnabled) {
            onMainThread(() -> mDelegate.report(mWebView, eventName, json(eventParameters)));
        }
    }
}
