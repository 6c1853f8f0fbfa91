/*
 * The answer to registerDevice: the anonymous user id, under data.userId.
 */
package com.meldelix.sdk.mobileads.auth;

import com.meldelix.sdk.mobileads.network.SimpleHttpResponse;
import com.meldelix.sdk.mobileads.service.ApiResult;

import org.json.JSONObject;

public class RegisterDeviceResult extends ApiResult {
    public RegisterDeviceResult(SimpleHttpResponse response) {
        super(response);
    }

    /**
     * Null when the data is not a JSON object or has no userId key, so callers must check for null
     * before using the id.
     */
    public String getUserId() {
        Object data = getData();
        return data instanceof JSONObject ? ((JSONObject) data).optString("userId", null) : null;
    }
}
