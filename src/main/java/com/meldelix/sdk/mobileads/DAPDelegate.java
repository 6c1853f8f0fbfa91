/*
 * Hears a DAP's icon and the full-screen ad that the icon opens.
 */
package com.meldelix.sdk.mobileads;

public abstract class DAPDelegate {
    public abstract void onLoadedDAPIcon(DAPController dapController);

    public abstract void onFailedDAPIcon(DAPController dapController);

    public abstract void onDisplayedDAPIcon(DAPController dapController);

    public abstract void onClickedDAPIcon(DAPController dapController);

    public abstract void onFailedMemoryThreshold(String message, String surfaceName);

    /**
     * isDAPLink: the ad is the one that the icon links to.
     */
    public abstract void onLoadedFullScreenAd(DAPController dapController, boolean isDAPLink);

    public abstract void onFailedToLoadFullScreenAd(DAPController dapController);

    public abstract void onDisplayedFullScreenAd(DAPController dapController);

    public abstract void onFailedToDisplayFullScreenAd(DAPController dapController);

    public abstract void onClickedFullScreenAd(DAPController dapController);

    public abstract void onDismissedFullScreenAd(DAPController dapController, boolean canGetReward);

    public abstract float getVolumeForExpandedDAPAd(DAPController dapController);
}
