/*
 * The MRAID features that this device and container offer a creative: sms and tel where the
 * device has telephony, calendar and storePicture never, inlineVideo as the container says.
 */
package com.meldelix.sdk.mobileads.mraid;

import android.content.Context;
import android.content.pm.PackageManager;

import org.json.JSONException;
import org.json.JSONObject;

public class MRAIDSupportedFeatures {
    private final boolean mTelephony;
    private final boolean mInlineVideo;

    public MRAIDSupportedFeatures(Context context, boolean inlineVideo) {
        mTelephony = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
        mInlineVideo = inlineVideo;
    }

    public JSONObject toJSON() {
        try {
            return new JSONObject().put("sms", mTelephony).put("tel", mTelephony).put("calendar", false)
                    .put("storePicture", false).put("inlineVideo", mInlineVideo);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
