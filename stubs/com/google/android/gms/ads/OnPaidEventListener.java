/* Stand-in for Google Mobile Ads (an ad service, not rebuilt here). */
package com.google.android.gms.ads;

public interface OnPaidEventListener {
    void onPaidEvent(AdValue value);
}
