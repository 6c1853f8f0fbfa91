/*
 * Extends the interstitial flow with a per-slot load throttle and with delegate callbacks keyed by
 * slot name. precache can first sample memory and report it, and it fails the load when the
 * threshold check is on and not met. It then skips the load if the slot's next allowed time has
 * not passed; otherwise it calls the superclass and reports memory again. Displaying an ad records
 * a new next allowed time in a map shared by all instances, so a later precache for the same slot
 * is throttled. showIfAvailable only shows once a load has started, and otherwise reports a
 * skipped ad.
 */
package com.meldelix.sdk.mobileads;

import android.app.Activity;

import com.meldelix.sdk.mobileads.model.AdEvent;
import com.meldelix.sdk.mobileads.model.LineItem;
import com.meldelix.sdk.mobileads.util.AdLog;
import com.meldelix.sdk.mobileads.util.MemoryUtils;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The <code>PrestitialController</code> class is the central controller of the pre-stitial display process. The
 * <code>precache</code> method is invoked to preload an ad into the backing creative adapter. The
 * <code>showIfAvailable</code> method displays an ad if one has been successfully pre-loaded.
 */
public class PrestitialController
    extends InterstitialController
    implements PrestitialAd, SelectAdsListener {

  private static final String LOG_TAG = PrestitialController.class.getSimpleName();

  /**
   * Shared by every controller instance and keyed by ad slot name, so the throttle applies per
   * slot rather than per controller. The synchronized wrapper guards single get and put calls. A
   * slot with no entry is never throttled.
   */
  private static Map<String, Date> mNextAllowedLoad = Collections.synchronizedMap(new HashMap<String, Date>());

  /**
   * Every notify method checks this for null, so leaving it unset only silences the callbacks.
   */
  PrestitialAdDelegate mAdDelegate;

  /**
   * <code>PrestitialController</code> constructor to initialize the controller.
   * 
   * @param activity the Activity to display the ad
   * @param parameters The parameters to initialize the controller with.
   */
  public PrestitialController(Activity activity, PrestitialControllerParameters parameters) {
    super(activity, parameters);
  }

  @Override
  protected boolean canRetryLoadForConfiguration(AdConfiguration configuration) {
    return configuration.shouldRetryPrestitialLoad();
  }

  @Override
  public void destroy() {
    super.destroy();

    // When destruction is deferred the delegate is kept, so later callbacks can still reach it.
    if (!mDestroyDeferred) {
      mAdDelegate = null;
    }
  }

  @Override
  public float getVolumeForAd() {
    
    // Full volume is the fallback when no delegate is set.
    if (null == mAdDelegate) {
      return 1.0f;
    }
    else {
      return mAdDelegate.getVolumeForAd(getAdSlotName());
    }
  }

  @Override
  void notifyDelegateDismissedAd() {

    if (mAdDelegate != null) {
      mAdDelegate.onDismissedAd(getAdSlotName(), mRewardCreditGranted);
    }
  }

  @Override
  void notifyDelegateDisplayedAd() {

    if (mAdDelegate != null) {
      mAdDelegate.onDisplayedAd(getAdSlotName());
    }

    // Store the next allowable load date/time.
    int loadInterval = this.mAdResult.ad.getPrestitialLoadInterval();
    // A per-ad interval of zero or less falls back to the configured default; both values are in
    // seconds.
    if (loadInterval <= 0) {
      loadInterval = getConfiguration().getDefaultPrestitialLoadIntervalSeconds();
    }
    // The long multiplier keeps the seconds-to-milliseconds product out of int range. For example,
    // an interval of 300 stored at time T becomes T + 300000 ms, and precache then skips loads
    // until a moment strictly after that.
    mNextAllowedLoad.put(getAdSlotName(), new Date(System.currentTimeMillis() + (loadInterval * 1000L)));
  }

  @Override
  void notifyDelegateFailedMemoryThreshold(String memoryState) {

    if (mAdDelegate != null) {
      mAdDelegate.onFailedMemoryThreshold(memoryState, getAdSlotName());
    }
  }

  @Override
  void notifyDelegateFailedToDisplayAd(boolean preAdUiRequested) {

    if (mAdDelegate != null) {
      mAdDelegate.onFailedToDisplayAd(getAdSlotName());
    }
  }

  @Override
  void notifyDelegateFailedToLoadAd() {

    if (mAdDelegate != null) {
      mAdDelegate.onFailedToLoadAd(getAdSlotName());
    }
  }

  @Override
  void notifyDelegateLoadedAd() {

    if (mAdDelegate != null) {
      mAdDelegate.onLoadedAd(getAdSlotName());
    }
  }

  @Override
  void notifyDelegateSkippedAd() {

    if (mAdDelegate != null) {
      mAdDelegate.onSkippedAd(getAdSlotName());
    }
  }

  /**
   * Reports that the load has been skipped due to the load interval.
   */
  void notifyDelegateSkippedLoad() {

    if (mAdDelegate != null) {
      mAdDelegate.onSkippedAdLoad(getAdSlotName());
    }
  }

  @Override
  public void onClickedAd(CreativeAdapter adapter) {

    if (mAdDelegate != null) {
      mAdDelegate.onClickedAd(getAdSlotName());
    }

    // The delegate hears about the click before the superclass handles it.
    super.onClickedAd(adapter);
  }

  @Override
  public void precache() {
    // Both times are read before the memory check, so the throttle comparison uses the moment
    // precache began.
    Date now = new Date();
    Date nextAdLoad = mNextAllowedLoad.get(getAdSlotName());

    // Memory is sampled and reported only when the memory feature flag is on; the threshold gate
    // below also needs the threshold setting.
    if (MeldelixAdsManager.memoryFeatureEnabled) {
      AdLog.m(LOG_TAG, "precaching " + getAdSlotName(), this.getActivityContext());
      HashMap<String, Object> memoryStats = MemoryUtils.getWithinMemoryThresholdInfo(this.getActivityContext(),
          "Precaching " + getAdSlotName());

      this.getReportService().reportMemoryStats(getAdSlotName(), null, AdEvent.MemoryState.BeforePrecache,
          (Long) memoryStats.get("USED_PSS"), (Long) memoryStats.get("AVAILABLE_PSS"),
          MeldelixAdsManager.getMemoryThreshold(), (Long) memoryStats.get("THRESHOLD_PSS"),
          (Long) memoryStats.get("TOTAL_DEVICE_MEM"), (String) memoryStats.get("MESSAGE"));

      if (MeldelixAdsManager.isMemoryThresholdEnabled()) {
        boolean isWithinMemoryThreshold = (Boolean) memoryStats.get("IS_WITHIN_MEMORY_THRESHOLD");

        // A failed threshold goes through the load-failure path and returns before the throttle
        // check, so no load is attempted and no skip is reported.
        if (!isWithinMemoryThreshold) {
          this.handleAdLoadFailure(AdEvent.FailedLoadAdCause.MemoryThreshold, (String) memoryStats.get("MESSAGE"));
          return;
        }
      }
    }

    // The load is skipped while now is at or before the stored time, so equality still counts as
    // throttled. With a stored time of exactly now the load is skipped; one millisecond later it
    // proceeds.
    if (nextAdLoad != null && !now.after(nextAdLoad)) {
      AdLog.i(LOG_TAG, "Prestitial load skipped.");
      notifyDelegateSkippedLoad();
    }
    else {
      super.precache();
      // A second sample taken after the superclass call is reported as the after-precache state.
      if (MeldelixAdsManager.memoryFeatureEnabled) {
        HashMap<String, Object> memoryStats = MemoryUtils.getWithinMemoryThresholdInfo(this.getActivityContext(),
            "After precaching " + getAdSlotName());

        this.getReportService().reportMemoryStats(getAdSlotName(), null, AdEvent.MemoryState.AfterPrecache,
            (Long) memoryStats.get("USED_PSS"), (Long) memoryStats.get("AVAILABLE_PSS"),
            MeldelixAdsManager.getMemoryThreshold(), (Long) memoryStats.get("THRESHOLD_PSS"),
            (Long) memoryStats.get("TOTAL_DEVICE_MEM"), (String) memoryStats.get("MESSAGE"));
      }
    }
  }

  @Override
  void reset() {

    // A reset while a load is in flight and a show is waiting on it first returns the display
    // state to idle and clears the completion flag, before the superclass reset runs.
    if (this.mLoadState == BaseInterstitialController.Interstitial.LoadState.LOADING_AD
        && this.mDisplayState == BaseInterstitialController.Interstitial.DisplayState.WAITING_FOR_AD) {
      this.mDisplayState = BaseInterstitialController.Interstitial.DisplayState.IDLE;
      this.mAdCompleted = false;
    }

    super.reset();
  }

  @Override
  public void setDelegate(PrestitialAdDelegate delegate) {
    this.mAdDelegate = delegate;
  }

  @Override
  protected boolean shouldShowAd() {
    // Prestitials add no display gate of their own.
    return true;
  }

  @Override
  public void showIfAvailable() {

    // Simply skip making the ad if we didn't pre-cache before calling show.
    if (this.mLoadState == BaseInterstitialController.Interstitial.LoadState.IDLE) {
      if (AdLog.isEnabled()) {
        AdLog.i(LOG_TAG, "An attempt to show an ad was made, but no ad was loading or loaded");
      }

      // A show with no prior precache reports a skipped ad rather than a display failure.
      notifyDelegateSkippedAd();
      return;
    }

    // Any load state other than IDLE reaches show, including a load still in progress.
    show(null, true, null);
  }

  @Override
  protected AdValidation validateAdModel(LineItem adModel) {
    // Ensure our ad slot type is Prestitial, if Interstitial.
    if (adModel != null && LineItem.AdSlotType.Interstitial.equals(adModel.getAdSlotType())) {
      // Interstitial line items are relabelled as Prestitial before the superclass validates them;
      // null and other slot types pass through unchanged.
      adModel.setAdSlotType(LineItem.AdSlotType.Prestitial);
    }

    return super.validateAdModel(adModel);
  }

}
