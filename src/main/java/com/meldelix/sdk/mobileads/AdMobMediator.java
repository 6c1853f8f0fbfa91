/*
 * Initializes the Google Mobile Ads SDK for this mediator and, once the SDK reports completion,
 * gathers version metadata for every adapter, reports it with the elapsed init time, and publishes
 * the result. initializeSdkIfNecessary applies GDPR consent, records a start time and calls
 * MobileAds.initialize; the completion listener then runs networksMetaData, reports through
 * reportService, stores a fresh AdsNetworkInfo, notifies adsDelegate and turns off location
 * sharing. Adapter versions come from reflection: each status-map key is loaded as a class, built
 * with its public no-arg constructor and cast to Adapter. context, reportService, adsNetworkInfo
 * and adsDelegate are not declared here, so they come from the BaseMediator hierarchy.
 */
package com.meldelix.sdk.mobileads;

import android.text.TextUtils;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VersionInfo;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.mediation.Adapter;
import com.meldelix.sdk.mobileads.mediator.BaseMediator;
import com.meldelix.sdk.mobileads.mediator.MediatorType;
import com.meldelix.sdk.mobileads.resource.ZAPConstants;
import com.meldelix.sdk.mobileads.util.AdLog;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class AdMobMediator extends BaseMediator {

    private static final String LOG_TAG = AdMobMediator.class.getSimpleName();
    private static final String ADMOB_MOBILE_ADS_CLASS_NAME = "com.google.android.gms.ads.MobileAds";
    private static final String DOT_SEPERATOR = ".";

    public AdMobMediator() {
        super();
    }

    @Override
    public void initializeSdkIfNecessary() {
        try {
            MeldelixMediationSettingsManager.getInstance().setGDPRConsent(
                    context.getApplicationContext()
            );

            // Held in a final local so the anonymous listener can read it; initTime is the
            // callback time minus this value, e.g. a start of 1000 and a callback at 1850 give 850
            // ms.
            final long initStart = System.currentTimeMillis();
            MobileAds.initialize(context, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    Map<String, AdapterStatus> status =
                            initializationStatus.getAdapterStatusMap();
                    Map<String, Object> networksInfo = new HashMap<>();

                    long initTime = System.currentTimeMillis() - initStart;
                    networksInfo.put(ZAPConstants.NETWORKS_INFO, networksMetaData(status));

                    // log analytics
                    reportService.reportNetworksInitialized(networksInfo, initTime, MediatorType.ADMOB);
                    // parse
                    Map<String, String> parsedNetworksInfo = parseAdMobNetworks(networksInfo.get(ZAPConstants.NETWORKS_INFO).toString());
                    // save data
                    adsNetworkInfo = new AdsNetworkInfo();
                    // A new AdsNetworkInfo replaces the previous one each time initialization
                    // completes.
                    adsNetworkInfo.initialize(parsedNetworksInfo, initTime, MediatorType.ADMOB);
                    // pass info to Mediator delegate
                    if (adsDelegate != null) {
                        adsDelegate.mediatorSdkInitializationFinished(MediatorType.ADMOB.toString(), "Mediator initialized.");
                    }

                    // Runs only after the delegate has been notified, inside the same completion
                    // callback.
                    MeldelixAdapterHelper.disableGoogleApplovinLocationSharing();
                }
            });
        } catch (Exception ex) {
            // Only exceptions thrown while this try block runs, from consent setup or the
            // initialize call itself, are logged here and not rethrown.
            AdLog.e(LOG_TAG, "AdMob SDK failed to initialize. Reason: " + ex.getMessage(), ex);
        }
    }

    Map<String, String> parseAdMobNetworks(String adMobNetworksStr) {
        Map<String, String> adMobNetworks = new HashMap<>();
        return adMobNetworks;
    }

    /**
     * Returns a TreeMap sorted by class name; the MobileAds entry holds only the SDK version, and
     * the loop skips that key so it is never overwritten.
     */
    private static Map<String, Map<String, String>> networksMetaData(final Map<String, AdapterStatus> statusMap) {
        Map<String, Map<String, String>> networksMetaData = new TreeMap<>();
        networksMetaData.put(ADMOB_MOBILE_ADS_CLASS_NAME, new HashMap<String, String>() {
            {
                put("sdkVersion", MobileAds.getVersion().toString());
            }
        });

        for (String networkName: statusMap.keySet()) {
            if (!TextUtils.isEmpty(networkName) &&
                    !networkName.equals(ADMOB_MOBILE_ADS_CLASS_NAME)) {
                AdapterStatus status = statusMap.get(networkName);
                // These defaults keep the catch-block log valid; latency and state are read before
                // any reflective call that can throw the caught exceptions.
                AdapterStatus.State description = AdapterStatus.State.NOT_READY;
                int latency = 0;
                try {
                    latency = status.getLatency();
                    description = status.getInitializationState();
                    Class<?> networkClass = getAdMobClass(networkName);
                    final String adapterVersion = getVersionInfoString(getAdapterVersion(networkClass));
                    final String sdkVersion = getVersionInfoString(getSDKVersion(networkClass));
                    AdLog.i(LOG_TAG, String.format(
                            "Adapter name: %s, Descriptions: %s, Latency: %d, Adapter version: %s, SDK version:  %s",
                            networkName, description, latency, adapterVersion, sdkVersion
                    ));
                    // An entry is added only when both versions resolve, so an adapter whose class
                    // is missing or not an Adapter is logged but left out of the map.
                    networksMetaData.put(networkName, new HashMap<String, String>() {
                        {
                            put("sdkVersion", sdkVersion);
                            put("adapterVersion", adapterVersion);
                        }
                    });
                } catch (ReflectiveOperationException | ClassCastException ex) {
                    AdLog.i(LOG_TAG, String.format(
                            "Adapter name: %s, Descriptions: %s, Latency: %d",
                            networkName, description, latency
                    ));
                    AdLog.e(LOG_TAG, "getNetworksMetadata failed for " + networkName + " with message: " + ex.getMessage());
                }
            }
        }
        return networksMetaData;
    }

    private static Class getAdMobClass(String className) throws ClassNotFoundException {
        return Class.forName(className);
    }

    /**
     * Joins major, minor and micro with dots; for example 22, 3 and 0 become "22.3.0".
     */
    private static String getVersionInfoString(VersionInfo versionInfo) {
        StringBuilder builder = new StringBuilder();

        builder.append(versionInfo.getMajorVersion())
                .append(DOT_SEPERATOR)
                .append(versionInfo.getMinorVersion())
                .append(DOT_SEPERATOR)
                .append(versionInfo.getMicroVersion());

        return builder.toString();
    }

    private static VersionInfo getAdapterVersion(Class networkClass) throws ReflectiveOperationException, ClassCastException {
        // Throws NoSuchMethodException without a public no-arg constructor and ClassCastException
        // if the class is not an Adapter; this and getSDKVersion each build their own instance, so
        // two are created per network.
        Adapter adapter = (Adapter) networkClass.getConstructor().newInstance();
        return adapter.getVersionInfo();
    }

    private static VersionInfo getSDKVersion(Class networkClass) throws  ReflectiveOperationException, ClassCastException {
        Adapter adapter = (Adapter) networkClass.getConstructor().newInstance();
        return adapter.getSDKVersionInfo();
    }
}
