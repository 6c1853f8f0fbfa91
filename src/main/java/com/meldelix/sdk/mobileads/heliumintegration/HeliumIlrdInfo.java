/*
 * Holds one impression-level revenue record for a placement, copied once from a JSON object at
 * construction. Every value is read with a default: a missing string key becomes empty and a
 * missing revenue becomes 0.0. A null object is logged and leaves the strings null and revenue at
 * 0.0. The placement name comes from the caller, not from the JSON.
 */
package com.meldelix.sdk.mobileads.heliumintegration;

import com.meldelix.sdk.mobileads.util.AdLog;

import org.json.JSONObject;

/**
 * Parses and stores Helium's ILRD JSON data.
 */
public class HeliumIlrdInfo {
    private static final String LOG_TAG = HeliumIlrdInfo.class.getSimpleName();

    private static final String EMPTY_STRING = "";
    private static final String NETWORK_NAME = "network_name";
    private static final String NETWORK_TYPE = "network_type";
    private static final String PRECISION = "precision";
    private static final String AD_REVENUE = "ad_revenue";
    private static final String LINE_ITEM_NAME = "line_item_name";
    private static final String LINE_ITEM_ID = "line_item_id";
    private static final String NETWORK_PLACEMENT_ID = "network_placement_id";
    private static final String CURRENCY_TYPE = "currency_type";
    private static final String COUNTRY = "country";
    private static final String PLACEMENT_TYPE = "placement_type";

    private String mNetworkName, mNetworkType, mPrecision, mLineItemName, mLineItemId, mNetworkPlacementId,
        mCurrencyType, mCountry, mPlacementType, mPlacementName;
    /**
     * 0.0 both when ad_revenue is missing and when it is actually zero.
     */
    private double mAdRevenue;

    public HeliumIlrdInfo(final String placementName, final JSONObject jsonObject) {
        mPlacementName = placementName;

        initialize(jsonObject);
    }

    private void initialize(final JSONObject jsonObect) {
        if (jsonObect == null) {
            AdLog.e(LOG_TAG, "null ilrd json");
            return;
        }

        AdLog.d(LOG_TAG, "ilrdJson: " + jsonObect);

        // An empty default means the base adapter sees an empty network name rather than null, so
        // its getNetworkType yields just H plus the suffix.
        mNetworkName = jsonObect.optString(NETWORK_NAME, EMPTY_STRING);
        mNetworkType = jsonObect.optString(NETWORK_TYPE, EMPTY_STRING);
        mPrecision = jsonObect.optString(PRECISION, EMPTY_STRING);
        mLineItemName = jsonObect.optString(LINE_ITEM_NAME, EMPTY_STRING);
        mLineItemId = jsonObect.optString(LINE_ITEM_ID, EMPTY_STRING);
        mNetworkPlacementId = jsonObect.optString(NETWORK_PLACEMENT_ID, EMPTY_STRING);
        // A numeric string is coerced to a double; any other non-numeric value gives 0.
        mAdRevenue = jsonObect.optDouble(AD_REVENUE, 0);
        mCurrencyType = jsonObect.optString(CURRENCY_TYPE, EMPTY_STRING);
        mCountry = jsonObect.optString(COUNTRY, EMPTY_STRING);
        mPlacementType = jsonObect.optString(PLACEMENT_TYPE, EMPTY_STRING);
    }

    public double getAdRevenue() {
        return mAdRevenue;
    }

    public String getCountry() {
        return mCountry;
    }

    public String getCurrencyType() {
        return mCurrencyType;
    }

    public String getLineItemId() {
        return mLineItemId;
    }

    public String getLineItemName() {
        return mLineItemName;
    }

    public String getNetworkName() {
        return mNetworkName;
    }

    public String getNetworkPlacementId() {
        return mNetworkPlacementId;
    }

    public String getNetworkType() {
        return mNetworkType;
    }

    public String getPlacementName() {
        return mPlacementName;
    }

    public String getPlacementType() {
        return mPlacementType;
    }

    public String getPrecision() {
        return mPrecision;
    }
}
