/* Stand-in for a Google Mobile Ads mediation adapter (an ad network, not rebuilt here). */
package com.google.ads.mediation.applovin;

import android.content.Context;

import com.google.android.gms.ads.VersionInfo;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.mediation.Adapter;

public class AppLovinMediationAdapter extends Adapter {
    @Override
    public VersionInfo getVersionInfo() {
        return new VersionInfo(13, 0, 1);
    }

    @Override
    public VersionInfo getSDKVersionInfo() {
        return new VersionInfo(13, 0, 1);
    }

    @Override
    public AdapterStatus initialize(Context context) {
        return new AdapterStatus(AdapterStatus.State.READY, "Initialized", 0);
    }
}
