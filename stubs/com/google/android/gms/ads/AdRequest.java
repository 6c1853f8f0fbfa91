/* Stand-in for Google Mobile Ads (an ad service, not rebuilt here): an ad request. */
package com.google.android.gms.ads;

public class AdRequest {
    private final String mContentUrl;

    private AdRequest(String contentUrl) {
        mContentUrl = contentUrl;
    }

    public static class Builder {
        private String mContentUrl;

        public Builder setContentUrl(String contentUrl) {
            mContentUrl = contentUrl;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(mContentUrl);
        }
    }
}
