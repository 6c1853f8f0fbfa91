/*
 * Wraps an interstitial ad behind BaseDAPFullScreenAd and turns its delegate callbacks into the
 * narrower DAPFullScreenAdDelegate calls, dropping the slot and surface names. After destroy the
 * wrapped ad is null, so isAvailable reports false and precache and show do nothing. Every
 * callback is skipped when no DAP delegate was given.
 */
package com.meldelix.sdk.mobileads;

import android.app.Activity;

public class DAPInterstitialAd implements BaseDAPFullScreenAd, InterstitialAdDelegate {

    private InterstitialAd interstitialAd;
    private DAPFullScreenAdDelegate dapDelegate;

    public DAPInterstitialAd(Activity activity, String slotName, DAPFullScreenAdDelegate delegate) {
        // The wrapped ad gets this object as its delegate before dapDelegate is stored. A callback
        // arriving in between finds dapDelegate null and is ignored.
        interstitialAd = MeldelixAdsManager.createInterstitialAd(activity, slotName);
        interstitialAd.setDelegate(this);
        dapDelegate = delegate;
    }

    // BaseDAPFullScreenAd methods
    @Override
    public void destroy() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
            // Clearing the reference is what makes later calls on this wrapper no-ops instead of
            // reaching a destroyed ad.
            interstitialAd = null;
        }
    }

    public boolean isAvailable() {
        boolean canShow = false;
        if (interstitialAd != null) {
            canShow = interstitialAd.isAvailable();
        }
        return canShow;
    }

    public void precache() {
        if (interstitialAd != null) {
            interstitialAd.precache();
        }
    }

    public void show(Activity activity, String surface) {
        if (interstitialAd != null) {
            interstitialAd.show(surface);
        }
    }

    // InterstitialAdDelegate methods
    public float getVolumeForAd(String surfaceName) {
        // Without a DAP delegate the ad is given volume 0, and the surface name never affects the
        // result.
        float volume = 0;
        if (dapDelegate != null) {
            volume = dapDelegate.getVolumeForExpandedDAPAd();
        }

        return volume;
    }

    public void onClickedAd(String slotName, String surfaceName) {
        if (dapDelegate != null) {
            dapDelegate.onClickedFullScreenAd();
        }
    }

    public void onDismissedAd(String slotName, boolean creditGranted, String surfaceName) {
        if (dapDelegate != null) {
            // Forwards only the credit flag; the slot and surface names are not passed on.
            dapDelegate.onDismissedFullScreenAd(creditGranted);
        }
    }

    public void onDisplayedAd(String slotName, String surfaceName) {
        if (dapDelegate != null) {
            dapDelegate.onDisplayedFullScreenAd();
        }
    }

    public void onFailedMemoryThreshold(String messageTitle, String slotName, String surfaceName) {
        if (dapDelegate != null) {
            // The slot name is passed through here, unlike in the other callbacks.
            dapDelegate.onFailedMemoryThresholdFullScreenAd(messageTitle, slotName);
        }
    }

    public void onFailedToDisplayAd(String slotName, boolean corruptCache, String surfaceName) {
        if (dapDelegate != null) {
            // The corruptCache flag is not passed on, so the DAP delegate cannot tell the two
            // failure kinds apart.
            dapDelegate.onFailedToDisplayFullScreenAd();
        }
    }

    public void onFailedToLoadAd(String slotName) {
        if (dapDelegate != null) {
            dapDelegate.onFailedToLoadFullScreenAd();
        }
    }

    public void onLoadedAd(String slotName) {
        if (dapDelegate != null) {
            dapDelegate.onLoadedFullScreenAd();
        }
    }

    public void onSkippedAd(String slotName) {
        // Intentionally empty.
    }
}
