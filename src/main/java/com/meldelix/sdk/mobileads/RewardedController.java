/*
 * Runs the interstitial flow for rewarded ads. It picks a creative adapter from the line item's
 * creative type and reports offer funnel events (surfaced, prompted, accepted, not offered)
 * against the current ad result. Lifecycle callbacks go to a RewardedAdDelegate, mostly with the
 * controller itself as the argument. The reporting, offer image and reward methods all read the
 * superclass's current ad result, and each does nothing or returns null when there is none.
 * Whether a load may be retried comes from the configuration's rewarded setting.
 */
package com.meldelix.sdk.mobileads;

import android.content.Context;
import android.text.TextUtils;

import com.meldelix.sdk.mobileads.model.AdContent;
import com.meldelix.sdk.mobileads.model.AdEvent;
import com.meldelix.sdk.mobileads.model.IncentivizedReward;
import com.meldelix.sdk.mobileads.model.LineItem;
import com.meldelix.sdk.mobileads.mraid.MRAIDWebView;
import com.meldelix.sdk.mobileads.util.AdLog;

/**
 * The <code>RewardedController</code> class is the central controller of the rewarded display
 * process.
 */
public class RewardedController extends InterstitialController implements RewardedAd, SelectAdsListener {

  private static final String LOG_TAG = RewardedController.class.getSimpleName();

  /**
   * Callbacks pass this controller, except load failure and memory threshold, which pass names
   * instead.
   */
  private RewardedAdDelegate mAdDelegate;

  /**
   * <code>RewardedController</code> constructor to initialize the controller.
   * 
   * @param context The Context to display the ad
   * @param parameters The parameters to initialize the controller with.
   */
  public RewardedController(Context context, RewardedControllerParameters parameters) {
    super(context, parameters);
  }

  @Override
  protected boolean canRetryLoadForConfiguration(AdConfiguration configuration) {
    return configuration.shouldRetryRewardedLoad();
  }

  @Override
  CreativeAdapter createCreativeAdapter(LineItem adModel) {
    // Image and Rich creatives use the interstitial placement. A Rich item with internal features
    // access gets the internal MRAID adapter; any other Rich item gets the standard one.
    switch (adModel.getAdCreativeType()) {
      case Image:
        return new ImageCreativeAdapter(adModel, ImageCreativeAdapter.PlacementType.Interstitial, this, this
            .getReportService());
      case Rich:
        if (adModel.hasInternalFeaturesAccess()) {
          return new MRAIDInternalCreativeAdapter(adModel, MRAIDWebView.PlacementType.Interstitial, this, null,
              this.getReportService(), this.getConfiguration());
        }
        else {
          return new MRAIDCreativeAdapter(adModel, MRAIDWebView.PlacementType.Interstitial, this,
              this.getReportService(), null, this.getConfiguration());
        }
      case ThirdParty:
        return this.thirdPartyCreativeHandler(adModel, CreativeAdapterType.CreativeRewardedAdapter);
      case Video:
        return new VideoCreativeAdapter(adModel, this, this.getReportService());
      default:
        // Unknown creative types are logged and fall through to return null.
        AdLog.e(LOG_TAG, "CreativeAdapter not implemented for [" + adModel.getAdCreativeType() + ", "
                                   + adModel.getProviderId() + "]");
        break;
    }

    // Ad type not implemented.
    return null;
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
  public void didNotOfferAd() {

    BaseInterstitialController.Interstitial.DisplayState currentState = getDisplayState();

    // Once an ad has been displayed, nothing is reported. Otherwise the cause is picked in order:
    // no result reports NoAd; a non-empty server unfulfilled bitmask reports unfulfilled with the
    // last provider error; any other result reports LoadFailed.
    if (currentState != BaseInterstitialController.Interstitial.DisplayState.DISPLAYED_AD) {
      String impressionId = this.getImpressionId(this.mAdResult, this.getRequestId());

      if (this.mAdResult == null) {
        this.getReportService().reportUnavailable(getAdSlotName(), null, null, AdEvent.FailedAdCause.NoAd);
      }
      else if (!TextUtils.isEmpty(this.mAdResult.serverUnfulfilledBitmask)) {
        this.getReportService().reportUnfulfilled(getAdSlotName(), impressionId, this.getUnfulfilledMask(this.mAdResult),
            this.mLastProviderError);
      }
      else {
        this.getReportService().reportUnavailable(getAdSlotName(), impressionId, this.mAdResult,
            AdEvent.FailedAdCause.LoadFailed);
      }
    }
  }

  @Override
  public void didPrompt() {
    // The no-argument variants all forward a null surface name.
    this.didPrompt(null);
  }

  @Override
  public void didPrompt(String surfaceName) {
    AdLog.d(LOG_TAG, String.format("didPrompt at '%s'", surfaceName));

    // The report is dropped when there is no ad result.
    if (this.mAdResult != null) {
      this.getReportService().reportPrompted(this.mAdResult.ad, surfaceName);
    }
  }

  @Override
  public void didPromptAccept() {
    this.didPromptAccept(null);
  }

  @Override
  public void didPromptAccept(String surfaceName) {
    AdLog.d(LOG_TAG, String.format("didPromptAccept at '%s'", surfaceName));

    if (this.mAdResult != null) {
      this.getReportService().reportPromptAccept(this.mAdResult.ad, surfaceName);
    }
  }

  @Override
  public void didSurface() {
    this.didSurface(null);
  }

  @Override
  public void didSurface(String surfaceName) {
    AdLog.d(LOG_TAG, String.format("didSurface at '%s'", surfaceName));

    if (this.mAdResult != null) {
      this.getReportService().reportSurfaced(this.mAdResult.ad, surfaceName);
    }
  }

  @Override
  public void didSurfaceClick() {
    this.didSurfaceClick(null);
  }

  @Override
  public void didSurfaceClick(String surfaceName) {
    AdLog.d(LOG_TAG, String.format("didSurfaceClick at '%s'", surfaceName));

    if (this.mAdResult != null) {
      this.getReportService().reportSurfaceClick(this.mAdResult.ad, surfaceName);
    }
  }

  @Override
  void notifyDelegateDismissedAd() {

    if (mAdDelegate != null) {
      AdLog.d(LOG_TAG, "notifyDelegateDismissedAd");
      mAdDelegate.onDismissedAd(this);
    }
  }

  @Override
  void notifyDelegateDisplayedAd() {

    if (mAdDelegate != null) {
      AdLog.d(LOG_TAG, "notifyDelegateDisplayedAd");
      mAdDelegate.onDisplayedAd(this);
    }
  }

  /**
   * Notify delegate the rewarded ad expired.
   */
  void notifyDelegateExpiredAd() {

    if (mAdDelegate != null) {
      AdLog.d(LOG_TAG, "notifyDelegateDismissedAd");
      mAdDelegate.onExpiredAd(this);
    }
  }

  @Override
  void notifyDelegateFailedMemoryThreshold(String memoryState) {

    if (mAdDelegate != null) {
      AdLog.d(LOG_TAG, "notifyDelegateFailedMemoryThreshold");
      // Unlike the other callbacks, this one passes the slot and surface names rather than the
      // controller.
      mAdDelegate.onFailedMemoryThreshold(memoryState, getAdSlotName(), mSurfaceName);
    }
  }

  @Override
  void notifyDelegateFailedToDisplayAd(boolean preAdUiRequested) {

    if (mAdDelegate != null) {
      AdLog.d(LOG_TAG, "notifyDelegateFailedToDisplayAd");
      mAdDelegate.onFailedToDisplayAd(this);
    }
  }

  @Override
  void notifyDelegateFailedToLoadAd() {

    if (mAdDelegate != null) {
      AdLog.d(LOG_TAG, "notifyDelegateFailedToLoadAd");
      mAdDelegate.onFailedToLoadAd(getAdSlotName());
    }
  }

  @Override
  void notifyDelegateLoadedAd() {

    if (mAdDelegate != null) {
      AdLog.d(LOG_TAG, "notifyDelegateLoadedAd");
      mAdDelegate.onLoadedAd(this);
    }
  }

  @Override
  public String offerImageUrl() {

    LineItem ad = null;

    if (this.mAdResult != null) {
      ad = this.mAdResult.ad;
    }

    // No image URL is returned unless a result with a line item exists and isAvailable holds.
    if (ad == null || !isAvailable()) {
      return null;
    }

    // Returns the first branded-asset content with a non-empty payload, in list order; later
    // matches are ignored.
    for (AdContent content : ad.getAdContents()) {
      if (content != null && content.getContentClass() == AdContent.ContentClass.BRANDED_ASSET
          && !TextUtils.isEmpty(content.getPayload())) {
        return content.getPayload();
      }
    }

    return null;
  }

  @Override
  public void onClickedAd(CreativeAdapter adapter) {

    if (mAdDelegate != null) {
      AdLog.d(LOG_TAG, "onClickedAd");
      // Only the delegate hears the click; unlike the prestitial controller, the superclass
      // handler is not called.
      mAdDelegate.onClickedAd(this);
    }
  }

  @Override
  public IncentivizedReward reward() {
    // Null when there is no result or no line item; otherwise whatever reward the line item holds.
    if (mAdResult != null && mAdResult.ad != null) {
      return mAdResult.ad.getIncentivizedReward();
    }

    return null;
  }

  @Override
  public void setDelegate(RewardedAdDelegate delegate) {
    this.mAdDelegate = delegate;
  }

  @Override
  protected boolean shouldShowAd() {
    // Rewarded ads add no display gate of their own.
    return true;
  }

}
