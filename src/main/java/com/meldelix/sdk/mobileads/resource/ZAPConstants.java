/*
 * Groups public static constants shared by the ads code: a client version string, a zero-valued
 * timer, short SDK and source identifiers, and string values named for missing network fields and
 * network info; it holds no state or methods.
 */
package com.meldelix.sdk.mobileads.resource;

public class ZAPConstants {
    public static final String ClientVersion =  "13.6.0";
    public static final long NO_BANNER_CACHING_PLACEHOLDER_CACHED_TIMER = 0L;

    public static final String STANDIN_AD = "standInAd";

    public static final String ZADE_SDK = "zade";
    public static final String GAM_SDK = "gam";

    public static final String MELDELIX = "meldelix";

    public static final String NETWORK_REQUEST_ID_MISSING = "networkRequestID_missing";
    public static final String NETWORK_TYPE_MISSING = "networkType_missing";

    public static final String NETWORKS_INFO = "networksInfo";
}
