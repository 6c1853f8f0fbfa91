// Interstitial, prestitial, rewarded and third-party ads, and the reward validation, as the game's
// scripts call them through UnityHelper (ads back-end stand-in started with examples/ads.json).
// Unity's answers print as UnitySendMessage lines. The script also plays the player (a tap on the
// close button) and, for the rewarded MRAID ad, the web engine (page loaded, the creative's MRAID
// calls handed to the bridge) and, for the rewarded video, the window system (the video's surface)
// and the media player's knowledge of the video's length. In the two slots side by side and in the
// MRAID rewarded slot, the first line item fails (its image is missing) and the second loads.
// Harmless mistakes: a null ad, a slot that the back end lacks, an empty impression id.
var ads = com.meldelix.sdk.mobileads;
var Unity = ads.unity.UnityHelper;
var Shadows = org.robolectric.Shadows;
ads.service.ApiCall.setDefaultURL("http://127.0.0.1:" + java.lang.System.getProperty("backend.port", "8765") + "/");
Unity.start(activity, new ads.config.ZadeContext(), ads.auth.ZapAnonymousAuthorization.getSharedInstance("7001"), "7001", 1,
        new ads.config.ClientConfigOptions(), "2022.3", "0.11.0");
waitFor(function () { return Unity.getAdsNetworkInfo().indexOf('"mediator"') >= 0; });
function tapClose() {
    onMain(function () {
        var content = activity.findViewById(android.R.id.content);
        var screen = content.getChildAt(content.getChildCount() - 1);
        screen.getChildAt(screen.getChildCount() - 1).performClick();
    });
}

print("Interstitial:");
var interstitial = Unity.createInterstitialAd(activity, "Interstitial_Main");
Unity.precacheInterstitialAd(interstitial);
waitFor(function () { return Unity.isInterstitialAdAvailable(interstitial); });
print("available; branded HUD icon " + Unity.getBrandedHudIcon(interstitial) + ", offer image " + Unity.getOfferImageURL(interstitial));
Unity.showInterstitialAd(interstitial, "garage");
sleep(500);
print("last full-screen impression: " + Unity.getLastFullScreenImpressionDetails(activity));
tapClose();
sleep(500);
Unity.destroyInterstitialAd(interstitial);
print("a null ad is available: " + Unity.isInterstitialAdAvailable(null));
Unity.showInterstitialAd(null, "garage");
var unknown = Unity.createInterstitialAd(activity, "Interstitial_Unknown");
Unity.precacheInterstitialAd(unknown);
sleep(1000);
var both = Unity.createInterstitialAd(activity, "Interstitial_Main:Interstitial_Shop");
Unity.precacheInterstitialAd(both);
sleep(1500);
Unity.showInterstitialAd(both, "lobby");
sleep(500);
tapClose();
sleep(500);

print("Prestitial:");
var prestitial = Unity.createPrestitialAd(activity, "Prestitial_Start");
Unity.showIfAvailable(prestitial);
sleep(300);
Unity.precachePrestitialAd(prestitial);
waitFor(function () { return Unity.isPrestitialAdAvailable(prestitial); });
Unity.showIfAvailable(prestitial);
sleep(500);
tapClose();
sleep(300);
Unity.precachePrestitialAd(prestitial);
sleep(300);
Unity.destroyPrestitialAd(prestitial);

print("Rewarded (MRAID):");
var rewarded = Unity.createRewardedAd(activity, "Rewarded_Garage");
Unity.didNotOfferAd(rewarded);
Unity.precacheRewardedAd(rewarded);
waitFor(function () { return Unity.isRewardedAdAvailable(rewarded); });
Unity.didSurface(rewarded, "garage");
Unity.didSurfaceClick(rewarded, "garage");
Unity.didPrompt(rewarded, "garage");
Unity.didPromptAccept(rewarded, "garage");
Unity.showRewardedAd(rewarded, activity, "garage");
var screen;
waitFor(function () { return (screen = Packages.com.meldelix.csr3.GameStart.running(ads.mraid.MRAIDActivity)) != null; });
var webView = org.robolectric.util.ReflectionHelpers.getField(screen, "mWebView");
onMain(function () { Shadows.shadowOf(webView).getWebViewClient().onPageFinished(webView, ""); });
var bridge = Shadows.shadowOf(webView).getJavascriptInterface("MRAIDBridge");
bridge.credit("garage-offer", "signed");
sleep(300);
bridge.close();
sleep(1000);

print("Reward validation:");
var credit = Unity.getSharedHelper() != null ? org.robolectric.util.ReflectionHelpers.getStaticField(Unity, "sCreditMap") : null;
var impressionId = credit.keySet().iterator().next();
Unity.validateCredit(activity, impressionId);
Unity.validateCredit(activity, "");
Unity.validateCredit(activity, "not-a-credit");
sleep(1500);
print("pending credits: " + ads.adengine.PendingCreditStorage.getSharedStorage(activity).getPendingCreditsAsJson());
Unity.notifyCreditProcessed(impressionId);
sleep(300);
print("pending credits after processing: " + ads.adengine.PendingCreditStorage.getSharedStorage(activity).getPendingCreditsAsJson());

print("Rewarded (video):");
var videoUrl = "http://127.0.0.1:" + java.lang.System.getProperty("backend.port", "8765") + "/creatives/racing.mp4";
org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(
        org.robolectric.shadows.util.DataSource.toDataSource(activity, android.net.Uri.parse(videoUrl)),
        new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(8000, 0));
var video = Unity.createRewardedAd(activity, "Rewarded_Video");
Unity.precacheRewardedAd(video);
waitFor(function () { return Unity.isRewardedAdAvailable(video); });
Unity.showRewardedAd(video, activity, "garage");
sleep(300);
var videoScreen, videoView, player;
onMain(function () {
    var content = activity.findViewById(android.R.id.content);
    videoScreen = content.getChildAt(content.getChildCount() - 1);
    videoView = videoScreen.getChildAt(0);
    player = videoView.getChildAt(0);
    var surface = new android.view.Surface(new android.graphics.SurfaceTexture(0));
    var holder = new android.view.SurfaceHolder({ getSurface: function () { return surface; } });
    Shadows.shadowOf(player).getFakeSurfaceHolder().getCallbacks().iterator().next().surfaceCreated(holder);
});
function closeButtonShown() {
    return videoScreen.getChildAt(videoScreen.getChildCount() - 1).getVisibility() == android.view.View.VISIBLE;
}
sleep(2500);
onMain(function () { print(videoView.getClass().getSimpleName() + " playing at " + player.getCurrentPosition() + " ms; timer shows "
        + videoView.findViewById(ads.AdResource.id.timerLabel.id(activity)).getText() + ", close button shown: " + closeButtonShown()); });
onMain(function () { videoView.findViewById(ads.AdResource.id.redirectButton.id(activity)).performClick(); });
sleep(6500);
print("after the video, close button shown: " + closeButtonShown());
tapClose();
sleep(500);

print("Third-party interstitial and rewarded, through " + new org.json.JSONObject(Unity.getAdsNetworkInfo()).getString("mediator") + ":");
var mediated = Unity.createInterstitialAd(activity, "Interstitial_ThirdParty");
Unity.precacheInterstitialAd(mediated);
waitFor(function () { return Unity.isInterstitialAdAvailable(mediated); });
Unity.showInterstitialAd(mediated, "garage");
sleep(500);
var mediatedRewarded = Unity.createRewardedAd(activity, "Rewarded_ThirdParty");
Unity.precacheRewardedAd(mediatedRewarded);
waitFor(function () { return Unity.isRewardedAdAvailable(mediatedRewarded); });
Unity.showRewardedAd(mediatedRewarded, activity, "garage");
sleep(1000);
