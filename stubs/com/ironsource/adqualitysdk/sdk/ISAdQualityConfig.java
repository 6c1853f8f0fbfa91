/* Stand-in for IronSource Ad Quality (an ad service, not rebuilt here): its start settings. */
package com.ironsource.adqualitysdk.sdk;

public class ISAdQualityConfig {
    ISAdQualityInitListener mInitListener;
    String mUserId;

    public static class Builder {
        private final ISAdQualityConfig mConfig = new ISAdQualityConfig();

        public Builder setAdQualityInitListener(ISAdQualityInitListener listener) {
            mConfig.mInitListener = listener;
            return this;
        }

        /**
         * Ignores the level, unlike IronSource Ad Quality, which logs by it.
         */
        public Builder setLogLevel(ISAdQualityLogLevel logLevel) {
            return this;
        }

        public Builder setUserId(String userId) {
            mConfig.mUserId = userId;
            return this;
        }

        public ISAdQualityConfig build() {
            return mConfig;
        }
    }
}
