/*
 * Stand-in for the IronSource mediation adapter of Google Mobile Ads (an ad network, not rebuilt
 * here). It starts unless ZADE's network disable switch blocks it, and then reports itself not
 * ready with the switch's message.
 */
package com.google.ads.mediation.ironsource;

import android.content.Context;

import com.google.android.gms.ads.VersionInfo;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.mediation.Adapter;

public class IronSourceMediationAdapter extends Adapter {
    @Override
    public VersionInfo getVersionInfo() {
        return new VersionInfo(8, 4, 0);
    }

    @Override
    public VersionInfo getSDKVersionInfo() {
        return new VersionInfo(8, 4, 0);
    }

    @Override
    public AdapterStatus initialize(Context context) {
        if (ZadeAdNetworkDisableSwitchUtils.isBlockedByZade(getClass().getSimpleName())) {
            return new AdapterStatus(AdapterStatus.State.NOT_READY, ZadeAdNetworkDisableSwitchUtils.SUCCESSFULLY_DISABLED_MESSAGE, 0);
        }
        return new AdapterStatus(AdapterStatus.State.READY, "Initialized", 0);
    }
}
