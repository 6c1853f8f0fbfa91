package com.google.ads.mediation.ironsource;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Utility class for interacting with ZADE network disable switch.
 */
public class ZadeAdNetworkDisableSwitchUtils {

    private static final String GAM_AD_NETWORK_DISABLE_SWITCH_CLASSNAME = "com.meldelix.sdk.mobileads.GAMAdNetworkDisableSwitch";
    private static final String IS_BLOCKED_BY_ZADE_METHOD_NAME = "isBlockedByZade";

    /**
     * Message used when network initialization is disabled by ZADE
     */
    public static final String SUCCESSFULLY_DISABLED_MESSAGE = "Initialization failed: Network Initialization disabled by ZADE";

    /**
     * Checks whether or not the given mediation adapter was blocked by ZADE
     *
     * @param mediationAdapterClassName The class name of the mediation adapter to check.
     * @return Whether or not the network was successfully disabled by ZADE
     */
    public static boolean isBlockedByZade(String mediationAdapterClassName) {
        // Reflection lets this run when the switch class is absent from the classpath. Any lookup
        // or invocation failure is logged and counted as not blocked.
        try {
            Class<?> gamAdNetworkDisableSwitch = Class.forName(GAM_AD_NETWORK_DISABLE_SWITCH_CLASSNAME);
            Method isBlockedByZadeMethod = gamAdNetworkDisableSwitch.getDeclaredMethod(IS_BLOCKED_BY_ZADE_METHOD_NAME, String.class);
            // A null receiver calls the method as a static method.
            Object returnValue = isBlockedByZadeMethod.invoke(null, mediationAdapterClassName);
            // A null return value counts as not blocked.
            return returnValue != null && ((boolean) returnValue);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException |
                 InvocationTargetException e) {
            // The adapter class name serves as the log tag.
            Log.w(
                mediationAdapterClassName,
                String.format("Failed to check whether ZADE blocked initialization - %s", e.getMessage())
            );
            return false;
        }
    }
}
