/*
 * One ad impression as the game hears of it: the network that served it and its details as JSON.
 */
package com.meldelix.sdk.mobileads;

import org.json.JSONException;
import org.json.JSONObject;

public class MeldelixImpressionData {
    private final String mSource;
    private final String mImpressionData;

    public MeldelixImpressionData(String source, String impressionData) {
        mSource = source;
        mImpressionData = impressionData;
    }

    public String getSource() {
        return mSource;
    }

    public String getImpressionData() {
        return mImpressionData;
    }

    @Override
    public String toString() {
        try {
            return new JSONObject().put("source", mSource).put("impressionData", mImpressionData).toString();
        } catch (JSONException e) {
            return mSource + ":" + mImpressionData;
        }
    }
}
