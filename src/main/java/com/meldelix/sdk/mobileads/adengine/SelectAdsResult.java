/*
 * Turns a select-ads response into a map from ad slot name to AdSlotResult, built once at
 * construction and kept with the request id. Parsing makes two passes over the root object. The
 * adSlots array first creates one entry per slot with its line items and retry settings. The
 * errors array then adds error details, merging into an existing entry of the same name or
 * creating a new one. Data that is not a JSON object yields an empty map, and a malformed element
 * is logged and skipped without stopping the rest.
 */
package com.meldelix.sdk.mobileads.adengine;

import android.util.Log;

import com.meldelix.sdk.mobileads.model.AdSlotResult;
import com.meldelix.sdk.mobileads.model.LineItem;
import com.meldelix.sdk.mobileads.network.SimpleHttpResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SelectAdsResult is an extension of AdEngineResult that contains a HashMap of AdSlotResult objects,
 * keyed by the unique ad slot name. It represents a JSON Object of the form:
 * 
 * {
 *   "adSlots": [
 *     { "name": "AdSlotName",
 *       ...
 *     },...
 *   ],
 *   "errors": [
 *     { "adSlotName": "AdSlotName",
 *       "unfulfilledCause": bitmask indicating server error code,
 *       "description": client-readable error message string
 *     },...
 *   ]
 * }
 */
public class SelectAdsResult extends AdEngineResult {

  /**
   * Log Tag 
   */
  static final String LOG_TAG = SelectAdsResult.class.getSimpleName();

  /**
   * Keys used in the JSON between SDK <=> AdEngine.
   */
  interface SelectAdsResultKey {
    String AdSlots = "adSlots";
    String AdSlotName = "name";
    String ShouldRetryLoad = "shouldRetryLoad";
    String LoadTimeoutSeconds = "loadTimeoutSeconds";
    String LoadRetryDurationSeconds = "loadRetryDurationSeconds";
    String LoadRetryBackoffExponent = "loadRetryBackoffExponent";
    String Errors = "errors";
    String ErrorAdSlotName = "adSlotName";
    String UnfulfilledCause = "unfulfilledCause";
    String ErrorDescription = "description";
    String ErrorBackoffSeconds = "backoffSeconds";
  }
  
  /**
   * Id specific to the SelectAds call.
   */
  private final String mRequestId;
  
  /**
   * Object for resulted ads.
   */
  private final Map<String, AdSlotResult> mAds;
  
  /**
   * Creates a new SelectAdsResult using the specified HTTP Result.
   * 
   * @param httpResult SimpleHTTP result containing the results of a select ads call.
   * @param requestId Id of the select ads request that generated this result.
   */
  public SelectAdsResult(SimpleHttpResponse httpResult, String requestId) {
    super(httpResult);

    mRequestId = requestId;
    // getData comes from the base class after it has read the HTTP response; a non-object payload
    // just gives an empty map.
    mAds = SelectAdsResult.readAds(getData(), requestId);
  }
  
  /**
   * Creates a new SelectAdsResult with the specified data and error information.
   * 
   * @param data Raw data object passed back by the server.
   * @param errorType String indicating error type.
   * @param errorMessage Error message.
   * @param requestId Unique identifier for this result's request.
   */
  protected SelectAdsResult(Object data, String errorType, String errorMessage, String requestId) {
    super(data, errorType, errorMessage);
    
    mRequestId = requestId;
    // A null data value passes the cast and is treated by readAds as no data, so error-only
    // results get an empty map.
    mAds = SelectAdsResult.readAds((JSONObject)data, requestId);
  }
  
  /**
   * Creates a new SelectAdsResult with the specified error information.
   * 
   * @param errorType String indicating error type.
   * @param errorMessage Error message.
   * @param requestId Unique identifier for this result's request.
   */
  public SelectAdsResult(String errorType, String errorMessage, String requestId) {
    this(null, errorType, errorMessage, requestId);
  }
  
  /**
   * Creates a new SelectAdsResult with the specified data.
   * 
   * @param data Raw data object passed back by the server.
   * @param requestId Unique identifier for this result's request.
   */
  public SelectAdsResult(JSONObject data, String requestId) {
    this(data, null, null, requestId);
  }
  
  /**
   * Reads out all the ad slots (and errors) from the raw data object.
   * Errors are represented in the HashMap by an AdSlotResult object with null content.
   * 
   * @param data Raw data object (JSONObject).
   */
  public static HashMap<String, AdSlotResult> readAds(Object data, String requestId) {

    HashMap<String, AdSlotResult> retAds = new HashMap<String, AdSlotResult>();

    // instanceof is false for null as well, so a missing payload returns the empty map.
    if (data instanceof JSONObject) {
      // Root object
      JSONObject jsonObject = (JSONObject)data;

      // Order matters: errors are read second so they annotate slots already found in adSlots
      // instead of being replaced by them.
      SelectAdsResult.readAds(jsonObject, requestId, retAds);
      SelectAdsResult.readErrors(jsonObject, requestId, retAds);
    }

    return retAds;
  }

  protected static void readAds(JSONObject rootJsonObject, String requestId,
      Map<String, AdSlotResult> retAds) {

    JSONArray adSlotsJson = rootJsonObject.optJSONArray(SelectAdsResultKey.AdSlots);

    if (adSlotsJson == null) {
      // Nothing to do
      return;
    }

    // Each element is parsed in its own try, so one bad slot loses only that slot.
    for(int i=0; i < adSlotsJson.length(); i++) {

      try {
        JSONObject adSlotJson = adSlotsJson.getJSONObject(i);
        AdSlotResult adSlot = new AdSlotResult();

        // ad is the first line item and lastAd the last; with one item both refer to it, and with
        // none neither is assigned.
        adSlot.ads = LineItem.getAdsWithRequestId(adSlotJson, requestId);
        if (!adSlot.ads.isEmpty()) {
          adSlot.ad = adSlot.ads.get(0);
          adSlot.lastAd = adSlot.ads.get(adSlot.ads.size() - 1);
        }
        // A slot without a name throws here and is skipped; when two slots share a name, the later
        // one wins.
        adSlot.adSlotName = adSlotJson.getString(SelectAdsResultKey.AdSlotName);

        // Pass along this result's request Id.
        adSlot.requestId = requestId;

        // What is the retry status for this ad slot.
        adSlot.shouldRetryLoad = adSlotJson.optBoolean(SelectAdsResultKey.ShouldRetryLoad, false);

        // Missing retry settings fall back to no retry, with zero timeout, duration and exponent.
        adSlot.loadTimeoutSeconds = adSlotJson.optLong(
            SelectAdsResultKey.LoadTimeoutSeconds, 0L);

        adSlot.loadRetryDurationSeconds = adSlotJson.optLong(
            SelectAdsResultKey.LoadRetryDurationSeconds,
            0L);

        // The exponent is read as a double and narrowed to float.
        adSlot.loadRetryBackoffExponent = (float)adSlotJson.optDouble(
            SelectAdsResultKey.LoadRetryBackoffExponent,
            0.0);

        retAds.put(adSlot.adSlotName, adSlot);
      }
      catch (JSONException e) {
        // Not a facil way to handle the error ... just log.
        Log.e(LOG_TAG, "Exception parsing AdSlotResults for request " + requestId, e);
      }
    }
  }

  protected static void readErrors(JSONObject rootJsonObject, String requestId,
      Map<String, AdSlotResult> retAds) {

    /** check if there were any errors in the ad slots */
    JSONArray errorArr = rootJsonObject.optJSONArray(SelectAdsResultKey.Errors);

    if (errorArr == null) {
      return;
    }

    for(int i=0; i < errorArr.length(); i++) {

      try {
        JSONObject errorObj = errorArr.getJSONObject(i);
        // An error without a slot name throws here and only that error is skipped.
        String adSlotName = errorObj.getString(SelectAdsResultKey.ErrorAdSlotName);

        // Check if there is already an entry in the ads map for the error AdSlotResult.
        AdSlotResult adSlot = null;
        // Example: slot "A" in both arrays keeps its ads and gains the error message; slot "B"
        // found only in errors gets a fresh AdSlotResult with just the error fields set.
        if (retAds.containsKey(adSlotName)) {
          adSlot = retAds.get(adSlotName);
        } else {
          adSlot = new AdSlotResult();
        }

        // Copy error details in the AdSlotResult error properties.
        adSlot.requestId = requestId;
        adSlot.adSlotName = adSlotName;
        // optString returns an empty string when the key is absent, so these fields hold "" rather
        // than null for sparse errors.
        adSlot.errorMessage = errorObj.optString(SelectAdsResultKey.ErrorDescription);
        adSlot.serverUnfulfilledBitmask = errorObj.optString(SelectAdsResultKey.UnfulfilledCause);

        // Commit the updated or new AdSlotResult with the error details in the ads map.
        retAds.put(adSlotName, adSlot);
      }
      catch (JSONException e) {
        // Not a facil way to handle the error ... just log.
        Log.e(LOG_TAG, "Exception parsing AdSlotResult errors for request " + requestId, e);
      }
    }
  }

  /**
   * Retrieves the map of ads returned by this select ads server result.
   * @return HashMap of ad slot names to ad slot results.
   */
  public Map<String, AdSlotResult> getAds() {
    // Returns the internal map, not a copy.
    return mAds;
  }
    
  /**
   * Retrieves the unique id of the select ads call that initiated this result object.
   * @return Id of the select ads request that initiated this result object.
   */
  public String getRequestId() {
    return mRequestId;
  }
}
