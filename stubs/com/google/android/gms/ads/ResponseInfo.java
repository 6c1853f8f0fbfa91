/* Stand-in for Google Mobile Ads (an ad service, not rebuilt here): which network served an ad, for which response. */
package com.google.android.gms.ads;

public class ResponseInfo {
    private final String mAdapterClassName;
    private final String mResponseId;

    public ResponseInfo(String adapterClassName, String responseId) {
        mAdapterClassName = adapterClassName;
        mResponseId = responseId;
    }

    public String getMediationAdapterClassName() {
        return mAdapterClassName;
    }

    public String getResponseId() {
        return mResponseId;
    }
}
