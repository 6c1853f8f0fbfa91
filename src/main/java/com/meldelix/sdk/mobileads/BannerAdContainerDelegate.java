/*
 * Hears whether the container that a banner shows in is visible.
 */
package com.meldelix.sdk.mobileads;

public interface BannerAdContainerDelegate {
    void onAdContainerVisible(AdContainer container);

    void onAdContainerHidden(AdContainer container);
}
