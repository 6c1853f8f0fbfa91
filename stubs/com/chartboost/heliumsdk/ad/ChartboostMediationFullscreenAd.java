/* Stand-in for Chartboost Helium (an ad mediation service, not rebuilt here): a loaded fullscreen ad. A show answers shown,
 * then reports the impression, the reward (for a rewarded show, which carries custom data) and the
 * close, on the main looper; an invalidated ad fails to show. */
package com.chartboost.heliumsdk.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.chartboost.heliumsdk.HeliumSdk;
import com.chartboost.heliumsdk.domain.ChartboostMediationError;

import java.util.HashMap;
import java.util.Map;

public class ChartboostMediationFullscreenAd {
    private final String mPlacementName;
    private final ChartboostMediationFullscreenAdListener mListener;
    private boolean mInvalid;
    private String mCustomData;

    public ChartboostMediationFullscreenAd(String placementName, ChartboostMediationFullscreenAdListener listener) {
        mPlacementName = placementName;
        mListener = listener;
    }

    public Map<String, String> getWinningBidInfo() {
        Map<String, String> info = new HashMap<>();
        info.put("partner_id", "applovin");
        info.put("line_item_id", "helium-line-item");
        info.put("line_item_name", "Helium " + mPlacementName);
        info.put("auction-id", "auction-" + mPlacementName);
        info.put("price", "1.5");
        return info;
    }

    public void setCustomData(String customData) {
        mCustomData = customData;
    }

    public void invalidate() {
        mInvalid = true;
    }

    public void showFullscreenAdFromJava(Context context, final ChartboostMediationFullscreenAdShowListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mInvalid) {
                listener.onAdShown(new ChartboostMediationAdShowResult(new ChartboostMediationError("CM_SHOW_FAILURE_AD_NOT_READY")));
                return;
            }
            listener.onAdShown(new ChartboostMediationAdShowResult(null));
            mListener.onAdImpressionRecorded(this);
            HeliumSdk.impression(mPlacementName);
            if (mCustomData != null) {
                mListener.onAdRewarded(this);
            }
            mListener.onAdClosed(this, null);
        });
    }
}
