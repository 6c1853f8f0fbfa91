/*
 * Invokes the issueToken command of the auth plugin: a token for the anonymous user, who proves
 * itself with the device id as its password.
 */
package com.meldelix.sdk.mobileads.auth;

import com.meldelix.sdk.mobileads.network.SimpleHttpResponse;
import com.meldelix.sdk.mobileads.service.ApiCall;

import org.json.JSONException;
import org.json.JSONObject;

public class IssueTokenCall extends ApiCall<IssueTokenResult> {
    private static final String PLUGIN = "auth";
    private static final String METHOD = "issueToken";

    private final String mAppId;
    private final String mUserId;
    private final String mPassword;

    public IssueTokenCall(String appId, String userId, String password) {
        super(PLUGIN, METHOD);
        mAppId = appId;
        mUserId = userId;
        mPassword = password;
    }

    @Override
    public IssueTokenResult createResult(SimpleHttpResponse response) {
        return new IssueTokenResult(response, mAppId);
    }

    @Override
    public JSONObject getParameters() throws JSONException {
        JSONObject parameters = new JSONObject();
        parameters.put("appId", mAppId);
        parameters.put("userId", mUserId);
        parameters.put("password", mPassword);
        return parameters;
    }
}
