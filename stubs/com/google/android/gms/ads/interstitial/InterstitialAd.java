/* Stand-in for Google Mobile Ads (an ad service, not rebuilt here): an interstitial ad (see StandInAd). */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.StandInAd;

public class InterstitialAd extends StandInAd {
    private InterstitialAd(String adUnitId) {
        super(adUnitId);
    }

    public static void load(Context context, final String adUnitId, AdRequest request, final InterstitialAdLoadCallback callback) {
        answer(adUnitId, () -> callback.onAdLoaded(new InterstitialAd(adUnitId)), () -> callback.onAdFailedToLoad(noAdUnitError()));
    }

    public void show(Activity activity) {
        showFullScreen(null);
    }
}
