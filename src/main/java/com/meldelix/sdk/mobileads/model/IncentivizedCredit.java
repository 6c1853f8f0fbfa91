/*
 * The credit that a rewarded ad earns: the signed reward claim and provider payload, and the
 * line item, creative, slot, surface and impression that earned it. It is kept as JSON while its
 * reward waits for validation.
 */
package com.meldelix.sdk.mobileads.model;

import com.meldelix.sdk.mobileads.json.JSONObjectBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All fields are final and set once in the constructor; toJson writes back the same keys that the
 * JSONObject constructor reads, so a credit saved with toJsonString and read again with
 * IncentivizedCredit(String) keeps every field, including the slot, surface and impression that
 * were put in place of the JSON's.
 */
public class IncentivizedCredit {
    public interface Json {
        String REWARD_CLAIM = "rewardClaim";
        String REWARD_CLAIM_SIGNATURE = "rewardClaimSignature";
        String PROVIDER_PAYLOAD = "providerPayload";
        String PROVIDER_PAYLOAD_SIGNATURE = "providerPayloadSignature";
        String LINE_ITEM_ID = "lineItemId";
        String CREATIVE_ID = "creativeId";
        String SLOT_NAME = "slotName";
        String SURFACE_NAME = "surfaceName";
        String IMPRESSION_ID = "impressionId";
    }

    private final String mRewardClaim;
    private final String mRewardClaimSignature;
    private final String mProviderPayload;
    private final String mProviderPayloadSignature;
    private final long mLineItemId;
    private final long mCreativeId;
    private final String mAdSlotName;
    private final String mSurfaceName;
    private final String mImpressionId;

    /**
     * Throws JSONException when the text is not a JSON object; with no overrides given, slot,
     * surface and impression all come from the JSON itself.
     */
    public IncentivizedCredit(String creditJson) throws JSONException {
        this(new JSONObject(creditJson), null, null, null);
    }

    /**
     * A credit from its JSON, for the given slot and impression.
     */
    public IncentivizedCredit(String creditJson, String slotName, String impressionId) throws JSONException {
        // Only the slot and impression can be replaced here; the surface is always the one in the
        // JSON.
        this(new JSONObject(creditJson), slotName, null, impressionId);
    }

    /**
     * A credit from its JSON; a slot, surface or impression given here replaces the JSON's.
     */
    public IncentivizedCredit(JSONObject credit, String slotName, String surfaceName, String impressionId) {
        // Optional text values become null when absent, not an empty string, so callers check for
        // null.
        mRewardClaim = credit.optString(Json.REWARD_CLAIM, null);
        mRewardClaimSignature = credit.optString(Json.REWARD_CLAIM_SIGNATURE, null);
        mProviderPayload = credit.optString(Json.PROVIDER_PAYLOAD, null);
        mProviderPayloadSignature = credit.optString(Json.PROVIDER_PAYLOAD_SIGNATURE, null);
        // An id that is absent or cannot be read as a number becomes 0.
        mLineItemId = credit.optLong(Json.LINE_ITEM_ID);
        mCreativeId = credit.optLong(Json.CREATIVE_ID);
        // A non-null argument wins even when the JSON has its own value: a slotName of "shop" over
        // a JSON slotName of "home" gives "shop".
        mAdSlotName = slotName != null ? slotName : credit.optString(Json.SLOT_NAME, null);
        mSurfaceName = surfaceName != null ? surfaceName : credit.optString(Json.SURFACE_NAME, null);
        mImpressionId = impressionId != null ? impressionId : credit.optString(Json.IMPRESSION_ID, null);
    }

    public String getRewardClaim() {
        return mRewardClaim;
    }

    public String getRewardClaimSignature() {
        return mRewardClaimSignature;
    }

    public String getProviderPayload() {
        return mProviderPayload;
    }

    public String getProviderPayloadSignature() {
        return mProviderPayloadSignature;
    }

    public long getLineItemId() {
        return mLineItemId;
    }

    public long getCreativeId() {
        return mCreativeId;
    }

    public String getAdSlotName() {
        return mAdSlotName;
    }

    public String getSurfaceName() {
        return mSurfaceName;
    }

    public String getImpressionId() {
        return mImpressionId;
    }

    public JSONObject toJson() {
        // Puts the same nine keys that the constructor reads, so the output can be read back with
        // the same constructor.
        JSONObjectBuilder builder = new JSONObjectBuilder();
        builder.put(Json.REWARD_CLAIM, mRewardClaim);
        builder.put(Json.REWARD_CLAIM_SIGNATURE, mRewardClaimSignature);
        builder.put(Json.PROVIDER_PAYLOAD, mProviderPayload);
        builder.put(Json.PROVIDER_PAYLOAD_SIGNATURE, mProviderPayloadSignature);
        builder.put(Json.LINE_ITEM_ID, mLineItemId);
        builder.put(Json.CREATIVE_ID, mCreativeId);
        builder.put(Json.SLOT_NAME, mAdSlotName);
        builder.put(Json.SURFACE_NAME, mSurfaceName);
        builder.put(Json.IMPRESSION_ID, mImpressionId);
        return builder.getJSONObject();
    }

    /**
     * The text form that IncentivizedCredit(String) reads back.
     */
    public String toJsonString() {
        return toJson().toString();
    }
}
