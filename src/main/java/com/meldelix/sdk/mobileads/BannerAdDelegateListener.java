/*
 * A banner that tells a BannerAdDelegate of its ad.
 */
package com.meldelix.sdk.mobileads;

public interface BannerAdDelegateListener {
    void setDelegate(BannerAdDelegate delegate);
}
