package com.chartboost.mediation.amazonpublisherservicesadapter;

/**
 * The BuildConfig class provides information about the build configuration of the project.
 * It contains constants that represent various build properties, such as whether the app is in
 * debug mode, the library package name, the build type, the library version, and the flavor of the build.
 * These constants can be useful for configuring different behavior based on the build environment.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.chartboost.mediation.amazonpublisherservicesadapter";
    public static final String BUILD_TYPE = "release";
    public static final String CHARTBOOST_MEDIATION_APS_ADAPTER_VERSION = "4.9.8.5.0";

    public static final String FLAVOR = "remote";
}
