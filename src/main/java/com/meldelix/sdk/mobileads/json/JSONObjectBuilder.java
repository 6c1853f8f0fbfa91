/*
 * Wraps one JSONObject and lets callers add values without handling JSONException: each put
 * overload logs the failure and skips that key. copyJSON copies the top-level entries from one
 * object to another. copyFrom and copyTo use it to merge an outside object into the wrapped
 * object, or to merge the wrapped object out into another.
 */
package com.meldelix.sdk.mobileads.json;

import android.util.Log;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper for building JSON objects
 *
 */
public class JSONObjectBuilder {

	// private copy of logtag

	private final static String LOG_TAG = JSONObjectBuilder.class.getSimpleName();

	// private variable to hold our json object.

	private final JSONObject mJSONObject;

	public JSONObjectBuilder() {
		mJSONObject = new JSONObject();
	}

	public static void copyJSON(final JSONObject source, final JSONObject destination) {
		// Nothing is copied when either object is null or the source has no entries.
		if (destination == null || source == null || source.length() == 0) {
			return;
		}

		final Iterator<String> keys = source.keys();

		while(keys.hasNext()) {
			final String key = keys.next();
			// The stored value is copied by reference, so nested objects and arrays end up shared
			// between source and destination. Keys that already exist in the destination are
			// overwritten.
			final Object value = source.opt(key);
			try {
				destination.put(key, value);
			}
			catch (final JSONException jsonException) {
				// If one key fails, it is logged and the loop goes on with the remaining keys.
				Log.e(LOG_TAG, "Exception adding key " + key + " value + " + value, jsonException);
			}
		}
	}

	public void copyFrom(final JSONObject source) {
		copyJSON(source, mJSONObject);
	}

	public void copyTo(final JSONObject destination) {
		copyJSON(mJSONObject, destination);
	}

	/**
	 * This returns the live wrapped object, not a copy, so changes made through it also show up in
	 * later toString and copyTo calls.
	 */
	public JSONObject getJSONObject() {
		return mJSONObject;
	}

	public void put(final String key, final float value) {
		try {
			// The float is widened to double. A NaN or infinite value makes JSONObject throw, so
			// that key is logged and left unset.
			mJSONObject.put(key, value);
		}
		catch (final JSONException jsonException) {
			Log.e(LOG_TAG, "Exception adding key " + key + " value + " + value, jsonException);
		}
	}

	public void put(final String key, final int value) {
		try {
			mJSONObject.put(key, value);
		}
		catch (final JSONException jsonException) {
			Log.e(LOG_TAG, "Exception adding key " + key + " value + " + value, jsonException);
		}
	}

	public void put(final String key, final long value) {
		try {
			mJSONObject.put(key, value);
		}
		catch (final JSONException jsonException) {
			Log.e(LOG_TAG, "Exception adding key " + key + " value + " + value, jsonException);
		}
	}

	public void put(final String key, final String value) {
		try {
			mJSONObject.put(key, value);
		}
		catch (final JSONException jsonException) {
			Log.e(LOG_TAG, "Exception adding key " + key + " value + " + value, jsonException);
		}
	}

	public void put(final String key, final JSONArray value) {
		try {
			mJSONObject.put(key, value);
		}
		catch (final JSONException jsonException) {
			Log.e(LOG_TAG, "Exception adding key " + key + " value + " + value, jsonException);
		}
	}

	public void put(final String key, final JSONObject value) {
		try {
			mJSONObject.put(key, value);
		}
		catch (final JSONException jsonException) {
			Log.e(LOG_TAG, "Exception adding key " + key + " value + " + value, jsonException);
		}
	}

	public void put(final String key, final boolean value) {
		try {
			mJSONObject.put(key, value);
		}
		catch (final JSONException jsonException) {
			Log.e(LOG_TAG, "Exception adding key " + key + " value + " + value, jsonException);
		}
	}

	public String toString() {
		return mJSONObject.toString();
	}

}
