package com.chartboost.mediation.inmobiadapter;

/**
 * The BuildConfig class provides information about the build configuration of the project.
 * It contains constants that represent various build properties, such as whether the app is in
 * debug mode, the library package name, the build type, the library version, and the flavor of the build.
 * These constants can be useful for configuring different behavior based on the build environment.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.chartboost.mediation.inmobiadapter";
    public static final String BUILD_TYPE = "release";
    public static final String CHARTBOOST_MEDIATION_INMOBI_ADAPTER_VERSION = "4.10.5.7.2";

    public static final String FLAVOR = "remote";
}
