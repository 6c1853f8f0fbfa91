/*
 * Checks that AdEngineClientStorage applies a JSON object of per-key commands and reports the
 * values it keeps as JSON.
 */
package com.meldelix.sdk.mobileads.adengine;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdEngineClientStorageTest {

    @Test
    public void commandsSetAndIncrementValuesSkipUnknownOnesAndExpire() throws Exception {
        AdEngineClientStorage storage = new AdEngineClientStorage();
        // "count" is set to the string "5". "gone" carries expiration -1 and "odd" uses an
        // "append" command, and the expected output below holds neither key.
        storage.applyCommands(new JSONObject("{\"count\": {\"command\": \"set\", \"value\": \"5\"},"
                + " \"gone\": {\"command\": \"set\", \"value\": \"x\", \"expiration\": -1},"
                + " \"odd\": {\"command\": \"append\", \"value\": \"y\"}}"));
        // incrBy with the number 3 on the stored string "5" is expected to leave the string "8".
        storage.applyCommands(new JSONObject("{\"count\": {\"command\": \"incrBy\", \"value\": 3}}"));
        assertEquals("{\"count\":{\"value\":\"8\"}}", storage.getValuesAsJSON().toString());
    }
}
