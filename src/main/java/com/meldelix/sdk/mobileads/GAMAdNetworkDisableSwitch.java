/*
 * The network disable switch that mediation adapters ask, by reflection through
 * ZadeAdNetworkDisableSwitchUtils, whether ZADE blocked their start: it answers from GAMMediator's
 * disable list, which the zade_network_init assignment fills.
 */
package com.meldelix.sdk.mobileads;

public class GAMAdNetworkDisableSwitch {
    public static boolean isBlockedByZade(String mediationAdapterClassName) {
        return GAMMediator.isMediationAdapterDisabled(mediationAdapterClassName);
    }
}
