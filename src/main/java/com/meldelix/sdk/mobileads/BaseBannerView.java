/*
 * Banner container that holds one ad view at a time and forwards targeting, visibility and
 * lifecycle calls to its controller. initialize must run before any other call, because it stores
 * the controller and registers a receiver for screen-off and user-present broadcasts; destroy
 * unregisters that receiver. Window visibility changes and screen lock reach the controller as
 * hidden or visible events, each paired with the proxy. The controller uses that proxy to put ad
 * views back into this view.
 */
package com.meldelix.sdk.mobileads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.meldelix.sdk.mobileads.util.AdLog;

public class BaseBannerView extends RelativeLayout implements BannerAd {

    private static final String LOG_TAG = BaseBannerView.class.getSimpleName();

    /**
     * One proxy instance per view, so the controller always sees the same container in its hidden
     * and visible calls.
     */
    private AdContainer mProxy = new BannerViewProxy(this);
    private View mContentView;
    private boolean mWebInteractionDisabled;
    ScreenReceiver mScreenReceiver;

    protected BaseBannerController mController;

    BaseBannerView(Context activityContext) {
        super(activityContext);
    }

    /**
     * Keeps at most one ad view as a child, so a new ad replaces the old one instead of stacking
     * on top of it.
     */
    private void destroyPreviousViewIfExists() {
        if (mContentView != null) {
            removeView(mContentView);
            mContentView = null;
        }
    }

    private void registerScreenReceiver() {
        mScreenReceiver = new ScreenReceiver();
        IntentFilter screenInterest = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        screenInterest.addAction(Intent.ACTION_USER_PRESENT);
        getContext().registerReceiver(mScreenReceiver, screenInterest);
    }

    @Override
    public void addTargetingParameter(String key, AdTargetingValue value) {
        mController.addTargetingParameter(key, value);
    }

    @Override
    public void destroy() {
        // The null check lets destroy run twice without unregistering twice; the controller is
        // still destroyed each time.
        if (mScreenReceiver != null) {
            getContext().unregisterReceiver(mScreenReceiver);
            mScreenReceiver = null;
        }
        mController.destroy();
    }

    @Override
    public void disableWebViewInteraction() {

        mWebInteractionDisabled = true;
        // Works with onInterceptTouchEvent: touches meant for the ad content land here instead.
        // ACTION_UP fires an explicit click and returns false. Every other action returns true, so
        // the view keeps receiving the gesture until the finger lifts.
        setOnTouchListener(
            new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        mController.doExplicitClick();
                        return false;
                    }
                    return true;
                }
            }
        );
    }

    AdContainer getAdContainer() {
        return mProxy;
    }

    void initialize(BaseBannerController controller) {
        mController = controller;
        registerScreenReceiver();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // Once interaction is disabled, every touch is intercepted, so the ad content never sees
        // it.
        if (mWebInteractionDisabled) {
            return true;
        }

        return false;
    }

    @Override
    public void onViewHidden() {
        mController.onViewHidden();
        mController.onAdContainerHidden(mProxy);
    }

    @Override
    public void onViewShown() {
        mController.onViewShown();
        mController.onAdContainerVisible(mProxy);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {

        super.onWindowVisibilityChanged(visibility);
        // Becoming visible only notifies the container-visible event, not onViewShown, while any
        // other visibility runs the full hidden path.
        if (visibility == View.VISIBLE) {
            mController.onAdContainerVisible(mProxy);
        }
        else {
            onViewHidden();
        }
    }

    @Override
    public void removeAllTargetingParameters() {
        mController.removeAllTargetingParameters();
    }

    @Override
    public void removeTargetingParameter(String key) {
        mController.removeTargetingParameter(key);
    }

    @Override
    public void setFacebookDelegate(FacebookDelegate delegate) {
        mController.setFacebookDelegate(delegate);
    }

    void showAd(View adView) {

        destroyPreviousViewIfExists();
        // The ad fills the banner and is centred horizontally within it.
        LayoutParams adLayout = new LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        );
        adLayout.addRule(CENTER_HORIZONTAL);
        mContentView = adView;
        addView(mContentView, adLayout);
        mContentView.setVisibility(VISIBLE);
        // Raised above any other children so the new ad is the one drawn and touched.
        mContentView.bringToFront();
    }

    protected class ScreenReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();
            // The isShown check limits screen-off and unlock handling to a banner that is actually
            // on screen.
            if (Intent.ACTION_SCREEN_OFF.equals(action) && isShown()) {
                if (AdLog.isEnabled()) {
                    AdLog.d(LOG_TAG, "Rotation. Screen lock occurred");
                }
                onViewHidden();
            }
            else if (Intent.ACTION_USER_PRESENT.equals(action) && isShown()) {
                if (AdLog.isEnabled()) {
                    AdLog.d(LOG_TAG, "Rotation. User is now present");
                }
                mController.onAdContainerVisible(mProxy);
            }
        }
    }
}
