/*
 * Bridges a Unity game to the native ads SDK through static entry points. These create, show, hide
 * and destroy banner, DAP, interstitial, prestitial and rewarded ads, manage custom-content line
 * items and track rewarded credits. Work that touches views is wrapped in a Runnable or Callable
 * and sent through runTask or waitForRunOnUiThread to the UI thread of sSharedHelper, which only
 * start creates, so start must run before those helpers. Results go back to Unity either as
 * returned strings (JSON or delimited text) or later through UnitySendMessage on a small thread
 * pool. Shared static state holds pending credits by impression id, custom content by line item
 * id, and the live custom-content delegates.
 */
package com.meldelix.sdk.mobileads.unity;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.meldelix.sdk.mobileads.AdImpressionDetails;
import com.meldelix.sdk.mobileads.AdTargetingValue;
import com.meldelix.sdk.mobileads.AdsNetworkInfo;
import com.meldelix.sdk.mobileads.BannerView;
import com.meldelix.sdk.mobileads.BaseBannerView;
import com.meldelix.sdk.mobileads.BrandedHudIcon;
import com.meldelix.sdk.mobileads.DAPView;
import com.meldelix.sdk.mobileads.InterstitialAd;
import com.meldelix.sdk.mobileads.LoadedAdDetails;
import com.meldelix.sdk.mobileads.PrestitialAd;
import com.meldelix.sdk.mobileads.RewardedAd;
import com.meldelix.sdk.mobileads.MeldelixAdsManager;
import com.meldelix.sdk.mobileads.MeldelixPrivacyPolicy;
import com.meldelix.sdk.mobileads.adengine.AdEngineMethodCall;
import com.meldelix.sdk.mobileads.adengine.CompleteActivityListener;
import com.meldelix.sdk.mobileads.auth.AnonymousAuthorizationProvider;
import com.meldelix.sdk.mobileads.auth.ZapAnonymousAuthorization;
import com.meldelix.sdk.mobileads.config.ClientConfigOptions;
import com.meldelix.sdk.mobileads.config.UserContext;
import com.meldelix.sdk.mobileads.config.ZadeContext;
import com.meldelix.sdk.mobileads.customcontent.CustomContent;
import com.meldelix.sdk.mobileads.customcontent.CustomContentDelegate;
import com.meldelix.sdk.mobileads.mediator.MediatorType;
import com.meldelix.sdk.mobileads.model.AdEvent;
import com.meldelix.sdk.mobileads.model.IncentivizedCredit;
import com.meldelix.sdk.mobileads.model.IncentivizedReward;
import com.meldelix.sdk.mobileads.util.AdLog;
import com.meldelix.sdk.mobileads.util.ZadeAppLoadId;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityHelper extends UnityPlayerActivity implements UnityNativeInterface {
  /**
   * Milliseconds a caller waits for banner UI work in blocking mode; when the wait runs out it
   * returns null, while the posted task may still run later.
   */
  private static final long BANNER_WAIT_TIMEOUT = 300L;
  private static final String COLON = ":";
  private static final long DAP_WAIT_TIMEOUT = 300L;
  /**
   * Zero makes waitForRunOnUiThread call get() with no time limit.
   */
  private static final long DO_NOT_TIMEOUT = 0L;
  private static final String PRODUCTION = "production";
  private static final String SEMICOLON = ";";
  private static final String SERIALIZED_HEIGHT_KEY = "Height";
  private static final String SERIALIZED_WIDTH_KEY = "Width";
  private static final String STAGING = "staging";
  private static final String TAG = "UnityHelper";
  private static final String MeldelixMobileAdsObject = "MeldelixMobileAdsObject";
  private static final MediatorType DEFAULT_MEDIATOR_TYPE = MediatorType.GAM;
  /**
   * Activity whose runOnUiThread carries nearly all dispatch; it is assigned only inside start's
   * task, so it stays null until that task has run.
   */
  private static UnityHelper sSharedHelper = null;
  /**
   * Credits saved by saveCredit and read by validateCredit and notifyCreditProcessed, keyed by
   * impression id; a concurrent map, so calls from different threads need no extra locking.
   */
  private static Map<String, IncentivizedCredit> sCreditMap = new ConcurrentHashMap<>();
  /**
   * Five fixed threads deliver UnitySendMessage calls, so the caller never waits on delivery;
   * messages handed to different threads can arrive in any order.
   */
  private static ThreadPoolExecutor threadPoolExecutor = (ThreadPoolExecutor)Executors.newFixedThreadPool(5);
  /**
   * Created lazily by addToCustomContentHashMapAndReturnMessage; the track and destroy helpers
   * look content up here by line item id.
   */
  public static Hashtable<Long, CustomContent> sCustomContentLineItemMap = null;
  /**
   * Keeps each delegate from createCustomContentLoader reachable until destroyCustomContentLoader
   * removes it.
   */
  public static ArrayList<CustomContentDelegate> customContentDelegateArrayList = null;
  /**
   * Set by start and reused by startStandInAdLoad.
   */
  public static UnityAdsDelegate adsDelegate = null;

  public static void addCustomTargetingParameterToUserContext(UserContext context, String key, String value) {
    context.addCustomTargetingParameter(key, new AdTargetingValue(value));
  }

  /**
   * Stores each content under its line item id, replacing any earlier entry with the same id, and
   * returns records of id:slot:base64Payload joined by "|". For example, items 12 on slot "a" and
   * 34 on slot "b" give "12:a:<payload>|34:b:<payload>". An empty list returns "".
   */
  public static String addToCustomContentHashMapAndReturnMessage(List<CustomContent> customContents) {
    StringBuilder builder = new StringBuilder();
    if (sCustomContentLineItemMap == null) {
      sCustomContentLineItemMap = new Hashtable<>();
    }

    for (CustomContent custom : customContents) {
      sCustomContentLineItemMap.put(custom.getLineItemID(), custom);
      byte[] b64 = null;

      try {
        // Base64.DEFAULT wraps long output with line breaks and ends it with a newline, so the
        // payload field can hold newline characters.
        b64 = Base64.encode(custom.getJsonPayload().toString().getBytes("UTF-8"), Base64.DEFAULT);
      } catch (UnsupportedEncodingException e) {
        AdLog.e(TAG, "Base64 encoding JSON payload failed due to Unsupported Encoding Exception");
      }
      // Once any record has been written, a "|" separator goes before the next one, while the
      // first record is written bare.
      if (builder.length() != 0) {
        builder.append("|");
      }
      builder.append(custom.getLineItemID());
      builder.append(COLON);
      builder.append(custom.getAdSlotName());
      builder.append(COLON);
      builder.append(new String(b64));
    }

    return builder.toString();
  }

  /**
   * Returns {"Width":w,"Height":h} in pixels; for example, 320 by 50 dp on a screen of density 2.0
   * gives {"Width":640,"Height":100}.
   */
  public static String convertAdWidthAndHeightInDpToPixels(Context context, int widthInDp, int heightInDp) throws JSONException {
    JSONObject object = new JSONObject();
    object.put(SERIALIZED_WIDTH_KEY, convertDpToPixels(context, widthInDp));
    object.put(SERIALIZED_HEIGHT_KEY, convertDpToPixels(context, heightInDp));
    return object.toString();
  }

  private static int convertDpToPixels(Context context, int lengthInDp) {
    // The value is dp times density, and the int cast truncates: 50 dp at 1.5 gives 75, and 33 dp
    // at 1.33 gives 43.89, which becomes 43.
    return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, lengthInDp, context.getResources().getDisplayMetrics());
  }

  /**
   * Builds the banner on the UI thread, wraps and places it, attaches the Unity delegate and
   * leaves it invisible until showBannerAd. The caller blocks for up to BANNER_WAIT_TIMEOUT ms,
   * and a timeout or an exception in the task returns null.
   */
  public static BannerView createBannerView(final Context context, final String slotName, final int x, final int y, final int adWidth, final int adHeight) {
    Callable<BannerView> cTask = new Callable<BannerView>() {
      public BannerView call() throws Exception {

        BannerView bannerView = MeldelixAdsManager.createBannerView((Activity)context, slotName, adWidth, adHeight);
        // Width and height are converted from dp to pixels inside this call, but x and y pass
        // through unchanged as pixel margins.
        updateBannerParentLayoutToBannerSizeAndPosition(context, bannerView, x, y, adWidth, adHeight);
        bannerView.setDelegate(new UnityBannerAdDelegate(bannerView, MeldelixMobileAdsObject));
        bannerView.setVisibility(FrameLayout.INVISIBLE);
        return bannerView;
      }
    };
    // If this is called on the UI thread, runOnUiThread runs the task inline, so the wait ends at
    // once instead of blocking that thread against itself.
    return waitForRunOnUiThread(sSharedHelper, cTask, BANNER_WAIT_TIMEOUT);
  }


  /**
   * Creates the delegate on the UI thread and registers it in the shared list, waiting with no
   * time limit; any failure in the task returns null.
   */
  public static UnityCustomContentDelegate createCustomContentLoader() {
    Callable<UnityCustomContentDelegate> task = new Callable<UnityCustomContentDelegate>() {
      public UnityCustomContentDelegate call() throws Exception {
        if (UnityHelper.customContentDelegateArrayList == null) {
          UnityHelper.customContentDelegateArrayList = new ArrayList<>();
        }

        UnityCustomContentDelegate delegate = new UnityCustomContentDelegate(MeldelixMobileAdsObject);
        UnityHelper.customContentDelegateArrayList.add(delegate);
        AdLog.d(TAG, "custom content delegate created");
        return delegate;
      }
    };
    return waitForRunOnUiThread(sSharedHelper, task);
  }

  /**
   * Creates the DAP view invisible and with its Unity delegate, but it gets no wrapper or position
   * until showDAP. The sizes are passed to the manager as given, with no dp conversion.
   */
  public static DAPView createDAPView(final Context context, final String slotName, final String surfaceName, final int maxAdWidth, final int maxAdHeight) {
    Callable<DAPView> task = new Callable<DAPView>() {
      public DAPView call() throws Exception {
        DAPView view = MeldelixAdsManager.createDAPView((Activity)context, slotName, surfaceName, maxAdWidth, maxAdHeight);
        view.setDelegate(new UnityDAPDelegate(view, MeldelixMobileAdsObject));
        view.setVisibility(FrameLayout.INVISIBLE);
        return view;
      }
    };
    return waitForRunOnUiThread(sSharedHelper, task, DAP_WAIT_TIMEOUT);
  }


  /**
   * A null slot returns null and creates nothing; unlike the view helpers, this runs on the
   * calling thread.
   */
  public static InterstitialAd createInterstitialAd(Context context, String slotName) {
    InterstitialAd ad = null;
    if (slotName != null) {
      ad = MeldelixAdsManager.createInterstitialAd((Activity)context, slotName);
      ad.setDelegate(new UnityInterstitialAdDelegate(ad, MeldelixMobileAdsObject));
    }

    return ad;
  }

  /**
   * Same pattern as createInterstitialAd: a null slot returns null, and the delegate is attached
   * on the calling thread.
   */
  public static PrestitialAd createPrestitialAd(Context context, String slotName) {
    PrestitialAd ad = null;
    if (slotName != null) {
      ad = MeldelixAdsManager.createPrestitialAd((Activity)context, slotName);
      ad.setDelegate(new UnityPrestitialAdDelegate(ad, MeldelixMobileAdsObject));
    }

    return ad;
  }

  /**
   * Same pattern again; the rewarded delegate is what forwards reward events to the Unity receiver
   * object.
   */
  public static RewardedAd createRewardedAd(Context context, String slotName) {

    RewardedAd ad = null;
    if (slotName != null) {
      ad = MeldelixAdsManager.createRewardedAd((Activity)context, slotName);
      ad.setDelegate(new UnityRewardedAdDelegate(ad, MeldelixMobileAdsObject));
    }

    return ad;
  }

  /**
   * Destroys the banner, then empties its RelativeLayout wrapper and detaches it from the content
   * view. After this, hide on the same banner finds no wrapper.
   */
  public static void destroyBannerAd(final BannerView bannerView) {
    if (bannerView == null) {
      return;
    }

    Runnable task = new Runnable() {
      public void run() {
        AdLog.d(TAG, "destroy Banner Ad");
        bannerView.destroy();
        // The wrapper is looked up after destroy(); if the banner has no RelativeLayout parent,
        // nothing is removed.
        RelativeLayout layout = getBannerParent(bannerView);
        if (layout != null) {
          layout.removeAllViews();
          ViewParent parent = layout.getParent();
          if (parent instanceof ViewGroup) {
              ((ViewGroup)parent).removeView(layout);
          }
        }
      }
    };
    runTask(sSharedHelper, task, BANNER_WAIT_TIMEOUT);
  }

  /**
   * Null or empty ids are skipped; any other id must parse as a decimal long to match the Long
   * keys taken from getLineItemID.
   */
  public static void destroyCustomContent(final String lineItemId) {
    Runnable task = new Runnable() {
      public void run() {
        // The map is keyed by the numeric line item id
        if (!TextUtils.isEmpty(lineItemId)) {
          UnityHelper.sCustomContentLineItemMap.remove(Long.parseLong(lineItemId));
        }
      }
    };
    runTask(sSharedHelper, task);
  }

  /**
   * Removes the delegate from the shared list by equality; a null delegate returns before any
   * dispatch.
   */
  public static void destroyCustomContentLoader(final UnityCustomContentDelegate delegate) {
    if (delegate == null) {
      return;
    }

    Runnable task = new Runnable() {
      public void run() {
        if (UnityHelper.customContentDelegateArrayList != null) {
          UnityHelper.customContentDelegateArrayList.remove(delegate);
        }

        AdLog.d(TAG, "Custom Content delegate was removed from delegate arraylist, should be GC'd");
      }
    };
    runTask(sSharedHelper, task);
  }

  /**
   * Same teardown as destroyBannerAd, applied to the DAP wrapper made by showDAP.
   */
  public static void destroyDAP(final DAPView dapView) {
    if (dapView == null) {
      return;
    }
    Runnable task = new Runnable() {
      public void run() {
        AdLog.d(TAG, "destroy DAP");
        dapView.destroy();
        RelativeLayout layout = getBannerParent(dapView);
        if (layout != null) {
          layout.removeAllViews();
          ViewParent parent = layout.getParent();
          if (parent instanceof ViewGroup) {
            ((ViewGroup)parent).removeView(layout);
          }
        }
      }
    };
    runTask(sSharedHelper, task, DAP_WAIT_TIMEOUT);
  }

  /**
   * These lifecycle and rewarded-funnel helpers run on the calling thread and do nothing for a
   * null ad.
   */
  public static void destroyInterstitialAd(InterstitialAd interstitialAd) {
    if (interstitialAd != null){
      interstitialAd.destroy();
    }
  }

  public static void destroyPrestitialAd(PrestitialAd prestitialAd) {
    if (prestitialAd != null){
      prestitialAd.destroy();
    }
  }

  public static void destroyRewardedAd(RewardedAd rewardedAd) {
    if (rewardedAd != null){
      rewardedAd.destroy();
    }
  }

  public static void didNotOfferAd(RewardedAd rewardedAd) {
    if (rewardedAd != null){
      rewardedAd.didNotOfferAd();
    }
  }

  public static void didPrompt(RewardedAd rewardedAd) {
    // The overloads without a surface name pass null as the surface.
    didPrompt(rewardedAd, null);
  }

  public static void didPrompt(RewardedAd rewardedAd, String surfaceName) {

    if (rewardedAd != null){
      rewardedAd.didPrompt(surfaceName);
    }
  }

  public static void didPromptAccept(RewardedAd rewardedAd) {
    didPromptAccept(rewardedAd, null);
  }

  public static void didPromptAccept(RewardedAd rewardedAd, String surfaceName) {
    if (rewardedAd != null) {
      rewardedAd.didPromptAccept(surfaceName);
    }

  }

  public static void didSurface(RewardedAd rewardedAd) {
    didSurface(rewardedAd, null);
  }

  public static void didSurface(RewardedAd rewardedAd, String surfaceName) {
    if (rewardedAd != null){
      rewardedAd.didSurface(surfaceName);
    }
  }

  public static void didSurfaceClick(RewardedAd rewardedAd) {
    didSurfaceClick(rewardedAd, null);
  }

  public static void didSurfaceClick(RewardedAd rewardedAd, String surfaceName) {
    if (rewardedAd != null){
      rewardedAd.didSurfaceClick(surfaceName);
    }
  }

  public static void enableLog(boolean enabled) {
    AdLog.setEnabled(enabled);
  }

  public static void enableMemoryLog(boolean enabled) {
    AdLog.setMemoryLogEnabled(enabled);
  }

  public static void enableMemoryThreshold(boolean enabled) {
    MeldelixAdsManager.setMemoryThresholdEnabled(enabled);
  }

  /**
   * Builds JSON with mediator, initializationDuration, networks and eosAssignments, leaving out
   * each key whose value is null, so no info gives "{}". Networks are flattened in map iteration
   * order, so {a=1, b=2} becomes "a:1;b:2;".
   */
  public static String getAdsNetworkInfo() {
    String initializationDuration = "";
    String networksString = "";
    JSONObject object = new JSONObject();
    AdsNetworkInfo adsNetworkInfo = MeldelixAdsManager.getAdsNetworkInfo();

    try {
      if (adsNetworkInfo != null) {
        String mediator = adsNetworkInfo.getMediator();
        initializationDuration = adsNetworkInfo.getInitializationDuration();
        Map<String, String> networks = adsNetworkInfo.getNetworks();
        if (mediator != null) {
          object.put(AdsNetworkInfo.MEDIATOR, mediator);
        }

        if (initializationDuration != null) {
          object.put(AdsNetworkInfo.INITIALIZATION_DURATION, initializationDuration);
        }

        if (networks != null) {
          for (Map.Entry<String, String> entry : networks.entrySet()) {
            // Each entry adds "key:value;", so the string keeps a trailing semicolon.
            networksString = networksString + entry.getKey() + COLON + entry.getValue() + SEMICOLON;
          }

          object.put(AdsNetworkInfo.NETWORKS, networksString);
        }
      }

      String eosAssignments = MeldelixAdsManager.getEOSAssignments();
      if (eosAssignments != null) {
        object.put(AdsNetworkInfo.EOS_ASSIGNMENTS, eosAssignments);
      }
    } catch (JSONException e) {
      // A JSON failure is only logged; the keys added so far are still returned.
      Log.w(TAG, "Failure creating JSON for AdsNetworkInfo", e);
    }

    return object.toString();
  }

  public static String getAnonymousZid() {
    return ZapAnonymousAuthorization.getAnonymousZid();
  }

  /**
   * Returns the RelativeLayout wrapper made by setupView, or null when the view has no parent or
   * its parent is of another type.
   */
  private static RelativeLayout getBannerParent(BaseBannerView baseBannerView) {
    ViewParent parent = baseBannerView.getParent();
    return (parent instanceof RelativeLayout)?(RelativeLayout)parent:null;
  }

  public static String getBrandedHudIcon(InterstitialAd interstitialAd) {
    // A null ad and a null icon both give null; otherwise the icon's toString is passed on as its
    // JSON text.
    return interstitialAd != null?getBrandedHudIconJsonString(interstitialAd.getBrandedHudIcon()):null;
  }

  public static String getBrandedHudIcon(RewardedAd rewardedAd) {
    return rewardedAd != null?getBrandedHudIconJsonString(rewardedAd.getBrandedHudIcon()):null;
  }

  public static String getBrandedHudIconJsonString(BrandedHudIcon brandedHudIcon) {
    return brandedHudIcon != null ? brandedHudIcon.toString():null;
  }

  public static String getLastBannerImpressionDetails(Context context) {
    AdImpressionDetails details = MeldelixAdsManager.getLastBannerImpressionDetails(context);
    // Returns "" instead of null when no impression is recorded, so Unity always gets a string.
    return details == null ? "" : details.toString();
  }

  public static String getLastFullScreenImpressionDetails(Context context) {
    AdImpressionDetails details = MeldelixAdsManager.getLastFullScreenImpressionDetails(context);
    return details == null ? "" : details.toString();
  }

  public static String getOfferImageURL(InterstitialAd interstitialAd) {
    return interstitialAd != null ? interstitialAd.offerImageUrl():null;
  }

  public static String getOfferImageURL(RewardedAd rewardedAd) {
    return rewardedAd != null ? rewardedAd.offerImageUrl():null;
  }

  public static String getPlayerId(Context context) {
    return ZapAnonymousAuthorization.getPlayerId(context);
  }

  /**
   * Four keys: the GDPR and CCPA consent flags, whether GDPR applies, and the GDPR timestamp; the
   * method relies on getPrivacyPolicy returning a policy object.
   */
  public static String getPrivacyPolicy() {
    JSONObject object = new JSONObject();
    MeldelixPrivacyPolicy privacyPolicy = MeldelixAdsManager.getPrivacyPolicy();

    try {
      object.put("gdprConsent", privacyPolicy.isPlayerGDPRConsent());
      object.put("ccpaConsent", privacyPolicy.isPlayerCCPAConsent());
      object.put("isSubjectToGDPR", privacyPolicy.isSubjectToGDPR());
      object.put("timestamp", privacyPolicy.getGDPRTimestamp());
    } catch (JSONException e) {
      Log.w(TAG, "Failure creating JSON for PrivacyConsent", e);
    }

    return object.toString();
  }

  public static Activity getSharedHelper() {
    return sSharedHelper;
  }

  /**
   * Tells the banner it is hidden, then sets its wrapper to GONE so it takes no layout space. This
   * relies on the wrapper existing, which holds between createBannerView and destroyBannerAd.
   */
  public static void hide(final BannerView bannerView) {
    if (bannerView == null) {
      return;
    }

    Runnable task = new Runnable() {
      public void run() {
        AdLog.d(TAG, "hide Banner Ad");
        bannerView.onViewHidden();
        UnityHelper.getBannerParent(bannerView).setVisibility(FrameLayout.GONE);
      }
    };
    runTask(sSharedHelper, task, BANNER_WAIT_TIMEOUT);
  }

  /**
   * The DAP wrapper exists only after showDAP has run once and before destroyDAP; before that
   * hideDAP only tells the view that it is hidden.
   */
  public static void hideDAP(final DAPView dapView) {
    if (dapView == null) {
      return;
    }

    Runnable task = new Runnable() {
      public void run() {
        AdLog.d(TAG, "hide DAP");
        dapView.onViewHidden();
        RelativeLayout layout = UnityHelper.getBannerParent(dapView);
        if (layout != null) {
          layout.setVisibility(FrameLayout.GONE);
        }
      }
    };
    runTask(sSharedHelper, task, DAP_WAIT_TIMEOUT);
  }

  public static boolean isInterstitialAdAvailable(InterstitialAd interstitialAd) {
    // These availability checks read false for a null ad instead of throwing.
    return interstitialAd != null && interstitialAd.isAvailable();
  }

  public static boolean isPaused() {
    return MeldelixAdsManager.isPaused();
  }

  public static boolean isPrestitialAdAvailable(PrestitialAd prestitialAd) {
    return prestitialAd != null && prestitialAd.isAvailable();
  }

  public static boolean isRewardedAdAvailable(RewardedAd rewardedAd) {
    return rewardedAd != null && rewardedAd.isAvailable();
  }

  public static boolean isStarted() {
    return MeldelixAdsManager.wasStarted();
  }

  /**
   * Starts a custom-content load on the UI thread; results come back through the delegate, not a
   * return value.
   */
  public static void loadCustomContent(final Context context, final UnityCustomContentDelegate delegate, final String slotName) {
    Runnable task = new Runnable() {
      public void run() {
        MeldelixAdsManager.loadCustomContent((Activity)context, delegate, slotName);
        AdLog.d(TAG, "load custom content called");
      }
    };
    runTask(sSharedHelper, task);
  }

  /**
   * Reports a saved credit as processed and forgets it. An unknown or already-processed id finds
   * nothing, so a repeated call does nothing.
   */
  public static void notifyCreditProcessed(String impressionId) {
    if (TextUtils.isEmpty(impressionId)) {
      Log.i(TAG, "notifyCreditProcessed(), impressionId is empty");
    } else {
      IncentivizedCredit credit = sCreditMap.get(impressionId);
      if (credit != null) {
        MeldelixAdsManager.onProcessedCredit(credit);
        sCreditMap.remove(impressionId);
      }

    }
  }

  /**
   * pause and resume go through runTask, so whether the caller waits depends on the blocking
   * setting.
   */
  public static void pause(final Context context) {
    Runnable task = new Runnable() {
      public void run() {
        MeldelixAdsManager.pause(context);
      }
    };
    runTask(sSharedHelper, task);
  }

  public static void precacheInterstitialAd(InterstitialAd interstitialAd) {
    if (interstitialAd != null){
      interstitialAd.precache();
    }
  }

  public static void precachePrestitialAd(PrestitialAd prestitialAd) {
    if (prestitialAd != null){
      prestitialAd.precache();
    }
  }

  public static void precacheRewardedAd(RewardedAd rewardedAd) {
    if (rewardedAd != null){
      rewardedAd.precache();
    }
  }

  public static void resume(final Context context) {
    Runnable task = new Runnable() {
      public void run() {
        MeldelixAdsManager.resume(context);
      }
    };
    runTask(sSharedHelper, task);
  }

  /**
   * Activity.runOnUiThread runs the runnable at once when already on the UI thread; otherwise it
   * queues it.
   */
  public static void runOnUiThread(Activity activity, Runnable runnable) {
    activity.runOnUiThread(runnable);
  }

  /**
   * In blocking mode this overload waits with no time limit.
   */
  private static void runTask(Activity activity, Runnable runnable) {
    runTask(activity, runnable, DO_NOT_TIMEOUT);
  }

  /**
   * The manager's useBlockingUiThread setting decides for each call whether the caller waits for
   * the UI work, bounded by timeoutInMs with 0 meaning no bound, or returns right after posting
   * it.
   */
  private static void runTask(Activity activity, Runnable runnable, long timeoutInMs) {
    if (MeldelixAdsManager.getInstance().useBlockingUiThread()) {
      waitForRunOnUiThread(activity, runnable, timeoutInMs);
    } else {
      runOnUiThread(activity, runnable);
    }
  }

  /**
   * A later save with the same impression id replaces the earlier credit; an empty id is logged
   * and dropped.
   */
  public static void saveCredit(String impressionId, IncentivizedCredit credit) {
    if (TextUtils.isEmpty(impressionId)) {
      Log.i(TAG, "saveCredit(), impressionId is null");
    } else {
      sCreditMap.put(impressionId, credit);
    }

  }

  /**
   * Returns at once; a pool thread makes the Unity call later.
   */
  public static void sendMessageInBackground(final String unityObjectName, final String methodName, final String message) {
    threadPoolExecutor.execute(new Runnable() {
      public void run() {
        UnityPlayer.UnitySendMessage(unityObjectName, methodName, message);
      }
    });
  }

  /**
   * Sends a native ad's message: its view's hash code, surface, image, title, description, loaded
   * ad details and whether it is a DAP link, as JSON.
   */
  public static void sendNativeAdMessageInBackground(String unityObjectName, String methodName, int viewHashCode, String surfaceName,
                                                     String imageUrl, String title, LoadedAdDetails details, String description,
                                                     boolean isDAPLink) {
    try {
      JSONObject object = new JSONObject();
      object.put("id", viewHashCode);
      object.put("surfaceName", surfaceName);
      object.put("imageUrl", imageUrl);
      object.put("title", title);
      object.put("description", description);
      object.put("details", details != null ? details.toJSONObject() : null);
      object.put("isDAPLink", isDAPLink);
      sendMessageInBackground(unityObjectName, methodName, object.toString());
    } catch (JSONException e) {
      Log.e(TAG, "Failure creating JSON for " + methodName, e);
    }
  }

  /**
   * JSONObject.put with a null value removes the key, so null credit fields are left out of the
   * string.
   */
  public static String serializeUnityCredit(IncentivizedCredit incentivizedCredit) throws JSONException {
    JSONObject object = new JSONObject();
    object.put("impressionId", incentivizedCredit.getImpressionId());
    object.put("slotName", incentivizedCredit.getAdSlotName());
    object.put("surfaceName", incentivizedCredit.getSurfaceName());
    object.put("providerPayloadSignature", incentivizedCredit.getProviderPayloadSignature());
    object.put("providerPayload", incentivizedCredit.getProviderPayload());
    object.put("rewardClaim", incentivizedCredit.getRewardClaim());
    object.put("rewardClaimSignature", incentivizedCredit.getRewardClaimSignature());
    return object.toString();
  }

  /**
   * Shape of the OnValidationFailure payload sent by validateCredit.
   */
  private static String serializeUnityRewardErrorMsg(String impressionId, String errorCode, String errorMessage) throws JSONException {
    JSONObject object = new JSONObject();
    object.put("impressionId", impressionId);
    object.put("errorCode", errorCode);
    object.put("errorMsg", errorMessage);
    return object.toString();
  }

  /**
   * The reward sits nested under "reward" as whatever toJson returns.
   */
  private static String serializeUnityRewardMsg(String impressionId, IncentivizedReward reward) throws JSONException {
    JSONObject object = new JSONObject();
    object.put("impressionId", impressionId);
    object.put("reward", reward.toJson());
    return object.toString();
  }

  /**
   * A name that findByStringValue does not recognise gives null and changes nothing here.
   */
  public static void setDefaultMediator(String mediator) {
    MediatorType type = MediatorType.findByStringValue(mediator);
    if (type != null) {
      MeldelixAdsManager.setDefaultMediator(type);
    }

  }

  /**
   * "staging" selects plugin "adEngine-staging"; "production" and every other string select
   * "adEngine". Matching is exact and case-sensitive, and a null environment throws.
   */
  public static void setEnvironment(String environment) {
    switch(environment) {
      case STAGING:
        AdEngineMethodCall.setPluginName("adEngine-staging");
        break;
      case PRODUCTION:
        AdEngineMethodCall.setPluginName("adEngine");
        break;
      default:
        AdEngineMethodCall.setPluginName("adEngine");
    }

  }

  /**
   * Gives an existing wrapper new FrameLayout params, with x and y as top and left margins; a view
   * with no wrapper is left as it is.
   */
  private static void setFrameInternal(BaseBannerView baseBannerView, int x, int y, int width, int height) {
    RelativeLayout bannerParent = getBannerParent(baseBannerView);
    if (bannerParent != null) {
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
      params.setMargins(x, y, 0, 0);
      bannerParent.setLayoutParams(params);
    }

  }

  public static void setMemoryThresholdValue(long value) {
    MeldelixAdsManager.setMemoryThreshold(value);
  }

  public static ZadeAppLoadId.ValidationResult setZadeAppLoadId(long value) {
    return MeldelixAdsManager.setAppLoadId(value);
  }

  /**
   * Wraps the view in a RelativeLayout added to the activity's content view at x,y with the given
   * size. An existing wrapper is emptied and detached first, so repeated calls never stack
   * wrappers. The context must be an Activity.
   */
  private static RelativeLayout setupView(Context context, BaseBannerView baseBannerView, int x, int y, int width, int height) {
    RelativeLayout bannerParent = getBannerParent(baseBannerView);
    if (bannerParent == null) {
      bannerParent = new RelativeLayout(context);
    } else {
      // Emptying the wrapper frees the view from its parent; addView below would throw if the
      // child still had one.
      bannerParent.removeAllViews();
      ViewParent parent = bannerParent.getParent();
      if (parent instanceof ViewGroup) {
        ((ViewGroup)parent).removeView(bannerParent);
      }
    }

    bannerParent.addView(baseBannerView);
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
    params.setMargins(x, y, 0, 0);
    ((Activity)context).addContentView(bannerParent, params);
    // The wrapper takes the view's current visibility, so callers set visibility afterwards when
    // they need a particular state.
    bannerParent.setVisibility(baseBannerView.getVisibility());
    return bannerParent;
  }

  /**
   * Shows the wrapper, if any, and then the banner, and calls onViewShown; unlike showDAP it keeps
   * the position set at creation.
   */
  public static void showBannerAd(final BannerView bannerView) {
    if (bannerView == null) {
      return;
    }
    Runnable task = new Runnable() {
      public void run() {
        AdLog.d(TAG, "showBannerAd");
        RelativeLayout layout = UnityHelper.getBannerParent(bannerView);
        if (layout != null) {
          layout.setVisibility(FrameLayout.VISIBLE);
        }
        bannerView.setVisibility(FrameLayout.VISIBLE);
        bannerView.onViewShown();
      }
    };
    runTask(sSharedHelper, task);
  }

  /**
   * The first show builds the wrapper at the given frame and later shows only move and resize it.
   * The numbers are used as given, with no dp conversion.
   */
  public static void showDAP(final Context context, final DAPView dapView, final int x, final int y, final int width, final int height) {
    if (dapView == null) {
      return;
    }
    Runnable task = new Runnable() {
      public void run() {
        AdLog.d(TAG, "showDAP");
        RelativeLayout layout = UnityHelper.getBannerParent(dapView);
        if (layout != null) {
          UnityHelper.setFrameInternal(dapView, x, y, width, height);
        } else {
          layout = UnityHelper.setupView(context, dapView, x, y, width, height);
        }

        layout.setVisibility(FrameLayout.VISIBLE);
        dapView.setVisibility(FrameLayout.VISIBLE);
        dapView.onViewShown();
      }
    };
    runTask(sSharedHelper, task);
  }

  /**
   * The prestitial checks its own availability on the UI thread.
   */
  public static void showIfAvailable(final PrestitialAd prestitialAd) {
    if (prestitialAd == null) {
      return;
    }
    Runnable task = new Runnable() {
      public void run() {
        prestitialAd.showIfAvailable();
      }
    };
    runTask(sSharedHelper, task);
  }

  /**
   * Shows on the UI thread under the given surface name; a null ad returns before any dispatch.
   */
  public static void showInterstitialAd(final InterstitialAd interstitialAd, final String surfaceName) {

    if (interstitialAd == null) {
      return;
    }
    Runnable task = new Runnable() {
      public void run() {
        interstitialAd.show(surfaceName);
      }
    };
    runTask(sSharedHelper, task);
  }

  /**
   * The show call gets the activity passed in here, not sSharedHelper.
   */
  public static void showRewardedAd(final RewardedAd rewardedAd, final Activity activity, final String surfaceName) {
    if (rewardedAd == null) {
      return;
    }
    Runnable task = new Runnable() {
      public void run() {
        rewardedAd.show(activity, surfaceName);
      }
    };
    runTask(sSharedHelper, task);
  }

  /**
   * Runs only when context, authProvider and appId are all non-null; otherwise it does nothing.
   * The task is dispatched through the given activity because sSharedHelper does not exist yet.
   */
  public static void start(final Activity context, final ZadeContext zadeContext, final AnonymousAuthorizationProvider authProvider, final String appId, final int clientId, final ClientConfigOptions options, final String unityVersion, final String appVersion) {
    if (context != null && authProvider != null && appId != null) {

      Runnable task = new Runnable() {
        public void run() {
          sSharedHelper = new UnityHelper();
          // The track callback and ads delegate are set before the manager's start call, so they
          // are in place for anything start reports.
          MeldelixAdsManager.setTrackCallback(new UnityAdsTrackDelegate(MeldelixMobileAdsObject));
          adsDelegate = new UnityAdsDelegate(MeldelixMobileAdsObject);
          // options must be non-null; development mode turns logging on but never turns it off.
          if (options.isDevelopmentModeEnabled()) {
            AdLog.setEnabled(true);
          }
          MeldelixAdsManager.start(context, zadeContext, authProvider, appId, clientId, adsDelegate, options, unityVersion, appVersion);
        }
      };
      runTask(context, task);
    }
  }

  /**
   * Passes the adsDelegate set by start, which is still null if start's task has not run.
   */
  public static void startStandInAdLoad(final Activity context) {
    if (context == null) {
      return;
    }
    Runnable task = new Runnable() {
      public void run() {
        MeldelixAdsManager.startStandInAdLoad(context, adsDelegate);
      }
    };
    runTask(sSharedHelper, task);
  }

  /**
   * Looks the content up by its parsed id; missing content is only logged. The map must have been
   * filled by addToCustomContentHashMapAndReturnMessage.
   */
  public static void trackAndHandleClickedCustomContent(final String lineItemId, final String uri) {
    Runnable task = new Runnable() {
      public void run() {
        CustomContent customContent = UnityHelper.sCustomContentLineItemMap.get(Long.parseLong(lineItemId));
        if (customContent != null) {
          customContent.trackAndHandleClicked(uri);
          AdLog.d(TAG, "custom content tracked and handled");
        } else {
          AdLog.d(TAG, "custom content was null");
        }
      }
    };
    runTask(sSharedHelper, task);
  }

  /**
   * Same lookup as trackAndHandleClickedCustomContent, but it only records the click.
   */
  public static void trackClickedCustomContent(final String lineItemId, final String uri) {
    Runnable task = new Runnable() {
      public void run() {
        CustomContent content = UnityHelper.sCustomContentLineItemMap.get(Long.parseLong(lineItemId));
        if (content != null) {
          content.trackClicked(uri);
          AdLog.d(TAG, "custom content track clicked");
        } else {
          AdLog.d(TAG, "custom content was null");
        }

      }
    };
    runTask(sSharedHelper, task);
  }

  /**
   * Records a display for the content stored under this id.
   */
  public static void trackDisplayedCustomContent(final String lineItemId) {
    Runnable task = new Runnable() {
      public void run() {
        CustomContent custom = UnityHelper.sCustomContentLineItemMap.get(Long.parseLong(lineItemId));
        if (custom != null) {
          custom.trackDisplayed();
          AdLog.d(TAG, "custom content track displayed called");
        } else {
          AdLog.d(TAG, "custom content was null");
        }

      }
    };
    runTask(sSharedHelper, task);
  }

  /**
   * Reports the content with cause DisplayFailed and the message from the caller.
   */
  public static void trackFailedToDisplayCustomContent(final String lineItemId, final String errorMessage) {
    Runnable task = new Runnable() {
      public void run() {
        CustomContent content = UnityHelper.sCustomContentLineItemMap.get(Long.parseLong(lineItemId));
        if (content != null) {
          content.trackFailedToDisplay(AdEvent.FailedAdCause.DisplayFailed, errorMessage);
          AdLog.d(TAG, "custom content track failed to display called");
        } else {
          AdLog.d(TAG, "custom content was null");
        }
      }
    };
    runTask(sSharedHelper, task);
  }

  /**
   * Converts the dp size to pixels, then updates the existing wrapper or creates one. The wrapper
   * is then forced INVISIBLE, because setupView copies the banner's visibility, and the banner
   * must stay hidden until showBannerAd.
   */
  private static void updateBannerParentLayoutToBannerSizeAndPosition(Context context, BannerView bannerView, int x, int y, int adWidth, int adHeight) {
    RelativeLayout bannerParent = getBannerParent(bannerView);
    int pixelWidth = convertDpToPixels(context, adWidth);
    int pixelHeight = convertDpToPixels(context, adHeight);
    if (bannerParent != null) {
      setFrameInternal(bannerView, x, y, pixelWidth, pixelHeight);
    } else {
      bannerParent = setupView(context, bannerView, x, y, pixelWidth, pixelHeight);
    }
    bannerParent.setVisibility(BannerView.INVISIBLE);
  }

  /**
   * Looks up the saved credit and asks the manager to complete it. The outcome reaches Unity later
   * as OnValidationFailure with impressionId, errorCode and errorMsg, or as OnValidationSuccess
   * with impressionId and reward. The credit stays in sCreditMap until notifyCreditProcessed.
   */
  public static void validateCredit(final Context context, final String impressionId) {
    if (TextUtils.isEmpty(impressionId)) {
      Log.i(TAG, "validateCredit(), impressionId is empty");
    } else {
      IncentivizedCredit credit = sCreditMap.get(impressionId);
      MeldelixAdsManager.completeActivity((Activity)context, credit, new CompleteActivityListener() {
        public void onCompleteActivityFailure(final String errorCode, final String errorMessage) {
          Log.e(TAG, "completeActivity Failed. impressionId:" + impressionId + " Error: [" + errorCode + "-" + errorMessage + "]");

              try {
                UnityHelper.sendMessageInBackground(MeldelixMobileAdsObject, "OnValidationFailure", UnityHelper.serializeUnityRewardErrorMsg(impressionId, errorCode, errorMessage));
              } catch (JSONException e) {
                Log.e(TAG, String.format("completeActivity Failed. impressionId:{0} Error:{1} errorMsg:{2} Failed to create json string, ex={3}", impressionId, errorCode, errorMessage, e));
              } catch (Throwable e) {
                Log.e(TAG, "Failed to send Unity message onCompleteActivityFailure due to " + e.getMessage());
              }

        }

        public void onCompleteActivitySuccess(IncentivizedReward reward) {
          // A success whose reward, value or type is missing sends nothing to Unity.
          if (reward != null && reward.getValue() != null && reward.getType() != null) {
            try {
              String message = UnityHelper.serializeUnityRewardMsg(impressionId, reward);
              Log.i(TAG, "completeActivity successful with impressionId=" + impressionId);
              UnityHelper.sendMessageInBackground(MeldelixMobileAdsObject, "OnValidationSuccess", message);
            } catch (Throwable e) {
              Log.e(TAG, "Failed to invoke completeActivity due to " + e.getMessage() + " with impressionId " + impressionId);
              return;
            }

          }
        }
      });
    }
  }

  public static String version() {
    return MeldelixAdsManager.version();
  }

  /**
   * Adapts a Runnable to a Callable that returns null, so this overload always yields null,
   * whether it succeeds or times out.
   */
  public static <T> T waitForRunOnUiThread(Activity activity, final Runnable runnable, long timeoutInMs) {
    Callable<T> task = new Callable<T>() {
      public T call() throws Exception {
        runnable.run();
        return null;
      }
    };
    return waitForRunOnUiThread(activity, task, timeoutInMs);
  }

  /**
   * Waits with no time limit.
   */
  public static <T> T waitForRunOnUiThread(Activity activity, Callable<T> callable) {
    return waitForRunOnUiThread(activity, callable, DO_NOT_TIMEOUT);
  }

  /**
   * Posts a FutureTask to the UI thread and blocks on it, where 0 means wait forever. A timeout,
   * an interruption or an exception from the callable is logged and turns into null, and a
   * timed-out task is not cancelled, so it may still run later.
   */
  public static <T> T waitForRunOnUiThread(Activity activity, Callable<T> callable, long timeoutInMs) {
    FutureTask<T> ft = new FutureTask<T>(callable);
    activity.runOnUiThread(ft);
    try {
      return timeoutInMs == DO_NOT_TIMEOUT ? ft.get() : ft.get(timeoutInMs, TimeUnit.MILLISECONDS);
    } catch (TimeoutException e) {
      Log.e(TAG, "Timeout while waiting for future task.", e);
    } catch (Exception ef) {
      Log.e(TAG, "There was an error waiting for future result.", ef);
    }
    return null;
  }
}
