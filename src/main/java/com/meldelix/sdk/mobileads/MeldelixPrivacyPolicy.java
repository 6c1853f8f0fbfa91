/*
 * The player's privacy choices as the ads SDK last read them for the mediation networks (see
 * MeldelixMediationSettingsManager): whether GDPR applies, the GDPR and CCPA consents, and when
 * they were read.
 */
package com.meldelix.sdk.mobileads;

public class MeldelixPrivacyPolicy {
    private final boolean mSubjectToGDPR;
    private final boolean mPlayerGDPRConsent;
    private final boolean mPlayerCCPAConsent;
    private final long mGDPRTimestamp;

    public MeldelixPrivacyPolicy(boolean subjectToGDPR, boolean playerGDPRConsent, boolean playerCCPAConsent, long gdprTimestamp) {
        mSubjectToGDPR = subjectToGDPR;
        mPlayerGDPRConsent = playerGDPRConsent;
        mPlayerCCPAConsent = playerCCPAConsent;
        mGDPRTimestamp = gdprTimestamp;
    }

    public boolean isSubjectToGDPR() {
        return mSubjectToGDPR;
    }

    public boolean isPlayerGDPRConsent() {
        return mPlayerGDPRConsent;
    }

    public boolean isPlayerCCPAConsent() {
        return mPlayerCCPAConsent;
    }

    public long getGDPRTimestamp() {
        return mGDPRTimestamp;
    }
}
