/*
 * Adapts a banner view to AdContainer: the context and showAd go to the wrapped view, and the
 * close, overlay and close-button calls do nothing.
 */
package com.meldelix.sdk.mobileads;

import android.app.Activity;
import android.view.View;

class BannerViewProxy implements AdContainer {

    private BaseBannerView mBannerView;

    BannerViewProxy(BaseBannerView bannerView) {
        mBannerView = bannerView;
    }

    @Override
    public Activity getContext() {
        // The cast requires the banner to have been built with an Activity context.
        return (Activity)mBannerView.getContext();
    }

    @Override
    public void showAd(View adView) {
        mBannerView.showAd(adView);
    }

    @Override
    public void closeAd() {}

    @Override
    public void showAdOverlay(View overlayView) {}

    @Override
    public void showAdOverlayCentred(View overlayView) {}

    @Override
    public void showCloseButton() {}

    @Override
    public void hideCloseButton() {}

    @Override
    public void hideOverlay(View overlayView) {}

}
