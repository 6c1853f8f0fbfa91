/*
 * Keeps a cached cross-promotion game mapping in private SharedPreferences and reports which of
 * those games are installed on the device. checkConfigWithToken acts only when a class lookup
 * fails, and then only if the stored timestamp is missing or at least a day old. In that case it
 * issues an asynchronous SelectAdsCall for a single slot, and the callback rewrites the
 * preferences from the payload's launchMappings object. getXPromoInstalledGames reads that stored
 * JSON back, inverts it into package-name-to-id pairs and keeps only the ids whose packages are
 * installed and not system apps. The stored timestamp is the only input that decides when a fetch
 * happens.
 */
package com.meldelix.sdk.mobileads.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.meldelix.sdk.mobileads.adengine.SelectAdsCall;
import com.meldelix.sdk.mobileads.adengine.SelectAdsResult;
import com.meldelix.sdk.mobileads.execution.CompletionBlock;
import com.meldelix.sdk.mobileads.model.AdSlotResult;
import com.meldelix.sdk.mobileads.model.LineItem;
import com.meldelix.sdk.mobileads.service.ApiToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigHelper {

    public static final String CONFIG_SHARED_PREFS = "ConfigHelperPrefs";
    public static final String XPROMO_CONFIG_AD_SLOT = "ZAP_MAD_XPROMO_CONFIGURATION";
    public static final String XPROMO_CONFIG_GAMES_KEY = "launchMappings";
    public static final String XPROMO_CONFIG_LAST_UPDATE = "xPromoMappingsLastUpdate";
    public static final String XPROMO_GAMES_TO_CHECK_KEY = "xPromoMeldelixAppIds";
    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 milliseconds, which is one day.
     */
    public static final long refreshInterval = 1000 * 60 * 60 * 24;
    private static final String LOG_TAG = ConfigHelper.class.getSimpleName();

    public static void checkConfigWithToken(Context context, ApiToken apiToken, int postActivationGeoRule) {
        // The standalone test runs before the timestamp test, so when the lookup class is present
        // nothing is fetched, whatever its age.
        if (!isZAPCoreStandalone(context)) {
            return;
        }
        if (shouldRefreshConfig(context)) {
            fetchConfigWithToken(context, apiToken, postActivationGeoRule);
        }
    }

    private static void fetchConfigWithToken(Context context, ApiToken apiToken, int postActivationGeoRule) {
        List<String> slotIds = new ArrayList<>();
        slotIds.add(XPROMO_CONFIG_AD_SLOT);

        SelectAdsCall call = new SelectAdsCall(context, slotIds, postActivationGeoRule);
        call.setToken(apiToken);
        // The callback runs after this method returns, so callers cannot rely on the preferences
        // being updated yet.
        call.execute(new CompletionBlock<SelectAdsResult>() {
            @Override
            public void onComplete(SelectAdsResult result) {
                AdSlotResult slotResult = result.getAds().get(XPROMO_CONFIG_AD_SLOT);
                // Each link is checked for null before the payload is read; a missing slot or
                // empty ad leaves stored data and timestamp untouched, so the next check fetches
                // again.
                if (slotResult != null && slotResult.ad != null && slotResult.ad.getFirstAdContent() != null && slotResult.ad.getFirstAdContent().getPayload() != null) {
                    LineItem adLineItem = slotResult.ad;
                    try {
                        JSONObject config = new JSONObject(adLineItem.getFirstAdContent().getPayload());
                        // The timestamp is written only when the launchMappings key holds an object,
                        // so a payload without one does not postpone the next fetch.
                        if (config.has(XPROMO_CONFIG_GAMES_KEY)) {
                            JSONObject payload = config.getJSONObject(XPROMO_CONFIG_GAMES_KEY);
                            SharedPreferences prefs = context.getSharedPreferences(ConfigHelper.CONFIG_SHARED_PREFS, Context.MODE_PRIVATE);
                            long lastUpdate = System.currentTimeMillis();
                            synchronized (this) {
                                SharedPreferences.Editor editor = prefs.edit();
                                // Clearing first removes every key in this preferences file, so no
                                // stale mapping or timestamp survives alongside the new pair.
                                editor.clear();
                                editor.putString(XPROMO_GAMES_TO_CHECK_KEY, payload.toString());
                                editor.putLong(XPROMO_CONFIG_LAST_UPDATE, lastUpdate);
                                // commit writes synchronously, so the new mapping and its
                                // timestamp are saved together before the callback returns.
                                editor.commit();
                            }
                        }
                    } catch (JSONException e) {
                        Log.e(LOG_TAG, "Unable to create JSON from config payload", e);
                    }
                }
            }
        });
    }

    public static List<String> getInstalledApplications(Context context, Set<String> packageNames) {
        List<String> installedApps = new ArrayList<>();

        try {
            // The result contains only names that appear in packageNames. On any exception the
            // packages matched so far are returned, possibly none, and never null.
            List<ApplicationInfo> apps = context.getPackageManager().getInstalledApplications(0);
            for (ApplicationInfo appInfo : apps) {
                if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1) {
                    // Do not track system or default apps
                    continue;
                }
                if (packageNames.contains(appInfo.packageName)) {
                    installedApps.add(appInfo.packageName);
                }
            }
        } catch (Exception e) {
            Log.w(LOG_TAG, "Unable to retrieve installed applications.", e);
        }

        return installedApps;
    }

    /**
     * JSON keys are numeric game ids and values are package names. For
     * {"5001":"com.example.game"}, the map holds com.example.game→5001, and if that package is
     * installed the result is [5001].
     */
    public static List<Long> getInstalledXPromoGames(Context context, JSONObject xPromoGames) {
        if (xPromoGames == null) {
            return new ArrayList<>();
        }

        Map<String, Long> map = new HashMap<>();

        try {
            Iterator<String> keys = xPromoGames.keys();

            while (keys.hasNext()) {
                String key = keys.next();
                // A non-numeric key throws NumberFormatException, which ends the loop but keeps
                // the entries already added. Two ids with the same package keep only the later
                // one.
                map.put(xPromoGames.getString(key), Long.valueOf(key));
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Unable to create mappings. ", e);
        }

        if (map.isEmpty()) {
            return new ArrayList<>();
        }
        // Passing the map's keys turns the installed-package check into a lookup back to the ids
        // in the following loop.
        List<String> installedGames = getInstalledApplications(context, map.keySet());
        if (installedGames.isEmpty()) {
            return new ArrayList<>();
        }

        List<Long> installedGameIds = new ArrayList<>();
        for (String packageName : installedGames) {
            installedGameIds.add(map.get(packageName));
        }
        return installedGameIds;
    }

    public static List<Long> getXPromoInstalledGames(Context context) {
        List<Long> installedXPromoGames = new ArrayList<>();
        SharedPreferences prefs = context.getSharedPreferences(ConfigHelper.CONFIG_SHARED_PREFS, Context.MODE_PRIVATE);

        try {
            // The "{}" default means that before any fetch has succeeded, the result is simply an
            // empty list.
            JSONObject xPromoGames = new JSONObject(prefs.getString(XPROMO_GAMES_TO_CHECK_KEY, "{}"));
            installedXPromoGames.addAll(getInstalledXPromoGames(context, xPromoGames));
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Unable to create JSON from stored XPromo Games", e);
        }

        return installedXPromoGames;
    }

    public static boolean isZAPCoreStandalone(Context context) {
        boolean isStandalone = false;

        try {
            // Passing false loads the class without initializing it. Standalone means the class
            // could not be found.
            Class.forName("com.meldelix.sdk.mobileads.DefaultAdConfiguration", false, context.getClassLoader());
        } catch (ClassNotFoundException e) {
            isStandalone = true;
        }

        return isStandalone;
    }

    private static boolean shouldRefreshConfig(Context context) {
        boolean shouldFetch = false;

        SharedPreferences prefs = context.getSharedPreferences(ConfigHelper.CONFIG_SHARED_PREFS, Context.MODE_PRIVATE);
        // A stored value of 0, which is also what a missing key returns, is treated as never
        // fetched.
        long lastUpdateTime = prefs.getLong(XPROMO_CONFIG_LAST_UPDATE, 0);

        if (lastUpdateTime == 0) {
            // This is the first time so definitely fetch
            shouldFetch = true;
        } else {
            long poll = System.currentTimeMillis() - lastUpdateTime;
            // Example: a last update 90,000,000 ms ago is at least 86,400,000, so a fetch happens.
            // A timestamp in the future gives a negative age and no fetch.
            if (poll >= refreshInterval) {
                shouldFetch = true;
            }
        }

        return shouldFetch;
    }
}
