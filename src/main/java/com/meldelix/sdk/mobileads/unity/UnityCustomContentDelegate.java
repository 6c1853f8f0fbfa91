/*
 * Sends a custom content slot's contents to Unity as "id:slot:base64" records
 * (UnityHelper.addToCustomContentHashMapAndReturnMessage), or the slot that failed to load.
 */
package com.meldelix.sdk.mobileads.unity;

import com.meldelix.sdk.mobileads.customcontent.CustomContent;
import com.meldelix.sdk.mobileads.customcontent.CustomContentDelegate;

import java.util.List;

/**
 * Both callbacks send to the same Unity object, under different method names.
 */
public class UnityCustomContentDelegate implements CustomContentDelegate, UnityNativeInterface {
    private final String m_unityObjectName;

    public UnityCustomContentDelegate(String unityObjectName) {
        m_unityObjectName = unityObjectName;
    }

    /**
     * The message is whatever UnityHelper.addToCustomContentHashMapAndReturnMessage returns for
     * the list. adSlotName is not sent on its own.
     */
    @Override
    public void onLoadedCustomContent(String adSlotName, List<CustomContent> contents) {
        UnityHelper.sendMessageInBackground(m_unityObjectName, "OnCustomContentLoaded",
                UnityHelper.addToCustomContentHashMapAndReturnMessage(contents));
    }

    /**
     * Only the slot name reaches Unity; errorMessage is dropped.
     */
    @Override
    public void onFailedToLoadCustomContent(String adSlotName, String errorMessage) {
        UnityHelper.sendMessageInBackground(m_unityObjectName, "OnCustomContentFailedToLoad", adSlotName);
    }
}
