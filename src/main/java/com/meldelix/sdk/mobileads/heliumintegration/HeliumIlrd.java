/*
 * Routes Helium's impression-level revenue data to the adapter whose placement it is for.
 */
package com.meldelix.sdk.mobileads.heliumintegration;

import com.chartboost.heliumsdk.HeliumSdk;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class HeliumIlrd {
    private static HeliumIlrd sInstance;

    /**
     * At most one adapter per placement: a second subscribe for the same placement replaces the
     * first adapter.
     */
    private final Map<String, BaseHeliumCreativeAdapter> mAdapters = new ConcurrentHashMap<>();

    static synchronized HeliumIlrd getInstance() {
        if (sInstance == null) {
            sInstance = new HeliumIlrd();
            // Helium is subscribed to only once, when the instance is first made; revenue data for
            // a placement with no adapter in the map is dropped.
            HeliumSdk.subscribeIlrd((placementName, ilrdInfo) -> {
                BaseHeliumCreativeAdapter adapter = sInstance.mAdapters.get(placementName);
                if (adapter != null) {
                    adapter.setIlrdInfo(new HeliumIlrdInfo(placementName, ilrdInfo));
                }
            });
        }
        return sInstance;
    }

    void subscribe(String placementName, BaseHeliumCreativeAdapter adapter) {
        // A ConcurrentHashMap rejects null keys, so a null placement name is ignored instead of
        // throwing.
        if (placementName != null) {
            mAdapters.put(placementName, adapter);
        }
    }

    void unsubscribe(String placementName) {
        // Same null check as subscribe, since remove with a null key would throw.
        if (placementName != null) {
            mAdapters.remove(placementName);
        }
    }
}
