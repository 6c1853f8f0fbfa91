/*
 * Wraps a single targeting value of one of six kinds. The constructor used fixes mType, and only
 * the matching field carries data while the others keep their defaults. addToJSON and addToMap
 * switch on mType to write that field under a given key, recursing through STRING_MAP values so
 * nested maps become nested JSONObjects or HashMaps.
 */
package com.meldelix.sdk.mobileads;

import com.meldelix.sdk.mobileads.util.AdLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a value for ad targeting.  This parameter must be of the appropriate type to enable
 * inclusion in the JSON serialized request.
 */
public class AdTargetingValue {
    private static final String LOG_TAG = AdTargetingValue.class.getSimpleName();
    /**
     * Final and set by exactly one constructor, so a value never changes kind.
     */
    private final Type mType;

    private String mStringValue;
    private List<String> mStringListValue;
    private Map<String, AdTargetingValue> mMapValue;
    private double mDoubleValue;
    private long mLongValue;
    private boolean mBooleanValue;

    /**
     * Construct a new JSON serializable AdTargetingValue
     *
     * @param value the value
     */
    public AdTargetingValue(double value) {
        mDoubleValue = value;
        mType = Type.DOUBLE;
    }

    /**
     * Construct a new JSON serializable AdTargetingValue
     *
     * @param value the value
     */
    public AdTargetingValue(long value) {
        mLongValue = value;
        mType = Type.LONG;
    }

    /**
     * Construct a new JSON serializable AdTargetingValue
     *
     * @param value the value
     */
    public AdTargetingValue(String value) {
        mStringValue = value;
        mType = Type.STRING;
    }

    /**
     * Construct a new JSON serializable AdTargetingValue
     *
     * @param values list of values
     */
    public AdTargetingValue(List<String> values) {
        mStringListValue = values;
        mType = Type.STRING_LIST;
    }

    /**
     * Construct a new JSON serializable AdTargetingValue
     *
     * @param values Map of values
     */
    public AdTargetingValue(Map<String, AdTargetingValue> values) {
        // Entries may themselves be STRING_MAP values, giving nesting of any depth.
        mMapValue = values;
        mType = Type.STRING_MAP;
    }

    /**
     * Construct a new JSON serializable AdTargetingValue
     *
     * @param value the value
     */
    public AdTargetingValue(boolean value) {
        mBooleanValue = value;
        mType = Type.BOOLEAN;
    }

    /**
     * Writes this value into jsonObject under key, replacing any earlier value for that key.
     */
    void addToJSON(String key, JSONObject jsonObject) throws JSONException {
        switch (mType) {
            case STRING:
                // org.json removes the key when the value is null, so a null string leaves no
                // entry.
                jsonObject.put(key, mStringValue);
                break;
            case STRING_LIST:
                // JSONArray copies the list's elements into a new array.
                jsonObject.put(key, new JSONArray(mStringListValue));
                break;
            case BOOLEAN:
                jsonObject.put(key, mBooleanValue);
                break;
            case DOUBLE:
                // put with a double throws JSONException for NaN or infinity;
                // AdTargetingParameters.addToJSON catches it and skips the entry.
                jsonObject.put(key, mDoubleValue);
                break;
            case LONG:
                jsonObject.put(key, mLongValue);
                break;
            case STRING_MAP:
                // The following logic will do a DFS recursive walk and serialization of the map.
                JSONObject innerMap = new JSONObject();
                // A null map is written as an empty object. Example: a map holding city with
                // STRING value x, under key geo, produces geo mapped to an object with city set to
                // x.
                if (mMapValue != null) {
                    for (Map.Entry<String, AdTargetingValue> entry : mMapValue.entrySet()) {
                        entry.getValue().addToJSON(entry.getKey(), innerMap);
                    }
                }
                jsonObject.put(key, innerMap);
        }
    }

    @SuppressWarnings("unchecked")
    void addToMap(String key, Map<String, Object> jsonObject) {
        switch (mType) {
            case STRING:
                jsonObject.put(key, mStringValue);
                break;
            case STRING_LIST:
                // The list reference itself goes into the map, not a copy, so later changes to the
                // list show through.
                jsonObject.put(key, mStringListValue);
                break;
            case BOOLEAN:
                jsonObject.put(key, mBooleanValue);
                break;
            case DOUBLE:
                jsonObject.put(key, mDoubleValue);
                break;
            case LONG:
                jsonObject.put(key, mLongValue);
                break;
            case STRING_MAP:
                // The following logic will do a DFS recursive walk and serialization of the map.
                HashMap<String, Object> innerMap = new HashMap<String, Object>();
                if (mMapValue != null) {
                    for (Map.Entry<String, AdTargetingValue> entry : mMapValue.entrySet()) {
                        entry.getValue().addToMap(entry.getKey(), innerMap);
                    }
                }
                jsonObject.put(key, innerMap);
                break;
            // All six types have cases above, so this branch runs only if a kind is added without
            // one.
            default:
                if (AdLog.isEnabled())
                    AdLog.e(LOG_TAG, "attempted to add targeting param of unsupported type to map: "
                            + mType);
        }
    }

    /**
     * Represents the type of the targeting value
     */
    enum Type {
        STRING, STRING_LIST, BOOLEAN, DOUBLE, LONG, STRING_MAP
    }
}
