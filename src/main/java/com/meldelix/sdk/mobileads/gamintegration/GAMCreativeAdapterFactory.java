/*
 * The creative adapter factory of the GAM mediator: GAM runs on the same Google Mobile Ads SDK as
 * AdMob, so its adapters are the AdMob ones.
 */
package com.meldelix.sdk.mobileads.gamintegration;

import com.meldelix.sdk.mobileads.admobintegration.AdMobCreativeAdapterFactory;

public class GAMCreativeAdapterFactory extends AdMobCreativeAdapterFactory {
}
