/*
 * A DAP view's controller: its slot's line item is the icon, an image that links to a full-screen
 * ad slot (the line item's DAP link, rewarded or not). Once the icon has loaded, the linked ad is
 * precached; a click on the icon shows it on the DAP's surface. The DAPDelegate hears of both.
 */
package com.meldelix.sdk.mobileads;

import android.app.Activity;

import com.meldelix.sdk.mobileads.model.LineItem;

public class DAPController extends BaseBannerController implements DAPFullScreenAdDelegate {
    private final String mSurfaceName;
    private DAPDelegate mDelegate;
    private BaseDAPFullScreenAd mFullScreenAd;
    private String mFullScreenSlot;

    DAPController(Activity activity, DAPView view, String adSlotName, String surfaceName, int maxAdWidth, int maxAdHeight) {
        super(activity, view, adSlotName, maxAdWidth, maxAdHeight);
        mSurfaceName = surfaceName;
        view.initialize(this);
    }

    public void setDelegate(DAPDelegate delegate) {
        mDelegate = delegate;
    }

    public String getSurfaceName() {
        return mSurfaceName;
    }

    /**
     * The linked full-screen ad's slot, slot type and reward; null before the icon has loaded.
     */
    public LoadedAdDetails getFullScreenLoadedAdDetails() {
        if (mFullScreenAd == null) {
            return null;
        }
        boolean rewarded = mFullScreenAd instanceof DAPRewardedAd;
        return new LoadedAdDetails(mFullScreenSlot, (rewarded ? LineItem.AdSlotType.Rewarded : LineItem.AdSlotType.Interstitial).getKey(),
                rewarded ? ((DAPRewardedAd) mFullScreenAd).reward() : null);
    }

    @Override
    public void onLoadedAd(CreativeAdapter adapter) {
        super.onLoadedAd(adapter);
        LineItem icon = adapter.getLineItem();
        if (icon.getDapLinkSlot() != null && mFullScreenAd == null) {
            mFullScreenSlot = icon.getDapLinkSlot();
            mFullScreenAd = icon.isDapLinkRewarded() ? new DAPRewardedAd(mActivity, mFullScreenSlot, this)
                    : new DAPInterstitialAd(mActivity, mFullScreenSlot, this);
            mFullScreenAd.precache();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        if (mFullScreenAd != null) {
            mFullScreenAd.destroy();
            mFullScreenAd = null;
        }
    }

    @Override
    void notifyLoaded() {
        if (mDelegate != null) {
            mDelegate.onLoadedDAPIcon(this);
        }
    }

    @Override
    void notifyFailedToLoad() {
        if (mDelegate != null) {
            mDelegate.onFailedDAPIcon(this);
        }
    }

    @Override
    void notifyDisplayed() {
        if (mDelegate != null) {
            mDelegate.onDisplayedDAPIcon(this);
        }
    }

    /**
     * The icon was clicked: its full-screen ad shows, or fails to when it has not loaded.
     */
    @Override
    void notifyClicked() {
        if (mDelegate != null) {
            mDelegate.onClickedDAPIcon(this);
        }
        if (mFullScreenAd != null && mFullScreenAd.isAvailable()) {
            mFullScreenAd.show(mActivity, mSurfaceName);
        } else {
            onFailedToDisplayFullScreenAd();
        }
    }

    @Override
    public float getVolumeForExpandedDAPAd() {
        return mDelegate != null ? mDelegate.getVolumeForExpandedDAPAd(this) : 1.0f;
    }

    @Override
    public void onLoadedFullScreenAd() {
        if (mDelegate != null) {
            mDelegate.onLoadedFullScreenAd(this, true);
        }
    }

    @Override
    public void onFailedToLoadFullScreenAd() {
        if (mDelegate != null) {
            mDelegate.onFailedToLoadFullScreenAd(this);
        }
    }

    @Override
    public void onDisplayedFullScreenAd() {
        if (mDelegate != null) {
            mDelegate.onDisplayedFullScreenAd(this);
        }
    }

    @Override
    public void onFailedToDisplayFullScreenAd() {
        if (mDelegate != null) {
            mDelegate.onFailedToDisplayFullScreenAd(this);
        }
    }

    @Override
    public void onClickedFullScreenAd() {
        if (mDelegate != null) {
            mDelegate.onClickedFullScreenAd(this);
        }
    }

    @Override
    public void onDismissedFullScreenAd(boolean rewardCreditGranted) {
        if (mDelegate != null) {
            mDelegate.onDismissedFullScreenAd(this, rewardCreditGranted);
        }
    }

    @Override
    public void onFailedMemoryThresholdFullScreenAd(String memoryState, String slotName) {
        if (mDelegate != null) {
            mDelegate.onFailedMemoryThreshold(memoryState, mSurfaceName);
        }
    }
}
