/*
 * Hears the contents that a custom content slot loaded, or that it failed to load.
 */
package com.meldelix.sdk.mobileads.customcontent;

import java.util.List;

public interface CustomContentDelegate {
    void onLoadedCustomContent(String adSlotName, List<CustomContent> contents);

    void onFailedToLoadCustomContent(String adSlotName, String errorMessage);
}
