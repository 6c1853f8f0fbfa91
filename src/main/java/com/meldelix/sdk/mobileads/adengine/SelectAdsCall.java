/*
 * Asks the ad engine for line items for one or more ad slots at once, with the targeting
 * parameters and the most line items wanted per slot. The answer is a SelectAdsResult for the
 * call's request id.
 */
package com.meldelix.sdk.mobileads.adengine;

import android.content.Context;

import com.meldelix.sdk.mobileads.network.SimpleHttpResponse;

import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectAdsCall extends AdEngineMethodCall<SelectAdsResult> {
    private static final String METHOD = "selectAds";

    interface Parameter {
        String AdSlots = "adSlots";
        String RequestId = "requestId";
        String Targeting = "targeting";
        String MaxLineItems = "maxLineItems";
        String PostActivationGeoRule = "postActivationGeoRule";
    }

    private final List<String> mAdSlotNames;
    private final String mRequestId;
    private final JSONObject mTargeting;
    private final int mMaxLineItems;
    private final int mPostActivationGeoRule;

    public SelectAdsCall(Context context, List<String> adSlotNames, int postActivationGeoRule) {
        this(context, adSlotNames, UUID.randomUUID().toString(), null, 0, postActivationGeoRule, 0);
    }

    /**
     * A maxLineItems of 0 leaves the number of line items to the ad engine.
     */
    public SelectAdsCall(Context context, List<String> adSlotNames, String requestId, JSONObject targeting,
                         int maxLineItems, int postActivationGeoRule, int clientId) {
        super(context, METHOD, clientId);
        mAdSlotNames = adSlotNames;
        mRequestId = requestId;
        mTargeting = targeting;
        mMaxLineItems = maxLineItems;
        mPostActivationGeoRule = postActivationGeoRule;
    }

    @Override
    public SelectAdsResult createResult(SimpleHttpResponse response) {
        return new SelectAdsResult(response, mRequestId);
    }

    @Override
    public JSONObject getParameters() throws JSONException {
        JSONObject parameters = super.getParameters();
        parameters.put(Parameter.AdSlots, new JSONArray(mAdSlotNames));
        parameters.put(Parameter.RequestId, mRequestId);
        parameters.put(Parameter.Targeting, mTargeting != null ? mTargeting : new JSONObject());
        if (mMaxLineItems > 0) {
            parameters.put(Parameter.MaxLineItems, mMaxLineItems);
        }
        parameters.put(Parameter.PostActivationGeoRule, mPostActivationGeoRule);
        return parameters;
    }
}
