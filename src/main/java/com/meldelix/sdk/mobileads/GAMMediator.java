/*
 * Initializes the Google Mobile Ads SDK as the GAM mediator, and also keeps a static list of
 * adapter class names marked as disabled. initializeSdkIfNecessary first rebuilds that list from
 * MeldelixAdsManager's values, mapping each through the MediationAdapter enum; it then applies
 * GDPR consent, records a start time and calls MobileAds.initialize. When initialization
 * completes, the listener builds version metadata with networksMetaData, reports it, creates a
 * fresh AdsNetworkInfo from parseGAMNetworks' name-to-version summary, notifies adsDelegate and
 * turns off location sharing. Because the disable list is static, every GAMMediator instance and
 * every caller of isMediationAdapterDisabled share it, and each initialization call replaces its
 * contents.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class GAMMediator extends BaseMediator {

    private static final String LOG_TAG = GAMMediator.class.getSimpleName();
    private static final String GAM_MOBILE_ADS_CLASS_NAME = "com.google.android.gms.ads.MobileAds";
    private static final String DOT_SEPERATOR = ".";
    /**
     * Static and shared by all instances; the getter hands out this same list object.
     */
    private static final List<String> networkDisableList = new ArrayList<>();

    public GAMMediator() {
        super();
    }

    public static List<String> getNetworkDisableList() {
        return networkDisableList;
    }

    private static void setNetworkDisableList(List<String> eosNetworkDisableList) {
        // Cleared before the null check so that a null or empty input leaves the list empty
        // instead of keeping the previous entries.
        networkDisableList.clear();

        if (eosNetworkDisableList == null || eosNetworkDisableList.isEmpty()) return;

        // Values that match no enum constant are skipped, and a value given twice adds its class
        // name twice.
        for (String eosValue : eosNetworkDisableList) {
            MediationAdapter mediationAdapter = MediationAdapter.findByEosValue(eosValue);
            if (mediationAdapter != null) {
                networkDisableList.add(mediationAdapter.className());
            }
        }
    }

    /**
     * Exact, case-sensitive match against the simple class names stored from the enum, e.g.
     * "AppLovinMediationAdapter"; a package-qualified name will not match.
     */
    public static boolean isMediationAdapterDisabled(String mediationAdapterClassName) {
        return networkDisableList.contains(mediationAdapterClassName);
    }

    @Override
    public void initializeSdkIfNecessary() {
        try {
            // Runs first, so the disable list is rebuilt before consent is set and before the SDK
            // begins initializing adapters.
            setNetworkDisableList(MeldelixAdsManager.INSTANCE.getNetworkDisableList());

            MeldelixMediationSettingsManager.getInstance().setGDPRConsent(
                    context.getApplicationContext()
            );

            final long initStart = System.currentTimeMillis();
            MobileAds.initialize(context, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    Map<String, AdapterStatus> status = initializationStatus.getAdapterStatusMap();
                    Map<String, Object> networksInfo = new HashMap<>();

                    long initTime = System.currentTimeMillis() - initStart;
                    networksInfo.put(ZAPConstants.NETWORKS_INFO, networksMetaData(status));

                    // log analytics
                    reportService.reportNetworksInitialized(networksInfo, initTime, MediatorType.GAM);
                    // parse
                    Map<String, String> parsedNetworksInfo = parseGAMNetworks(status);
                    // save data
                    adsNetworkInfo = new AdsNetworkInfo();
                    adsNetworkInfo.initialize(parsedNetworksInfo, initTime, MediatorType.GAM);
                    // pass info to Mediator delegate
                    if (adsDelegate != null) {
                        adsDelegate.mediatorSdkInitializationFinished(MediatorType.GAM.toString(), "Mediator initialized.");
                    }

                    MeldelixAdapterHelper.disableGoogleApplovinLocationSharing();
                }
            });
        } catch (Exception ex) {
            AdLog.e(LOG_TAG, "GAM SDK failed to initialize. Reason:" + ex.getMessage(), ex);
        }
    }

    /**
     * Builds a short name to "sdkVersion = x.y.z" map. For a loadable key
     * "com.google.ads.mediation.applovin.AppLovinMediationAdapter" with SDK 12.1.0, splitting on
     * dots gives "applovin" as the next-to-last segment, so the entry is "applovin" → "sdkVersion
     * = 12.1.0". If reflection fails, the full key maps to "N/A". A loadable key with no dot gets
     * no entry.
     */
    Map<String, String> parseGAMNetworks(Map<String, AdapterStatus> status) {
        Map<String, String> gamNetworks = new HashMap<>();
        // Adx entry
        gamNetworks.put("adx", String.format("sdkVersion = %s", MobileAds.getVersion().toString()));
        if (status == null) {
            // Only add Adx entry when status map is missing
            return gamNetworks;
        }
        for (String networkName : status.keySet()) {
            if (!TextUtils.isEmpty(networkName) &&
                    !networkName.equals(GAM_MOBILE_ADS_CLASS_NAME)) {
                AdapterStatus networkStatus = status.get(networkName);
                String mediatorName, networkVersion;
                try {
                    Class<?> networkClass = getGAMClass(networkName);
                    VersionInfo sdkVersion = getSDKVersion(networkClass);
                    networkVersion = String.format("sdkVersion = %s", getVersionInfoString(sdkVersion));
                    // The dot is escaped because String.split takes a regular expression.
                    String[] nameComponents = networkName.split("\\.");
                    if (nameComponents.length > 1) {
                        mediatorName = nameComponents[nameComponents.length - 2];
                    } else {
                        // No entry for names without a package
                        mediatorName = null;
                    }
                } catch (ReflectiveOperationException | ClassCastException ex) {
                    // Use no version number in case SDK Missing
                    networkVersion = "N/A";
                    // The full key is kept because no short name was derived before the failure.
                    mediatorName = networkName;
                }
                if(mediatorName != null) {
                    gamNetworks.put(mediatorName, networkVersion);
                }
            }
        }
        return gamNetworks;
    }

    /**
     * Returns a TreeMap sorted by class name, seeded with the MobileAds SDK version; adapters
     * whose reflection fails are logged but get no entry.
     */
    private static Map<String, Map<String, String>> networksMetaData(final Map<String, AdapterStatus> statusMap) {
        Map<String, Map<String, String>> networksMetaData = new TreeMap<>();
        networksMetaData.put(GAM_MOBILE_ADS_CLASS_NAME, new HashMap<String, String>() {
            {
                put("sdkVersion", MobileAds.getVersion().toString());
            }
        });

        for (String networkName: statusMap.keySet()) {
            if (!TextUtils.isEmpty(networkName) &&
                    !networkName.equals(GAM_MOBILE_ADS_CLASS_NAME)) {
                AdapterStatus status = statusMap.get(networkName);
                // These defaults keep the catch-block log valid; latency and state are read before
                // any reflective call that can throw the caught exceptions.
                AdapterStatus.State description = AdapterStatus.State.NOT_READY;
                int latency = 0;
                try {
                    latency = status.getLatency();
                    description = status.getInitializationState();
                    Class<?> networkClass = getGAMClass(networkName);
                    final String adapterVersion = getVersionInfoString(getAdapterVersion(networkClass));
                    final String sdkVersion = getVersionInfoString(getSDKVersion(networkClass));
                    AdLog.i(LOG_TAG, String.format(
                            "Adapter name: %s, Descriptions: %s, Latency: %d, Adapter version: %s, SDK version:  %s",
                            networkName, description, latency, adapterVersion, sdkVersion
                    ));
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

    private static Class getGAMClass(String className) throws ClassNotFoundException {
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
        // Each call builds a new instance through the public no-arg constructor; a missing
        // constructor or a class that is not an Adapter throws the declared exceptions.
        Adapter adapter = (Adapter) networkClass.getConstructor().newInstance();
        return adapter.getVersionInfo();
    }

    private static VersionInfo getSDKVersion(Class networkClass) throws ReflectiveOperationException, ClassCastException {
        Adapter adapter = (Adapter) networkClass.getConstructor().newInstance();
        return adapter.getSDKVersionInfo();
    }

    /**
     * Enum of the non-Google network adapters. Used to check if they have been disabled by ZADE.
     */
    private enum MediationAdapter {

        /**
         * The first value is matched case-insensitively by findByEosValue; the second is a simple
         * class name with no package, which is what the disable list stores.
         */
        APPLOVIN("applovin", "AppLovinMediationAdapter"),
        CHARTBOOST("chartboost", "ChartboostMediationAdapter"),
        META("meta", "FacebookMediationAdapter"),
        FYBER("fyber", "FyberMediationAdapter"),
        INMOBI("inmobi", "InMobiMediationAdapter"),
        IRONSOURCE("ironsource", "IronSourceMediationAdapter"),
        UNITYADS("unityads", "UnityMediationAdapter"),
        VUNGLE("vungle", "VungleMediationAdapter");

        private final String eosValue;
        private final String className;

        MediationAdapter(String eosValue, String className) {
            this.eosValue = eosValue;
            this.className = className;
        }

        /**
         * Return adapter class name
         *
         * @return Class name
         */
        public String className() {
            return this.className;
        }

        /**
         * Return the eos value
         *
         * @return EOS value
         */
        public String eosValue() {
            return this.eosValue;
        }

        /**
         * Compares the value to the eos value of each adapter and returns the matching adapter.
         *
         * @param value Value to use
         * @return matching adapter
         */
        public static MediationAdapter findByEosValue(String value) {
            // Linear scan over the constants that returns the first match; a null value never
            // matches because equalsIgnoreCase returns false for null.
            for (MediationAdapter network : MediationAdapter.values()) {
                if (network.eosValue.equalsIgnoreCase(value)) {
                    return network;
                }
            }
            // Callers must handle null; setNetworkDisableList skips such values.
            return null;
        }
    }
}
