/*
 * Relays one rewarded ad's lifecycle callbacks to a named Unity object. Most messages carry the
 * ad's hashCode, the surface name and an impression id taken from the RewardedController, joined
 * by ":". Dismissal adds a 1 or 0 for whether a reward credit was granted, loading sends only hash
 * and impression id, and load failure sends the hash alone. Nothing is sent when the ad or object
 * name is null, and any Throwable raised while building or sending is caught and logged along with
 * the impression id when one is known.
 */
package com.meldelix.sdk.mobileads.unity;

import android.util.Log;

import com.meldelix.sdk.mobileads.RewardedAd;
import com.meldelix.sdk.mobileads.RewardedAdDelegate;
import com.meldelix.sdk.mobileads.RewardedController;

public class UnityRewardedAdDelegate implements RewardedAdDelegate, UnityNativeInterface {

    private static final String TAG = UnityRewardedAdDelegate.class.getSimpleName();

    private String m_unityObjectName;
    private RewardedAd m_rewardedAd;

    public UnityRewardedAdDelegate(RewardedAd rewardedAd, String unityObjectName) {
        m_rewardedAd = rewardedAd;
        m_unityObjectName = unityObjectName;
    }

    private String formatSurfaceName(String surfaceName) {
        String surface = surfaceName;
        if (surface == null) {
            surface = "";
        }

        return surface;
    }

    /**
     * A null controller yields an empty impression id instead of a call on it.
     */
    private String getImpressionId(RewardedController controller) {
        String impressionId = "";
        if (controller != null) {
            impressionId = controller.getImpressionId(controller.getAdResult(), controller.getRequestId());
        }

        return impressionId;
    }

    /**
     * The impression id is appended only when non-null; callbacks that have no controller pass
     * null.
     */
    private void logError(String message, String impressionId, Throwable ex) {
        StringBuffer log = new StringBuffer("Failed to send Unity message ").append(message).
                append(" due to ").append(ex.getMessage());
        if (impressionId != null) {
            log.append(" with impressionId ").append(impressionId);
        }

        Log.e(TAG, log.toString());
    }

    private void sendMessageInBackground(RewardedController controller, String message) {
        if (m_rewardedAd == null || m_unityObjectName == null) {
            return;
        }

        // Looked up before the try so the same id can be put in the error log, which also means it
        // is not inside the catch.
        String impressionId = getImpressionId(controller);
        try {
            // Three fields, e.g. "12345:lobby:imp7"; a null surface becomes an empty field, as in
            // "12345::imp7".
            String unityData = String.valueOf(m_rewardedAd.hashCode()) + ":" +
                    formatSurfaceName(controller.getSurfaceName()) + ":" + impressionId;
            UnityHelper.sendMessageInBackground(m_unityObjectName, message, unityData);
        }
        catch (Throwable ex) {
            logError(message, impressionId, ex);
        }
    }

    @Override
    public void onClickedAd(RewardedController controller) {
        sendMessageInBackground(controller, "OnRewardedAdClicked");
    }

    @Override
    public void onDismissedAd(RewardedController controller) {
        if (m_rewardedAd == null || m_unityObjectName == null) {
            return;
        }

        String impressionId = getImpressionId(controller);
        try {
            String surfaceName = formatSurfaceName(controller.getSurfaceName());
            // Encodes the credit flag as a number so it fits the colon-joined payload: 1 when
            // granted, else 0.
            int rewardCreditDiff = 0;
            if (controller.getRewardCreditGranted()) {
                rewardCreditDiff = 1;
            }

            // Four fields, with the credit flag second, e.g. "12345:1:lobby:imp7".
            String unityData = String.valueOf(m_rewardedAd.hashCode()) + ":" +
                    rewardCreditDiff + ":" + surfaceName + ":" + impressionId;
            UnityHelper.sendMessageInBackground(m_unityObjectName, "OnRewardedAdDismissed", unityData);
        }
        catch (Throwable ex) {
            logError("OnRewardedAdDismissed", impressionId, ex);
        }
    }

    @Override
    public void onDisplayedAd(RewardedController controller) {
        sendMessageInBackground(controller, "OnRewardedAdDisplayed");
    }

    @Override
    public void onExpiredAd(RewardedController controller) {
        sendMessageInBackground(controller, "OnRewardedAdExpired");
    }

    @Override
    public void onFailedMemoryThreshold(String metricName, String remediationText, String surface) {
        if (m_rewardedAd != null && m_unityObjectName != null) {
            try {
                String unityData = String.valueOf(m_rewardedAd.hashCode()) + ":" +
                        metricName + ":" + formatSurfaceName(surface);

                UnityHelper.sendMessageInBackground(m_unityObjectName,
                        "OnRewardedAdFailedMemoryThreshold", unityData);
            }
            catch (Throwable ex) {
                logError("OnRewardedAdFailedMemoryThreshold", null, ex);
            }
        }
    }

    @Override
    public void onFailedToDisplayAd(RewardedController controller) {
        sendMessageInBackground(controller, "OnRewardedAdFailedToDisplay");
    }

    @Override
    public void onFailedToLoadAd(String adSlotName) {
        if (m_rewardedAd != null && m_unityObjectName != null) {
            try {
                // Only the slot name is given here and it is not sent, so the payload is the hash
                // alone.
                String unityData = String.valueOf(m_rewardedAd.hashCode());
                UnityHelper.sendMessageInBackground(m_unityObjectName, "OnRewardedAdFailedToLoad", unityData);
            }
            catch (Throwable ex) {
                logError("OnRewardedAdFailedToLoad", null, ex);
            }
        }
    }

    @Override
    public void onLoadedAd(RewardedController controller) {
        if (m_rewardedAd == null || m_unityObjectName == null) {
            return;
        }

        String impressionId = getImpressionId(controller);
        try {
            // Two fields, hash and impression id, e.g. "12345:imp7"; loading reports no surface.
            String unityData = String.valueOf(m_rewardedAd.hashCode()) + ":" + impressionId;
            UnityHelper.sendMessageInBackground(m_unityObjectName, "OnRewardedAdLoaded", unityData);
        }
        catch (Throwable ex) {
            logError("OnRewardedAdLoaded", impressionId, ex);
        }
    }
}
