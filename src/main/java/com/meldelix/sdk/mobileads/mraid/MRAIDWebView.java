/*
 * A WebView that shows an MRAIDContent and takes the creative's MRAID calls through its
 * MRAIDBridge (the page's "MRAIDBridge" object) to its MRAIDDelegate. When the page has loaded it
 * tells the creative that MRAID is ready and the delegate that the creative loaded; a failed page
 * load is the delegate's onFailedToLoad.
 */
package com.meldelix.sdk.mobileads.mraid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MRAIDWebView extends WebView {
    public static final String BRIDGE_NAME = "MRAIDBridge";

    public enum PlacementType {
        Inline,
        Interstitial
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final MRAIDBridge mBridge;
    private PlacementType mPlacementType = PlacementType.Inline;
    private MRAIDContent mContent;

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public MRAIDWebView(Context context, final MRAIDDelegate delegate) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setMediaPlaybackRequiresUserGesture(false);
        mBridge = new MRAIDBridge(this, delegate);
        addJavascriptInterface(mBridge, BRIDGE_NAME);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (mContent != null) {
                    evaluateJavascript(mContent.script(mPlacementType), null);
                }
                fireEvent("ready", "");
                delegate.onLoaded(MRAIDWebView.this);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (request.isForMainFrame()) {
                    delegate.onFailedToLoad(MRAIDWebView.this);
                }
            }
        });
    }

    /**
     * The web view is added to its screen only once its page has loaded, so its posts go to the
     * main thread directly: a view that is not attached would hold them until it is.
     */
    @Override
    public boolean post(Runnable action) {
        return mHandler.post(action);
    }

    @Override
    public boolean postDelayed(Runnable action, long delayMillis) {
        return mHandler.postDelayed(action, delayMillis);
    }

    @Override
    public boolean removeCallbacks(Runnable action) {
        mHandler.removeCallbacks(action);
        return true;
    }

    @Override
    public void destroy() {
        mHandler.removeCallbacksAndMessages(null);
        super.destroy();
    }

    public void setPlacementType(PlacementType placementType) {
        mPlacementType = placementType;
    }

    /**
     * Internal creatives may also grant credit and report events.
     */
    public void setMRAIDInternalEnabled(boolean enabled) {
        mBridge.setInternalEnabled(enabled);
    }

    public void loadMRAIDContent(MRAIDContent content) {
        mContent = content;
        content.loadInto(this, mPlacementType);
    }

    public void enableTransparentBackground() {
        setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Tells the creative of an MRAID event; arguments: a JavaScript argument list.
     */
    void fireEvent(String event, String arguments) {
        evaluateJavascript("window.mraid && mraid.fireEvent('" + event + "', [" + arguments + "]);", null);
    }
}
