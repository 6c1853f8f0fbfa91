/*
 * The full-screen ad that a DAP icon opens when it is clicked.
 */
package com.meldelix.sdk.mobileads;

import android.app.Activity;

public interface BaseDAPFullScreenAd {
    boolean isAvailable();

    void precache();

    void show(Activity activity, String surface);

    void destroy();
}
