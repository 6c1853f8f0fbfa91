/*
 * Stand-in for IronSource Ad Quality (an ad service, not rebuilt here). initialize succeeds for a
 * non-empty app key and fails otherwise, telling the config's listener; it prints the user id
 * that it is given at initialize and by changeUserId.
 */
package com.ironsource.adqualitysdk.sdk;

import android.app.Activity;

public class IronSourceAdQuality {
    private static final IronSourceAdQuality sInstance = new IronSourceAdQuality();

    public static IronSourceAdQuality getInstance() {
        return sInstance;
    }

    public void initialize(Activity activity, String appKey, ISAdQualityConfig config) {
        if (appKey == null || appKey.isEmpty()) {
            config.mInitListener.adQualitySdkInitFailed(ISAdQualityInitError.ILLEGAL_APP_KEY, "app key is empty");
            return;
        }
        System.out.println("IronSourceAdQuality initialized with app key " + appKey + ", user id " + config.mUserId);
        config.mInitListener.adQualitySdkInitSuccess();
    }

    public void changeUserId(String userId) {
        System.out.println("IronSourceAdQuality user id " + userId);
    }
}
