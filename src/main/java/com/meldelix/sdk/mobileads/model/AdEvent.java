/*
 * One event of an ad's life, reported to the ad engine: a name, its parameters, and the client
 * time at which it happened. The local store keeps its row id and how often its upload failed.
 */
package com.meldelix.sdk.mobileads.model;

import com.meldelix.sdk.mobileads.json.JSONObjectBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event made in code starts with id 0, no failed uploads and the current time; the
 * five-argument constructor restores all of these for an event read back from the store.
 */
public class AdEvent {
    public interface Json {
        String NAME = "name";
        String TIME = "clientTime";
        String PARAMETERS = "parameters";
    }

    public enum DiscardCause {
        Expired("expired"),
        Destroyed("destroyed"),
        Replaced("replaced");

        public final String causeString;

        DiscardCause(String causeString) {
            this.causeString = causeString;
        }
    }

    public enum FailedAdCause {
        NoAd("noAd"),
        LoadFailed("loadFailed"),
        DisplayFailed("displayFailed"),
        NotOffered("notOffered"),
        Skipped("skipped");

        public final String causeString;

        FailedAdCause(String causeString) {
            this.causeString = causeString;
        }
    }

    public enum FailedLoadAdCause {
        NoAd("noAd"),
        Invalid("invalid"),
        Timeout("timeout"),
        CreativeFailed("creativeFailed"),
        MemoryThreshold("memoryThreshold");

        public final String causeString;

        FailedLoadAdCause(String causeString) {
            this.causeString = causeString;
        }
    }

    public enum MemoryState {
        BeforePrecache("beforePrecache"),
        AfterPrecache("afterPrecache");

        public final String stateString;

        MemoryState(String stateString) {
            this.stateString = stateString;
        }
    }

    private final String mName;
    /**
     * Owned by the event: set writes into it and getParameters and toJSONObject hand out this same
     * object, so changing what they return changes the event.
     */
    private final JSONObject mParameters = new JSONObject();
    private final long mClientTime;
    /**
     * 0 until the store gives the event a row id through setId.
     */
    private long mId;
    /**
     * Counts failed uploads; incrementAttemptCount raises it by one each time, with no upper
     * bound.
     */
    private int mAttemptCount;

    public AdEvent(String name) {
        this(name, null);
    }

    public AdEvent(String name, JSONObject parameters) {
        // clientTime is milliseconds since the epoch at the moment the event is built.
        this(0, name, parameters, System.currentTimeMillis(), 0);
    }

    /**
     * An event as the local store keeps it.
     */
    public AdEvent(long id, String name, JSONObject parameters, long clientTime, int attemptCount) {
        mId = id;
        mName = name;
        mClientTime = clientTime;
        mAttemptCount = attemptCount;
        // The one-argument constructor reaches here with null parameters.
        JSONObjectBuilder.copyJSON(parameters, mParameters);
    }

    /**
     * Shared by the typed setters; putting a key that already exists replaces its value.
     */
    private void set(String key, Object value) {
        try {
            // With Android's org.json, a null value removes the key instead of storing it, and a
            // null key throws and so is dropped here too.
            mParameters.put(key, value);
        } catch (JSONException e) {
            // A NaN or infinite number is left out.
        }
    }

    public void set(String key, String value) {
        set(key, (Object) value);
    }

    public void set(String key, long value) {
        set(key, (Object) value);
    }

    public void set(String key, boolean value) {
        set(key, (Object) value);
    }

    public String getName() {
        return mName;
    }

    public JSONObject getParameters() {
        return mParameters;
    }

    public long getClientTime() {
        return mClientTime;
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public int getAttemptCount() {
        return mAttemptCount;
    }

    public void incrementAttemptCount() {
        mAttemptCount++;
    }

    /**
     * Builds a new wrapper on each call, e.g. {"name": …, "clientTime": …, "parameters": {…}}, but
     * nests the event's own parameters object rather than a copy.
     */
    public JSONObject toJSONObject() {
        JSONObject object = new JSONObject();
        try {
            object.put(Json.NAME, mName);
            object.put(Json.TIME, mClientTime);
            object.put(Json.PARAMETERS, mParameters);
        } catch (JSONException e) {
            // Keys and values here are always valid.
        }
        return object;
    }

    @Override
    public String toString() {
        // Only the name, so logs show which event it is without its parameters.
        return mName;
    }
}
