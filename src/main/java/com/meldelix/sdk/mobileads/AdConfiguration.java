/*
 * The SDK's settings, from the variables of the zade_config assignment, each with a default.
 */
package com.meldelix.sdk.mobileads;

import com.meldelix.sdk.mobileads.eos.EOSAssignment;

public class AdConfiguration {
    interface Key {
        String EventRetryLimit = "eventRetryLimit";
        String EventRetryIntervalSeconds = "eventRetryIntervalSeconds";
        String MaxInterstitialLineItems = "maxInterstitialLineItems";
        String PrestitialLoadIntervalSeconds = "prestitialLoadIntervalSeconds";
        String RetryPrestitialLoad = "retryPrestitialLoad";
        String RetryRewardedLoad = "retryRewardedLoad";
    }

    private final EOSAssignment mAssignment;

    /**
     * assignment: the zade_config assignment, or null for the defaults.
     */
    public AdConfiguration(EOSAssignment assignment) {
        mAssignment = assignment;
    }

    private long getLong(String key, long defaultValue) {
        try {
            return mAssignment == null ? defaultValue : Long.parseLong(mAssignment.getVariable(key, String.valueOf(defaultValue)));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    private boolean getBoolean(String key, boolean defaultValue) {
        return mAssignment == null ? defaultValue : Boolean.parseBoolean(mAssignment.getVariable(key, String.valueOf(defaultValue)));
    }

    /**
     * How often an event's upload may fail before the event is dropped.
     */
    public int getEventRetryLimit() {
        return (int) getLong(Key.EventRetryLimit, 5);
    }

    /**
     * Seconds between two uploads of the stored events.
     */
    public long getEventRetryInterval() {
        return getLong(Key.EventRetryIntervalSeconds, 30);
    }

    public int getMaxInterstitialLineItems() {
        return (int) getLong(Key.MaxInterstitialLineItems, 3);
    }

    public int getDefaultPrestitialLoadIntervalSeconds() {
        return (int) getLong(Key.PrestitialLoadIntervalSeconds, 300);
    }

    public boolean shouldRetryPrestitialLoad() {
        return getBoolean(Key.RetryPrestitialLoad, false);
    }

    public boolean shouldRetryRewardedLoad() {
        return getBoolean(Key.RetryRewardedLoad, true);
    }
}
