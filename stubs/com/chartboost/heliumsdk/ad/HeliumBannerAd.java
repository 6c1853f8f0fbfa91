/* Stand-in for Chartboost Helium (an ad mediation service, not rebuilt here): a banner view. load answers on the main looper:
 * cached with its winning bid, and an impression, for a placement; an error for an empty one. */
package com.chartboost.heliumsdk.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.chartboost.heliumsdk.HeliumSdk;
import com.chartboost.heliumsdk.domain.ChartboostMediationAdException;
import com.chartboost.heliumsdk.domain.ChartboostMediationError;
import com.chartboost.heliumsdk.domain.Keywords;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class HeliumBannerAd extends FrameLayout {
    public enum HeliumBannerSize {
        STANDARD(320, 50),
        MEDIUM(300, 250),
        LEADERBOARD(728, 90);

        private final int mWidth;
        private final int mHeight;

        HeliumBannerSize(int width, int height) {
            mWidth = width;
            mHeight = height;
        }

        public int getWidth() {
            return mWidth;
        }

        public int getHeight() {
            return mHeight;
        }
    }

    private final String mPlacementName;
    private final HeliumBannerSize mSize;
    private final HeliumBannerAdListener mListener;
    private final Keywords mKeywords = new Keywords();

    public HeliumBannerAd(Context context, String placementName, HeliumBannerSize size, HeliumBannerAdListener listener) {
        super(context);
        mPlacementName = placementName;
        mSize = size;
        mListener = listener;
    }

    public HeliumBannerSize getSize() {
        return mSize;
    }

    public Keywords getKeywords() {
        return mKeywords;
    }

    /**
     * Makes no request and ignores the keywords, unlike Chartboost Mediation: a non-empty
     * placement always gets the same fixed bid, and an impression is reported at once though no ad
     * view is added.
     */
    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mPlacementName == null || mPlacementName.isEmpty()) {
                mListener.onAdCached(mPlacementName, null, null,
                        new ChartboostMediationAdException(new ChartboostMediationError("CM_LOAD_FAILURE_NO_PLACEMENT")));
                return;
            }
            Map<String, String> bid = new HashMap<>();
            bid.put("partner_id", "applovin");
            bid.put("line_item_id", "helium-banner-line-item");
            bid.put("price", "0.8");
            mListener.onAdCached(mPlacementName, UUID.randomUUID().toString(), bid, null);
            mListener.onAdImpressionRecorded(mPlacementName);
            HeliumSdk.impression(mPlacementName);
        });
    }

    public void clearAd() {
        removeAllViews();
    }

    public void destroy() {
        clearAd();
    }
}
