/*
 * Hears a creative adapter's load, display, click, credit and close, and its revenue data: the
 * controller that runs the ad.
 */
package com.meldelix.sdk.mobileads;

import android.view.View;

public interface CreativeAdapterDelegate {
    void onLoadedAd(CreativeAdapter adapter);

    void onFailedToLoadAd(CreativeAdapter adapter, String message);

    void onClickedAd(CreativeAdapter adapter);

    /**
     * A banner adapter made the view that it will show.
     */
    void onCreatedView(View view, CreativeAdapter adapter);

    /**
     * A direct adapter (one that shows its ad itself) showed, failed to show, or closed it.
     */
    void onDisplayedDirectAd(CreativeAdapter adapter);

    void onFailedToDisplayDirectAd(CreativeAdapter adapter);

    void onDirectAdClosed(CreativeAdapter adapter);

    /**
     * The adapter's ad is done and asks to be closed.
     */
    void onCreativeAdapterRequestClose(CreativeAdapter adapter);

    /**
     * The player earned the ad's reward.
     */
    default void onIncentivizedAdCredit() {
        onIncentivizedAdCredit(null, null);
    }

    /**
     * The player earned the ad's reward, with the creative's own payload and its signature.
     */
    void onIncentivizedAdCredit(String providerPayload, String providerPayloadSignature);

    /**
     * The adapter's revenue data arrived or changed.
     */
    void onReceivedIlrd();
}
