/*
 * The ad engine's client storage: named ClientStorageValue entries shared by the SDK in one
 * process. getValuesAsJSON gives every entry that is still valid as its JSON (value only), and
 * purges the expired ones. applyCommands applies the commands that an ad engine answer carries:
 *   {"<key>": {"command": "set" or "incrBy", "value": ..., "expiration": <TTL seconds>}, ...}
 */
package com.meldelix.sdk.mobileads.adengine;

import android.content.Context;

import com.meldelix.sdk.mobileads.util.AdLog;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdEngineClientStorage {
    private static final String LOG_TAG = AdEngineClientStorage.class.getSimpleName();
    /** The time to live of a value whose command gives no expiration: a day. */
    private static final int DEFAULT_TTL_SECONDS = 24 * 60 * 60;

    private static AdEngineClientStorage sSharedStorage;

    private final Map<String, ClientStorageValue> mValues = new HashMap<>();

    public static synchronized AdEngineClientStorage getSharedStorage(Context context) {
        if (sSharedStorage == null) {
            sSharedStorage = new AdEngineClientStorage();
        }
        return sSharedStorage;
    }

    public synchronized JSONObject getValuesAsJSON() throws JSONException {
        JSONObject values = new JSONObject();
        Date now = new Date();
        Iterator<Map.Entry<String, ClientStorageValue>> entries = mValues.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, ClientStorageValue> entry = entries.next();
            if (entry.getValue().shouldBePurged(now)) {
                entries.remove();
            } else {
                values.put(entry.getKey(), entry.getValue().getJSON(false));
            }
        }
        return values;
    }

    public synchronized void applyCommands(JSONObject commands) {
        for (Iterator<String> keys = commands.keys(); keys.hasNext(); ) {
            String key = keys.next();
            JSONObject command = commands.optJSONObject(key);
            String name = command != null ? command.optString("command") : "";
            ClientStorageValue value = mValues.containsKey(key) ? mValues.get(key) : new ClientStorageValue();
            try {
                if (name.equals("set")) {
                    value.set(command, DEFAULT_TTL_SECONDS);
                } else if (name.equals("incrBy")) {
                    value.incrBy(command, DEFAULT_TTL_SECONDS);
                } else {
                    AdLog.w(LOG_TAG, "Unknown client storage command for " + key + ": " + command);
                    continue;
                }
                mValues.put(key, value);
            } catch (JSONException e) {
                AdLog.w(LOG_TAG, "Client storage command for " + key + " failed: " + e.getMessage());
            }
        }
    }
}
