/* Stand-in for Google Mobile Ads (an ad service, not rebuilt here): the adapters' states by class name. */
package com.google.android.gms.ads.initialization;

import java.util.Map;

public class InitializationStatus {
    private final Map<String, AdapterStatus> mStatuses;

    public InitializationStatus(Map<String, AdapterStatus> statuses) {
        mStatuses = statuses;
    }

    public Map<String, AdapterStatus> getAdapterStatusMap() {
        return mStatuses;
    }
}
