/* Stand-in for Google Mobile Ads (an ad service, not rebuilt here): a mediation network's adapter. */
package com.google.android.gms.ads.mediation;

import android.content.Context;

import com.google.android.gms.ads.VersionInfo;
import com.google.android.gms.ads.initialization.AdapterStatus;

public abstract class Adapter {
    public abstract VersionInfo getVersionInfo();

    public abstract VersionInfo getSDKVersionInfo();

    public abstract AdapterStatus initialize(Context context);
}
