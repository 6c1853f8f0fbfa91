/*
 * What a PrestitialController is made for.
 */
package com.meldelix.sdk.mobileads;

public class PrestitialControllerParameters extends BaseInterstitialController.Parameters {
    public PrestitialControllerParameters(String adSlotName) {
        super(adSlotName);
    }
}
