/*
 * The ad engine's client storage: named ClientStorageValue entries shared by the SDK in one
 * process. getValuesAsJSON gives every entry that is still valid as its JSON (value only), and
 * purges the expired ones.
 */
package com.meldelix.sdk.mobileads.adengine;

import android.content.Context;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdEngineClientStorage {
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
}
