/*
 * Reads the player's privacy choices for the mediation networks from the app's default shared
 * preferences, where a consent tool stores them under the IAB keys: IABTCF_gdprApplies (1 when
 * GDPR applies), IABTCF_PurposeConsents (purpose 1, storage, first) and IABUSPrivacy_String (its
 * third letter Y when the player opted out of sale). Until they are read the policy is: not
 * subject to GDPR, no GDPR consent, CCPA consent, timestamp 0.
 */
package com.meldelix.sdk.mobileads;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class MeldelixMediationSettingsManager {
    private static final MeldelixMediationSettingsManager sInstance = new MeldelixMediationSettingsManager();

    private volatile MeldelixPrivacyPolicy mPrivacyPolicy = new MeldelixPrivacyPolicy(false, false, true, 0L);

    public static MeldelixMediationSettingsManager getInstance() {
        return sInstance;
    }

    public void setGDPRConsent(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String usPrivacy = prefs.getString("IABUSPrivacy_String", "");
        mPrivacyPolicy = new MeldelixPrivacyPolicy(prefs.getInt("IABTCF_gdprApplies", 0) == 1,
                prefs.getString("IABTCF_PurposeConsents", "").startsWith("1"),
                !(usPrivacy.length() > 2 && usPrivacy.charAt(2) == 'Y'), System.currentTimeMillis());
    }

    public MeldelixPrivacyPolicy getPrivacyPolicy() {
        return mPrivacyPolicy;
    }
}
