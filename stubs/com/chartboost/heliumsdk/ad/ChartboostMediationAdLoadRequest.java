/* Stand-in for Chartboost Helium (an ad mediation service, not rebuilt here): a fullscreen ad request. */
package com.chartboost.heliumsdk.ad;

import com.chartboost.heliumsdk.domain.Keywords;

public class ChartboostMediationAdLoadRequest {
    private final String mPlacementName;
    private final Keywords mKeywords;

    public ChartboostMediationAdLoadRequest(String placementName, Keywords keywords) {
        mPlacementName = placementName;
        mKeywords = keywords;
    }

    public String getPlacementName() {
        return mPlacementName;
    }

    public Keywords getKeywords() {
        return mKeywords;
    }
}
