/* Stand-in for Chartboost Helium (an ad mediation service, not rebuilt here): an error code. */
package com.chartboost.heliumsdk.domain;

public class ChartboostMediationError {
    private final String mCode;

    public ChartboostMediationError(String code) {
        mCode = code;
    }

    public String getCode() {
        return mCode;
    }

    @Override
    public String toString() {
        return mCode;
    }
}
