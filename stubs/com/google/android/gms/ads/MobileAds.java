/*
 * Stand-in for Google Mobile Ads (an ad service, not rebuilt here). initialize starts each
 * mediation adapter that the app holds and reports their states to the listener on the main
 * thread.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.mediation.Adapter;

import java.util.HashMap;
import java.util.Map;

public class MobileAds {
    private static final String[] MEDIATION_ADAPTERS = {
            "com.google.ads.mediation.applovin.AppLovinMediationAdapter",
            "com.google.ads.mediation.ironsource.IronSourceMediationAdapter",
    };

    public static VersionInfo getVersion() {
        return new VersionInfo(23, 6, 0);
    }

    /**
     * Starts only the two listed adapters, unlike Google Mobile Ads, which starts each mediation
     * adapter the app includes.
     */
    public static void initialize(final Context context, final OnInitializationCompleteListener listener) {
        final Map<String, AdapterStatus> statuses = new HashMap<>();
        statuses.put(MobileAds.class.getName(), new AdapterStatus(AdapterStatus.State.READY, "", 0));
        for (String name : MEDIATION_ADAPTERS) {
            long start = System.currentTimeMillis();
            try {
                Adapter adapter = (Adapter) Class.forName(name).getConstructor().newInstance();
                AdapterStatus status = adapter.initialize(context);
                statuses.put(name, new AdapterStatus(status.getInitializationState(), status.getDescription(),
                        (int) (System.currentTimeMillis() - start)));
            } catch (ReflectiveOperationException e) {
                statuses.put(name, new AdapterStatus(AdapterStatus.State.NOT_READY, e.toString(), 0));
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationComplete(new InitializationStatus(statuses));
            }
        });
    }
}
