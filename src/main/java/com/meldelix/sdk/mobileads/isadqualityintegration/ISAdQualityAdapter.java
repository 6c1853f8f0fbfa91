/*
 * Connects the IronSource Ad Quality SDK to the ads library and reports how its startup went.
 * start reads the app key from the manifest metadata and builds a user id from the player ids the
 * library knows about. It sets up a listener and then calls the SDK's initialize method. The
 * listener's callbacks record the outcome in a static status field and report the elapsed time
 * through the AdReportService. Because the status and error code are static, every adapter
 * instance shares them, but the start timestamp belongs to each instance.
 */
package com.meldelix.sdk.mobileads.isadqualityintegration;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.ironsource.adqualitysdk.sdk.ISAdQualityConfig;
import com.ironsource.adqualitysdk.sdk.ISAdQualityInitError;
import com.ironsource.adqualitysdk.sdk.ISAdQualityInitListener;
import com.ironsource.adqualitysdk.sdk.ISAdQualityLogLevel;
import com.ironsource.adqualitysdk.sdk.IronSourceAdQuality;
import com.meldelix.sdk.mobileads.AdReportService;
import com.meldelix.sdk.mobileads.MeldelixAdsManager;
import com.meldelix.sdk.mobileads.adquality.AdQualityAdapter;
import com.meldelix.sdk.mobileads.adquality.AdQualityConstants;
import com.meldelix.sdk.mobileads.adquality.AdQualityInitErrorCode;
import com.meldelix.sdk.mobileads.auth.ZapAnonymousAuthorization;
import com.meldelix.sdk.mobileads.util.AdLog;

public class ISAdQualityAdapter implements AdQualityAdapter {
    public static final String LOG_TAG = ISAdQualityAdapter.class.getSimpleName();
    private static final String MANIFEST_KEY_NAME = "ironsource.adqualitysdk.APP_KEY";
    // the AQ SDK will not allow certain characters in userId, so we must replace them
    private static final Character AQ_ILLEGAL_CHAR = ':';
    private static final Character AQ_LEGAL_CHAR = '_';

    /**
     * Only getISAdQualityAppKey sets this. start reads it only when that lookup returns null, so
     * it describes why the app key could not be found.
     */
    private static AdQualityInitErrorCode aqInitErrorCode;
    //keep track of whether AQ has already been initialized
    private static AdQualityAdapter.AqInitStatus aqInitStatus = AdQualityAdapter.AqInitStatus.NOT_INITIALIZED_YET;

    private long initStartTime; // used for reporting the initialize duration

    /**
     * Returns the time in milliseconds it took AQ to initialize.
     */
    private long getDuration() {
        // This gives the right value only after start has set initStartTime just before calling
        // initialize. Otherwise it measures from zero, the default of an unset long.
        return System.currentTimeMillis() - initStartTime;
    }

    /**
     * Helper method to get the IS Ad Quality App Key API Key from manifest.
     */
    private static String getISAdQualityAppKey(Context context) {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo apiKeyFileInfo;
        try {
            // Without the GET_META_DATA flag, the returned ApplicationInfo has no metaData bundle,
            // and the key lookup below would always fail.
            apiKeyFileInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            aqInitErrorCode = AdQualityInitErrorCode.PackageNotFound;
            AdLog.w(LOG_TAG,"PackageManager.NameNotFoundException: " + e.getMessage());
            return null;
        }

        String appKey = null;
        if (null != apiKeyFileInfo && null != apiKeyFileInfo.metaData) {
            appKey = apiKeyFileInfo.metaData.getString(MANIFEST_KEY_NAME);
        }

        // This branch covers both a missing metaData bundle and a bundle that does not have the
        // key.
        if (null == appKey) {
            aqInitErrorCode = AdQualityInitErrorCode.AppKeyNotFound;
            AdLog.w(LOG_TAG, String.format("Configure <meta-data android:name=\"%s\" android:value=\"<APP_KEY>\"/> in your AndroidManifest.xml", MANIFEST_KEY_NAME));
        }

        return appKey;
    }

    /**
     * Helper method to get the user id to pass to Ad Quality SDK. Looks for an assigned
     * alternate player id first, then for the last alternate player id stored in the
     * shared prefs, and then for an anonymous zid.
     */
    private static String getUserId(Context context) {
        // Empty and null ids both count as absent. An id held in the user context wins over
        // anything stored on the device.
        String userId = MeldelixAdsManager.getZadeContext().getUserContext().getAlternatePlayerId();
        if (!TextUtils.isEmpty(userId)) {
            return userId;
        }

        // The anonymous zid is fetched here, but it is used only when the id stored in shared
        // preferences is empty.
        String anonymousZid = ZapAnonymousAuthorization.getAnonymousZid();
        String sharedPreferencesAlternatePlayerId = ZapAnonymousAuthorization.getPlayerId(context.getApplicationContext());
        if (!TextUtils.isEmpty(sharedPreferencesAlternatePlayerId)) {
            return sharedPreferencesAlternatePlayerId;
        } else if (!TextUtils.isEmpty(anonymousZid)) {
            return anonymousZid;
        }

        return null;
    }

    /**
     * AQ requires the userId argument to not have certain characters, so
     * replace those characters with a legal character.
     */
    private String replaceCharacters(String userId) {
        // Every colon is replaced, so "a:b:c" becomes "a_b_c". userId must be non-null, because
        // replace is called on it directly.
        return userId.replace(AQ_ILLEGAL_CHAR, AQ_LEGAL_CHAR);
    }

    @Override
    public void changeUserId(String userId) {
        AdLog.d(LOG_TAG, "changeUserId called with userId: " + userId);
        // Ids passed in later get the same colon-to-underscore rewrite as the id set during start.
        IronSourceAdQuality.getInstance().changeUserId(replaceCharacters(userId));
    }

    @Override
    public AdQualityAdapter.AqInitStatus getAqInitStatus(){
        return aqInitStatus;
    }

    /**
     * Start initializing the Ironsource Ad Quality SDK for Android.
     */
    @Override
    public void start(Context context, final AdReportService adReportService) {
        // Only an earlier success ends the call early. A FAILED or NOT_INITIALIZED_YET status goes
        // on to try again, including a second call made while the first one is still waiting for
        // its callback.
        if(aqInitStatus == AdQualityAdapter.AqInitStatus.SUCCESS){
            return;
        }
        String appKey = getISAdQualityAppKey(context);
        if (null == appKey) {
            // Initialization is never attempted without a key. The report uses the not-attempted
            // duration constant and the error code that getISAdQualityAppKey recorded.
            aqInitStatus = AqInitStatus.FAILED;
            // API key must exist to initialize
            adReportService.reportAqInitialized(AdQualityConstants.AQ_INIT_NOT_ATTEMPTED_DURATION, false, aqInitErrorCode);
            return;
        }

        ISAdQualityConfig.Builder builder = new ISAdQualityConfig.Builder();

        // The SDK calls these callbacks once it finishes. They are the only place where the status
        // becomes SUCCESS, or FAILED after an attempt.
        builder.setAdQualityInitListener(new ISAdQualityInitListener() {
            @Override
            public void adQualitySdkInitFailed(ISAdQualityInitError initError, String errorMessage) {
                aqInitStatus = AdQualityAdapter.AqInitStatus.FAILED;
                AdLog.w(LOG_TAG, "Failed to initialize Ironsource Ad Quality SDK with error code: " + initError + " and message: " + errorMessage);
                adReportService.reportAqInitialized(getDuration(), false, AdQualityInitErrorCode.AqInitFailedCallbackError);
            }

            @Override
            public void adQualitySdkInitSuccess() {
                aqInitStatus = AdQualityAdapter.AqInitStatus.SUCCESS;
                long msTaken = getDuration();
                AdLog.i(LOG_TAG, String.format("Took %.2fs to initialize Ironsource Ad Quality SDK.", msTaken / 1000.0));
                adReportService.reportAqInitialized(msTaken, true, null);
            }
        });

        builder.setLogLevel(ISAdQualityLogLevel.INFO); // show higher level messages
        String userId = getUserId(context);
        // If no id is found at all, the SDK is initialized without a user id.
        if (null != userId) {
            builder.setUserId(replaceCharacters(userId));
        }

        // The timestamp is taken right before initialize, so the reported duration covers only the
        // SDK's own startup.
        initStartTime = System.currentTimeMillis();
        // The context is cast to Activity, so passing any other Context type throws
        // ClassCastException.
        IronSourceAdQuality.getInstance().initialize((Activity) context, appKey, builder.build());
    }
}
