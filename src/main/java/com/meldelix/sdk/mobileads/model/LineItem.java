/*
 * One ad that the ad engine selected for a slot: its ids, its slot and creative types, the
 * provider that serves it and its contents (AdContent). Built from a line item's JSON in a
 * select-ads answer; the slot name and request id come from the slot that holds it.
 */
package com.meldelix.sdk.mobileads.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LineItem {
    private static final String LOG_TAG = LineItem.class.getSimpleName();

    public interface Json {
        String LINE_ITEMS = "lineItems";
        String SLOT_NAME = "name";
        String LINE_ITEM_ID = "lineItemId";
        String CREATIVE_ID = "creativeId";
        String IMPRESSION_ID = "impressionId";
        String PROVIDER_ID = "providerId";
        String W2E_ACTIVITY_ID = "w2eActivityId";
        String CREATIVE_TYPE = "creativeType";
        String SLOT_TYPE = "adSlotType";
        String INTERNAL_FEATURES_ACCESS = "internalFeaturesAccess";
        String CLICK_THROUGH_URL = "clickThroughUrl";
        String CLOSE_DELAY_SECONDS = "closeDelaySeconds";
        String PRIORITY = "priority";
        String REVENUE = "revenue";
        String PRESTITIAL_LOAD_INTERVAL = "prestitialLoadIntervalSeconds";
        String REWARD = "reward";
        String CREDIT = "credit";
        String TARGETING = "targeting";
        String DAP_LINK_SLOT = "dapLinkSlot";
        String DAP_LINK_REWARDED = "dapLinkRewarded";
        String CONTENTS = "contents";
    }

    public enum AdSlotType {
        Banner("banner"),
        Interstitial("interstitial"),
        Prestitial("prestitial"),
        Rewarded("rewarded"),
        Custom("custom");

        private final String mKey;

        AdSlotType(String key) {
            mKey = key;
        }

        public String getKey() {
            return mKey;
        }

        public static AdSlotType fromKey(String key) {
            for (AdSlotType type : values()) {
                if (type.mKey.equalsIgnoreCase(key)) {
                    return type;
                }
            }
            return null;
        }
    }

    public enum AdCreativeType {
        Image("image"),
        Rich("rich"),
        ThirdParty("thirdParty"),
        Video("video");

        private final String mKey;

        AdCreativeType(String key) {
            mKey = key;
        }

        public String getKey() {
            return mKey;
        }

        public static AdCreativeType fromKey(String key) {
            for (AdCreativeType type : values()) {
                if (type.mKey.equalsIgnoreCase(key)) {
                    return type;
                }
            }
            return null;
        }
    }

    private final String mAdSlotName;
    private final String mRequestId;
    private final long mLineItemId;
    private final long mCreativeId;
    private final String mImpressionId;
    private final String mProviderId;
    private final String mW2EActivityId;
    private final AdCreativeType mAdCreativeType;
    private AdSlotType mAdSlotType;
    private final boolean mInternalFeaturesAccess;
    private final String mClickThroughUrl;
    private final int mCloseDelaySeconds;
    private final double mPriority;
    private final double mRevenue;
    private final int mPrestitialLoadInterval;
    private final JSONObject mReward;
    private final JSONObject mCredit;
    private final JSONObject mTargeting;
    private final String mDapLinkSlot;
    private final boolean mDapLinkRewarded;
    private final List<AdContent> mAdContents = new ArrayList<>();

    public LineItem(JSONObject json, String adSlotName, String requestId) throws JSONException {
        mAdSlotName = adSlotName;
        mRequestId = requestId;
        mLineItemId = json.optLong(Json.LINE_ITEM_ID);
        mCreativeId = json.optLong(Json.CREATIVE_ID);
        mImpressionId = json.optString(Json.IMPRESSION_ID, null);
        mProviderId = json.optString(Json.PROVIDER_ID, null);
        mW2EActivityId = json.optString(Json.W2E_ACTIVITY_ID, null);
        mAdCreativeType = AdCreativeType.fromKey(json.optString(Json.CREATIVE_TYPE));
        mAdSlotType = AdSlotType.fromKey(json.optString(Json.SLOT_TYPE));
        mInternalFeaturesAccess = json.optBoolean(Json.INTERNAL_FEATURES_ACCESS);
        mClickThroughUrl = json.optString(Json.CLICK_THROUGH_URL, null);
        mCloseDelaySeconds = json.optInt(Json.CLOSE_DELAY_SECONDS);
        mPriority = json.optDouble(Json.PRIORITY, 0);
        mRevenue = json.optDouble(Json.REVENUE, 0);
        mPrestitialLoadInterval = json.optInt(Json.PRESTITIAL_LOAD_INTERVAL);
        mReward = json.optJSONObject(Json.REWARD);
        mCredit = json.optJSONObject(Json.CREDIT);
        mTargeting = json.optJSONObject(Json.TARGETING);
        mDapLinkSlot = json.optString(Json.DAP_LINK_SLOT, null);
        mDapLinkRewarded = json.optBoolean(Json.DAP_LINK_REWARDED);
        JSONArray contents = json.optJSONArray(Json.CONTENTS);
        for (int i = 0; contents != null && i < contents.length(); i++) {
            mAdContents.add(new AdContent(contents.getJSONObject(i)));
        }
    }

    /**
     * The line items of one slot of a select-ads answer, in the order given; a malformed one is
     * logged and left out.
     */
    public static List<LineItem> getAdsWithRequestId(JSONObject adSlotJson, String requestId) {
        List<LineItem> ads = new ArrayList<>();
        String adSlotName = adSlotJson.optString(Json.SLOT_NAME, null);
        JSONArray lineItems = adSlotJson.optJSONArray(Json.LINE_ITEMS);
        for (int i = 0; lineItems != null && i < lineItems.length(); i++) {
            try {
                ads.add(new LineItem(lineItems.getJSONObject(i), adSlotName, requestId));
            } catch (JSONException e) {
                Log.e(LOG_TAG, "Exception parsing line item " + i + " of slot " + adSlotName, e);
            }
        }
        return ads;
    }

    public String getAdSlotName() {
        return mAdSlotName;
    }

    public String getRequestId() {
        return mRequestId;
    }

    public long getLineItemId() {
        return mLineItemId;
    }

    public long getCreativeId() {
        return mCreativeId;
    }

    public String getImpressionId() {
        return mImpressionId;
    }

    public String getProviderId() {
        return mProviderId;
    }

    public String getW2EActivityId() {
        return mW2EActivityId;
    }

    public AdCreativeType getAdCreativeType() {
        return mAdCreativeType;
    }

    public AdSlotType getAdSlotType() {
        return mAdSlotType;
    }

    public void setAdSlotType(AdSlotType adSlotType) {
        mAdSlotType = adSlotType;
    }

    /**
     * Lower first, among line items of the same revenue.
     */
    public double getPriority() {
        return mPriority;
    }

    /**
     * The revenue that the ad engine expects from the line item.
     */
    public double getRevenue() {
        return mRevenue;
    }

    /**
     * Seconds after a prestitial shows before its slot loads again; 0 for the configured default.
     */
    public int getPrestitialLoadInterval() {
        return mPrestitialLoadInterval;
    }

    /**
     * The reward that a rewarded ad gives, or null.
     */
    public IncentivizedReward getIncentivizedReward() {
        return mReward == null ? null : new IncentivizedReward(mReward.optString(IncentivizedReward.Json.REWARD_TYPE, null),
                mReward.optString(IncentivizedReward.Json.REWARD_VALUE, null), null, null);
    }

    /**
     * The signed claim that the ad's credit carries to the ad engine, or null.
     */
    public JSONObject getCredit() {
        return mCredit;
    }

    /**
     * The key-value targeting that the line item gives a mediator's ad request.
     */
    public Map<String, String> getTargetingParams(String mediator) {
        Map<String, String> params = new HashMap<>();
        JSONObject targeting = mTargeting != null ? mTargeting.optJSONObject(mediator) : null;
        if (targeting != null) {
            for (Iterator<String> keys = targeting.keys(); keys.hasNext(); ) {
                String key = keys.next();
                params.put(key, targeting.optString(key));
            }
        }
        return params;
    }

    /**
     * A DAP icon's link: the full-screen ad slot that a click on it opens, or null.
     */
    public String getDapLinkSlot() {
        return mDapLinkSlot;
    }

    /**
     * Whether the DAP icon's full-screen ad slot is a rewarded one.
     */
    public boolean isDapLinkRewarded() {
        return mDapLinkRewarded;
    }

    public boolean hasInternalFeaturesAccess() {
        return mInternalFeaturesAccess;
    }

    public String getClickThroughUrl() {
        return mClickThroughUrl;
    }

    /**
     * Seconds before a full-screen ad shows its close button.
     */
    public int getCloseDelaySeconds() {
        return mCloseDelaySeconds;
    }

    public List<AdContent> getAdContents() {
        return mAdContents;
    }

    public AdContent getFirstAdContent() {
        return mAdContents.isEmpty() ? null : mAdContents.get(0);
    }
}
