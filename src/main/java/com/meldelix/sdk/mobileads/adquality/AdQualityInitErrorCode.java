/*
 * Why the ad quality SDK did not start.
 */
package com.meldelix.sdk.mobileads.adquality;

public enum AdQualityInitErrorCode {
    PackageNotFound,
    AppKeyNotFound,
    AqInitFailedCallbackError
}
