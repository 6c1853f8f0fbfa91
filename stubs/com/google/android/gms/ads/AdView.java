/* Stand-in for Google Mobile Ads (an ad service, not rebuilt here): a banner view. A load answers on the main looper:
 * loaded and an impression with its paid value when there is an ad unit id, else failed. */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.UUID;

public class AdView extends FrameLayout {
    private String mAdUnitId;
    private AdSize mAdSize;
    private AdListener mAdListener;
    private OnPaidEventListener mPaidEventListener;
    private ResponseInfo mResponseInfo;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
    }

    public AdSize getAdSize() {
        return mAdSize;
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        mPaidEventListener = listener;
    }

    public ResponseInfo getResponseInfo() {
        return mResponseInfo;
    }

    public void loadAd(AdRequest request) {
        StandInAd.answer(mAdUnitId, new Runnable() {
            @Override
            public void run() {
                mResponseInfo = new ResponseInfo("com.google.ads.mediation.applovin.AppLovinMediationAdapter", UUID.randomUUID().toString());
                mAdListener.onAdLoaded();
                mAdListener.onAdImpression();
                if (mPaidEventListener != null) {
                    mPaidEventListener.onPaidEvent(new AdValue(StandInAd.VALUE_MICROS, "USD", 1));
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                mAdListener.onAdFailedToLoad(StandInAd.noAdUnitError());
            }
        });
    }

    public void destroy() {
        mAdListener = new AdListener() {
        };
    }
}
