/*
 * What a RewardedController is made for.
 */
package com.meldelix.sdk.mobileads;

public class RewardedControllerParameters extends BaseInterstitialController.Parameters {
    public RewardedControllerParameters(String adSlotName) {
        super(adSlotName);
    }
}
