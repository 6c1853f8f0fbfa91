/*
 * The credentials that a service call carries in its headers: the network id (snid), the app id,
 * the zid, the player id and the auth token. getToken and createTokenFromJSON turn it into JSON
 * and back, so that it can travel in an Intent.
 */
package com.meldelix.sdk.mobileads.service;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiToken {
    private final int mSnid;
    private final String mAppId;
    private final String mZid;
    private final String mPlayerId;
    private final String mAuthToken;

    public ApiToken(int snid, String appId, String zid, String playerId, String authToken) {
        mSnid = snid;
        mAppId = appId;
        mZid = zid;
        mPlayerId = playerId;
        mAuthToken = authToken;
    }

    /**
     * Null for a null string or one that is no token JSON.
     */
    public static ApiToken createTokenFromJSON(String json) {
        if (json == null) {
            return null;
        }
        try {
            JSONObject token = new JSONObject(json);
            return new ApiToken(token.getInt("snid"), token.optString("appId", null), token.optString("zid", null),
                    token.optString("playerId", null), token.optString("authToken", null));
        } catch (JSONException e) {
            return null;
        }
    }

    public JSONObject getToken() {
        JSONObject token = new JSONObject();
        try {
            token.put("snid", mSnid);
            token.put("appId", mAppId);
            token.put("zid", mZid);
            token.put("playerId", mPlayerId);
            token.put("authToken", mAuthToken);
        } catch (JSONException e) {
            return null;
        }
        return token;
    }

    public int getSnid() {
        return mSnid;
    }

    public String getAppId() {
        return mAppId;
    }

    public String getAuthToken() {
        return mAuthToken;
    }
}
