/*
 * Parses one ad's JSON description into immutable fields when the object is built. Missing keys
 * fall back to the org.json opt defaults (0, empty string) or to the enum fallbacks, so only a
 * null object makes the constructor throw. Enum lookups ignore case, and each enum has a default
 * for unknown values. URL payloads that leave out the scheme get "http:" added in front.
 */
package com.meldelix.sdk.mobileads.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Encapsulates an ad to be shown to the user.
 *
 */
public class AdContent {

    private static final String HTTP_MODIFIER = "http:";

    private final PayloadType mPayloadType;
    private final long mId;
    private final int mBitrate;
    private final ProgressType mVideoProgressType;
    private final int mHeight;
    private final int mWidth;
    private final String mPayloadBaseUrl;
    private final String mSubType;
    private final String mPayload;
    private final String mOfferText;
    private final String mOfferSubText;
    private final String m3pUserId;
    private final ContentClass mContentClass;
    private final String mSizeType;
    private final String mVic;

    /**
     * The constructor always overwrites this default with the parsed opacity.
     */
    private float mOpacity = DEFAULT_OPACITY;

    public static final float DEFAULT_OPACITY = 1.0f;

    public AdContent(JSONObject inJSON) throws JSONException {

        if(inJSON == null){
            throw new JSONException("json is null");
        }

        this.mId = inJSON.optLong(Json.ID);
        this.mSubType = inJSON.optString(Json.SUBTYPE);

        // The payload type must be set before processPayload runs on the next line, because
        // processPayload reads it through getPayloadType.
        this.mPayloadType = PayloadType.getPayloadTypeForJsonValue(inJSON.optString(Json.PAYLOAD_TYPE));
        this.mPayload = processPayload(inJSON.optString(Json.PAYLOAD));
        // Unlike the other string fields, this one is null rather than empty when the key is
        // missing.
        this.mPayloadBaseUrl = inJSON.optString(Json.PAYLOAD_BASE_URL, null);

        this.mBitrate = inJSON.optInt(Json.BITRATE);
        this.mOfferText = inJSON.optString(Json.TEXT);
        this.mOfferSubText = inJSON.optString(Json.SUBTEXT);
        this.mVideoProgressType = ProgressType.getProgressTypeForJsonValue(inJSON.optString(Json.VIDEO_PROGRESS_TYPE));
        this.mContentClass = ContentClass.getContentClassForJsonValue(inJSON.optString(Json.CLASS));
        // The primary vendor code key is used first, then the w2e key, and an empty string if
        // neither is present.
        this.mVic = inJSON.optString(Json.VENDOR_INTEGRATION_CODE, inJSON.optString(Json.W2E_VENDOR_INTEGRATION_CODE));
        this.m3pUserId = inJSON.optString(Json.THIRD_PARTY_USER_ID);
        // The percentage is clamped to 0..100 before being scaled down: 50 gives 0.5, 150 gives
        // 1.0, -20 gives 0.0, and a missing key defaults to 100, which gives 1.0. The float cast
        // happens before dividing by 100, so the division is not done in integers.
        this.mOpacity = (float) Math.max(0, Math.min(100, inJSON.optInt(Json.BACKGROUND_OPACITY, 100)))/100;
        this.mHeight = inJSON.optInt(Json.HEIGHT);
        this.mWidth = inJSON.optInt(Json.WIDTH);
        this.mSizeType = inJSON.optString(Json.SIZE_TYPE);
    }

    /**
     * Only URL payloads change. A value starting with "//" gets "http:" added in front, while HTML
     * payloads and empty strings come back unchanged.
     */
    private String processPayload(String payload) {
        if (getPayloadType() == PayloadType.URL) {
            if (payload != null && payload.length() > 0) {
                if (payload.startsWith("//")) {
                    payload = HTTP_MODIFIER + payload;
                }
            }
        }

        return payload;
    }

    public String get3pUserId() {
        return m3pUserId;
    }

    public int getBitrate() {
        return mBitrate;
    }

    public ContentClass getContentClass() {
        return mContentClass;
    }

    public int getHeight() {
        return mHeight;
    }

    public long getId() {
        return mId;
    }

    public String getOfferSubText() {
        return mOfferSubText;
    }

    public String getOfferText() {
        return mOfferText;
    }

    public float getOpacity() {
        return mOpacity;
    }

    public String getPayload() {
        return mPayload;
    }

    public String getPayloadBaseUrl() {
        return mPayloadBaseUrl;
    }

    public PayloadType getPayloadType() {
        return mPayloadType;
    }

    public String getSizeType() {
        return mSizeType;
    }

    public String getSubType() {
        return mSubType;
    }

    public String getVic() {
        return mVic;
    }

    public ProgressType getVideoProgressType() {
        return mVideoProgressType;
    }

    public int getWidth() {
        return mWidth;
    }

    public enum PayloadType {

        HTML("HTML"),
        URL("URL");

        private final String mJsonValue;

        private PayloadType(String inJsonValue) {

            this.mJsonValue = inJsonValue;
        }

        /**
         * Returns a member enumerated via a given json "plain" value. If none found, returns URL.
         */
        public static PayloadType getPayloadTypeForJsonValue(String type) {

            // Matching ignores case, so "html" gives HTML. A null, empty or unknown type falls
            // back to URL, which is also why a missing payloadType is treated as a URL.
            for (PayloadType t : PayloadType.values()) {

                if (t.mJsonValue != null && t.mJsonValue.equalsIgnoreCase(type)) {
                    return t;
                }
            }
            return URL;
        }

        /**
         * @return the mJsonValue
         */
        public String getJsonValue() {

            return mJsonValue;
        }
    }

    public enum ProgressType {

        TIMER("TIMER"),
        POWER_BAR("powerBar"),
        NONE("none");

        private final String mJsonValue;

        private ProgressType(String inJsonValue) {

            this.mJsonValue = inJsonValue;
        }

        /**
         * Returns a member enumerated via a given json "plain" value. If none found, returns NONE.
         */
        public static ProgressType getProgressTypeForJsonValue(String type) {

            // "powerbar" matches POWER_BAR because case is ignored. Unknown or missing values give
            // NONE.
            for (ProgressType t : ProgressType.values()) {

                if (t.mJsonValue.equalsIgnoreCase(type)) {
                    return t;
                }
            }
            return NONE;
        }

        /**
         * @return the mJsonValue
         */
        public String getJsonValue() {

            return mJsonValue;
        }
    }

    public enum ContentClass {

        CONTENT("content"),
        BRANDED_ASSET("brandedAsset"),
        THIRDPARTY("thirdParty"),
        DAP_ASSET("dapAsset"),
        UNSUPPORTED("unsupported");

        private final String mJsonValue;

        private ContentClass(String inJsonValue) {

            this.mJsonValue = inJsonValue;
        }

        /**
         * Returns a member enumerated via a given json "plain" value. If none found, returns UNSUPPORTED.
         */
        public static ContentClass getContentClassForJsonValue(String type) {

            // Unknown or missing class names give UNSUPPORTED, never null.
            for (ContentClass t : ContentClass.values()) {

                if (t.mJsonValue.equalsIgnoreCase(type)) {
                    return t;
                }
            }
            return UNSUPPORTED;
        }

        /**
         * @return the mJsonValue
         */
        public String getJsonValue() {

            return mJsonValue;
        }
    }

    /**
     * These are the JSON key names the constructor reads from the ad description, and the outside
     * keys for related ad fields.
     */
    public interface Json {

        String ID = "id";
        String SUBTYPE = "subtype";
        String CONTENT_TYPE = "type";
        String PAYLOAD_TYPE = "payloadType";
        String PAYLOAD_BASE_URL = "payloadBaseUrl";
        String PAYLOAD = "payload";
        String PUB_ID = "publisherId";
        String ZONE_ID = "zoneId";
        String BITRATE = "bitrate";
        String TEXT = "text";
        String SUBTEXT = "subtext";
        String VENDOR_INTEGRATION_CODE = "vendorIntegrationCode";
        String W2E_VENDOR_INTEGRATION_CODE = "w2eVendorIntegrationCode";
        String VIDEO_PROGRESS_TYPE = "videoProgressType";
        String CLASS = "class";
        String BACKGROUND_OPACITY = "opacity";
        String HEIGHT = "height";
        String WIDTH = "width";
        String SIZE_TYPE = "sizeType";
        String THIRD_PARTY_USER_ID = "thirdPartyUserId";

    }

}
