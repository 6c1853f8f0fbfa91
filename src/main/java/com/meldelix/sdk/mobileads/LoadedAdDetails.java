/*
 * What the game learns of a loaded full-screen ad: its slot, its slot type and its reward.
 */
package com.meldelix.sdk.mobileads;

import com.meldelix.sdk.mobileads.model.IncentivizedReward;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadedAdDetails {
    private final String mAdSlotName;
    private final String mAdSlotType;
    private final IncentivizedReward mReward;

    public LoadedAdDetails(String adSlotName, String adSlotType, IncentivizedReward reward) {
        mAdSlotName = adSlotName;
        mAdSlotType = adSlotType;
        mReward = reward;
    }

    public JSONObject toJSONObject() throws JSONException {
        return new JSONObject().put("slotName", mAdSlotName).put("slotType", mAdSlotType)
                .put("reward", mReward != null ? mReward.toJson() : null);
    }
}
