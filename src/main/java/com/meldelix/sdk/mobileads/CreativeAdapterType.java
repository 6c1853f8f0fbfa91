/*
 * The kind of ad that a creative adapter factory makes.
 */
package com.meldelix.sdk.mobileads;

public enum CreativeAdapterType {
    CreativeBannerAdapter,
    CreativeInterstitialAdapter,
    CreativeRewardedAdapter
}
