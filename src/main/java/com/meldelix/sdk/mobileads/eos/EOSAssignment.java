/*
 * Holds an experiment assignment's experiment name, variant and string variables, along with a
 * cache of parsed JSON objects keyed by the caller. Variable lookups fall back to a caller default
 * when the key is missing or the variable map is null. getJsonFromKey builds on that lookup to
 * parse a variable as JSON, reporting any parse failure and trying the default text before giving
 * up. The cache is filled only through setJSONObject and read with getJSONObject.
 */
package com.meldelix.sdk.mobileads.eos;

import com.meldelix.sdk.mobileads.AdReportService;
import com.meldelix.sdk.mobileads.AdValidation;
import com.meldelix.sdk.mobileads.util.AdLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * EOSAssignment wraps an EOS experiment assignment: its experiment, variant and variables,
 *  plus JSON objects cached by key.
 */
public class EOSAssignment {
    private static final String FALSE_KEY = "false";
    private static final String TRUE_KEY = "true";
    private static final String LOG_TAG = EOSAssignment.class.getSimpleName();

    private String mExperiment;
    private String mVariant;
    private Map<String, String> mVariables;
    /**
     * Starts empty for every assignment, so an entry exists only after setJSONObject has stored
     * one.
     */
    private Map<String, JSONObject> mJSONObjects;

    public EOSAssignment(String experiment, String variant, Map<String, String> variables){
        mExperiment = experiment;
        mVariant = variant;
        mVariables = variables;
        mJSONObjects = new HashMap<>();
    }

    /**
     * Reads the variable at key, using defaultValue when it is absent, and parses it as JSON. On a
     * parse failure it logs and reports the failed experiment load. If the bad text differs from
     * the default, it then tries the default. validator.errorMessage is set, and null returned,
     * only when neither text parses. Example: a variable "{bad" with default "{}" yields an empty
     * object, plus a failure report.
     */
    public static JSONObject getJsonFromKey(EOSAssignment assignment, String key, String defaultValue, AdReportService reportService, AdValidation validator) {

            String jsonString = assignment.getVariable(key, defaultValue);
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(jsonString);
            } catch (JSONException e) {
                AdLog.e(LOG_TAG, "Failed to parse json with error " + e.getLocalizedMessage(), e);
                reportService.reportFailedLoadEOSExperiment(assignment.getExperiment(), assignment.getVariant(),
                        e.getLocalizedMessage());

                // When the failing text already was the default there is nothing else to try, so
                // the first error is recorded.
                if (!jsonString.equals(defaultValue)) {
                    try {
                        jsonObject = new JSONObject(defaultValue);
                    } catch (JSONException f) {
                        AdLog.e(LOG_TAG, "Failed to parse default json with error " + f.getLocalizedMessage(), f);
                        validator.errorMessage = f.getLocalizedMessage();
                    }
                } else {
                    validator.errorMessage = e.getLocalizedMessage();
                }
            }
        return jsonObject;
    }

    public boolean eosAssignmentEnabled() {
        // Enabled only when the variable reads true in any letter case; a missing key falls back
        // to the text false.
        return getVariable(EOSConstants.ENABLED_KEY, FALSE_KEY).equalsIgnoreCase(TRUE_KEY);
    }

    /**
     * Gets the internal variable name corresponding to the assignment's experiment
     *
     * @return The Server's internal variable name corresponding to the assignment
     */
    public String getExperiment() {
        return mExperiment;
    }

    public JSONObject getJSONObject(String key) {
        return mJSONObjects.get(key);
    }

    public String getVariable(String key) {
        return getVariable(key, null);
    }

    /**
     * Gets the variable from the assignment if it exists, the defaultValue otherwise.
     *
     * @param key The name of the variable to check for
     * @param defaultValue The value to fall back to if the given variable doesn't exist
     * @return The value for the given variable or the defaultValue
     */
    public String getVariable(String key, String defaultValue) {
        // A key present with a null value returns null here, not defaultValue, because presence
        // rather than value decides the branch.
        if (variableExists(key)) {
            return mVariables.get(key);
        }
        return defaultValue;
    }

    public Map<String, String> getVariables() {
        return mVariables;
    }

    public String getVariant() {
        return mVariant;
    }

    public void setJSONObject(String key, JSONObject jsonObject) {
        mJSONObjects.put(key, jsonObject);
    }

    /**
     * Checks for key presence in the EOS variables
     *
     * @param key The variable to check for
     * @return True if the EOS variable exists (even if no value is present), false otherwise
     */
    public boolean variableExists(String key) {
        // A null variable map counts as having no keys, so every lookup falls through to its
        // default.
        if (mVariables == null) {
            return false;
        }
        return mVariables.containsKey(key);
    }
}
