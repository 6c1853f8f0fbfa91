/*
 * Where a creative adapter shows its ad: a banner view (through BannerViewProxy) or a full-screen
 * ad screen, which also has a close button and overlays.
 */
package com.meldelix.sdk.mobileads;

import android.app.Activity;
import android.view.View;

public interface AdContainer {
    Activity getContext();

    void showAd(View adView);

    void closeAd();

    void showAdOverlay(View overlayView);

    void showAdOverlayCentred(View overlayView);

    void hideOverlay(View overlayView);

    void showCloseButton();

    void hideCloseButton();
}
