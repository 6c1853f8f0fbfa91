/*
 * Holds an ad revenue amount, tagged with the fixed USD currency, and renders both as JSON.
 */
package com.meldelix.sdk.mobileads;

import android.util.Log;

import org.json.JSONObject;

/**
 * This class will hold all ad revenue information.
 */
public class AdRevenueDetails {

  public static final String DEFAULT_CURRENCY_TYPE = "USD";
  public static final String KEY_CURRENCY_TYPE = "currencyType";
  public static final String KEY_REVENUE = "revenue";

  public static final String LOG_TAG = AdRevenueDetails.class.getSimpleName();
  private String mCurrencyType;
  private Double mRevenue;


  /**
   * Constructor.
   *
   * @param revenue Revenue amount.
   */
  public AdRevenueDetails(Double revenue) {

    // A null revenue leaves both fields null, so toJSONObject then writes an empty object.
    if (null == revenue) {
      return;
    }

    mRevenue = revenue;
    mCurrencyType = DEFAULT_CURRENCY_TYPE;
  }

  /**
   * Get the currency type.
   */
  public String getCurrencyType() {
    return mCurrencyType;
  }

  /**
   * Get the revenue.
   */
  public Double getRevenue() {
    return mRevenue;
  }

  /**
   * Render JSON representation of this object.
   */
  public JSONObject toJSONObject() {
    final JSONObject object = new JSONObject();
    try {
      // org.json rejects NaN or infinite numbers with JSONException; the catch logs it and returns
      // an object without either key, since revenue is written first.
      object.put(KEY_REVENUE, mRevenue);
      object.put(KEY_CURRENCY_TYPE, mCurrencyType);
    } catch (Exception e) {
      Log.w(LOG_TAG,
          "Error creating JSON from AdRevenueDetails: " + e.getLocalizedMessage());
    }

    return object;
  }

  /**
   * Render string representation of this object.
   */
  @Override
  public String toString() {
    return String.valueOf(toJSONObject());
  }
}
