/*
 * The answer to issueToken: data.zid, data.authToken and data.expiresAt (seconds) make the
 * session; an error answer has none.
 */
package com.meldelix.sdk.mobileads.auth;

import com.meldelix.sdk.mobileads.network.SimpleHttpResponse;
import com.meldelix.sdk.mobileads.service.ApiResult;

import org.json.JSONObject;

public class IssueTokenResult extends ApiResult {
    private final String mAppId;

    public IssueTokenResult(SimpleHttpResponse response, String appId) {
        super(response);
        mAppId = appId;
    }

    /**
     * Returns null when the data is not a JSON object or lacks zid or authToken. A missing
     * expiresAt becomes 0.
     */
    public AnonymousSession getSession() {
        Object data = getData();
        if (!(data instanceof JSONObject)) {
            return null;
        }
        JSONObject token = (JSONObject) data;
        // The null fallback keeps a missing key null rather than turning it into an empty string,
        // which the check below relies on.
        String zid = token.optString("zid", null);
        String authToken = token.optString("authToken", null);
        if (zid == null || authToken == null) {
            return null;
        }
        return new AnonymousSession(mAppId, zid, authToken, token.optLong("expiresAt"));
    }
}
