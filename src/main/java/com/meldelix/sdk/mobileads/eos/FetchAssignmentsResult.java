/*
 * The answer to optimize/v3/assignments: data.assignments, a list of
 * {"experiment", "variant", "variables": {name: value}}, read as EOSAssignment values keyed by
 * experiment.
 */
package com.meldelix.sdk.mobileads.eos;

import com.meldelix.sdk.mobileads.network.SimpleHttpResponse;
import com.meldelix.sdk.mobileads.service.ApiResult;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses the assignments once, in the constructor, so getAssignments only returns the map built
 * here and does no parsing of its own.
 */
public class FetchAssignmentsResult extends ApiResult {
    /**
     * Keyed by experiment name, in the answer's order; if two entries share an experiment, the
     * later one's value replaces the earlier one but keeps the earlier position.
     */
    private final Map<String, EOSAssignment> mAssignments = new LinkedHashMap<>();

    public FetchAssignmentsResult(SimpleHttpResponse response) {
        super(response);
        // When data is not a JSON object or has no assignments array, the loop never runs and the
        // map stays empty.
        JSONArray assignments = getData() instanceof JSONObject
                ? ((JSONObject) getData()).optJSONArray("assignments") : null;
        for (int i = 0; assignments != null && i < assignments.length(); i++) {
            JSONObject assignment = assignments.optJSONObject(i);
            // An entry that is not an object, or that has no experiment, is skipped rather than
            // failing the whole answer.
            if (assignment == null || !assignment.has("experiment")) {
                continue;
            }
            Map<String, String> variables = new HashMap<>();
            JSONObject json = assignment.optJSONObject("variables");
            if (json != null) {
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    // optString turns each value into text, so a number 3 is stored as "3".
                    variables.put(key, json.optString(key));
                }
            }
            String experiment = assignment.optString("experiment");
            // The variant is null when the entry has none.
            mAssignments.put(experiment, new EOSAssignment(experiment, assignment.optString("variant", null), variables));
        }
    }

    public Map<String, EOSAssignment> getAssignments() {
        return mAssignments;
    }
}
