// Own creatives: the MRAID ad screen, a video and an image line item
// (ads back-end stand-in started with examples/ads.json; it serves examples/creatives/).
// Where Robolectric lacks a part of Android, the script plays it: the web engine (page loaded, the
// creative's MRAID calls handed to the bridge), the window system (the video's surface) and the
// media player's knowledge of the video's length.
var ads = com.meldelix.sdk.mobileads;
var Shadows = org.robolectric.Shadows;
var GameStart = Packages.com.meldelix.csr3.GameStart;
var base = "http://127.0.0.1:" + java.lang.System.getProperty("backend.port", "8765");
ads.service.ApiCall.setDefaultURL(base + "/");

var heard = new java.util.concurrent.LinkedBlockingQueue();
function lineItem(json) {
    return new ads.model.LineItem(new org.json.JSONObject(JSON.stringify(json)), "Interstitial_Main", "run-1");
}
function running(activityClass) {
    var running;
    while (!(running = GameStart.running(activityClass))) {
        sleep(50);
    }
    return running;
}
var reportService = new ads.AdReportService(ads.AdLocalStorage.getSharedStorage(activity));

// --- MRAID screen ---
var screenDelegate = new ads.mraid.MRAIDActivity.MRAIDActivityDelegate({
    onDisplayed: function () { heard.put("onDisplayed"); },
    onWillOpenExternalURL: function () { heard.put("onWillOpenExternalURL"); },
    onFailedToDisplay: function () { heard.put("onFailedToDisplay"); },
    onDismissed: function () { heard.put("onDismissed"); },
    credit: function (payload, signature) { heard.put("credit " + payload + " " + signature); }
});
var html = new java.lang.String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("examples/creatives/garage-offer.html")));
var report = new ads.mraid.MRAIDActivity.MRAIDReportParameters["(com.meldelix.sdk.mobileads.service.ApiToken,org.json.JSONObject,org.json.JSONObject,int)"](null, null,
        ads.model.AdEventFactory.getEventParameters(lineItem({lineItemId: 1201, creativeId: 2201})), 1);
var Screen = ads.mraid.MRAIDActivity;
onMain(function () {
    print("launched: " + Screen.launchActivity(activity, null, html, base, 3, 2, false, true, true, report, true, screenDelegate));
});
var screen = running(Screen);
var webView = org.robolectric.util.ReflectionHelpers.getField(screen, "mWebView");
var closeButton = org.robolectric.util.ReflectionHelpers.getField(screen, "mCloseButton");
onMain(function () { Shadows.shadowOf(webView).getWebViewClient().onPageFinished(webView, base); });
print(screen.getClass().getSimpleName() + ": " + heard.take() + ", close button visible: " + (closeButton.getVisibility() == 0));
sleep(2500);
print("after its 2 s delay, close button visible: " + (closeButton.getVisibility() == 0));
var bridge = Shadows.shadowOf(webView).getJavascriptInterface("MRAIDBridge");
bridge.credit("garage-offer", "signed");
print(heard.take());
bridge.open("https://example.com/garage");
print(heard.take());
bridge.close();
print(heard.take());

onMain(function () {
    Screen.launchActivity(activity, null, html, base, 3, 2, false, false, false, report, true, screenDelegate);
});
print("inset ad: " + running(ads.mraid.MRAIDActivityTranslucent).getClass().getSimpleName() + ", its page never loads");
print("after the 3 s load timeout: " + heard.take());

// --- Creative adapters: a delegate and a full-screen container on the game's activity ---
var delegate = new ads.CreativeAdapterDelegate({
    onLoadedAd: function (adapter) { heard.put("onLoadedAd"); },
    onFailedToLoadAd: function (adapter, message) { heard.put("onFailedToLoadAd: " + message); },
    onClickedAd: function (adapter) { print("  delegate: onClickedAd"); },
    onIncentivizedAdCredit: function () { print("  delegate: onIncentivizedAdCredit"); }
});
var frame = null;
var container = new ads.AdContainer({
    getContext: function () { return activity; },
    showAd: function (view) {
        frame = new android.widget.FrameLayout(activity);
        frame.addView(view);
        activity.addContentView(frame, new android.view.ViewGroup.LayoutParams(-1, -1));
        print("  container shows " + view.getClass().getSimpleName());
    },
    showCloseButton: function () { print("  container shows its close button"); }
});

// --- Video ---
var videoUrl = base + "/creatives/racing.mp4";
org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(
        org.robolectric.shadows.util.DataSource.toDataSource(activity, android.net.Uri.parse(videoUrl)),
        new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(8000, 0));
var video = new ads.VideoCreativeAdapter(lineItem({lineItemId: 1301, creativeId: 2301, creativeType: "video",
        clickThroughUrl: "https://example.com/garage", closeDelaySeconds: 5,
        contents: [{payloadType: "URL", payload: videoUrl, videoProgressType: "TIMER", text: "Visit the garage"}]}),
        delegate, reportService);
onMain(function () { video.loadAd(activity); });
print("video: " + heard.take());
onMain(function () { video.showAd(container); });
var videoView = video.getContent();
var player = videoView.getChildAt(0);
var surface = new android.view.Surface(new android.graphics.SurfaceTexture(0));
var holder = new android.view.SurfaceHolder({ getSurface: function () { return surface; } });
onMain(function () { Shadows.shadowOf(player).getFakeSurfaceHolder().getCallbacks().iterator().next().surfaceCreated(holder); });
sleep(2500);
onMain(function () { print("  playing at " + player.getCurrentPosition() + " ms; timer shows "
        + videoView.findViewById(ads.AdResource.id.timerLabel.id(activity)).getText()); });
onMain(function () { player.performClick(); });
onMain(function () { videoView.findViewById(ads.AdResource.id.redirectButton.id(activity)).performClick(); });
sleep(6500);
onMain(function () { video.destroyAd(); });

// --- Image ---
var image = new ads.ImageCreativeAdapter(lineItem({lineItemId: 1001, creativeId: 2001, creativeType: "image",
        clickThroughUrl: "https://example.com/racing",
        contents: [{payloadType: "URL", payload: base + "/creatives/racing-1.png"}]}),
        ads.ImageCreativeAdapter.PlacementType.Interstitial, delegate, reportService);
image.loadAd(activity);
print("image: " + heard.take());
onMain(function () { image.showAd(container); });
var shown = image.getContent();
print("  image " + shown.getDrawable().getIntrinsicWidth() + "x" + shown.getDrawable().getIntrinsicHeight());
onMain(function () { shown.performClick(); });
var missing = new ads.ImageCreativeAdapter(lineItem({lineItemId: 1002, creativeType: "image",
        contents: [{payloadType: "URL", payload: base + "/creatives/missing.png"}]}),
        ads.ImageCreativeAdapter.PlacementType.Interstitial, delegate, reportService);
missing.loadAd(activity);
print("missing image: " + heard.take());
