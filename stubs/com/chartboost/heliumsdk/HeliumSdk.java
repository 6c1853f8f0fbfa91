/* Stand-in for Chartboost Helium (an ad mediation service, not rebuilt here). start answers its listener on the
 * main looper: initialized for an app id and signature, else with an error. A fullscreen load
 * answers on the main looper: an ad for a placement, an error for an empty one. Each impression
 * goes to the ILRD observers with its revenue. */
package com.chartboost.heliumsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.chartboost.heliumsdk.ad.ChartboostMediationAdLoadRequest;
import com.chartboost.heliumsdk.ad.ChartboostMediationFullscreenAd;
import com.chartboost.heliumsdk.ad.ChartboostMediationFullscreenAdListener;
import com.chartboost.heliumsdk.ad.ChartboostMediationFullscreenAdLoadListener;
import com.chartboost.heliumsdk.ad.ChartboostMediationFullscreenAdLoadResult;
import com.chartboost.heliumsdk.domain.ChartboostMediationError;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HeliumSdk {
    public interface HeliumSdkListener {
        void didInitialize(Error error);
    }

    public interface HeliumIlrdObserver {
        void onImpression(String placementName, JSONObject ilrdInfo);
    }

    private static final List<HeliumIlrdObserver> sIlrdObservers = new CopyOnWriteArrayList<>();

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void start(Context context, String appId, String appSignature, final HeliumSdkListener listener) {
        final boolean valid = appId != null && !appId.isEmpty() && appSignature != null && !appSignature.isEmpty();
        post(() -> listener.didInitialize(valid ? null : new Error("Missing app id or app signature")));
    }

    public static void subscribeIlrd(HeliumIlrdObserver observer) {
        sIlrdObservers.add(observer);
    }

    /** Tells the ILRD observers of an impression of the placement. */
    public static void impression(String placementName) {
        try {
            JSONObject ilrd = new JSONObject().put("ad_revenue", 0.0015).put("network_name", "applovin")
                    .put("precision", "estimated").put("line_item_id", "helium-line-item").put("currency_type", "USD");
            for (HeliumIlrdObserver observer : sIlrdObservers) {
                observer.onImpression(placementName, ilrd);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void loadFullscreenAdFromJava(Context context, final ChartboostMediationAdLoadRequest request,
                                                final ChartboostMediationFullscreenAdListener adListener,
                                                final ChartboostMediationFullscreenAdLoadListener loadListener) {
        final String placement = request.getPlacementName();
        post(() -> {
            String loadId = UUID.randomUUID().toString();
            if (placement == null || placement.isEmpty()) {
                loadListener.onAdLoaded(new ChartboostMediationFullscreenAdLoadResult(null, loadId,
                        new ChartboostMediationError("CM_LOAD_FAILURE_NO_PLACEMENT")));
            } else {
                loadListener.onAdLoaded(new ChartboostMediationFullscreenAdLoadResult(
                        new ChartboostMediationFullscreenAd(placement, adListener), loadId, null));
            }
        });
    }
}
