/*
 * Relays one interstitial ad's lifecycle callbacks to a named Unity object as string messages.
 * Every payload starts with the ad object's hashCode, so Unity can tell apart several
 * interstitials reporting to the same object, followed by ":" and the surface name. Nothing is
 * sent if either the ad or the object name is null, and any Throwable raised while sending is
 * caught and logged so it never reaches the caller.
 */
package com.meldelix.sdk.mobileads.unity;

import android.util.Log;

import com.meldelix.sdk.mobileads.InterstitialAd;
import com.meldelix.sdk.mobileads.InterstitialAdDelegate;

public class UnityInterstitialAdDelegate implements InterstitialAdDelegate, UnityNativeInterface {

    private static final String TAG = UnityInterstitialAdDelegate.class.getSimpleName();
    private static final String EMPTY_STRING = "";

    private String m_unityObjectName;
    private InterstitialAd m_interstitialAd;

    public UnityInterstitialAdDelegate(InterstitialAd interstitialObj, String unityObjectName) {
        m_interstitialAd = interstitialObj;
        m_unityObjectName = unityObjectName;
    }

    /**
     * Maps a null surface to the empty string so the payload never contains the text "null".
     */
    private String formatSurfaceName(String surfaceName) {
        String surface = surfaceName;
        if (surface == null) {
            surface = EMPTY_STRING;
        }

        return surface;
    }

    /**
     * Identifies the ad to Unity by its hashCode as a decimal string, e.g. "12345".
     */
    private String getInterstitialObjHashCode() {
        return String.valueOf(m_interstitialAd.hashCode());
    }

    private void logError(String message, Throwable ex) {
        Log.e(TAG, "Failed to send Unity message " + message + " due to " + ex.getMessage());
    }

    private void sendMessageInBackground(String message, String surfaceName) {
        if (m_interstitialAd == null || m_unityObjectName == null) {
            return;
        }

        try {
            String unityData = getInterstitialObjHashCode();

            // Callers pass either a formatted name or EMPTY_STRING, never null, so the ":" is
            // always added; load, fail-to-load and skip give "12345:" with an empty surface, and a
            // click on surface "lobby" gives "12345:lobby".
            if (surfaceName != null) {
                unityData += ":" + formatSurfaceName(surfaceName);
            }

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
    public void onClickedAd(String adSlotName, String surfaceName) {
        sendMessageInBackground("OnInterstitialAdClicked", formatSurfaceName(surfaceName));
    }

    @Override
    public void onDismissedAd(String adSlotName, boolean userRequestedSkip, String surfaceName) {
        sendMessageInBackground("OnInterstitialAdDismissed", formatSurfaceName(surfaceName));
    }

    @Override
    public void onDisplayedAd(String adSlotName, String surfaceName) {
        sendMessageInBackground("OnInterstitialAdDisplayed", formatSurfaceName(surfaceName));
    }

    @Override
    public void onFailedMemoryThreshold(String metricName, String remediationText, String surface) {
        if (m_interstitialAd != null && m_unityObjectName != null) {
            try {
                // This payload has three fields instead of two: hash, metric name and surface,
                // e.g. "12345:mem:lobby"; the remediation text is not sent.
                String unityData = getInterstitialObjHashCode() + ":" + metricName + ":" + formatSurfaceName(surface);
                UnityHelper.sendMessageInBackground(m_unityObjectName, "OnInterstitialAdFailedMemoryThreshold", unityData);
            }
            catch (Throwable ex) {
                logError("OnInterstitialAdFailedMemoryThreshold", ex);
            }
        }
    }

    @Override
    public void onFailedToDisplayAd(String adSlotName, boolean prematureClose, String surfaceName) {
        sendMessageInBackground("OnInterstitialAdFailedToDisplay", formatSurfaceName(surfaceName));
    }

    @Override
    public void onFailedToLoadAd(String adSlotName) {
        sendMessageInBackground("OnInterstitialAdFailedToLoad", EMPTY_STRING);
    }

    @Override
    public void onLoadedAd(String adSlotName) {
        sendMessageInBackground("OnInterstitialAdLoaded", EMPTY_STRING);
    }

    @Override
    public void onSkippedAd(String adSlotName) {
        sendMessageInBackground("OnInterstitialAdSkipped", EMPTY_STRING);
    }

}
