/* Stand-in for Google Mobile Ads (an ad service, not rebuilt here): what its ads share. A load answers on the main
 * looper: loaded when there is an ad unit id, else failed with an error. A shown ad reports, in
 * order, shown, impression, its paid value and dismissal. */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public abstract class StandInAd {
    public static final long VALUE_MICROS = 1500;

    private final String mAdUnitId;
    private final ResponseInfo mResponseInfo;
    private OnPaidEventListener mPaidEventListener;
    private FullScreenContentCallback mCallback;

    protected StandInAd(String adUnitId) {
        mAdUnitId = adUnitId;
        mResponseInfo = new ResponseInfo("com.google.ads.mediation.applovin.AppLovinMediationAdapter", UUID.randomUUID().toString());
    }

    /** Runs the loaded or failed answer of a load of the ad unit on the main looper. */
    protected static void answer(String adUnitId, final Runnable loaded, final Runnable failed) {
        post(adUnitId == null || adUnitId.isEmpty() ? failed : loaded);
    }

    protected static LoadAdError noAdUnitError() {
        return new LoadAdError(1, "Invalid request: no ad unit id", "com.google.android.gms.ads");
    }

    protected static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public ResponseInfo getResponseInfo() {
        return mResponseInfo;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        mPaidEventListener = listener;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        mCallback = callback;
    }

    /** Shows the ad; reward, when given, runs before the dismissal. */
    protected void showFullScreen(final Runnable reward) {
        post(new Runnable() {
            @Override
            public void run() {
                mCallback.onAdShowedFullScreenContent();
                mCallback.onAdImpression();
                if (mPaidEventListener != null) {
                    mPaidEventListener.onPaidEvent(new AdValue(VALUE_MICROS, "USD", 1));
                }
                if (reward != null) {
                    reward.run();
                }
                mCallback.onAdDismissedFullScreenContent();
            }
        });
    }
}
