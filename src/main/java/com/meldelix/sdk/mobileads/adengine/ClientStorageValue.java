/*
 * Holds one client storage entry as a string plus an absolute expiry time, and applies set and
 * increment commands to it. set replaces the string, clears the cached integer and the coercion
 * flag, and restarts the expiry from a TTL in seconds. incrBy parses the string into a cached
 * integer on first use, then adds to that cache and rewrites the string. getJSON serialises the
 * entry back, and shouldBePurged treats a missing value or expiry, or a past expiry, as purgeable.
 */
package com.meldelix.sdk.mobileads.adengine;

import android.util.Log;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Storage container for a single client storage value and its expiry date.
 */
public class ClientStorageValue
{
    private static final String LOG_TAG = ClientStorageValue.class.getSimpleName();

    /**
     * Returned by getExpiryDate when no expiry has been assigned, as after the no-argument
     * constructor.
     */
    private static final long INVALID_EXPIRY_DATE = -1L;

    /**
     * Keys used in the JSON between SDK <=> AdEngine.
     */
    public interface ClientStorageJsonKey
    {
        String Value = "value";
        String Expiry = "expiration";
    }

    /**
     * Canonical value; incrBy rewrites it after every successful increment so getValue and getJSON
     * see the current number.
     */
    private String mStringValue = null;

    private class ClientStorageValueInt
    {
        int mInt;
    }
    /**
     * Null until the first successful incrBy; once set, later increments add to it without
     * reparsing the string.
     */
    private ClientStorageValueInt mIntValue = null;
    /**
     * Once set, every later incrBy only logs, leaving value and expiry unchanged, until set clears
     * it.
     */
    private boolean mIntCoercionError = false;

    private Date mExpiryDate = null;

    public ClientStorageValue()
    {
    }

    public ClientStorageValue(String value, long expiryDate)
    {
        mStringValue = value;
        // Here the expiry is an absolute time in epoch milliseconds, unlike the TTL seconds taken
        // by set and incrBy.
        mExpiryDate  = new Date(expiryDate);
    }

    public long getExpiryDate()
    {
        return (mExpiryDate == null) ? INVALID_EXPIRY_DATE : mExpiryDate.getTime();
    }

    /**
     * Creates a JSONObject representation of this client storage value
     * @return JSONObject of this value
     */
    public JSONObject getJSON(boolean includeExpiry) throws JSONException
    {
        JSONObject object = new JSONObject();

        JSONObject subObj = null;
        try
        {
            // Text that parses as a JSON object, such as {"a":1}, is nested as an object; any
            // other text lands in the catch and is emitted as a plain string.
            subObj = new JSONObject (mStringValue);
        }
        catch (JSONException e)
        {
            subObj = null;
        }

        object.put(ClientStorageJsonKey.Value, (subObj == null) ? mStringValue : subObj);

        // If asked, include the expiry date
        if (includeExpiry && mExpiryDate != null)
        {
            // Written as epoch milliseconds in string form, while incoming commands use the same
            // key for a TTL in seconds.
            object.put(ClientStorageJsonKey.Expiry, String.valueOf(mExpiryDate.getTime()));
        }

        return object;
    }

    /**
     * Retrieves the value contained in this storage container. Callers should note that the returned
     * value may have been modified via a call to incrBy.
     * @return Value contained in this storage container
     */
    public String getValue()
    {
        return mStringValue;
    }

    /**
     * Increments this container's value by the specified amount.
     * @param dataFields JSONObject dictionary of data fields to use (value, expiration)
     * @param defaultTtl Default time to live in seconds for the value in this container.
     * @throws JSONException JSON exception while trying to increment this value.
     */
    public void incrBy(JSONObject dataFields, int defaultTtl) throws JSONException
    {
        // Throws JSONException if the value is missing
        int incrValue = dataFields.getInt(ClientStorageJsonKey.Value);

        if (mIntCoercionError == false)
        {
            if (mIntValue == null)
            {
                // Initialize the integer value by coercing from string storage
                try
                {
                    int intValue = 0;
                    if (mStringValue != null)
                    {
                        // A null string counts as 0, so incrementing it by 3 gives "3"; "5"
                        // incremented by 3 gives "8". Text such as "abc" throws here, before
                        // mIntValue is created.
                        intValue = Integer.parseInt(mStringValue);
                    }

                    mIntValue = new ClientStorageValueInt();
                    mIntValue.mInt = intValue + incrValue;
                    mStringValue = Integer.toString(mIntValue.mInt);
                }
                catch (NumberFormatException e)
                {
                    Log.e(LOG_TAG, "Could not coerce client storage value into int", e);
                    mIntCoercionError = true;
                }
            }
            else
            {
                // Increment the active integer value
                mIntValue.mInt += incrValue;
                mStringValue = Integer.toString(mIntValue.mInt);
            }

        }

        // Incrementing the value also updates the expiration date.
        if (mIntCoercionError == false)
        {
            int ttl = dataFields.optInt(ClientStorageJsonKey.Expiry, defaultTtl);
            // The TTL is widened to long before scaling, so a TTL of 60 gives now plus 60000 ms; a
            // negative TTL puts the expiry in the past, making the entry purgeable at once.
            mExpiryDate = new Date(System.currentTimeMillis() + (ttl * 1000L));
        }
        else
        {
            Log.e(LOG_TAG, "Unable to IncrBy non-int value " + mStringValue);
        }
    }

    /**
     * Sets this storage container's value.
     * @param dataFields JSONObject of data fields to use (value, expiration).
     * @param defaultTtl Default time to live in seconds for the value in this container.
     * @throws JSONException JSON exception while trying to get data fields to set.
     */
    public void set(JSONObject dataFields, int defaultTtl) throws JSONException
    {
        // Runs first, so a missing value key throws before any field is changed.
        mStringValue = dataFields.getString(ClientStorageJsonKey.Value);
        // Dropping the cached integer makes the next incrBy reparse the new string, and gives a
        // previously non-numeric value another chance.
        mIntValue = null;
        mIntCoercionError = false;

        int ttl = dataFields.optInt(ClientStorageJsonKey.Expiry, defaultTtl);
        mExpiryDate = new Date(System.currentTimeMillis() + (ttl * 1000L));
    }

    /**
     * Verifies whether this value is expired or invalid and so, should be purged.
     * @param currentTime Time to compare this value against.
     * @return True if this value should be purged. False otherwise.
     */
    public boolean shouldBePurged(Date currentTime)
    {
        //
        // Purge invalid or expired values.
        //
        return (mStringValue == null
                || mExpiryDate == null
                || mExpiryDate.before(currentTime));
    }
}
