/*
 * A full-screen ad that earns the player a reward, with the offer funnel that leads to it: the
 * offer surfaced and clicked, the prompt shown and accepted, or the ad not offered.
 */
package com.meldelix.sdk.mobileads;

import android.app.Activity;

import com.meldelix.sdk.mobileads.model.IncentivizedReward;

public interface RewardedAd {
    void setDelegate(RewardedAdDelegate delegate);

    void precache();

    boolean isAvailable();

    void show(Activity activity, String surfaceName);

    IncentivizedReward reward();

    BrandedHudIcon getBrandedHudIcon();

    String offerImageUrl();

    void didSurface();

    void didSurface(String surfaceName);

    void didSurfaceClick();

    void didSurfaceClick(String surfaceName);

    void didPrompt();

    void didPrompt(String surfaceName);

    void didPromptAccept();

    void didPromptAccept(String surfaceName);

    void didNotOfferAd();

    void destroy();
}
