/*
 * Opens a click-through URL outside the app, in whatever activity handles it.
 */
package com.meldelix.sdk.mobileads.mraid.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.meldelix.sdk.mobileads.util.AdLog;

public class URLRedirect {
    private static final String LOG_TAG = URLRedirect.class.getSimpleName();

    private final String mUrl;

    public URLRedirect(String url) {
        mUrl = url;
    }

    /**
     * False for an empty URL or when nothing can open it.
     */
    public boolean open(Activity activity) {
        if (TextUtils.isEmpty(mUrl)) {
            return false;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        } catch (ActivityNotFoundException e) {
            AdLog.w(LOG_TAG, "Nothing opens " + mUrl);
            return false;
        }
    }
}
