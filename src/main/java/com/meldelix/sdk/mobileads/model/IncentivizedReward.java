package com.meldelix.sdk.mobileads.model;

import android.text.TextUtils;

import com.meldelix.sdk.mobileads.json.JSONObjectBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds an incentivized reward's type, value and validity fields, built either by parsing a JSON
 * string or from the four values directly, and writes them back out as JSON. Whether the reward
 * has worth is worked out once in each constructor from the type and never changes afterwards.
 */
public class IncentivizedReward {
    /**
     * The one type that marks a reward as worthless; any other non-null type counts as having
     * worth.
     */
    private static final String NO_REWARD_TYPE = "NO_REWARD";

    public interface Json {
        public static final String REWARD_TYPE = "type";
        public static final String REWARD_VALUE = "value";
        public static final String REWARD_HAS_WORTH = "hasWorth";
        public static final String REWARD_VALIDITY = "validity";

        public static final String REWARD_VALIDITY_SIGNATURE = "validitySignature";
    }

    private final String mType;
    private final String mValue;
    private final boolean mHasWorth;
    private final String mValidity;
    private final String mValiditySignature;

    public IncentivizedReward(String rewardJSONString) throws JSONException {
        // Throws JSONException if the text is not a JSON object; missing keys don't throw, since
        // optString returns an empty string for them, or null for a missing type.
        JSONObject rewardJSON = new JSONObject(rewardJSONString);

        mType = rewardJSON.optString(Json.REWARD_TYPE, null);
        mValue = rewardJSON.optString(Json.REWARD_VALUE);
        // A JSON reward with no type has no worth, the same as NO_REWARD.
        mHasWorth = isWorth(mType);
        mValidity = rewardJSON.optString(Json.REWARD_VALIDITY);
        mValiditySignature = rewardJSON.optString(Json.REWARD_VALIDITY_SIGNATURE);
    }

    public IncentivizedReward(String type, String value, String validity, String validitySignature) {
        mType = type;
        mValue = value;
        // Here a null type is possible, and it gives hasWorth false, the same as NO_REWARD.
        mHasWorth = isWorth(type);
        mValidity = validity;
        mValiditySignature = validitySignature;
    }

    private boolean isWorth(final String rewardType) {
        return (rewardType != null) && !NO_REWARD_TYPE.equals(rewardType);
    }

    public String getType() {
        return mType;
    }

    public String getValidity() {
        return mValidity;
    }

    public String getValiditySignature() {
        return mValiditySignature;
    }

    public String getValue() {
        return mValue;
    }

    public boolean hasWorth() {
        return mHasWorth;
    }

    public JSONObject toJson() {
        JSONObjectBuilder rewardJsonBuilder = new JSONObjectBuilder();
        rewardJsonBuilder.put(Json.REWARD_TYPE, getType());
        rewardJsonBuilder.put(Json.REWARD_VALUE, getValue());

        // Validity and its signature are left out when null or empty, while type and value are
        // always put; hasWorth is never written, since it is rebuilt from the type.
        if (!TextUtils.isEmpty(getValidity())) {
            rewardJsonBuilder.put(Json.REWARD_VALIDITY, getValidity());
        }

        if (!TextUtils.isEmpty(getValiditySignature())) {
            rewardJsonBuilder.put(Json.REWARD_VALIDITY_SIGNATURE, getValiditySignature());
        }

        return rewardJsonBuilder.getJSONObject();
    }
}
