/* Stand-in for Chartboost Helium (an ad mediation service, not rebuilt here): a show's answer. */
package com.chartboost.heliumsdk.ad;

import com.chartboost.heliumsdk.domain.ChartboostMediationError;

public class ChartboostMediationAdShowResult {
    private final ChartboostMediationError mError;

    public ChartboostMediationAdShowResult(ChartboostMediationError error) {
        mError = error;
    }

    public ChartboostMediationError getError() {
        return mError;
    }
}
