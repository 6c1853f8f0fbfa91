/*
 * Value object holding an icon's url, title, subtext, height and width, with no setters,
 * serialized to JSON under the KEY_ constants.
 */
package com.meldelix.sdk.mobileads;

import android.util.Log;

import org.json.JSONObject;

public class BrandedHudIcon {
    
    public static final String LOG_TAG = BrandedHudIcon.class.getSimpleName();
    
    private String mUrl;
    public static final String KEY_URL = "url";

    private String mTitle;
    public static final String KEY_TITLE = "title";

    private String mSubText;
    public static final String KEY_SUB_TEXT = "subtext";

    private int mHeight;
    public static final String KEY_HEIGHT = "height";

    private int mWidth;
    public static final String KEY_WIDTH = "width";
    
    
    public BrandedHudIcon(String url, String title, String subText, int height, int width) {
        mUrl = url;
        mTitle = title;
        mSubText = subText;
        mHeight = height;
        mWidth = width;
    }
    
    public int getHeight() {
        return mHeight;
    }
    
    public String getSubText() {
        return mSubText;
    }
    
    public String getTitle() {
        return mTitle;
    }
    
    public String getUrl() {
        return mUrl;
    }
    
    public int getWidth() {
        return mWidth;
    }

    /**
     * Puts each field under its key. If a put throws, the error is logged and the object is
     * returned with whatever was set so far, so the result is never null. A null string field is
     * simply absent, because JSONObject.put with a null value removes the key.
     */
    public JSONObject toJSONObject() {
        JSONObject jsonObject = new JSONObject();
        
        try {
            jsonObject.put(KEY_URL, mUrl);
            jsonObject.put(KEY_TITLE, mTitle);
            jsonObject.put(KEY_SUB_TEXT, mSubText);
            jsonObject.put(KEY_HEIGHT, mHeight);
            jsonObject.put(KEY_WIDTH, mWidth);
        }
        catch (Exception e) {
            Log.e(LOG_TAG, "Error creating JSON from BrandedHudIcon: " + e.getLocalizedMessage());
        }
        
        return jsonObject;
    }

    @Override
    public String toString() {
        // Returns the JSON text, so logging or concatenating an icon prints its fields.
        JSONObject jsonObject = this.toJSONObject();
        return String.valueOf(jsonObject);
    }
}
