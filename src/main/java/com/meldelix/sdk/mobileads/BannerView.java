/*
 * Public banner view that exposes its controller as both BannerAd and BannerAdContainerDelegate
 * and passes delegate setup on to it; the controller arrives later through initialize.
 */
package com.meldelix.sdk.mobileads;

import android.content.Context;

public class BannerView extends BaseBannerView implements BannerAdDelegateListener {

    public BannerView(Context activityContext) {
        super(activityContext);
    }

    public BannerAd getBannerAd() {
        return mController;
    }

    public BannerAdContainerDelegate getBannerAdContainerDelegate() {
        return mController;
    }

    void initialize(BannerController controller) {
        super.initialize(controller);
    }

    @Override
    public void setDelegate(BannerAdDelegate delegate) {
        // Assumes initialize was given a BannerController; any other subclass of
        // BaseBannerController makes this cast throw.
        BannerController bannerController = (BannerController)mController;
        bannerController.setDelegate(delegate);
    }
}
