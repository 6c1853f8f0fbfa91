/* Stand-in for Chartboost Helium (an ad mediation service, not rebuilt here): an error as an exception. */
package com.chartboost.heliumsdk.domain;

public class ChartboostMediationAdException extends Exception {
    private final ChartboostMediationError mError;

    public ChartboostMediationAdException(ChartboostMediationError error) {
        super(error.getCode());
        mError = error;
    }

    public ChartboostMediationError getChartboostMediationError() {
        return mError;
    }
}
