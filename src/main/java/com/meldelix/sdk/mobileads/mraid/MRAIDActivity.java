/*
 * Shows an MRAID ad in its own activity, either full screen or as an inset over a dimmed backdrop.
 * A caller uses launchActivity, which parks the delegate in a static id-keyed registry and packs
 * the content and reporting settings into intent extras. onCreate unpacks them, takes the delegate
 * out of the registry, builds a layout with a spinner and a hidden close button, and starts
 * loading the web view with two timers: one for the load timeout and one for revealing the close
 * button. Web view callbacks arrive through the inner delegate and drive loadComplete, openURL,
 * credit, showView, hideView and report, each of which sends analytics events through ReportCall.
 * The lifecycle ends in notifyDelegateAdFinished, which tells the delegate and reports a dismissed
 * or failed event once.
 */
package com.meldelix.sdk.mobileads.mraid;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.StateSet;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.meldelix.sdk.mobileads.adengine.ReportCall;
import com.meldelix.sdk.mobileads.adengine.ReportResult;
import com.meldelix.sdk.mobileads.execution.CompletionBlock;
import com.meldelix.sdk.mobileads.json.JSONObjectBuilder;
import com.meldelix.sdk.mobileads.model.AdEvent;
import com.meldelix.sdk.mobileads.model.AdEventFactory;
import com.meldelix.sdk.mobileads.mraid.util.MRAIDBaseDelegate;
import com.meldelix.sdk.mobileads.mraid.util.URLRedirect;
import com.meldelix.sdk.mobileads.resource.ZAPImage;
import com.meldelix.sdk.mobileads.service.ApiToken;
import com.meldelix.sdk.mobileads.video.ZAPVideoView;
import com.meldelix.sdk.mobileads.video.ZAPVideoViewDelegate;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance per shown ad. The flags below track load, close delay, failure and one-time
 * reporting, so repeated callbacks from the web view, timers and lifecycle do not act or report
 * twice.
 */
public class MRAIDActivity extends Activity {

  private static final String LOG_TAG = MRAIDActivity.class.getSimpleName();

  /**
   * Intent extra keys written by launchActivity and read back in onCreate; both sides must use the
   * same key for each value.
   */
  interface MRAIDActivityBundle {
    String URL = "com.meldelix.sdk.mobileads.mraid.URL";
    String HTML = "com.meldelix.sdk.mobileads.mraid.HTML";
    String BaseUrl = "com.meldelix.sdk.mobileads.mraid.BaseUrl";
    String LoadTimeoutSeconds = "com.meldelix.sdk.mobileads.mraid.LoadTimeoutSeconds";
    String CloseDelaySeconds = "com.meldelix.sdk.mobileads.mraid.CloseDelaySeconds";
    String SupportsInternal = "com.meldelix.sdk.mobileads.mraid.SupportsInternal";
    String Fullscreen = "com.meldelix.sdk.mobileads.mraid.Fullscreen";
    String ReportEventParameters = "com.meldelix.sdk.mobileads.mraid.ReportEventParameters";
    String ReportClientId = "com.meldelix.sdk.mobileads.mraid.ReportClientId";
    String ReportContextParameters = "com.meldelix.sdk.mobileads.mraid.ReportContextParameters";
    String ReportToken = "com.meldelix.sdk.mobileads.mraid.ReportToken";
    String ReportImpressionEvents = "com.meldelix.sdk.mobileads.mraid.ReportImpressionEvents";
    String DelegateId = "com.meldelix.sdk.mobileads.mraid.DelegateId";
    String CloseOnClickThru = "com.meldelix.sdk.mobileads.mraid.CloseOnClickThru";
  }

  /**
   * Callbacks to the launching code. onDisplayed fires when the content loads, and at most one of
   * onFailedToDisplay or onDismissed fires from notifyDelegateAdFinished.
   */
  public interface MRAIDActivityDelegate {
    void onDisplayed();
    void onWillOpenExternalURL();
    void onFailedToDisplay();
    void onDismissed();
    void credit(String payload, String signature);
  }

  /**
   * Used when the extra is negative, so the close button appears as soon as the timer posted in
   * onCreate runs.
   */
  private static final int DEFAULT_CLOSE_DELAY = 0;
  /**
   * Seconds to wait for a load result before treating the ad as failed; also used when the extra
   * is zero or negative.
   */
  private static final int DEFAULT_LOAD_TIMEOUT = 12;
  /**
   * Inset in pixels around the container for non-fullscreen ads.
   */
  private static final int DEFAULT_MARGIN = 20;
  /**
   * Alpha of the black backdrop for non-fullscreen ads, on a 0 to 255 scale, so 102 gives about 40
   * percent opacity.
   */
  private static final int DEFAULT_ALPHA = 102;

  /**
   * A delegate cannot travel in an Intent, so launchActivity stores it here under an id and
   * onCreate removes it; every access synchronizes on the array itself.
   */
  private static final SparseArray<MRAIDActivityDelegate>
      sDelegates = new SparseArray<MRAIDActivityDelegate>();
  /**
   * Ids start at 0, which onCreate tells apart from the -1 default it uses when the extra is
   * absent.
   */
  private static final AtomicInteger sNextDelegateId = new AtomicInteger();

  private MRAIDWebView mWebView;
  private View mProgressBar;
  private FrameLayout mPaddingLayout;
  private RelativeLayout mContainerLayout;
  private View mCustomView;
  private View mCloseButton;

  /**
   * Set by playVideo after showView accepts the video; hideView calls it once with the outcome and
   * then clears it.
   */
  private MRAIDDelegate.PlayVideoCallback mVideoCallback;



  /**
   * Taken from sDelegates in onCreate. It stays null when the id is missing or already consumed,
   * and onCreate then fails the load.
   */
  private MRAIDActivityDelegate mDelegate = null;
  /**
   * When true, openURL closes the activity after any click-through attempt, whether or not the URL
   * opened.
   */
  private boolean mCloseOnClickThru = false;

  // MRAID related
  private boolean mUseCustomClose = false;

  /**
   * Becomes true when the close-delay timer fires; it gates both the back key and the close
   * button.
   */
  private boolean mCloseDelayComplete = false;
  /**
   * Latches the first load outcome, so the timeout runnable, onLoaded and onFailedToLoad act only
   * once between them.
   */
  private boolean mLoadComplete = false;
  /**
   * Makes notifyDelegateAdFinished choose failure over dismissal.
   */
  private boolean mFailed = false;
  /**
   * Guards notifyDelegateAdFinished, which both onStop and onDestroy can reach while the activity
   * is finishing.
   */
  private boolean mNotifiedDelegateAdFinished = false;

  private boolean mReportImpressionEvents = false;
  private MRAIDReportParameters mReportParameters = null;
  /**
   * Together with the next flag, limits the click and activity-complete events to one each per
   * activity, however often the content triggers them.
   */
  private boolean mReportedClick = false;
  private boolean mReportedCredit = false;

  /**
   * Start time is reset in onCreate and display time is set on a successful load. Dismissal delay
   * is measured from display time, and failure delay from start time.
   */
  private long mStartTime = System.currentTimeMillis();
  private long mDisplayTime = System.currentTimeMillis();

  /**
   * Reporting data for ReportCall: the token and context parameters are attached to each call,
   * event parameters seed each event, and clientId is passed to every ReportCall.
   */
  public static class MRAIDReportParameters {
    private final ApiToken token;
    private final JSONObject contextParameters;
    private final JSONObject eventParameters;
    private final int clientId;

    public MRAIDReportParameters(ApiToken token, JSONObject contextParameters,
                                 JSONObject eventParameters, int clientId) {
      this.token = token;
      this.contextParameters = contextParameters;
      this.eventParameters = eventParameters;
      this.clientId = clientId;
    }

    /**
     * Rebuilds the parameters from the strings launchActivity put in the intent. A null string, or
     * one that fails to parse, leaves the matching field null; parse errors are logged, not
     * thrown.
     */
    public MRAIDReportParameters(String tokenJSON, String contextParametersJSON,
                                 String eventParametersJSON, int clientId) {
      this.token = ApiToken.createTokenFromJSON(tokenJSON);

      JSONObject contextParams = null;
      if (contextParametersJSON != null) {
        try {
          contextParams = new JSONObject(contextParametersJSON);
        } catch (JSONException e) {
          Log.e(LOG_TAG, "Unexpected error parsing contextParameters JSON: "
              + contextParametersJSON);
        }
      }
      this.contextParameters = contextParams;

      JSONObject eventParams = null;
      if (eventParametersJSON != null) {
        try {
          eventParams = new JSONObject(eventParametersJSON);
        } catch (JSONException e) {
          Log.e(LOG_TAG, "Unexpected error parsing eventParameters JSON: "
              + eventParametersJSON);
        }
      }
      this.eventParameters = eventParams;

      this.clientId = clientId;
    }
  }

  /**
   * Returns false without starting anything when there is no URL or HTML, no delegate or no report
   * parameters. Otherwise it registers the delegate and starts the activity, returning true; the
   * registry entry is removed only when onCreate runs.
   */
  public static boolean launchActivity(
      Activity sourceActivity,
      String url, String htmlData, String baseUrl,
      int loadTimeoutSeconds, int closeDelaySeconds,
      boolean closeOnClickThru, boolean supportsInternal,
      boolean fullscreen,
      MRAIDReportParameters reportParameters,
      boolean reportImpressionEvents,
      MRAIDActivityDelegate activityDelegate) {
    if (TextUtils.isEmpty(url) && TextUtils.isEmpty(htmlData)) {
      return false;
    }

    if (activityDelegate == null) {
      return false;
    }

    if (reportParameters == null) {
      return false;
    }

    // Registered only after the checks above pass, so a rejected launch leaves nothing in
    // sDelegates.
    int delegateId = addDelegate(activityDelegate);
    ApiToken token = reportParameters.token;
    // The JSON objects travel as string extras; a null field stays null and is read back as null
    // in onCreate.
    JSONObject tokenJSON = token != null ? reportParameters.token.getToken() : null;
    JSONObject contextParameters = reportParameters.contextParameters;
    String contextParametersJSONString =
        contextParameters != null ? reportParameters.contextParameters.toString() : null;
    JSONObject eventParameters = reportParameters.eventParameters;
    String eventParametersJSONString =
        eventParameters != null ? reportParameters.eventParameters.toString() : null;
    String tokenJSONString = tokenJSON != null ? tokenJSON.toString() : null;

    // Non-fullscreen ads target MRAIDActivityTranslucent. onCreate still reads the Fullscreen
    // extra to choose the backdrop and margins.
    Class<?> cls = fullscreen ? MRAIDActivity.class : MRAIDActivityTranslucent.class;

    Intent intent = new Intent(sourceActivity, cls);
    intent.putExtra(MRAIDActivityBundle.URL, url);
    intent.putExtra(MRAIDActivityBundle.HTML, htmlData);
    intent.putExtra(MRAIDActivityBundle.BaseUrl, baseUrl);
    intent.putExtra(MRAIDActivityBundle.LoadTimeoutSeconds, loadTimeoutSeconds);
    intent.putExtra(MRAIDActivityBundle.CloseDelaySeconds, closeDelaySeconds);
    intent.putExtra(MRAIDActivityBundle.CloseOnClickThru, closeOnClickThru);
    intent.putExtra(MRAIDActivityBundle.Fullscreen, fullscreen);
    intent.putExtra(MRAIDActivityBundle.SupportsInternal, supportsInternal);
    intent.putExtra(MRAIDActivityBundle.ReportEventParameters, eventParametersJSONString);
    intent.putExtra(MRAIDActivityBundle.ReportClientId, reportParameters.clientId);
    intent.putExtra(MRAIDActivityBundle.ReportContextParameters, contextParametersJSONString);
    intent.putExtra(MRAIDActivityBundle.ReportToken, tokenJSONString);
    intent.putExtra(MRAIDActivityBundle.ReportImpressionEvents, reportImpressionEvents);
    intent.putExtra(MRAIDActivityBundle.DelegateId, delegateId);
    sourceActivity.startActivity(intent);
    return true;
  }

  /**
   * The id comes from an atomic counter and the put is synchronized, so concurrent launches get
   * distinct entries. Returns the id to place in the intent.
   */
  protected static int addDelegate(MRAIDActivityDelegate activityDelegate) {
    int delegateId = sNextDelegateId.getAndIncrement();

    synchronized (sDelegates) {
      sDelegates.put(delegateId, activityDelegate);
    }

    return delegateId;
  }

  /**
   * The button starts GONE and is shown only by onCloseDelayComplete or useCustomClose. It is
   * pinned to the top right of the container and closes the activity when tapped.
   */
  private View createCloseButton(RelativeLayout containerLayout) {
    ImageButton imageButton = new ImageButton(this);
    imageButton.setBackgroundDrawable(createCloseButtonDrawable());
    imageButton.setVisibility(View.GONE);
    imageButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        MRAIDActivity.this.close();
      }
    });

    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.WRAP_CONTENT,
        RelativeLayout.LayoutParams.WRAP_CONTENT);
    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    containerLayout.addView(imageButton, params);
    return imageButton;
  }

  /**
   * The pressed state uses the "on" bitmap, while focused and all other states use the "off"
   * bitmap. The wildcard entry must come last because StateListDrawable picks the first state that
   * matches.
   */
  private Drawable createCloseButtonDrawable() {
    BitmapDrawable drawableClose = ZAPImage.getCloseButtonOnDrawable(this);
    BitmapDrawable drawableCloseHighlighted = ZAPImage.getCloseButtonOffDrawable(this);

    StateListDrawable drawable = new StateListDrawable();
    drawable.addState(new int[] { android.R.attr.state_pressed }, drawableClose);
    drawable.addState(new int[] { android.R.attr.state_focused }, drawableCloseHighlighted);
    drawable.addState(StateSet.WILD_CARD, drawableCloseHighlighted);

    return drawable;
  }

  /**
   * Spinner centered in the container while the content loads; loadComplete removes it on success.
   */
  private View createProgressBar(RelativeLayout containerLayout) {
    ProgressBar progressBar = new ProgressBar(this);
    progressBar.setVisibility(View.VISIBLE);
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.WRAP_CONTENT,
        RelativeLayout.LayoutParams.WRAP_CONTENT);
    params.addRule(RelativeLayout.CENTER_IN_PARENT);
    containerLayout.addView(progressBar, params);
    return progressBar;
  }

  /**
   * Finishes the activity unless it is already finishing. With no window, notifyDelegateAdFinished
   * is called here directly; otherwise onStop or onDestroy reports the end while finishing.
   */
  void close() {
    if (!isFinishing()) {
      finish();
    }

    if (getWindow() == null) {
      notifyDelegateAdFinished();
    }
  }

  /**
   * Forwards every credit to the delegate, but reports the activity-complete event only for the
   * first one.
   */
  void credit(String payload, String signature) {
    mDelegate.credit(payload, signature);

    if (!mReportedCredit) {
      mReportedCredit = true;
      report(AdEventFactory.activityClientComplete(getEventParameters()));
    }
  }

  /**
   * Null until onCreate builds the report parameters, and also when the event JSON was missing or
   * failed to parse.
   */
  JSONObject getEventParameters() {
    return (mReportParameters != null) ? mReportParameters.eventParameters : null;
  }

  /**
   * Acts only when the view passed is the current custom view and the activity is not finishing.
   * It removes that view, shows the web view again, and passes the outcome to any pending video
   * callback.
   */
  void hideView(View view, boolean bDidComplete, String sErr) {
    if (isFinishing()) {
      return;
    }

    if (view == mCustomView) {
      mCustomView = null;
      mContainerLayout.removeView(view);
      mWebView.setVisibility(View.VISIBLE);

      if (mVideoCallback != null) {
        mVideoCallback.onComplete(bDidComplete, sErr);
        mVideoCallback = null;
      }
    }
  }

  /**
   * The first call wins. On success it records the display time, reports impression (if enabled)
   * and displayed-ad events with the load duration, swaps the spinner for the web view and tells
   * the delegate; on failure it marks the ad failed and closes. For example, if onLoaded arrives
   * at 3 s, the 12 s timeout later calls loadComplete(false), which is ignored because
   * mLoadComplete is already set.
   */
  void loadComplete(boolean bDidLoad) {
    if (mLoadComplete || isFinishing()) {
      // ignore
    } else if (bDidLoad) {
      mDisplayTime = System.currentTimeMillis();

      if (mReportImpressionEvents) {
        report(AdEventFactory.impression(getEventParameters()));
      }
      report(AdEventFactory.displayedAd(getEventParameters(),
          mDisplayTime - mStartTime, 0));

      // The web view is added to the layout only here, so nothing shows while loading; the close
      // button is then raised above it.
      mContainerLayout.removeView(mProgressBar);
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
          RelativeLayout.LayoutParams.MATCH_PARENT,
          RelativeLayout.LayoutParams.MATCH_PARENT);
      params.addRule(RelativeLayout.CENTER_IN_PARENT);
      mContainerLayout.addView(mWebView, params);
      mCloseButton.bringToFront();

      // A view shown before the load finished was hidden by showView, so it is revealed now.
      if (mCustomView != null) {
        mCustomView.setVisibility(View.VISIBLE);
      }
      mDelegate.onDisplayed();
    } else {
      mFailed = true;
      close();
    }

    // Set on every path, including the ignored one, so all later calls do nothing.
    mLoadComplete = true;
  }

  /**
   * Runs its body at most once. It tells the delegate of failure or dismissal, then reports
   * failedAd with the time since start, or dismissedAd with the time since display.
   */
  void notifyDelegateAdFinished() {
    if (!mNotifiedDelegateAdFinished) {
      if (mDelegate != null) {
        if (mFailed) {
          mDelegate.onFailedToDisplay();
        } else {
          mDelegate.onDismissed();
        }
      }

      AdEvent event = null;
      if (!mFailed) {
        long delay = System.currentTimeMillis() - mDisplayTime;
        event = AdEventFactory.dismissedAd(getEventParameters(), delay);
      } else {
        long delay = System.currentTimeMillis() - mStartTime;
        event = AdEventFactory.failedAd(getEventParameters(), delay, 0,
            AdEvent.FailedAdCause.DisplayFailed,
            "MRAIDActivity failed to dispaly ad");
      }
      report(event);
    }
    mNotifiedDelegateAdFinished = true;
  }

  /**
   * The back key is swallowed until the close delay ends, even when the content uses a custom
   * close.
   */
  @Override
  public void onBackPressed() {
    if (mCloseDelayComplete) {
      close();
    }
    // Do nothing until close delay completion
  }

  /**
   * Called by the timer posted in onCreate. It shows the built-in button unless the content asked
   * for custom close; later changes go through useCustomClose.
   */
  void onCloseDelayComplete() {
    mCloseDelayComplete = true;
    if (!mUseCustomClose) {
      mCloseButton.setVisibility(View.VISIBLE);
      mCloseButton.bringToFront();
    }
  }

  /**
   * Each early failure path calls loadComplete(false) before any views exist, which marks the ad
   * failed and finishes the activity.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mStartTime = System.currentTimeMillis();
    this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

    Bundle bundle = getIntent().getExtras();
    if (bundle == null) {
      loadComplete(false);
      return;
    }

    String url = bundle.getString(MRAIDActivityBundle.URL);
    String htmlData = bundle.getString(MRAIDActivityBundle.HTML);
    String baseUrl = bundle.getString(MRAIDActivityBundle.BaseUrl);
    int loadTimeout = bundle.getInt(MRAIDActivityBundle.LoadTimeoutSeconds, DEFAULT_LOAD_TIMEOUT);
    int closeDelay = bundle.getInt(MRAIDActivityBundle.CloseDelaySeconds, DEFAULT_CLOSE_DELAY);
    boolean supportsInternal = bundle.getBoolean(MRAIDActivityBundle.SupportsInternal, false);
    boolean fullscreen = bundle.getBoolean(MRAIDActivityBundle.Fullscreen, false);
    String eventParametersJSONString = bundle.getString(MRAIDActivityBundle.ReportEventParameters);
    int clientId = bundle.getInt(MRAIDActivityBundle.ReportClientId);
    String contextParametersJSONString =
        bundle.getString(MRAIDActivityBundle.ReportContextParameters);
    String tokenJSONString = bundle.getString(MRAIDActivityBundle.ReportToken);
    boolean reportImpressionEvents =
        bundle.getBoolean(MRAIDActivityBundle.ReportImpressionEvents, false);

    mReportParameters = new MRAIDReportParameters(tokenJSONString, contextParametersJSONString,
        eventParametersJSONString, clientId);
    mReportImpressionEvents = reportImpressionEvents;

    // -1 means no id was passed, since ids from addDelegate start at 0.
    int delegateId = bundle.getInt(MRAIDActivityBundle.DelegateId, -1);
    mCloseOnClickThru = bundle.getBoolean(MRAIDActivityBundle.CloseOnClickThru, false);

    // The entry is removed on first read, so afterwards only this activity holds the delegate.
    if (delegateId >= 0) {
      synchronized (sDelegates) {
        mDelegate = sDelegates.get(delegateId);
        sDelegates.delete(delegateId);
      }
    }

    if (TextUtils.isEmpty(url) && TextUtils.isEmpty(htmlData)) {
      loadComplete(false);
      return;
    }

    if (mDelegate == null) {
      loadComplete(false);
      return;
    }

    // Hardware acceleration is requested only on API 11 or later.
    if (supportHardwareAcclerationAndTransparency()) {
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
          WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
    }

    mPaddingLayout = new FrameLayout(this);
    if (fullscreen) {
      mPaddingLayout.setBackgroundColor(Color.BLACK);
    } else {
      mPaddingLayout.setBackgroundColor(Color.argb(DEFAULT_ALPHA, 0, 0, 0));
    }

    mContainerLayout = new RelativeLayout(this);
    mContainerLayout.setBackgroundColor(Color.TRANSPARENT);

    FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.MATCH_PARENT,
        Gravity.CENTER);
    // Non-fullscreen ads get a 20 pixel inset on each side, so the dimmed backdrop shows around
    // the ad.
    if (!fullscreen) {
      containerParams.setMargins(
          DEFAULT_MARGIN, DEFAULT_MARGIN,
          DEFAULT_MARGIN, DEFAULT_MARGIN);
    }

    mPaddingLayout.addView(mContainerLayout, containerParams);

    mProgressBar = createProgressBar(mContainerLayout);
    mCloseButton = createCloseButton(mContainerLayout);

    FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.MATCH_PARENT);
    setContentView(mPaddingLayout, contentParams);
    // Not touch modal: touches outside this window's bounds pass to the windows behind it.
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

    // A zero or negative timeout from the extra becomes 12 seconds, and a negative close delay
    // becomes 0.
    if (loadTimeout <= 0) {
      loadTimeout = DEFAULT_LOAD_TIMEOUT;
    }
    if (closeDelay < 0) {
      closeDelay = DEFAULT_CLOSE_DELAY;
    }

    // The web view loads now but is not added to the layout until loadComplete(true).
    mWebView = new MRAIDWebView(this, new MRAIDActivityMRAIDDelegate());
    mWebView.setPlacementType(MRAIDWebView.PlacementType.Interstitial);
    mWebView.setMRAIDInternalEnabled(supportsInternal);
    mWebView.loadMRAIDContent(new MRAIDContent(url, baseUrl, htmlData, this));
    if (!fullscreen) {
      mWebView.enableTransparentBackground();
    }

    // Load timeout: with the default 12 seconds, this calls loadComplete(false) after 12000 ms,
    // which does nothing if a load result already arrived.
    mWebView.postDelayed(new Runnable() {
      @Override
      public void run() {
        MRAIDActivity.this.loadComplete(false);
      }
    }, loadTimeout * 1000);

    // Close delay: with 5 seconds, the close button and back key become active 5000 ms after
    // creation.
    mWebView.postDelayed(new Runnable() {
      @Override
      public void run() {
        MRAIDActivity.this.onCloseDelayComplete();
      }
    }, closeDelay * 1000);
  }

  /**
   * Tears down the layout and web view and stops any video. If finishing, it reports the end; the
   * flag in notifyDelegateAdFinished keeps this from repeating the report made in onStop.
   */
  @Override
  protected void onDestroy() {
    super.onDestroy();

    if (mContainerLayout != null) {
      mContainerLayout.removeAllViews();
    }
    if (mWebView != null) {
      mWebView.removeAllViews();
      mWebView.destroy();
    }
    if (mCustomView instanceof ZAPVideoView) {
      ((ZAPVideoView)mCustomView).stop();
      mCustomView = null;
    }

    if (isFinishing()) {
      notifyDelegateAdFinished();
    }
  }

  /**
   * Pauses the web view, and any video, together with the activity.
   */
  @Override
  protected void onPause() {
    super.onPause();
    mWebView.onPause();

    if (mCustomView instanceof ZAPVideoView) {
      ((ZAPVideoView)mCustomView).pause();
    }
  }

  /**
   * Resumes video only after the load completes, because before that the custom view is hidden.
   */
  @Override
  protected void onResume() {
    super.onResume();
    mWebView.onResume();

    if (mLoadComplete && (mCustomView instanceof ZAPVideoView)) {
      ((ZAPVideoView)mCustomView).start();
    }
  }

  /**
   * Reports the end as soon as a finishing activity stops, before onDestroy.
   */
  @Override
  protected void onStop() {
    super.onStop();

    if (isFinishing()) {
      notifyDelegateAdFinished();
    }
  }

  /**
   * Opens the link through URLRedirect. On success it tells the delegate and reports a click, but
   * only for the first successful open; closing on click-through happens even when the link did
   * not open.
   */
  void openURL(String url) {
    if (isFinishing()) {
      return;
    }

    URLRedirect redirect = new URLRedirect(url);
    if (redirect.open(this)) {
      mDelegate.onWillOpenExternalURL();
      if (!mReportedClick) {
        mReportedClick = true;
        report(AdEventFactory.click(getEventParameters(), url));
      }
    }

    if (mCloseOnClickThru) {
      close();
    }
  }

  /**
   * Sends one event through ReportCall with the stored token, context parameters and client id, on
   * a background thread; failures are only logged. Nothing is sent until onCreate sets
   * mReportParameters.
   */
  void report(AdEvent event) {
    if (mReportParameters != null) {
      ReportCall reportCall = new ReportCall(this, event, mReportParameters.clientId);

      reportCall.setToken(mReportParameters.token);
      reportCall.copyContextParameters(mReportParameters.contextParameters);

      reportCall.execute(new CompletionBlock<ReportResult>() {
        @Override
        public void onComplete(ReportResult result) {
          if (!result.isSuccess()) {
            Log.e(LOG_TAG, "Error (" + result.getErrorMessage()
                + ") sending events: " + result.getEvents());
          }
        }

        @Override
        public boolean runOnBackgroundThread() {
          return true;
        }
      });
    }
  }

  /**
   * Builds the event's parameters by copying the stored event parameters first and then the ones
   * passed in.
   */
  void report(String eventType, JSONObject eventParameters) {
    if (mReportParameters != null) {
      JSONObjectBuilder joBuilder = new JSONObjectBuilder();
      joBuilder.copyFrom(mReportParameters.eventParameters);
      joBuilder.copyFrom(eventParameters);

      report(new AdEvent(eventType, joBuilder.getJSONObject()));
    }
  }

  /**
   * Accepts one custom view at a time and returns false while finishing or when a view is already
   * shown. The view is centered, kept hidden until the load completes, and replaces the web view
   * on screen while the close button stays on top.
   */
  boolean showView(View view) {
    if (isFinishing()) {
      return false;
    } else if (mCustomView != null) {
      return false;
    }

    mCustomView = view;
    if (!mLoadComplete) {
      mCustomView.setVisibility(View.GONE);
    }

    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.WRAP_CONTENT,
        RelativeLayout.LayoutParams.WRAP_CONTENT);
    params.addRule(RelativeLayout.CENTER_IN_PARENT);
    mContainerLayout.addView(mCustomView, params);
    mCloseButton.bringToFront();
    mWebView.setVisibility(View.GONE);

    return true;
  }

  /**
   * True on Honeycomb (API 11) and later.
   */
  private boolean supportHardwareAcclerationAndTransparency() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
  }

  /**
   * Records the choice at once, but changes the button only after the close delay; before that,
   * onCloseDelayComplete applies the stored choice.
   */
  void useCustomClose(boolean useCustomClose) {
    mUseCustomClose = useCustomClose;

    // Ignore until close delay completion
    if (mCloseDelayComplete) {
      if (useCustomClose) {
        mCloseButton.setVisibility(View.GONE);
      } else {
        mCloseButton.setVisibility(View.VISIBLE);
        mCloseButton.bringToFront();
      }
    }
  }

  /**
   * Routes the web view's MRAID calls to this activity. Expand, resize, fullscreen ads and the
   * request dialog are declined by returning false, and collapse only logs.
   */
  private class MRAIDActivityMRAIDDelegate extends MRAIDBaseDelegate {

    /**
     * Event type used when the content reports ad consent.
     */
    private static final String CONSENT_REPORT_TYPE = "gdpr_consent";

    @Override
    public void close(MRAIDWebView mraidWebViewView) {
      MRAIDActivity.this.close();
    }

    @Override
    public void collapse(MRAIDWebView mraidWebViewView) {
      Log.e("MRAID", "Collapse");
    }

    @Override
    public void credit(MRAIDWebView mraidWebViewView, String creditPayload, String creditSignature) {
      MRAIDActivity.this.credit(creditPayload, creditSignature);
    }

    @Override
    public boolean expand(MRAIDWebView mraidWebViewView) {
      Log.e("MRAID", "Expand");
      return false;
    }

    @Override
    public MRAIDSupportedFeatures getSupportedFeatures(MRAIDWebView mraidWebViewView) {
      return new MRAIDSupportedFeatures(MRAIDActivity.this, false);
    }

    @Override
    public void hideView(MRAIDWebView mraidWebView, View view) {
      // A view hidden by the content is treated as completed, with no error.
      MRAIDActivity.this.hideView(view, true, null);
    }

    @Override
    public void onFailedToLoad(MRAIDWebView mraidWebViewView) {
      MRAIDActivity.this.loadComplete(false);
    }

    @Override
    public void onLoaded(MRAIDWebView mraidWebViewView) {
      MRAIDActivity.this.loadComplete(true);
    }

    /**
     * MRAID open requests are ignored in this activity.
     */
    @Override
    public void openMRAID(MRAIDWebView mraidWebView, String url) {

    }

    @Override public void openURL(MRAIDWebView mraidWebViewView, String url) {
      MRAIDActivity.this.openURL(url);
    }

    /**
     * The callback is stored only if showView accepts the video; otherwise the caller gets false
     * and the callback is dropped.
     */
    @Override public boolean playVideo(MRAIDWebView mraidWebViewView,
                                       String url, MRAIDDelegate.PlayVideoCallback callback) {
      ZAPVideoView videoView = new ZAPVideoView(MRAIDActivity.this,
          new MRAIDActivityZAPVideoViewDelegate(), Uri.parse(url));

      if (MRAIDActivity.this.showView(videoView)) {
        mVideoCallback = callback;
        return true;
      } else {
        return false;
      }
    }

    @Override
    public void report(MRAIDWebView mraidWebView, String eventName, JSONObject eventParameters) {
      MRAIDActivity.this.report(eventName, eventParameters);
    }

    @Override
    public void reportAdConsent(JSONObject consentParameters) {
      MRAIDActivity.this.report(CONSENT_REPORT_TYPE, consentParameters);
    }

    @Override
    public boolean resize(MRAIDWebView mraidWebView, JSONObject resizeProperties, MRAIDBridge bridge) {
      return false;
    }

    @Override public boolean showFacebookRequestDialog(Map<String, String> params,
        MRAIDDelegate.FacebookRequestDialogCallback listener) {
      return false;
    }

    @Override public boolean showFullscreenAd(MRAIDWebView mraidWebView) {
      return false;
    }

    @Override public boolean showView(MRAIDWebView mraidWebViewView, View view) {
      return MRAIDActivity.this.showView(view);
    }

    @Override
    public void useCustomClose(MRAIDWebView mraidWebViewView, boolean useCustomClose) {
      MRAIDActivity.this.useCustomClose(useCustomClose);
    }
  }

  /**
   * Sends video completion and load failure to hideView, so the web view returns and the video
   * callback gets the result; other video events are ignored.
   */
  private class MRAIDActivityZAPVideoViewDelegate implements ZAPVideoViewDelegate {
    @Override
    public void onRedirectRequested(ZAPVideoView videoView) {}

    @Override
    public void onVideoDidComplete(ZAPVideoView videoView) {
      MRAIDActivity.this.hideView(videoView, true, null);
    }

    @Override
    public void onVideoDidLoad(ZAPVideoView videoView) {}

    @Override
    public void onVideoFailedToLoad(ZAPVideoView videoView) {
      MRAIDActivity.this.hideView(videoView, false, "Video failed to load");
    }

    @Override
    public void videoReportQuartile(int elapsedQuartileCount) {}

    @Override
    public void videoReportStop(long atMsec, long atSec) {}
  }
}
