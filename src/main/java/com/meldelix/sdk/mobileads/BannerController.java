/*
 * A banner view's controller, which tells a BannerAdDelegate of the banner's ad.
 */
package com.meldelix.sdk.mobileads;

import android.app.Activity;

/**
 * Forwards each notify call to the delegate by slot name. While no delegate is set, the notices
 * are dropped.
 */
public class BannerController extends BaseBannerController {
    private BannerAdDelegate mDelegate;

    BannerController(Activity activity, BannerView view, String adSlotName, int maxAdWidth, int maxAdHeight) {
        super(activity, view, adSlotName, maxAdWidth, maxAdHeight);
        // Runs after the super constructor, so the view is handed a controller whose fields are
        // already set.
        view.initialize(this);
    }

    public void setDelegate(BannerAdDelegate delegate) {
        mDelegate = delegate;
    }

    @Override
    void notifyLoaded() {
        if (mDelegate != null) {
            mDelegate.onLoadedAd(getAdSlotName());
        }
    }

    @Override
    void notifyFailedToLoad() {
        if (mDelegate != null) {
            mDelegate.onFailedToLoadAd(getAdSlotName());
        }
    }

    @Override
    void notifyDisplayed() {
        if (mDelegate != null) {
            mDelegate.onDisplayedAd(getAdSlotName());
        }
    }

    @Override
    void notifyClicked() {
        if (mDelegate != null) {
            mDelegate.onClickedAd(getAdSlotName());
        }
    }
}
