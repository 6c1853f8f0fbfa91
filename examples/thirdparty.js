// Third-party (mediated) interstitial and rewarded ads, through the factory of the mediator that
// the back end assigns: GAM with examples/ads.json, Helium with examples/ads-helium.json (start the
// ads back-end stand-in with one of them).
var ads = com.meldelix.sdk.mobileads;
var Manager = ads.MeldelixAdsManager;
ads.service.ApiCall.setDefaultURL("http://127.0.0.1:" + java.lang.System.getProperty("backend.port", "8765") + "/");

var heard = new java.util.concurrent.LinkedBlockingQueue();
function next() { var message = heard.take(); print("  " + message); return message; }
function until(prefix) { var message; do { message = next(); } while (message.indexOf(prefix) != 0); }
Manager.start(activity, null, ads.auth.ZapAnonymousAuthorization.getSharedInstance("7001"), "7001", 1, new ads.AdsDelegate({
    sessionStartSuccessful: function (source, description) { },
    sessionStartFailure: function (source, description) { heard.put("session failed: " + description); },
    mediatorSdkInitializationFinished: function (source, version) { heard.put("mediatorSdkInitializationFinished " + source); },
    processCredit: function (credit) { heard.put("processCredit " + credit.getRewardClaim()); },
    didTrackImpression: function (impression) { heard.put("impression from " + impression.getSource()); }
}), new ads.config.ClientConfigOptions(), "2022.3", "0.11.0");
next();

function interstitialDelegate() {
    return new ads.InterstitialAdDelegate({
        getVolumeForAd: function (slot) { return 1.0; },
        onLoadedAd: function (slot) { heard.put("onLoadedAd " + slot); },
        onFailedToLoadAd: function (slot) { heard.put("onFailedToLoadAd " + slot); },
        onDisplayedAd: function (slot, surface) { heard.put("onDisplayedAd " + slot); },
        onFailedToDisplayAd: function (slot, continueLoading, surface) { heard.put("onFailedToDisplayAd " + slot); },
        onClickedAd: function (slot, surface) { heard.put("onClickedAd " + slot); },
        onDismissedAd: function (slot, credit, surface) { heard.put("onDismissedAd " + slot); },
        onSkippedAd: function (slot) { heard.put("onSkippedAd " + slot); },
        onFailedMemoryThreshold: function (state, slot, surface) { }
    });
}
print("Interstitial through " + Manager.getAdsNetworkInfo().getMediator() + ":");
var interstitial = Manager.createInterstitialAd(activity, "Interstitial_ThirdParty");
interstitial.setDelegate(interstitialDelegate());
interstitial.precache();
next();
onMain(function () { interstitial.show("garage"); });
until("onDismissedAd");
var empty = Manager.createInterstitialAd(activity, "Interstitial_ThirdParty_Empty");
empty.setDelegate(interstitialDelegate());
empty.precache();
next();

print("Rewarded:");
var rewarded = Manager.createRewardedAd(activity, "Rewarded_ThirdParty");
function rewardedEvent(name) { return function (controller) { heard.put(name + " " + controller.getAdSlotName()); }; }
rewarded.setDelegate(new ads.RewardedAdDelegate({
    onLoadedAd: rewardedEvent("onLoadedAd"), onDisplayedAd: rewardedEvent("onDisplayedAd"),
    onFailedToDisplayAd: rewardedEvent("onFailedToDisplayAd"), onClickedAd: rewardedEvent("onClickedAd"),
    onExpiredAd: rewardedEvent("onExpiredAd"),
    onDismissedAd: function (controller) { heard.put("onDismissedAd, credit granted " + controller.getRewardCreditGranted()); },
    onFailedToLoadAd: function (slot) { heard.put("onFailedToLoadAd " + slot); },
    onFailedMemoryThreshold: function (state, slot, surface) { }
}));
rewarded.precache();
next();
onMain(function () { rewarded.show(activity, "garage"); });
until("onDismissedAd");
print("last full-screen impression: " + Manager.getLastFullScreenImpressionDetails(activity));
