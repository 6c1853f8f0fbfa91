/*
 * Persists the device id and anonymous user id in a private SharedPreferences file and caches both
 * in fields. The constructor loads them, generating and saving a new device id when none is stored
 * or the stored value cannot be read as a string. setAnonymousUserId updates the field and writes
 * it back.
 */
package com.meldelix.sdk.mobileads.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Locale;
import java.util.UUID;

class ZapAnonymousAuthorizationStorage {

    private static final String MELDELIX_ANONYMOUS_USER = "meldelix_anonymous_user";
    private static final String MELDELIX_API_DATA = "meldelix_api_data";
    private static final String MELDELIX_DEVICE_ID = "meldelix_device_id";
    private static final String LOG_TAG = ZapAnonymousAuthorizationStorage.class.getSimpleName();

    private String mDeviceId;
    private String mAnonymousUserId;

    private SharedPreferences mPrefs;

    ZapAnonymousAuthorizationStorage(Context context) {
        mPrefs = context.getSharedPreferences(MELDELIX_API_DATA, Context.MODE_PRIVATE);

        if (mPrefs.contains(MELDELIX_DEVICE_ID)) {
            try {
                // A value of another type under this key throws ClassCastException; it is logged
                // and treated as missing, so a new id replaces it.
                mDeviceId = mPrefs.getString(MELDELIX_DEVICE_ID, null);
            } catch (ClassCastException cce) {
                Log.e(LOG_TAG, "Exception reading deviceId from SharedPreferences", cce);
            }
        }
        if (null == mDeviceId) {
            // A random UUID with the dashes removed and lower-cased, giving 32 hex characters.
            mDeviceId = UUID.randomUUID().toString().replace("-", "").toLowerCase(Locale.US);
            storeDeviceId();
        }
        if (mPrefs.contains(MELDELIX_ANONYMOUS_USER)) {
            try {
                // Stays null if unreadable, which sends ZapAnonymousAuthorization through device
                // registration again.
                mAnonymousUserId = mPrefs.getString(MELDELIX_ANONYMOUS_USER, null);
            } catch (ClassCastException cce) {
                Log.e(LOG_TAG, "Exception reading anonymousUserId from SharedPreferences", cce);
            }
        }
    }

    private void storeAnonymousUserId() {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString(MELDELIX_ANONYMOUS_USER, mAnonymousUserId);
        // apply writes asynchronously, but the cached field is already updated, so reads through
        // this object see the new value at once.
        editor.apply();
    }

    private void storeDeviceId() {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString(MELDELIX_DEVICE_ID, mDeviceId);
        editor.apply();
    }

    public String getAnonymousUserId() {
        return mAnonymousUserId;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public void setAnonymousUserId(String anonymousUserId) {
        mAnonymousUserId = anonymousUserId;
        storeAnonymousUserId();
    }
}
