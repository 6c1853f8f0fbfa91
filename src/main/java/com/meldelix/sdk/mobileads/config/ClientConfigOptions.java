/*
 * Holds five mutable on/off switches for client configuration, each with a plain getter and
 * setter. There is no validation and no locking. Every flag starts false except continue-loading,
 * which starts true.
 */
package com.meldelix.sdk.mobileads.config;

public class ClientConfigOptions {

    private boolean developmentModeEnabled = false;
    private boolean standInAdLoadEnabled = false;
    /**
     * This is the only flag that defaults to true, so continued loading stays on until a caller
     * turns it off.
     */
    private boolean continueLoadingEnabled = true;
    private boolean gamTracingEnabled = false;
    private boolean isNetworksTestModeEnabled = false;

    public boolean isContinueLoadingEnabled() {
        return this.continueLoadingEnabled;
    }

    public boolean isDevelopmentModeEnabled() {
        return this.developmentModeEnabled;
    }

    public boolean isGamTracingEnabled() {
        return this.gamTracingEnabled;
    }

    public boolean isNetworksTestModeEnabled() {
        return this.isNetworksTestModeEnabled;
    }

    public boolean isStandInAdLoadEnabled() {
        return this.standInAdLoadEnabled;
    }

    public void setContinueLoadingEnabled(boolean enabled) {
        this.continueLoadingEnabled = enabled;
    }

    public void setDevelopmentModeEnabled(boolean enabled) {
        this.developmentModeEnabled = enabled;
    }

    public void setGamTracingEnabled(boolean enabled) {
        this.gamTracingEnabled = enabled;
    }

    public void setNetworksTestModeEnabled(boolean isNetworksTestModeEnabled) {
        this.isNetworksTestModeEnabled = isNetworksTestModeEnabled;
    }

    public void setStandInAdLoadEnabled(boolean enabled) {
        this.standInAdLoadEnabled = enabled;
    }

    @Override
    public String toString() {
        // Only the tracing and development-mode flags are reported here; the other three flags do
        // not appear in the string.
        return " gamTracing:  " + gamTracingEnabled + " developmentMode: " + developmentModeEnabled;
    }
}
