/*
 * Sends each ad event that the SDK records to Unity, as the event's JSON.
 */
package com.meldelix.sdk.mobileads.unity;

import com.meldelix.sdk.mobileads.MeldelixAdsManager;
import com.meldelix.sdk.mobileads.model.AdEvent;

public class UnityAdsTrackDelegate implements MeldelixAdsManager.TrackCallback, UnityNativeInterface {
    private final String m_unityObjectName;

    public UnityAdsTrackDelegate(String unityObjectName) {
        m_unityObjectName = unityObjectName;
    }

    @Override
    public void track(AdEvent event) {
        UnityHelper.sendMessageInBackground(m_unityObjectName, "OnTrackEvent", event.toJSONObject().toString());
    }
}
