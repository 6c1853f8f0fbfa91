/*
 * A banner's controls as the game uses them.
 */
package com.meldelix.sdk.mobileads;

public interface BannerAd {
    void addTargetingParameter(String key, AdTargetingValue value);

    void removeTargetingParameter(String key);

    void removeAllTargetingParameters();

    void setFacebookDelegate(FacebookDelegate delegate);

    /**
     * Touches on the banner no longer reach its web content; a tap is the banner's click.
     */
    void disableWebViewInteraction();

    void onViewShown();

    void onViewHidden();

    void destroy();
}
