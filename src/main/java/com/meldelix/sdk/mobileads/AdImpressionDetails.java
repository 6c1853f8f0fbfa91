/*
 * Captures the identifiers of one ad impression, either from a line item plus caller-supplied
 * adapter name, group id and unit id, or by parsing JSON. Both directions use the same key
 * constants, so toJSONObject output fed to the String constructor restores the same fields, with
 * the attempt date carried as epoch milliseconds. Neither constructor throws: a null line item or
 * a parse failure leaves the remaining fields at their defaults.
 */
package com.meldelix.sdk.mobileads;

import android.util.Log;

import com.meldelix.sdk.mobileads.model.LineItem;

import java.util.Date;

import org.json.JSONObject;

/**
 * Details of an ad impression, convertible to and from JSON.
 */
public class AdImpressionDetails {

  private static final String KEY_AD_GROUP_ID = "adGroupId";
  private static final String KEY_AD_UNIT_ID = "adUnitId";
  private static final String KEY_ATTEMPT_DATE = "attemptDate";
  private static final String KEY_CREATIVE_ID = "creativeId";
  private static final String KEY_CREATIVE_TYPE = "creativeType";
  private static final String KEY_IMPRESSION_ID = "impressionId";
  private static final String KEY_LINE_ITEM_ID = "lineItemId";
  private static final String KEY_NETWORK = "network";
  private static final String KEY_PROVIDER_ID = "providerId";
  private static final String KEY_SLOT_NAME = "slotName";
  private static final String KEY_SLOT_TYPE = "slotType";

  public static final String LOG_TAG = AdImpressionDetails.class.getSimpleName();

  private String mAdGroupId;

  private String mAdUnitId;
  private Date mAttemptDate;
  private long mCreativeId;
  private String mCreativeType;
  private String mImpressionId;
  private long mLineItemId;
  private String mNetwork;
  private String mProviderId;
  private String mSlotName;
  private LineItem.AdSlotType mSlotType;

  /**
   * Constructor with line item.
   */
  public AdImpressionDetails(LineItem lineItem, String adapterName, String adGroupId,
                             String adUnitId) {

    // With a null line item every field stays at its default: null references and 0 ids.
    if (null == lineItem) {
      return;
    }

    mImpressionId = lineItem.getImpressionId();
    mSlotName = lineItem.getAdSlotName();
    mSlotType = lineItem.getAdSlotType();

    LineItem.AdCreativeType creativeType = lineItem.getAdCreativeType();
    // Stored by enum name, so it travels through JSON as a plain string.
    if (null != creativeType) {
      mCreativeType = creativeType.toString();
    }

    mLineItemId = lineItem.getLineItemId();
    mCreativeId = lineItem.getCreativeId();
    mProviderId = lineItem.getProviderId();
    mNetwork = adapterName;
    // The attempt date is the moment of construction, not anything carried by the line item.
    mAttemptDate = new Date();
    mAdGroupId = adGroupId;
    mAdUnitId = adUnitId;
  }

  /**
   * Constructor with a JSON String.
   *
   * @param json a JSON String.
   */
  public AdImpressionDetails(String json) {
    try {
      final JSONObject object = new JSONObject(json);
      // Absent keys come back as null through the explicit null fallback.
      mImpressionId = object.optString(KEY_IMPRESSION_ID, null);

      mSlotName = object.optString(KEY_SLOT_NAME, null);

      String slotType =
          object.optString(KEY_SLOT_TYPE, LineItem.AdSlotType.Interstitial.toString());

      // A missing key falls back to Interstitial. valueOf throws for a name that is not an
      // AdSlotType constant, and the catch below then leaves this field and every later one unset.
      mSlotType = LineItem.AdSlotType.valueOf(slotType);

      mCreativeType = object.optString(KEY_CREATIVE_TYPE, null);
      // optLong yields 0 when the key is absent or not numeric.
      mLineItemId = object.optLong(KEY_LINE_ITEM_ID);
      mCreativeId = object.optLong(KEY_CREATIVE_ID);

      mProviderId = object.optString(KEY_PROVIDER_ID, null);
      mNetwork = object.optString(KEY_NETWORK, null);
      // A missing date becomes new Date(0), the epoch, not the current time.
      mAttemptDate = new Date(object.optLong(KEY_ATTEMPT_DATE));
      mAdGroupId = object.optString(KEY_AD_GROUP_ID, null);
      mAdUnitId = object.optString(KEY_AD_UNIT_ID, null);
    } catch (Exception e) {
      Log.e(LOG_TAG,
          "Could not construct AdImpressionDetails from JSON string: "
              + e.getLocalizedMessage());
    }
  }

  /**
   * Get the ad group id.
   */
  public String getAdGroupId() {
    return mAdGroupId;
  }

  /**
   * Get the ad Unit Id.
   */
  public String getAdUnitId() {
    return mAdUnitId;
  }

  /**
   * Get the attempt date.
   */
  public Date getAttemptDate() {
    return mAttemptDate;
  }

  /**
   * Get the creative id.
   */
  public long getCreativeId() {
    return mCreativeId;
  }

  /**
   * Get the creative type.
   */
  public String getCreativeType() {
    return mCreativeType;
  }

  /**
   * Get the impression ID.
   */
  public String getImpressionId() {
    return mImpressionId;
  }

  /**
   * Get the line item id.
   */
  public long getLineItemId() {
    return mLineItemId;
  }

  /**
   * Gets the network.
   */
  public String getNetwork() {
    return mNetwork;
  }

  /**
   * Gets the provider id.
   */
  public String getProviderId() {
    return mProviderId;
  }

  /**
   * Get the slot name.
   */
  public String getSlotName() {
    return mSlotName;
  }

  /**
   * Get the slot Type.
   */
  public LineItem.AdSlotType getSlotType() {
    return mSlotType;
  }

  /**
   * Render JSON representation.
   */
  public JSONObject toJSONObject() {
    final JSONObject object = new JSONObject();
    // The first failing put ends the block: keys already written stay, later ones are missing, and
    // the partial object is still returned. org.json drops a key whose value is null, so null
    // fields are left out.
    try {
      object.put(KEY_IMPRESSION_ID, mImpressionId);
      object.put(KEY_SLOT_NAME, mSlotName);
      // mSlotType is null after the line-item constructor got a null line item; the key is then
      // left out like the other null fields.
      object.put(KEY_SLOT_TYPE, mSlotType != null ? mSlotType.toString() : null);
      object.put(KEY_CREATIVE_TYPE, mCreativeType);
      object.put(KEY_CREATIVE_ID, mCreativeId);
      object.put(KEY_LINE_ITEM_ID, mLineItemId);
      object.put(KEY_PROVIDER_ID, mProviderId);
      object.put(KEY_NETWORK, mNetwork);
      // Written as epoch milliseconds, matching what the String constructor reads back with
      // optLong.
      object.put(KEY_ATTEMPT_DATE, mAttemptDate.getTime());
      object.put(KEY_AD_GROUP_ID, mAdGroupId);
      object.put(KEY_AD_UNIT_ID, mAdUnitId);
    } catch (Exception e) {
      Log.e(LOG_TAG,
          "Error creating JSON from AdImpressionDetails: " + e.getLocalizedMessage());
    }

    return object;
  }

  /**
   * Render a string representation of this object.
   */
  @Override
  public String toString() {
    // valueOf on the JSONObject yields its compact JSON text.
    return String.valueOf(toJSONObject());
  }
}
