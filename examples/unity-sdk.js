// The SDK start and its settings, as the game's scripts call them through UnityHelper
// (ads back-end stand-in started with examples/ads.json). Unity's answers print as
// UnitySendMessage lines. A start without an app id comes first: it starts nothing.
var ads = com.meldelix.sdk.mobileads;
var Unity = ads.unity.UnityHelper;
ads.service.ApiCall.setDefaultURL("http://127.0.0.1:" + java.lang.System.getProperty("backend.port", "8765") + "/");
var auth = ads.auth.ZapAnonymousAuthorization.getSharedInstance("7001");
var options = new ads.config.ClientConfigOptions();
options.setStandInAdLoadEnabled(true);
var zade = new ads.config.ZadeContext();

Unity.start(activity, zade, auth, null, 1, options, "2022.3", "0.11.0");
sleep(500);
print("start without an app id, started: " + Unity.isStarted());
Unity.setEnvironment("staging");
Unity.setEnvironment("production");
Unity.enableLog(false);
Unity.enableMemoryLog(false);
Unity.start(activity, zade, auth, "7001", 1, options, "2022.3", "0.11.0");
waitFor(function () { return Unity.getAdsNetworkInfo().indexOf('"mediator"') >= 0; });
print("started: " + Unity.isStarted() + ", version " + Unity.version());
// The ad engine's first answer (to the start's config fetch) sets the player id in its client storage.
waitFor(function () { return Unity.getPlayerId(activity).indexOf("18:") == 0; });
print("anonymous zid " + Unity.getAnonymousZid() + ", player id " + Unity.getPlayerId(activity));
print("network info: " + Unity.getAdsNetworkInfo());
print("privacy policy: " + Unity.getPrivacyPolicy());
print("app load id 42: " + Unity.setZadeAppLoadId(42) + "; reserved id: " + Unity.setZadeAppLoadId(java.lang.Long.MIN_VALUE));
Unity.enableMemoryThreshold(true);
Unity.setMemoryThresholdValue(256);
Unity.enableMemoryThreshold(false);
Unity.addCustomTargetingParameterToUserContext(zade.getUserContext(), "garageLevel", "3");
Unity.startStandInAdLoad(activity);
print("banner 320x50 dp in px: " + Unity.convertAdWidthAndHeightInDpToPixels(activity, 320, 50));
Unity.pause(activity);
sleep(200);
print("paused: " + Unity.isPaused());
Unity.resume(activity);
sleep(200);
print("paused after resume: " + Unity.isPaused());

// The network disable switch, as the IronSource mediation adapter asks it.
var Switch = com.google.ads.mediation.ironsource.ZadeAdNetworkDisableSwitchUtils;
print("IronSource blocked: " + Switch.isBlockedByZade("IronSourceMediationAdapter")
        + ", AppLovin blocked: " + Switch.isBlockedByZade("AppLovinMediationAdapter"));
// Ad quality hears the new player id.
zade.getUserContext().setPlayerId("24:player-42");
sleep(2500);
