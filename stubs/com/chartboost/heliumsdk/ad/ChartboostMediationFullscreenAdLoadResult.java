/* Stand-in for Chartboost Helium (an ad mediation service, not rebuilt here): a fullscreen load's answer. */
package com.chartboost.heliumsdk.ad;

import com.chartboost.heliumsdk.domain.ChartboostMediationError;

public class ChartboostMediationFullscreenAdLoadResult {
    private final ChartboostMediationFullscreenAd mAd;
    private final String mLoadId;
    private final ChartboostMediationError mError;

    public ChartboostMediationFullscreenAdLoadResult(ChartboostMediationFullscreenAd ad, String loadId, ChartboostMediationError error) {
        mAd = ad;
        mLoadId = loadId;
        mError = error;
    }

    public ChartboostMediationFullscreenAd getAd() {
        return mAd;
    }

    public String getLoadId() {
        return mLoadId;
    }

    public ChartboostMediationError getError() {
        return mError;
    }
}
