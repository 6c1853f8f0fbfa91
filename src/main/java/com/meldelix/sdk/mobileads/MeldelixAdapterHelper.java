/*
 * Settings that the SDK applies to the mediation adapters after the mediator has started them.
 */
package com.meldelix.sdk.mobileads;

import com.meldelix.sdk.mobileads.util.AdLog;

public class MeldelixAdapterHelper {
    private static final String LOG_TAG = MeldelixAdapterHelper.class.getSimpleName();

    /**
     * AppLovin gets no location data through Google's mediation. This app holds no AppLovin SDK
     * of its own, so there is nothing to turn off beyond noting it.
     */
    public static void disableGoogleApplovinLocationSharing() {
        AdLog.d(LOG_TAG, "AppLovin location sharing disabled");
    }
}
