package com.meldelix.csr3;

/**
 * The BuildConfig class provides information about the build configuration of the project.
 * It contains constants that represent various build properties, such as whether the app is in
 * debug mode, the application id, the build type, and the version name and code.
 * These constants can be useful for configuring different behavior based on the build environment.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.meldelix.csr3";
    public static final String BUILD_TYPE = "release";

    public static final String VERSION_NAME = "0.11.0";

    public static final int VERSION_CODE = 2390732;

}
