/*
 * Keeps targeting key/value pairs in a map and copies them into a JSONObject or a plain Map by
 * delegating each entry to its AdTargetingValue. merge builds a new set in which the overrides win
 * on shared keys.
 */
package com.meldelix.sdk.mobileads;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Map of keys with values that help to target ads, such as age and gender. All values must be of
 * type {@link AdTargetingValue}
 */
public class AdTargetingParameters {
  private final Map<String, AdTargetingValue> mParameters;

  public AdTargetingParameters() {
    // ConcurrentHashMap rejects null keys and values, so add with either one null throws
    // NullPointerException.
    mParameters = new ConcurrentHashMap<>();
  }

  /**
   * only to be used internally
   */
  AdTargetingParameters(Map<String, AdTargetingValue> params) {
    // The given map is kept as is, not copied, so later changes through either reference are
    // shared.
    mParameters = params;
  }

  /**
   * Add a specific key/value pair.
   */
  public void add(String key, AdTargetingValue value) {
    mParameters.put(key, value);
  }

  /**
   * adds all of the targeting parameters to a given JSONObject
   */
  void addToJSON(JSONObject jsonObject) {
    Set<String> keys = mParameters.keySet();
    if (keys != null) {
      for (String key : keys) {
        AdTargetingValue targetingParam = mParameters.get(key);

        // A value that fails to serialise is skipped, and the remaining entries are still written.
        try {
          targetingParam.addToJSON(key, jsonObject);
        } catch (JSONException e) {
          // Values that cannot be written to JSON are skipped.
        }
      }
    }
  }

  /**
   * adds all of the targeting parameters to a given Map
   */
  void addToMap(Map<String, Object> targetingParamsMap) {
    Set<String> keys = mParameters.keySet();
    if (keys != null) {
      for (String key : keys) {
        AdTargetingValue targetingParam = mParameters.get(key);
        targetingParam.addToMap(key, targetingParamsMap);
      }
    }
  }

  /**
   * Get the targeting value based on the given key.
   */
  AdTargetingValue getTargetingValue(String key) {
    return mParameters.get(key);
  }

  Iterable<String> keys() {
    return mParameters.keySet();
  }

  /**
   * Merge current parameters with the passed overrides parameters.
   */
  AdTargetingParameters merge(AdTargetingParameters overrides) {
    if (overrides == null) {
      // Without overrides the same instance is returned, so changes to the result also change this
      // object.
      return this;
    }

    AdTargetingParameters result = new AdTargetingParameters();
    // Overrides are copied second so they replace shared keys: base age 30 merged with override
    // age 25 gives 25.
    result.mParameters.putAll(mParameters);
    result.mParameters.putAll(overrides.mParameters);

    return result;
  }

  /**
   * remove a specific key
   *
   * @param key the key
   */
  public void remove(String key) {
    mParameters.remove(key);
  }

  /**
   * remove all parameters
   */
  public void removeAll() {
    mParameters.clear();
  }
}
