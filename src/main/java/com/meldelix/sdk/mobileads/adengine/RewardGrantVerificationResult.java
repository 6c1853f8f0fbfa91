/*
 * The ad engine's verdict on a reward claim: the reward that it grants, under data.reward.
 */
package com.meldelix.sdk.mobileads.adengine;

import com.meldelix.sdk.mobileads.model.IncentivizedReward;
import com.meldelix.sdk.mobileads.network.SimpleHttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardGrantVerificationResult extends AdEngineResult {
    public RewardGrantVerificationResult(SimpleHttpResponse httpResult) {
        super(httpResult);
    }

    /**
     * Null when the answer holds no reward.
     */
    public IncentivizedReward getReward() {
        JSONObject reward = getData() instanceof JSONObject ? ((JSONObject) getData()).optJSONObject("reward") : null;
        try {
            return reward == null ? null : new IncentivizedReward(reward.toString());
        } catch (JSONException e) {
            return null;
        }
    }
}
