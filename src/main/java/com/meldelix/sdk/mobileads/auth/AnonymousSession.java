/*
 * Holds one set of back-end credentials: the zid, the auth token, and an expiry in seconds, with
 * an ApiToken built from them once in the constructor. hasExpired compares a millisecond copy of
 * the expiry against the current clock. equals treats two sessions as the same when their zid and
 * auth token match, ignoring expiry. getPlayerIdFromClientStorage builds an "snid:zid" string,
 * preferring a value read from AdEngineClientStorage over the session's own fixed SNID and zid.
 */
package com.meldelix.sdk.mobileads.auth;

import android.content.Context;
import android.util.Log;

import com.meldelix.sdk.mobileads.adengine.AdEngineClientStorage;
import com.meldelix.sdk.mobileads.service.ApiToken;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to hold the credentials returned by the back-end with a GUID unique to the client
 */
public class AnonymousSession {

    /**
     * Fixed SNID returned by getSnid and passed to the ApiToken; getPlayerIdFromClientStorage
     * replaces it with 18 only when storage yields a usable id.
     */
    private static final int SNID = 24;
    private static final String LOG_TAG = AnonymousSession.class.getSimpleName();

    private final ApiToken mApiToken;
    private final long mExpiresAt;
    /**
     * Converted once at construction so hasExpired needs no conversion; for example, expiresAt
     * 1000 seconds gives 1,000,000 ms.
     */
    private final long mExpiresAtMillis;
    private final String mAuthToken;
    private final String mZid;

    /**
     * Constructor.
     *
     * @param appId the appId
     * @param zid the zid
     * @param authToken the authorization token
     * @param expiresAt the time the credentials expire, in seconds
     */
    public AnonymousSession(String appId, String zid, String authToken, long expiresAt) {
        mZid = zid;
        mAuthToken = authToken;
        // The fourth ApiToken argument is always null here, and the token is built only once, so
        // it keeps these values for the life of the session.
        mApiToken = new ApiToken(SNID, appId, zid, null, authToken);
        mExpiresAt = expiresAt;
        mExpiresAtMillis = TimeUnit.SECONDS.toMillis(expiresAt);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (! (o instanceof AnonymousSession)) {
            return false;
        }
        AnonymousSession session = (AnonymousSession) o;
        // Compares the zid and auth token with null checks and nothing else, so two sessions with
        // equal strings but different expiry times are equal.
        return ((null==mZid) ? (null==session.mZid) : mZid.equals(session.mZid)) &&
                ((null==mAuthToken) ? (null==session.mAuthToken) : mAuthToken.equals(session.mAuthToken));
    }

    /**
     * Returns the ApiToken with this {@link AnonymousSession} as the credentials.
     *
     * @return ApiToken
     */
    public ApiToken getApiToken() {
        return mApiToken;
    }

    /**
     * Returns the auth token.
     *
     * @return auth token string
     */
    public String getAuthToken() {
        return mAuthToken;
    }

    /**
     * Returns the expiration time.
     *
     * @return the expiration time of the credentials, in seconds
     */
    public long getExpiresAt() {
        return mExpiresAt;
    }

    /**
     * Reads the "zm.22" key from the shared client storage JSON, falling back to "zm.1". That
     * value is itself a JSON string whose "value" field is split on '!'. Exactly two parts with a
     * non-empty second part switch the result to 18 and that part, so a value of "a!b" gives
     * "18:b". In every other case, including empty or unparsable storage, the result is getSnid()
     * and getZid(), for example "24:" followed by the session zid.
     */
    public String getPlayerIdFromClientStorage(Context context) {
        String playerId = null;

        JSONObject storageJson = null;
        try {
            storageJson = AdEngineClientStorage.getSharedStorage(context).getValuesAsJSON();
            if (null != storageJson) {
                playerId = storageJson.getString("zm.22");
            }
        } catch (JSONException e) {}
        // Fall back to the unnamespaced value
        if (null != storageJson && null == playerId) {
            try {
                playerId = storageJson.getString("zm.1");
            } catch (JSONException e) {}
        }
        // Extract the SNID:ZID value from the nested JSON expressed as a string
        int snid = this.getSnid();
        String zid = this.getZid();
        if (null != playerId) {
            try {
                JSONObject nested = new JSONObject(playerId);
                // split drops trailing empty strings, so "a!" yields one part and is rejected,
                // while "!b" yields two parts and is accepted; "a!b!c" yields three and is
                // rejected.
                String[] values = nested.getString("value").split("!");
                if (2==values.length && !values[1].isEmpty()) {
                    snid = 18;
                    zid = values[1];
                }
            } catch (JSONException e) {
                // A malformed nested value or a missing "value" field is only logged, and the
                // default snid and zid read above are kept.
                Log.e(LOG_TAG, "Unable to read Player Id from AdEngineClientStorage", e);
            }
        }
        // A null zid is appended as the text "null".
        StringBuilder buf = new StringBuilder(Integer.toString(snid)).append(":").append(zid);
        return buf.toString();
    }

    /**
     * Returns the player's SNID - this will always be 24
     *
     * @return SNID id the player is using
     */
    public int getSnid() {
        return SNID;
    }

    /**
     * Returns the player's ZID.
     *
     * @return the ZID
     */
    public String getZid() {
        return mZid;
    }

    /**
     * Checks to see if the credentials have expired.
     *
     * @return true if the the credentials have expired, otherwise false.
     */
    public boolean hasExpired() {
        // Strict comparison: the session counts as expired only once the clock is past the expiry
        // millisecond, so an equal time is still valid.
        return (mExpiresAtMillis < System.currentTimeMillis());
    }

    @Override
    public String toString() {
        // Concatenating with an empty string turns a null zid into "null" instead of throwing.
        return "" + mZid;
    }

}
