package com.meldelix.sdk.mobileads.model;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads typed values from an Android database Cursor, falling back to a default when the column is
 * missing or holds SQL NULL. Every getter comes in four forms: by index or by name, with or
 * without an explicit default. The name forms look up the index with getColumnIndex and the short
 * forms supply 0, null or a shared empty JSON value, so every path ends in the index-and-default
 * version. The JSON getters read the column as text and parse it, logging and falling back when
 * the text is not valid JSON.
 */
public class DatabaseModel {
    private static final String LOG_TAG = DatabaseModel.class.getSimpleName();

    /**
     * One shared instance of each is returned whenever a JSON column is missing, null or empty and
     * no default is given, so every caller on that path receives the same object.
     */
    public static final JSONObject _emptyJsonObject = new JSONObject();
    public static final JSONArray _emptyJsonArray = new JSONArray();

    public static float getFloat(Cursor cursor, int columnIndex) {
        return DatabaseModel.getFloat(cursor, columnIndex, 0);
    }

    public static float getFloat(Cursor cursor, int columnIndex, float defaultValue) {
        // getColumnIndex returns -1 for an unknown name, so -1 is checked before isNull; a missing
        // column or SQL NULL both give defaultValue, which is 0 in the two-argument form.
        return ((columnIndex != -1) && !cursor.isNull(columnIndex)) ? cursor.getFloat(columnIndex) : defaultValue;
    }

    public static float getFloat(Cursor cursor, String columnName) {
        return DatabaseModel.getFloat(cursor, columnName, 0);
    }

    public static float getFloat(Cursor cursor, String columnName, float defaultValue) {
        return DatabaseModel.getFloat(cursor, cursor.getColumnIndex(columnName), defaultValue);
    }

    public static int getInt(Cursor cursor, int columnIndex) {
        return DatabaseModel.getInt(cursor, columnIndex, 0);
    }

    public static int getInt(Cursor cursor, int columnIndex, int defaultValue) {
        return ((columnIndex != -1) && !cursor.isNull(columnIndex)) ? cursor.getInt(columnIndex) : defaultValue;
    }

    public static int getInt(Cursor cursor, String columnName) {
        return DatabaseModel.getInt(cursor, columnName, 0);
    }

    public static int getInt(Cursor cursor, String columnName, int defaultValue) {
        return DatabaseModel.getInt(cursor, cursor.getColumnIndex(columnName), defaultValue);
    }

    public static JSONArray getJSONArray(Cursor cursor, int columnIndex) {
        return DatabaseModel.getJSONArray(cursor, columnIndex, _emptyJsonArray);
    }

    public static JSONArray getJSONArray(Cursor cursor, int columnIndex, JSONArray defaultValue) {
        // Starts from the default so that missing, null, empty and unparseable text all return it;
        // only text that parses replaces it.
        JSONArray jsonArray = defaultValue;

        String stringValue = DatabaseModel.getString(cursor, columnIndex, null);
        // isEmpty treats both null and the empty string as absent, so an empty column never
        // reaches the parser.
        if (!TextUtils.isEmpty(stringValue)) {
            try {
                jsonArray = new JSONArray(stringValue);
            } catch (JSONException e) {
                // A parse failure is logged with the column name and raw text, then swallowed,
                // leaving the default in place.
                Log.e(LOG_TAG, "Bad JSONArray Data for field (" + cursor.getColumnName(columnIndex) + "): " + stringValue, e);
            }
        }

        return jsonArray;
    }

    public static JSONArray getJSONArray(Cursor cursor, String columnName) {
        return DatabaseModel.getJSONArray(cursor, columnName, _emptyJsonArray);
    }

    public static JSONArray getJSONArray(Cursor cursor, String columnName, JSONArray defaultValue) {
        return DatabaseModel.getJSONArray(cursor, cursor.getColumnIndex(columnName), defaultValue);
    }

    public static JSONObject getJSONObject(Cursor cursor, int columnIndex) {
        return DatabaseModel.getJSONObject(cursor, columnIndex, _emptyJsonObject);
    }

    public static JSONObject getJSONObject(Cursor cursor, int columnIndex, JSONObject defaultValue) {
        JSONObject jsonObject = defaultValue;

        String stringValue = DatabaseModel.getString(cursor, columnIndex, null);
        if (!TextUtils.isEmpty(stringValue)) {
            // The string overload below returns null when parsing fails; the default then stays.
            JSONObject parsed = DatabaseModel.getJSONObject(stringValue, cursor.getColumnName(columnIndex));
            jsonObject = parsed != null ? parsed : defaultValue;
        }

        return jsonObject;
    }

    public static JSONObject getJSONObject(Cursor cursor, String columnName) {
        return DatabaseModel.getJSONObject(cursor, columnName, _emptyJsonObject);
    }

    public static JSONObject getJSONObject(Cursor cursor, String columnName, JSONObject defaultValue) {
        return DatabaseModel.getJSONObject(cursor, cursor.getColumnIndex(columnName), defaultValue);
    }

    public static JSONObject getJSONObject(String value, String field) {
        // Stays null unless parsing succeeds, so callers must handle a null result.
        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject(value);
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Bad JSONObject Data for field (" + field + "): " + value, e);
        }

        return jsonObject;
    }

    public static long getLong(Cursor cursor, int columnIndex) {
        return DatabaseModel.getLong(cursor, columnIndex, 0);
    }

    public static long getLong(Cursor cursor, int columnIndex, long defaultValue) {
        return ((columnIndex != -1) && !cursor.isNull(columnIndex)) ? cursor.getLong(columnIndex) : defaultValue;
    }

    public static long getLong(Cursor cursor, String columnName) {
        return DatabaseModel.getLong(cursor, columnName, 0);
    }

    public static long getLong(Cursor cursor, String columnName, long defaultValue) {
        return DatabaseModel.getLong(cursor, cursor.getColumnIndex(columnName), defaultValue);
    }

    public static String getString(Cursor cursor, int columnIndex) {
        return DatabaseModel.getString(cursor, columnIndex, null);
    }

    public static String getString(Cursor cursor, int columnIndex, String defaultValue) {
        // Empty text is returned as it is; only a missing column or SQL NULL gives defaultValue,
        // which is null in the short forms.
        return ((columnIndex != -1) && !cursor.isNull(columnIndex)) ? cursor.getString(columnIndex) : defaultValue;
    }

    public static String getString(Cursor cursor, String columnName) {
        return DatabaseModel.getString(cursor, columnName, null);
    }

    public static String getString(Cursor cursor, String columnName, String defaultValue) {
        return DatabaseModel.getString(cursor, cursor.getColumnIndex(columnName), defaultValue);
    }
}
