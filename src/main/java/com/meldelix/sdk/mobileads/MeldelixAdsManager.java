/*
 * The ads SDK's entry point. start runs the SDK's parts in order: the anonymous login through an
 * AuthManager with the game's AnonymousAuthorizationProvider; then the EOS assignments for the
 * player; then, with the settings that they give (zade_config, zade_mediator, zade_network_init),
 * the mediator SDK, the ad quality SDK, the xpromo config check and the event uploader. The
 * AdsDelegate hears sessionStartSuccessful or sessionStartFailure, and the mediator's
 * mediatorSdkInitializationFinished. The state is the process's own, so its members are static;
 * INSTANCE and getInstance serve the callers that hold an instance.
 */
package com.meldelix.sdk.mobileads;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.HandlerThread;

import com.meldelix.sdk.mobileads.auth.AbstractAuthCallback;
import com.meldelix.sdk.mobileads.auth.AnonymousAuthorizationProvider;
import com.meldelix.sdk.mobileads.auth.AnonymousSession;
import com.meldelix.sdk.mobileads.auth.AuthManager;
import com.meldelix.sdk.mobileads.config.ClientConfigOptions;
import com.meldelix.sdk.mobileads.config.ConfigHelper;
import com.meldelix.sdk.mobileads.config.MediatorContext;
import com.meldelix.sdk.mobileads.config.ZadeContext;
import com.meldelix.sdk.mobileads.eos.EOSAssignment;
import com.meldelix.sdk.mobileads.eos.EOSConstants;
import com.meldelix.sdk.mobileads.eos.FetchAssignmentsCall;
import com.meldelix.sdk.mobileads.eos.FetchAssignmentsResult;
import com.meldelix.sdk.mobileads.execution.CompletionBlock;
import com.meldelix.sdk.mobileads.isadqualityintegration.ISAdQualityAdapter;
import com.meldelix.sdk.mobileads.adquality.AdQualityAdapter;
import com.meldelix.sdk.mobileads.mediator.Mediator;
import com.meldelix.sdk.mobileads.mediator.MediatorType;
import com.meldelix.sdk.mobileads.resource.ZAPConstants;
import com.meldelix.sdk.mobileads.adengine.CompleteActivityListener;
import com.meldelix.sdk.mobileads.adengine.PendingCreditStorage;
import com.meldelix.sdk.mobileads.adengine.RewardGrantVerificationCall;
import com.meldelix.sdk.mobileads.adengine.RewardGrantVerificationResult;
import com.meldelix.sdk.mobileads.auth.ZapAnonymousAuthorization;
import com.meldelix.sdk.mobileads.customcontent.CustomContentController;
import com.meldelix.sdk.mobileads.customcontent.CustomContentDelegate;
import com.meldelix.sdk.mobileads.service.ApiResult;
import com.meldelix.sdk.mobileads.model.AdEvent;
import com.meldelix.sdk.mobileads.model.IncentivizedCredit;
import com.meldelix.sdk.mobileads.model.LineItem;
import com.meldelix.sdk.mobileads.util.AdLog;
import com.meldelix.sdk.mobileads.util.ZadeAppLoadId;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The methods read the static fields at the moment they run, so what a factory or query returns
 * depends on how far the start sequence has gone. Before start, the services and activity are null
 * and the configuration is built from no assignment. After startParts, the assignments,
 * configuration and network init JSON hold the players values.
 */
public class MeldelixAdsManager {
    private static final String LOG_TAG = MeldelixAdsManager.class.getSimpleName();
    /**
     * The same source string goes to both sessionStartSuccessful and sessionStartFailure, so the
     * delegate can tell that the login step sent them.
     */
    private static final String SESSION_SOURCE = "auth";
    /**
     * A key in the network init JSON. Its array of network names is read by getNetworkDisableList.
     */
    private static final String DISABLED_NETWORKS_KEY = "disabledNetworks";
    /**
     * A zade_config variable, parsed with Boolean.parseBoolean into memoryFeatureEnabled inside
     * startParts.
     */
    private static final String MEMORY_FEATURE_KEY = "memoryFeatureEnabled";
    /**
     * The private SharedPreferences file that holds the two last-impression entries keyed below,
     * each stored as the details' toString text.
     */
    private static final String IMPRESSIONS_PREFS = "meldelix_impressions";
    private static final String LAST_FULL_SCREEN_IMPRESSION = "lastFullScreenImpression";
    private static final String LAST_BANNER_IMPRESSION = "lastBannerImpression";
    /**
     * String.split treats this as a regex, and a colon has no special meaning there. So "a:b"
     * yields the two slots "a" and "b".
     */
    private static final String SLOT_SEPARATOR = ":";

    /**
     * INSTANCE carries no fields of its own. Its instance methods read the same static state as
     * the static ones.
     */
    public static final MeldelixAdsManager INSTANCE = new MeldelixAdsManager();

    /**
     * The ad slots' memory sampling and reporting, from the zade_config assignment.
     */
    public static boolean memoryFeatureEnabled = false;

    /**
     * The app and client that the SDK was started for.
     */
    public static class ClientParameters {
        private final String mAppId;
        private final int mClientId;

        /**
         * Package-private, so callers outside the package get ClientParameters only from
         * getClientParameters after start has built them.
         */
        ClientParameters(String appId, int clientId) {
            mAppId = appId;
            mClientId = clientId;
        }

        public String getAppId() {
            return mAppId;
        }

        public int getClientId() {
            return mClientId;
        }
    }

    /**
     * Hears each ad event that the SDK records.
     */
    public interface TrackCallback {
        void track(AdEvent event);
    }

    /**
     * Set by the first start that passes its guard and never cleared in this class. Every later
     * start call therefore returns at once.
     */
    private static boolean sStarted;
    /**
     * Kept apart from the uploader so that an uploader built later, in startParts, can begin
     * paused when pause came first.
     */
    private static boolean sPaused;
    /**
     * The activity given to start. startParts uses it for the mediator, the config check and the
     * uploader, and onProcessedCredit uses it for the credit storage. It is null before start.
     */
    private static Activity sActivity;
    /**
     * Replaced only when start receives a non-null context, so callers always get a context from
     * getZadeContext.
     */
    private static ZadeContext sZadeContext = new ZadeContext();
    private static ClientParameters sClientParameters;
    private static ClientConfigOptions sOptions;
    private static AdsDelegate sAdsDelegate;
    private static TrackCallback sTrackCallback;
    private static AuthManager sAuthManager;
    private static AdReportService sReportService;
    private static AdRemoteService sRemoteService;
    /**
     * Built from a null assignment until startParts replaces it with one built from zade_config.
     */
    private static AdConfiguration sConfiguration = new AdConfiguration(null);
    private static AdEventUploader sUploader;
    /**
     * Created at most once by startMediator. Both startParts and startStandInAdLoad go through
     * that method.
     */
    private static Mediator sMediator;
    /**
     * GAM unless setDefaultMediator changes it. It is used when no mediator runs yet or when
     * zade_mediator names no known type.
     */
    private static MediatorType sDefaultMediatorType = MediatorType.GAM;
    private static AdQualityAdapter sAdQualityAdapter;
    /**
     * Empty until startParts stores the fetch result, and getEOSAssignments returns null while it
     * is empty.
     */
    private static Map<String, EOSAssignment> sAssignments = Collections.emptyMap();
    /**
     * Stays empty unless the network init assignment is enabled. While empty,
     * getIsISAdQualityEnabled is false and getNetworkDisableList returns an empty list.
     */
    private static JSONObject sNetworkInit = new JSONObject();
    /**
     * These two values are only stored and returned in this class.
     */
    private static long sMemoryThreshold;
    private static boolean sMemoryThresholdEnabled;

    static AdReportService getReportService() {
        return sReportService;
    }

    static AdRemoteService getRemoteService() {
        return sRemoteService;
    }

    static AdConfiguration getConfiguration() {
        return sConfiguration;
    }

    /**
     * The type of the mediator that runs, or of the default one before it runs.
     */
    static synchronized MediatorType getMediatorType() {
        // getAdsNetworkInfo is null until startMediator has made a mediator. Before that, this
        // returns sDefaultMediatorType, GAM unless it was changed.
        AdsNetworkInfo info = getAdsNetworkInfo();
        return info != null ? MediatorType.findByStringValue(info.getMediator()) : sDefaultMediatorType;
    }

    /**
     * A ThirdParty line item's adapter, from the creative adapter factory of the running mediator's
     * type, with the line item, delegate, report service, configuration and Facebook delegate
     * besides the given factory arguments; null when that factory is not in the app or makes none.
     */
    static CreativeAdapter createThirdPartyAdapter(CreativeAdapterType type, LineItem ad, CreativeAdapterDelegate delegate,
                                                   AdReportService reportService, FacebookDelegate facebookDelegate,
                                                   Map<String, Object> userInfo) {
        // The factory class is chosen by mediator type, so the same ad can get a different adapter
        // under AdMob, Helium or GAM.
        String factoryClassName = CreativeAdapterFactory.getCreativeAdapterFactoryClassName(getMediatorType());
        if (factoryClassName == null) {
            return null;
        }
        // The five entries are written into the caller's own map, next to any factory arguments it
        // already holds, and they overwrite entries under the same keys.
        userInfo.put(CreativeAdapterFactory.CreativeAdapterFactoryAd, ad);
        userInfo.put(CreativeAdapterFactory.CreativeAdapterFactoryDelegate, delegate);
        userInfo.put(CreativeAdapterFactory.CreativeAdapterFactoryReportService, reportService);
        userInfo.put(CreativeAdapterFactory.CreativeAdapterFactoryAdConfiguration, sConfiguration);
        userInfo.put(CreativeAdapterFactory.CreativeAdapterFactoryFacebookDelegate, facebookDelegate);
        try {
            // The factory method is static, hence the null receiver. A missing class or method, or
            // an exception thrown inside instantiate, ends up in the catch below as a
            // ReflectiveOperationException.
            return (CreativeAdapter) Class.forName(factoryClassName)
                    .getMethod("instantiate", CreativeAdapterType.class, Map.class).invoke(null, type, userInfo);
        } catch (ReflectiveOperationException e) {
            AdLog.e(LOG_TAG, "No creative adapter from " + factoryClassName, e);
            return null;
        }
    }

    /**
     * An interstitial ad for the slot, or for several slots joined by ':', loaded side by side.
     */
    public static InterstitialAd createInterstitialAd(Activity activity, String adSlotName) {
        // A name with no colon gives a one-element array and a single controller for the whole
        // name. "a:b" gives two controllers, one per slot.
        String[] slots = adSlotName.split(SLOT_SEPARATOR);
        if (slots.length == 1) {
            return new InterstitialController(activity, new BaseInterstitialController.Parameters(adSlotName));
        }
        List<InterstitialController> controllers = new ArrayList<>();
        for (String slot : slots) {
            controllers.add(new InterstitialController(activity, new BaseInterstitialController.Parameters(slot)));
        }
        // The services and configuration are read at this call, so a parallel ad made before start
        // receives null services and the default configuration.
        return new ParallelInterstitialController(controllers, sRemoteService, sReportService, sConfiguration);
    }

    /**
     * A banner of at most the given size (dp) for the slot; its ad starts loading at once.
     */
    public static BannerView createBannerView(Activity activity, String adSlotName, int maxAdWidth, int maxAdHeight) {
        BannerView view = new BannerView(activity);
        // The controller is not kept here. Loading starts before the view is returned to the
        // caller.
        new BannerController(activity, view, adSlotName, maxAdWidth, maxAdHeight).load();
        return view;
    }

    /**
     * A DAP view for the slot's icon, shown on the surface; the icon starts loading at once.
     */
    public static DAPView createDAPView(Activity activity, String adSlotName, String surfaceName, int maxAdWidth, int maxAdHeight) {
        DAPView view = new DAPView(activity);
        new DAPController(activity, view, adSlotName, surfaceName, maxAdWidth, maxAdHeight).load();
        return view;
    }

    /**
     * Null when no banner impression has been stored yet in this preferences file.
     */
    public static AdImpressionDetails getLastBannerImpressionDetails(Context context) {
        return lastImpressionDetails(context, LAST_BANNER_IMPRESSION);
    }

    public static PrestitialAd createPrestitialAd(Activity activity, String adSlotName) {
        return new PrestitialController(activity, new PrestitialControllerParameters(adSlotName));
    }

    public static RewardedAd createRewardedAd(Activity activity, String adSlotName) {
        return new RewardedController(activity, new RewardedControllerParameters(adSlotName));
    }

    /**
     * A shown ad's impression: kept as the last full-screen or banner impression, and told to the
     * AdsDelegate with its network.
     */
    static void trackImpression(Context context, CreativeAdapter adapter, boolean banner) {
        LineItem ad = adapter.getLineItem();
        AdImpressionDetails details = new AdImpressionDetails(ad, adapter.getNetworkName(), adapter.getAdGroupId(),
                ad.getFirstAdContent() != null ? ad.getFirstAdContent().getVic() : null);
        // The banner flag picks which of the two keys is overwritten, so each key holds only the
        // newest impression of its kind. apply writes asynchronously.
        context.getSharedPreferences(IMPRESSIONS_PREFS, Context.MODE_PRIVATE).edit()
                .putString(banner ? LAST_BANNER_IMPRESSION : LAST_FULL_SCREEN_IMPRESSION, details.toString()).apply();
        // The delegate is read once into a local, so both callbacks below go to the same delegate
        // even if start sets the field meanwhile.
        AdsDelegate delegate = sAdsDelegate;
        if (delegate != null) {
            // Both delegate callbacks receive this one object, whose data is the same details JSON
            // that was just stored.
            MeldelixImpressionData impression = new MeldelixImpressionData(adapter.getNetworkName(), details.toString());
            delegate.didTrackImpression(impression);
            delegate.didTrackImpressionData(impression);
        }
    }

    private static AdImpressionDetails lastImpressionDetails(Context context, String key) {
        // getString returns the null default when the key was never written, and that makes the
        // method return null.
        String json = context.getSharedPreferences(IMPRESSIONS_PREFS, Context.MODE_PRIVATE).getString(key, null);
        return json != null ? new AdImpressionDetails(json) : null;
    }

    public static AdImpressionDetails getLastFullScreenImpressionDetails(Context context) {
        return lastImpressionDetails(context, LAST_FULL_SCREEN_IMPRESSION);
    }

    /**
     * A rewarded ad's credit: kept until it is processed, and handed to the AdsDelegate.
     */
    static void processCredit(Context context, IncentivizedCredit credit) {
        // The credit is saved before the delegate hears of it. It stays pending in storage until
        // onProcessedCredit removes it, even if no delegate is set.
        PendingCreditStorage.getSharedStorage(context).saveCredit(credit);
        AdsDelegate delegate = sAdsDelegate;
        if (delegate != null) {
            delegate.processCredit(credit);
        }
    }

    /**
     * Loads the custom content slot's contents for the delegate.
     */
    public static void loadCustomContent(Activity activity, CustomContentDelegate delegate, String adSlotName) {
        // sRemoteService is set only by start. Before that, the delegate's failure callback runs
        // at once with this message and nothing is loaded.
        if (sRemoteService == null) {
            delegate.onFailedToLoadCustomContent(adSlotName, "The ads SDK has not started");
            return;
        }
        new CustomContentController(activity, adSlotName, delegate, sReportService)
                .load(sRemoteService, sZadeContext.getUserContext().getActiveParameters());
    }

    /**
     * Asks the ad engine to validate the credit (rewardedAdComplete). The listener hears the reward,
     * or the error; a call that does not reach the ad engine is tried up to
     * RewardGrantVerificationCall.RETRY_LIMIT times.
     */
    public static void completeActivity(final Activity activity, final IncentivizedCredit credit, final CompleteActivityListener listener) {
        // Attempts are counted from 1. The private overload adds one on each retry.
        completeActivity(activity, credit, listener, 1);
    }

    private static void completeActivity(final Activity activity, final IncentivizedCredit credit,
                                         final CompleteActivityListener listener, final int attempt) {
        RewardGrantVerificationCall call = new RewardGrantVerificationCall(activity, credit, null);
        // The token is read again on every attempt, so a retry uses whatever token is current at
        // that moment.
        call.setToken(ZapAnonymousAuthorization.getApiToken());
        call.execute(new CompletionBlock<RewardGrantVerificationResult>() {
            @Override
            public void onComplete(RewardGrantVerificationResult result) {
                if (result.isSuccess()) {
                    listener.onCompleteActivitySuccess(result.getReward());
                } else if (ApiResult.HTTP_ERROR.equals(result.getErrorType()) && attempt < RewardGrantVerificationCall.RETRY_LIMIT) {
                    completeActivity(activity, credit, listener, attempt + 1);
                } else {
                    listener.onCompleteActivityFailure(result.getErrorType(), result.getErrorMessage());
                }
            }
        });
    }

    /**
     * The game has given the credit's reward: it is no longer pending.
     */
    public static void onProcessedCredit(IncentivizedCredit credit) {
        // Before start, sActivity is null, so the credit stays in storage.
        Activity activity = sActivity;
        if (activity != null) {
            PendingCreditStorage.getSharedStorage(activity).removeCredit(credit);
        }
    }

    public static MeldelixAdsManager getInstance() {
        return INSTANCE;
    }

    public static String version() {
        return ZAPConstants.ClientVersion;
    }

    public static synchronized boolean wasStarted() {
        return sStarted;
    }

    /**
     * Starts nothing without an activity, a provider or an app id, or when already started.
     */
    public static synchronized void start(Activity activity, ZadeContext zadeContext, AnonymousAuthorizationProvider authProvider,
                                          String appId, int clientId, AdsDelegate adsDelegate, ClientConfigOptions options,
                                          String unityVersion, String appVersion) {
        // Returns silently, with no delegate callback, when an argument is missing or the SDK has
        // already started.
        if (activity == null || authProvider == null || appId == null || sStarted) {
            return;
        }
        // The flag is set before the asynchronous login, so a second start made while login runs
        // returns at the guard. It also stays set when login fails.
        sStarted = true;
        sActivity = activity;
        if (zadeContext != null) {
            sZadeContext = zadeContext;
        }
        sClientParameters = new ClientParameters(appId, clientId);
        // Null options are replaced by defaults, so sOptions is non-null whenever sStarted is
        // true, and startStandInAdLoad relies on that.
        sOptions = options != null ? options : new ClientConfigOptions();
        sAdsDelegate = adsDelegate;
        sAuthManager = new AuthManager(authProvider);
        sReportService = new AdReportService(AdLocalStorage.getSharedStorage(activity));
        sRemoteService = new AdRemoteService(activity, sAuthManager, clientId);
        // Built once here and captured by the callback, so the assignment fetch sends the app and
        // Unity versions given to start.
        final Map<String, String> gameAttributes = new HashMap<>();
        gameAttributes.put(EOSConstants.VERSION_TEXT, appVersion);
        gameAttributes.put("unityVersion", unityVersion);
        sAuthManager.start(activity, false, new AbstractAuthCallback() {
            @Override
            public void onSuccess(AnonymousSession session) {
                // The delegate field is read when the callback runs, not when start ran.
                if (sAdsDelegate != null) {
                    sAdsDelegate.sessionStartSuccessful(SESSION_SOURCE, "session started for " + session.getZid());
                }
                // Assignments are fetched only after login succeeds. On error, none of the later
                // parts start.
                fetchAssignments(session, gameAttributes);
            }

            @Override
            public void onError(String errorMessage) {
                if (sAdsDelegate != null) {
                    sAdsDelegate.sessionStartFailure(SESSION_SOURCE, errorMessage);
                }
            }
        });
    }

    /**
     * Built fresh on each fetch from the platform's Build values and the default Locale at that
     * time. For example, the locale "en_US" gives the country "US".
     */
    private static Map<String, String> deviceAttributes() {
        Map<String, String> attributes = new HashMap<>();
        attributes.put(EOSConstants.OS_TEXT, EOSConstants.ANDROID_TEXT);
        attributes.put(EOSConstants.OS_VERSION_TEXT, Build.VERSION.RELEASE);
        attributes.put(EOSConstants.LOCALE_TEXT, Locale.getDefault().toString());
        attributes.put(EOSConstants.MANUFACTURER_TEXT, Build.MANUFACTURER);
        attributes.put(EOSConstants.MODEL_TEXT, Build.MODEL);
        attributes.put(EOSConstants.COUNTRY_TEXT, Locale.getDefault().getCountry());
        return attributes;
    }

    private static void fetchAssignments(AnonymousSession session, Map<String, String> gameAttributes) {
        List<String> experiments = Arrays.asList(EOSConstants.CONFIG_ASSIGNMENT_KEY, EOSConstants.MEDIATOR_ASSIGNMENT_KEY,
                EOSConstants.NETWORK_INIT_ASSIGNMENT_KEY, EOSConstants.BANNER_ASSIGNMENT_KEY);
        new FetchAssignmentsCall(session.getApiToken(), sClientParameters.getAppId(), session.getZid(),
                sClientParameters.getClientId(), gameAttributes, deviceAttributes(), experiments)
                .execute(new CompletionBlock<FetchAssignmentsResult>() {
                    @Override
                    public void onComplete(FetchAssignmentsResult result) {
                        // A failed fetch is only logged. startParts still runs with whatever
                        // assignments the result holds, and the settings fall back to their
                        // defaults when keys are missing.
                        if (!result.isSuccess()) {
                            AdLog.w(LOG_TAG, "EOS assignments failed, using defaults: " + result.getErrorMessage());
                        }
                        startParts(result.getAssignments(), session);
                    }
                });
    }

    /**
     * The parts that the assignments configure.
     */
    private static synchronized void startParts(Map<String, EOSAssignment> assignments, AnonymousSession session) {
        // The assignments are stored first, so getEOSAssignments and useBlockingUiThread see them
        // from here on.
        sAssignments = assignments;
        EOSAssignment config = assignments.get(EOSConstants.CONFIG_ASSIGNMENT_KEY);
        sConfiguration = new AdConfiguration(config);
        // False when zade_config is missing or lacks the variable. parseBoolean ignores case, so
        // "TRUE" gives true and any other text gives false.
        memoryFeatureEnabled = config != null && Boolean.parseBoolean(config.getVariable(MEMORY_FEATURE_KEY, "false"));

        EOSAssignment networkInit = assignments.get(EOSConstants.NETWORK_INIT_ASSIGNMENT_KEY);
        // A missing or disabled assignment leaves sNetworkInit as it was, empty unless set
        // earlier.
        if (networkInit != null && networkInit.eosAssignmentEnabled()) {
            JSONObject json = EOSAssignment.getJsonFromKey(networkInit, EOSConstants.JSON_VARIABLE,
                    EOSConstants.NETWORK_INIT_DEFAULT_JSON, sReportService, new AdValidation());
            sNetworkInit = json != null ? json : new JSONObject();
        }

        // Runs after sConfiguration and sNetworkInit are set. If startStandInAdLoad already
        // started a mediator, this one is ignored.
        startMediator(mediatorContext(assignments.get(EOSConstants.MEDIATOR_ASSIGNMENT_KEY)));

        // Reads sNetworkInit, so it depends on the network init step above having run first.
        if (getIsISAdQualityEnabled()) {
            sAdQualityAdapter = new ISAdQualityAdapter();
            sAdQualityAdapter.start(sActivity, sReportService);
        }

        ConfigHelper.checkConfigWithToken(sActivity, session.getApiToken(), 0);

        // Each startParts run starts a new thread, and the uploader works on that thread's looper.
        HandlerThread uploaderThread = new HandlerThread("AdEventUploader");
        uploaderThread.start();
        sUploader = new AdEventUploader(sRemoteService, AdLocalStorage.getSharedStorage(sActivity), sConfiguration,
                uploaderThread.getLooper());
        // Applies a pause that came before the uploader existed. Without this, events would upload
        // during a pause.
        if (sPaused) {
            sUploader.pause();
        }
        sUploader.sendEventsImmediately();
    }

    /**
     * The mediator that the zade_mediator assignment names, with its context, or else the default
     * type with an empty context.
     */
    private static MediatorContext mediatorContext(EOSAssignment assignment) {
        // Example: an enabled assignment naming an unknown mediator keeps the default type but
        // still reads its context JSON. A disabled or missing assignment gives the default type
        // with an empty JSON object.
        MediatorType type = sDefaultMediatorType;
        JSONObject context = null;
        if (assignment != null && assignment.eosAssignmentEnabled()) {
            MediatorType assigned = MediatorType.findByStringValue(assignment.getVariable(EOSConstants.MEDIATOR_VARIABLE_KEY));
            if (assigned != null) {
                type = assigned;
            }
            context = EOSAssignment.getJsonFromKey(assignment, EOSConstants.CONTEXT_KEY,
                    EOSConstants.MEDIATOR_DEFAULT_CONTEXT, sReportService, new AdValidation());
        }
        context = context != null ? context : new JSONObject();
        // The Helium app id and signature are added whenever an assignment exists and the
        // resulting type is Helium. That includes a disabled assignment when the default type is
        // Helium.
        if (assignment != null && type.isHelium()) {
            try {
                context.put(EOSConstants.HELIUM_APP_ID, assignment.getVariable(EOSConstants.HELIUM_APP_ID));
                context.put(EOSConstants.HELIUM_APP_SIGNATURE, assignment.getVariable(EOSConstants.HELIUM_APP_SIGNATURE));
            } catch (JSONException e) {
                AdLog.e(LOG_TAG, "Failure adding the Helium app to the mediator context", e);
            }
        }
        return new MediatorContext(type, context);
    }

    private static void startMediator(MediatorContext context) {
        // Only one mediator is created per process. Any later call, with any context, is ignored.
        if (sMediator != null) {
            return;
        }
        MediatorType type = context.getMediatorType();
        // AdMob and Helium get their own mediators. Every other type, GAM included, gets
        // GAMMediator.
        sMediator = type.isAdMob() ? new AdMobMediator() : type.isHelium() ? new HeliumMediator() : new GAMMediator();
        // initialize is given the activity, delegate and context before the network SDKs are
        // pre-initialized and the mediator's SDK is started.
        sMediator.initialize(sActivity, sAdsDelegate, sReportService, context);
        sMediator.preInitializeNetworkSdks();
        sMediator.initializeSdkIfNecessary();
    }

    /**
     * With the stand-in ad load option on, starts the default mediator now, so that ads can load
     * before the session and the assignments are there.
     */
    public static synchronized void startStandInAdLoad(Activity activity, AdsDelegate adsDelegate) {
        // The sStarted check comes first, so sOptions, which is null before start, is never read
        // then.
        if (!sStarted || !sOptions.isStandInAdLoadEnabled()) {
            return;
        }
        // A delegate already set by start is kept, and the given one is used only when start had
        // none.
        if (sAdsDelegate == null) {
            sAdsDelegate = adsDelegate;
        }
        // Uses the default type and an empty context. Because startMediator runs once, the
        // zade_mediator assignment has no effect once this has run.
        startMediator(new MediatorContext(sDefaultMediatorType, new JSONObject()));
    }

    public static synchronized void pause(Context context) {
        // The flag is set even when no uploader exists yet, so startParts can apply it later.
        sPaused = true;
        if (sUploader != null) {
            sUploader.pause();
        }
    }

    public static synchronized void resume(Context context) {
        sPaused = false;
        if (sUploader != null) {
            sUploader.resume();
        }
    }

    public static synchronized boolean isPaused() {
        return sPaused;
    }

    public static MeldelixPrivacyPolicy getPrivacyPolicy() {
        return MeldelixMediationSettingsManager.getInstance().getPrivacyPolicy();
    }

    public static synchronized AdsNetworkInfo getAdsNetworkInfo() {
        return sMediator != null ? sMediator.getAdsNetworkInfo() : null;
    }

    /**
     * The player's assignments as JSON, experiment to variant; null before they arrive.
     */
    public static synchronized String getEOSAssignments() {
        // Null both before startParts and when the fetch returned no assignments.
        if (sAssignments.isEmpty()) {
            return null;
        }
        JSONObject assignments = new JSONObject();
        for (EOSAssignment assignment : sAssignments.values()) {
            try {
                // Assignments that share an experiment name overwrite each other, and the last one
                // in map order wins.
                assignments.put(assignment.getExperiment(), assignment.getVariant());
            } catch (JSONException e) {
                AdLog.e(LOG_TAG, "Failure adding assignment " + assignment.getExperiment(), e);
            }
        }
        return assignments.toString();
    }

    public static ZadeAppLoadId.ValidationResult setAppLoadId(long appLoadId) {
        return ZadeAppLoadId.INSTANCE.set(appLoadId);
    }

    /**
     * The mediator for a start that has not chosen one yet.
     */
    public static synchronized void setDefaultMediator(MediatorType mediatorType) {
        // Affects only later calls to mediatorContext, startStandInAdLoad and getMediatorType. A
        // mediator that already runs keeps its type.
        sDefaultMediatorType = mediatorType;
    }

    public static synchronized void setMemoryThreshold(long memoryThreshold) {
        sMemoryThreshold = memoryThreshold;
    }

    public static synchronized long getMemoryThreshold() {
        return sMemoryThreshold;
    }

    public static synchronized void setMemoryThresholdEnabled(boolean enabled) {
        sMemoryThresholdEnabled = enabled;
    }

    public static synchronized boolean isMemoryThresholdEnabled() {
        return sMemoryThresholdEnabled;
    }

    public static synchronized void setTrackCallback(TrackCallback trackCallback) {
        sTrackCallback = trackCallback;
    }

    static void track(AdEvent event) {
        TrackCallback callback = sTrackCallback;
        if (callback != null) {
            callback.track(event);
        }
    }

    public static ZadeContext getZadeContext() {
        return sZadeContext;
    }

    public static synchronized boolean getIsISAdQualityEnabled() {
        // False while sNetworkInit lacks the key or holds a non-boolean value there.
        return sNetworkInit.optBoolean(EOSConstants.NETWORK_INIT_ISADQUALITY_KEY, false);
    }

    public static synchronized AdQualityAdapter getAdQualityAdapter() {
        return sAdQualityAdapter;
    }

    public ClientParameters getClientParameters() {
        return sClientParameters;
    }

    public String getAlternatePlayerId() {
        return sZadeContext.getUserContext().getAlternatePlayerId();
    }

    /**
     * The networks whose start the zade_network_init assignment disables.
     */
    public synchronized List<String> getNetworkDisableList() {
        List<String> networks = new ArrayList<>();
        // optJSONArray returns null when the key is missing or is not an array, and the loop
        // condition then yields an empty list.
        JSONArray disabled = sNetworkInit.optJSONArray(DISABLED_NETWORKS_KEY);
        for (int i = 0; disabled != null && i < disabled.length(); i++) {
            // optString turns non-string elements into their text, so the number 5 becomes "5".
            networks.add(disabled.optString(i));
        }
        return networks;
    }

    /**
     * Whether Unity's calls wait for their work on the UI thread, from the zade_config assignment;
     * they do not by default.
     */
    public synchronized boolean useBlockingUiThread() {
        EOSAssignment config = sAssignments.get(EOSConstants.CONFIG_ASSIGNMENT_KEY);
        // Reads the stored assignments at each call, so this is false before startParts and
        // whenever zade_config lacks the variable.
        return config != null && Boolean.parseBoolean(config.getVariable(EOSConstants.USE_BLOCKING_UI_THREAD_ENABLED_KEY, "false"));
    }
}
