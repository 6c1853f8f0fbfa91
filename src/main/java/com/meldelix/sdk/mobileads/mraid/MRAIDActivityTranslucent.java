/*
 * The MRAID ad screen for an inset ad: a translucent activity, so the game shows around the ad.
 */
package com.meldelix.sdk.mobileads.mraid;

public class MRAIDActivityTranslucent extends MRAIDActivity {
}
