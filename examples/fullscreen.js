// Interstitial, prestitial and rewarded ads through the SDK (ads back-end stand-in started with
// examples/ads.json). The script plays the player (taps on the close button) and, for the rewarded
// MRAID ad, the web engine (page loaded, the creative's MRAID calls handed to the bridge).
var ads = com.meldelix.sdk.mobileads;
var Manager = ads.MeldelixAdsManager;
var GameStart = Packages.com.meldelix.csr3.GameStart;
var Shadows = org.robolectric.Shadows;
ads.service.ApiCall.setDefaultURL("http://127.0.0.1:" + java.lang.System.getProperty("backend.port", "8765") + "/");

var heard = new java.util.concurrent.LinkedBlockingQueue();
function next() { var message = heard.take(); print("  " + message); return message; }
function until(prefix) { var message; do { message = next(); } while (message.indexOf(prefix) != 0); }
Manager.start(activity, null, ads.auth.ZapAnonymousAuthorization.getSharedInstance("7001"), "7001", 1, new ads.AdsDelegate({
    sessionStartSuccessful: function (source, description) { },
    sessionStartFailure: function (source, description) { heard.put("session failed: " + description); },
    mediatorSdkInitializationFinished: function (source, version) { heard.put("mediator " + source + " started"); },
    processCredit: function (credit) { heard.put("processCredit " + credit.getRewardClaim() + " for " + credit.getImpressionId()); },
    didTrackImpression: function (impression) { }
}), new ads.config.ClientConfigOptions(), "2022.3", "0.11.0");
until("mediator");

function interstitialDelegate(name) {
    return new ads.InterstitialAdDelegate({
        getVolumeForAd: function (slot) { return 1.0; },
        onLoadedAd: function (slot) { heard.put(name + " onLoadedAd " + slot); },
        onFailedToLoadAd: function (slot) { heard.put(name + " onFailedToLoadAd " + slot); },
        onDisplayedAd: function (slot, surface) { heard.put(name + " onDisplayedAd " + slot + " on " + surface); },
        onFailedToDisplayAd: function (slot, continueLoading, surface) { heard.put(name + " onFailedToDisplayAd " + slot); },
        onClickedAd: function (slot, surface) { heard.put(name + " onClickedAd " + slot); },
        onDismissedAd: function (slot, credit, surface) { heard.put(name + " onDismissedAd " + slot); },
        onSkippedAd: function (slot) { heard.put(name + " onSkippedAd " + slot); },
        onFailedMemoryThreshold: function (state, slot, surface) { heard.put(name + " onFailedMemoryThreshold " + slot); }
    });
}
function tapClose() {
    onMain(function () {
        var content = activity.findViewById(android.R.id.content);
        var screen = content.getChildAt(content.getChildCount() - 1);
        screen.getChildAt(screen.getChildCount() - 1).performClick();
    });
}

print("Interstitial:");
var interstitial = Manager.createInterstitialAd(activity, "Interstitial_Main");
interstitial.setDelegate(interstitialDelegate("interstitial"));
interstitial.precache();
next();
print("  available: " + interstitial.isAvailable() + ", offer image " + interstitial.offerImageUrl()
        + ", branded HUD icon " + interstitial.getBrandedHudIcon());
onMain(function () { interstitial.show("garage"); });
next();
print("  last full-screen impression: " + Manager.getLastFullScreenImpressionDetails(activity));
tapClose();
next();
var unknown = Manager.createInterstitialAd(activity, "Interstitial_Unknown");
unknown.setDelegate(interstitialDelegate("unknown"));
unknown.precache();
next();
onMain(function () { unknown.show(true, "garage"); });
next();

print("Two slots side by side:");
var both = Manager.createInterstitialAd(activity, "Interstitial_Main:Interstitial_Shop");
both.setDelegate(interstitialDelegate("both"));
both.precache();
next();
next();
onMain(function () { both.show("lobby"); });
next();
tapClose();
next();

print("Prestitial:");
var prestitialDelegate = new ads.PrestitialAdDelegate({
    getVolumeForAd: function (slot) { return 1.0; },
    onLoadedAd: function (slot) { heard.put("prestitial onLoadedAd " + slot); },
    onFailedToLoadAd: function (slot) { heard.put("prestitial onFailedToLoadAd " + slot); },
    onSkippedAdLoad: function (slot) { heard.put("prestitial onSkippedAdLoad " + slot); },
    onDisplayedAd: function (slot) { heard.put("prestitial onDisplayedAd " + slot); },
    onFailedToDisplayAd: function (slot) { heard.put("prestitial onFailedToDisplayAd " + slot); },
    onSkippedAd: function (slot) { heard.put("prestitial onSkippedAd " + slot); },
    onClickedAd: function (slot) { heard.put("prestitial onClickedAd " + slot); },
    onDismissedAd: function (slot, credit) { heard.put("prestitial onDismissedAd " + slot); },
    onFailedMemoryThreshold: function (state, slot) { heard.put("prestitial onFailedMemoryThreshold " + slot + ": " + state); }
});
var prestitial = Manager.createPrestitialAd(activity, "Prestitial_Start");
prestitial.setDelegate(prestitialDelegate);
onMain(function () { prestitial.showIfAvailable(); });
next();
prestitial.precache();
next();
onMain(function () { prestitial.showIfAvailable(); });
next();
tapClose();
next();
prestitial.precache();
next();
Manager.setMemoryThreshold(1048576);
Manager.setMemoryThresholdEnabled(true);
prestitial.precache();
next();
next();
Manager.setMemoryThresholdEnabled(false);

print("Rewarded:");
var rewarded = Manager.createRewardedAd(activity, "Rewarded_Garage");
function rewardedEvent(name) { return function (controller) { heard.put("rewarded " + name + " " + controller.getAdSlotName()); }; }
rewarded.setDelegate(new ads.RewardedAdDelegate({
    onLoadedAd: rewardedEvent("onLoadedAd"), onDisplayedAd: rewardedEvent("onDisplayedAd"),
    onFailedToDisplayAd: rewardedEvent("onFailedToDisplayAd"), onClickedAd: rewardedEvent("onClickedAd"),
    onExpiredAd: rewardedEvent("onExpiredAd"),
    onDismissedAd: function (controller) { heard.put("rewarded onDismissedAd, credit granted " + controller.getRewardCreditGranted()); },
    onFailedToLoadAd: function (slot) { heard.put("rewarded onFailedToLoadAd " + slot); },
    onFailedMemoryThreshold: function (state, slot, surface) { heard.put("rewarded onFailedMemoryThreshold " + slot); }
}));
rewarded.didNotOfferAd();
rewarded.precache();
next();
print("  reward: " + rewarded.reward().toJson());
rewarded.didSurface("garage");
rewarded.didSurfaceClick("garage");
rewarded.didPrompt("garage");
rewarded.didPromptAccept("garage");
onMain(function () { rewarded.show(activity, "garage"); });
var screen;
while (!(screen = GameStart.running(ads.mraid.MRAIDActivity))) { sleep(50); }
var webView = org.robolectric.util.ReflectionHelpers.getField(screen, "mWebView");
onMain(function () { Shadows.shadowOf(webView).getWebViewClient().onPageFinished(webView, ""); });
next();
var bridge = Shadows.shadowOf(webView).getJavascriptInterface("MRAIDBridge");
bridge.credit("garage-offer", "signed");
next();
bridge.close();
next();
rewarded.didNotOfferAd();
sleep(3000);
