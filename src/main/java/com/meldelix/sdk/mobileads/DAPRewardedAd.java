/*
 * Wraps a rewarded ad behind BaseDAPFullScreenAd and turns its controller-based callbacks into
 * DAPFullScreenAdDelegate calls. Once destroy has run, the wrapped ad is null, so isAvailable
 * reports false and precache, show and reward do nothing or return null. Unlike the interstitial
 * wrapper, show passes the activity on, and dismissal reads the credit flag from the controller.
 * Every callback is skipped when no DAP delegate was given.
 */
package com.meldelix.sdk.mobileads;

import android.app.Activity;

import com.meldelix.sdk.mobileads.model.IncentivizedReward;

public class DAPRewardedAd implements BaseDAPFullScreenAd, RewardedAdDelegate {

    private RewardedAd rewardedAd;
    private DAPFullScreenAdDelegate dapDelegate;

    public DAPRewardedAd(Activity activity, String slotName, DAPFullScreenAdDelegate delegate) {
        // The wrapped ad gets this object as its delegate before dapDelegate is stored, so any
        // callback in between is ignored.
        rewardedAd = MeldelixAdsManager.createRewardedAd(activity, slotName);
        rewardedAd.setDelegate(this);
        dapDelegate = delegate;
    }

    // BaseDAPFullScreenAd methods
    public void destroy() {
        if (rewardedAd != null) {
            rewardedAd.destroy();
            rewardedAd = null;
        }
    }

    public boolean isAvailable() {
        boolean canShow = false;
        if (rewardedAd != null) {
            canShow = rewardedAd.isAvailable();
        }
        return canShow;
    }

    public void precache() {
        if (rewardedAd != null) {
            rewardedAd.precache();
        }
    }

    public void show(Activity activity, String surface) {
        if (rewardedAd != null) {
            // The activity is passed on, so the ad can be shown from a different activity than the
            // one it was created with.
            rewardedAd.show(activity, surface);
        }
    }

    // RewardedAdDelegate methods
    public void onClickedAd(RewardedController controller) {
        if (dapDelegate != null) {
            dapDelegate.onClickedFullScreenAd();
        }
    }

    public void onDismissedAd(RewardedController controller) {
        if (dapDelegate != null) {
            // Credit is read from the controller at dismissal time, so the delegate receives the
            // state at the moment the ad closes.
            dapDelegate.onDismissedFullScreenAd(controller.getRewardCreditGranted());
        }
    }

    public void onDisplayedAd(RewardedController controller) {
        if (dapDelegate != null) {
            dapDelegate.onDisplayedFullScreenAd();
        }
    }

    public void onExpiredAd(RewardedController controller) {
        // Intentionally empty.
    }

    public void onFailedMemoryThreshold(String messageTitle, String slotName, String surfaceName) {
        if (dapDelegate != null) {
            // The slot name is passed through, while the surface name is dropped.
            dapDelegate.onFailedMemoryThresholdFullScreenAd(messageTitle, slotName);
        }
    }

    public void onFailedToDisplayAd(RewardedController controller) {
        if (dapDelegate != null) {
            dapDelegate.onFailedToDisplayFullScreenAd();
        }
    }

    public void onFailedToLoadAd(String slotName) {
        if (dapDelegate != null) {
            dapDelegate.onFailedToLoadFullScreenAd();
        }
    }

    public void onLoadedAd(RewardedController controller) {
        if (dapDelegate != null) {
            dapDelegate.onLoadedFullScreenAd();
        }
    }

    /**
     * Returns null after destroy, or whenever the wrapped ad itself returns null.
     */
    public IncentivizedReward reward() {
        IncentivizedReward reward = null;
        if (rewardedAd != null) {
            reward = rewardedAd.reward();
        }
        return reward;
    }
}
