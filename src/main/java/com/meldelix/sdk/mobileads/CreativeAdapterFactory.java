/*
 * Holds the class names of mediator-specific creative adapter factories and the keys of the
 * userInfo map handed to creative adapters, plus typed lookups into that map. Each lookup reads
 * one key and returns the value only if it has the expected type, otherwise null. Callers must
 * therefore treat null as meaning the entry is absent or of the wrong type.
 * getCreativeAdapterFactoryClassName turns a MediatorType into one of the class name constants,
 * which callers resolve themselves.
 */
package com.meldelix.sdk.mobileads;

import com.meldelix.sdk.mobileads.mediator.MediatorType;
import com.meldelix.sdk.mobileads.model.LineItem;
import com.meldelix.sdk.mobileads.util.AdLog;

import java.util.Map;

public class CreativeAdapterFactory {

    // Fully qualified class names of the mediator-specific creative adapter factories.
    public static final String AdMobCreativeAdapterFactoryClass = "com.meldelix.sdk.mobileads.admobintegration.AdMobCreativeAdapterFactory";
    public static final String HeliumCreativeAdapterFactoryClass = "com.meldelix.sdk.mobileads.heliumintegration.HeliumCreativeAdapterFactory";
    public static final String GAMCreativeAdapterFactoryClass = "com.meldelix.sdk.mobileads.gamintegration.GAMCreativeAdapterFactory";
    private static final String LOG_TAG = CreativeAdapterFactory.class.getSimpleName();

    // Constant userInfo keys for creative adapters.
    public static final String CreativeAdapterFactoryAd                 = "CreativeAdapterFactoryAd";
    public static final String CreativeAdapterFactoryAdConfiguration    = "CreativeAdapterFactoryAdConfiguration";
    public static final String CreativeAdapterFactoryAdServiceMap       = "CreativeAdapterFactoryAdServiceMap";
    public static final String CreativeAdapterFactoryAppID              = "CreativeAdapterFactoryAppID";
    public static final String CreativeAdapterFactoryAdImpressionDetails = "CreativeAdapterFactoryAdImpressionDetails";
    public static final String CreativeAdapterFactoryClientConfigOptions = "CreativeAdapterFactoryClientConfigOptions";
    public static final String CreativeAdapterFactoryDelegate           = "CreativeAdapterFactoryDelegate";
    public static final String CreativeAdapterFactoryReportService      = "CreativeAdapterFactoryReportService";
    public static final String CreativeAdapterFactoryMaxAdWidth         = "CreativeAdapterFactoryMaxAdWidth";
    public static final String CreativeAdapterFactoryMaxAdHeight        = "CreativeAdapterFactoryMaxAdHeight";
    public static final String CreativeAdapterFactoryFacebookDelegate   = "CreativeAdapterFactoryFacebookDelegate";

    /**
     * A missing key gives null, because instanceof is false for null, and so does a value of
     * another type. userInfo itself must be non-null or get throws.
     */
    protected static AdConfiguration getAdConfiguration(Map<String, Object> userInfo) {

        AdConfiguration result = null;
        Object object = userInfo.get(CreativeAdapterFactoryAdConfiguration);
        if (object instanceof AdConfiguration) {
            result = (AdConfiguration) object;
        }

        return result;
    }

    /**
     * Same pattern under the report-service key: the value comes back only when it is an
     * AdReportService, and null otherwise.
     */
    protected static AdReportService getAdReportService(Map<String, Object> userInfo) {

        AdReportService result = null;
        Object object = userInfo.get(CreativeAdapterFactoryReportService);
        if (object instanceof AdReportService) {
            result = (AdReportService) object;
        }

        return result;
    }

    /**
     * Same pattern under the delegate key: null unless the stored value is a
     * CreativeAdapterDelegate.
     */
    protected static CreativeAdapterDelegate getCreativeAdapterDelegate(Map<String, Object> userInfo) {

        CreativeAdapterDelegate result = null;
        Object object = userInfo.get(CreativeAdapterFactoryDelegate);
        if (object instanceof CreativeAdapterDelegate) {
            result = (CreativeAdapterDelegate)object;
        }
        return result;
    }

    /**
     * A null mediator type logs an error and returns null. A constant with no case also falls to
     * default and returns null. For example, HELIUM returns HeliumCreativeAdapterFactoryClass.
     */
    public static final String getCreativeAdapterFactoryClassName(MediatorType mediatorType) {
        String className = null;

        if (mediatorType == null) {
            AdLog.e(LOG_TAG, "Mediator type is null.");
            return className;
        }

        switch(mediatorType) {
            case ADMOB:
                className = AdMobCreativeAdapterFactoryClass;
                break;
            case HELIUM:
                className = HeliumCreativeAdapterFactoryClass;
                break;
            case GAM:
                className = GAMCreativeAdapterFactoryClass;
                break;
            default:
                className = null;
        }
        return className;
    }

    /**
     * The line item is read from the CreativeAdapterFactoryAd key, not from a key named after
     * LineItem.
     */
    protected static LineItem getLineItem(Map<String, Object> userInfo) {

        LineItem result = null;
        Object object = userInfo.get(CreativeAdapterFactoryAd);
        if (object instanceof LineItem) {
            result = (LineItem) object;
        }
        return result;
    }

    public static CreativeAdapter instantiate(CreativeAdapterType type, Map<String, Object> userInfo) {
        return null;
    }
}
