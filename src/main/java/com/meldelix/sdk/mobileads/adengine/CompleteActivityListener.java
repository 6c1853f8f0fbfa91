/*
 * Hears whether the ad engine validated a rewarded ad's credit.
 */
package com.meldelix.sdk.mobileads.adengine;

import com.meldelix.sdk.mobileads.model.IncentivizedReward;

public interface CompleteActivityListener {
    void onCompleteActivitySuccess(IncentivizedReward reward);

    void onCompleteActivityFailure(String errorCode, String errorMessage);
}
