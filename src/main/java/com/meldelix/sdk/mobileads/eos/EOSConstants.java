/*
 * Collects the string keys shared by the EOS code. These are assignment names, which all begin
 * with the zade_ prefix, and variable names read from those assignments. They also include default
 * JSON texts and device attribute names built by prepending device. to each field.
 */
package com.meldelix.sdk.mobileads.eos;

public final class EOSConstants {

    // Mediator EOS keys.
    public static final String CONFIG_ASSIGNMENT_KEY = "zade_config";
    public static final String MEDIATOR_ASSIGNMENT_KEY = "zade_mediator";
    public static final String NETWORK_INIT_ASSIGNMENT_KEY = "zade_network_init";
    public static final String AMAZON_PREBID_ASSIGNMENT_KEY = "zade_amazon";
    public static final String CONTEXT_PREFIX = "zade_";

    /**
     * Read by EOSAssignment.eosAssignmentEnabled, where its value is compared to true ignoring
     * case.
     */
    public static final String ENABLED_KEY = "enabled";
    public static final String MEDIATOR_VARIABLE_KEY = "mediator";

    //
    // Banner-specific constants
    //
    public static final String BANNER_ASSIGNMENT_KEY = "zade_banner";
    public static final String BANNER_SIDE_LOAD_ENABLED_KEY = "bannerSideLoadEnabled";
    public static final String ADAPTIVE_BANNER_ROTATE_ENABLED_KEY = "adaptiveBannerRotateEnabled";
    public static final String EAGER_RELOAD_EXPIRED_ADS_ENABLED_KEY = "eagerReloadExpiredAdsEnabled";
    public static final String EAGER_RELOAD_EXPIRED_ADS_ASSIGNMENT_KEY = "zade_expiredads_retry";
    public static final String BANNER_HIDDEN_LOAD_ENABLED_KEY = "bannerHiddenLoadEnabled";
    public static final String USE_BLOCKING_UI_THREAD_ENABLED_KEY = "useBlockingUiThread";


    public static final String HELIUM_APP_ID = "app_id";
    public static final String HELIUM_APP_SIGNATURE = "app_signature";

    /**
     * Both defaults are an empty JSON object, so parsing them gives an object with no keys rather
     * than an error.
     */
    public static final String NETWORK_INIT_DEFAULT_JSON = "{}";
    public static final String NETWORK_INIT_ISADQUALITY_KEY = "ISAdQuality";

    public static final String MEDIATOR_DEFAULT_CONTEXT = "{}";

    public static final String JSON_VARIABLE = "json";
    public static final String VERSION_TEXT = "version";
    public static final String CONTEXT_KEY = "context";

    // Device Attributes
    public static final String DEVICE_TEXT = "device.";
    public static final String ANDROID_TEXT = "Android";
    /**
     * Each device attribute is DEVICE_TEXT plus a field name, e.g. OS_TEXT is device.os and
     * COUNTRY_TEXT is device.country.
     */
    public static final String OS_TEXT = DEVICE_TEXT + "os";
    public static final String OS_VERSION_TEXT = DEVICE_TEXT + "osVersion";
    public static final String LOCALE_TEXT = DEVICE_TEXT + "locale";
    public static final String MANUFACTURER_TEXT = DEVICE_TEXT + "manufacturer";
    public static final String MODEL_TEXT = DEVICE_TEXT + "model";
    public static final String COUNTRY_TEXT = DEVICE_TEXT + "country";

    /**
     * Private so the class only holds constants and cannot be instantiated.
     */
    private EOSConstants() {

    }
}
