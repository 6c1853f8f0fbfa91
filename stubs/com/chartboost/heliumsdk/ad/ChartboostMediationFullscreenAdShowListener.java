/* Stand-in for Chartboost Helium (an ad mediation service, not rebuilt here). */
package com.chartboost.heliumsdk.ad;

public interface ChartboostMediationFullscreenAdShowListener {
    void onAdShown(ChartboostMediationAdShowResult result);
}
