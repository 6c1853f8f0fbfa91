/*
 * Forwards general ad SDK callbacks to a named Unity object by calling
 * UnityHelper.sendMessageInBackground with a callback name and a string payload. Each payload
 * joins its fields with ":", so Unity has to split them in the same order. When the object name is
 * null, every callback returns without sending anything.
 */
package com.meldelix.sdk.mobileads.unity;

import com.meldelix.sdk.mobileads.AdsDelegate;
import com.meldelix.sdk.mobileads.MeldelixImpressionData;
import com.meldelix.sdk.mobileads.model.IncentivizedCredit;
import com.meldelix.sdk.mobileads.util.AdLog;

import org.json.JSONException;

public class UnityAdsDelegate implements AdsDelegate, UnityNativeInterface {
    private static String LOG_TAG = UnityAdsDelegate.class.getSimpleName();

    /**
     * Payload sent when no impression data is given: just the separator, with both fields empty.
     */
    private final String UNITY_DEFAULT_MESSAGE = ":";
    private String m_unityObjectName;

    public UnityAdsDelegate(String unityObjectName) {
        m_unityObjectName = unityObjectName;
    }

    @Override
    public void didTrackImpression(MeldelixImpressionData impressionData) {

        if (m_unityObjectName != null) {

            String unityData = UNITY_DEFAULT_MESSAGE;

            if (impressionData != null) {
                // Two fields joined by ":", e.g. source "net" and data "abc" give "net:abc".
                unityData = impressionData.getSource() + ":" +  impressionData.getImpressionData();
            }

            UnityHelper.sendMessageInBackground(m_unityObjectName, "OnDidTrackImpression", unityData);
        }

    }

    @Override
    public void didTrackImpressionData(MeldelixImpressionData impressionData) {

        if (m_unityObjectName != null) {

            String unityData = UNITY_DEFAULT_MESSAGE;

            if (impressionData != null) {
                // Unlike didTrackImpression, this sends the data object's own toString form
                // instead of a source:data pair.
                unityData = impressionData.toString();
            }

            UnityHelper.sendMessageInBackground(m_unityObjectName, "OnDidTrackImpressionData", unityData);
        }

    }

    @Override
    public void mediatorSdkInitializationFinished(String source, String sourceVersion) {
        if (m_unityObjectName != null) {
            String unityData = source + ":" + sourceVersion;
            UnityHelper.sendMessageInBackground(m_unityObjectName, "OnMediatorSdkInitializationFinished", unityData);
        }
    }

    @Override
    public void processCredit(IncentivizedCredit credit) {
        if (m_unityObjectName != null) {
            // A credit without an impression id is dropped without a message, since the saved copy
            // is keyed by that id.
            if (credit.getImpressionId() == null) {
                return;
            }

            String unityData;
            try {
                // The credit is serialized first and then saved under its impression id; if either
                // step throws JSONException the error is logged and Unity gets nothing.
                unityData = UnityHelper.serializeUnityCredit(credit);
                UnityHelper.saveCredit(credit.getImpressionId(), credit);
            } catch (JSONException e) {
                AdLog.e(LOG_TAG, String.format("processCredit(): failed to send credit to Unity, impressionId=%s", credit.getImpressionId()));
                return;
            }

            // The message is sent only after the credit has been saved, so Unity can look it up by
            // impression id when handling it.
            UnityHelper.sendMessageInBackground(m_unityObjectName, "OnCreditAvailable", unityData);
        }
    }

    @Override
    public void sessionStartFailure(String source, String description) {
        if (m_unityObjectName != null) {
            String unityData = source + ":" + description;
            UnityHelper.sendMessageInBackground(m_unityObjectName, "OnSessionStartFailure", unityData);
        }
    }

    @Override
    public void sessionStartSuccessful(String source, String description) {
        if (m_unityObjectName != null) {
            String unityData = source + ":" + description;
            UnityHelper.sendMessageInBackground(m_unityObjectName, "OnSessionStartSuccess", unityData);
        }
    }

}
