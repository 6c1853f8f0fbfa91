/*
 * Relays one prestitial ad's lifecycle callbacks to a named Unity object. Each message carries
 * only the ad object's hashCode as its payload, except the memory-threshold callback, which
 * appends ":" and the metric name. Nothing is sent when the ad or the object name is null, and any
 * Throwable raised while sending is caught and logged.
 */
package com.meldelix.sdk.mobileads.unity;

import android.util.Log;

import com.meldelix.sdk.mobileads.PrestitialAd;
import com.meldelix.sdk.mobileads.PrestitialAdDelegate;

public class UnityPrestitialAdDelegate implements PrestitialAdDelegate, UnityNativeInterface {

    private static final String TAG = UnityPrestitialAdDelegate.class.getSimpleName();

    private String m_unityObjectName;
    private PrestitialAd m_prestitialAd;

    public UnityPrestitialAdDelegate(PrestitialAd prestitialAd, String unityObjectName) {
        m_prestitialAd = prestitialAd;
        m_unityObjectName = unityObjectName;
    }

    private void logError(String message, Throwable ex) {
        Log.e(TAG, "Failed to send Unity message " + message + " due to " + ex.getMessage());
    }

    /**
     * Shared path for every callback except the memory threshold; slot name and skip flags are not
     * passed on, so Unity only learns which ad and which event.
     */
    private void sendMessageInBackground(String message) {
        if (m_prestitialAd == null || m_unityObjectName == null) {
            return;
        }

        try {
            // The hashCode is the whole payload, e.g. "12345", with no separator.
            String unityData = String.valueOf(m_prestitialAd.hashCode());
            UnityHelper.sendMessageInBackground(m_unityObjectName, message, unityData);
        }
        catch (Throwable ex) {
            logError(message, ex);
        }
    }

    @Override
    public float getVolumeForAd(String adSlotName) {
        // Returns 0 for every slot, whatever its name.
        return 0;
    }

    @Override
    public void onClickedAd(String adSlotName) {
        sendMessageInBackground("OnPrestitialAdClicked");
    }

    @Override
    public void onDismissedAd(String adSlotName, boolean userRequestedSkip) {
        sendMessageInBackground("OnPrestitialAdDismissed");
    }

    @Override
    public void onDisplayedAd(String adSlotName) {
        sendMessageInBackground("OnPrestitialAdDisplayed");
    }

    @Override
    public void onFailedMemoryThreshold(String metricName, String remediationText) {
        if (m_prestitialAd != null && m_unityObjectName != null) {
            try {
                // Two fields, hash and metric name, e.g. "12345:mem"; the remediation text is not
                // sent.
                String unityData = String.valueOf(m_prestitialAd.hashCode()) + ":" + metricName;
                UnityHelper.sendMessageInBackground(m_unityObjectName, "OnPrestitialAdFailedMemoryThreshold", unityData);
            }
            catch (Throwable ex) {
                logError("OnPrestitialAdFailedMemoryThreshold", ex);
            }
        }
    }

    @Override
    public void onFailedToDisplayAd(String adSlotName) {
        sendMessageInBackground("OnPrestitialAdFailedToDisplay");
    }

    @Override
    public void onFailedToLoadAd(String adSlotName) {
        sendMessageInBackground("OnPrestitialAdFailedToLoad");    }

    @Override
    public void onLoadedAd(String adSlotName) {
        sendMessageInBackground("OnPrestitialAdLoaded");
    }

    @Override
    public void onSkippedAd(String adSlotName) {
        sendMessageInBackground("OnPrestitialAdSkipped");
    }

    @Override
    public void onSkippedAdLoad(String adSlotName) {
        // Sends the same message as onSkippedAd, so on the Unity side a skipped load and a skipped
        // display look the same.
        sendMessageInBackground("OnPrestitialAdSkipped");
    }

}
