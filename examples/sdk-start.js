// SDK start through MeldelixAdsManager, the network disable switch and ad quality
// (ads back-end stand-in started with examples/ads.json).
var ads = com.meldelix.sdk.mobileads;
var Manager = ads.MeldelixAdsManager;
ads.service.ApiCall.setDefaultURL("http://127.0.0.1:" + java.lang.System.getProperty("backend.port", "8765") + "/");

var heard = new java.util.concurrent.LinkedBlockingQueue();
var delegate = new ads.AdsDelegate({
    sessionStartSuccessful: function (source, description) { heard.put("sessionStartSuccessful " + source + ": " + description); },
    sessionStartFailure: function (source, description) { heard.put("sessionStartFailure " + source + ": " + description); },
    mediatorSdkInitializationFinished: function (source, version) { heard.put("mediatorSdkInitializationFinished " + source + ": " + version); }
});
var auth = ads.auth.ZapAnonymousAuthorization.getSharedInstance("7001");
var options = new ads.config.ClientConfigOptions();

Manager.start(activity, null, auth, null, 1, delegate, options, "2022.3", "0.11.0");
print("start without an app id, started: " + Manager.wasStarted());

Manager.start(activity, new ads.config.ZadeContext(), auth, "7001", 1, delegate, options, "2022.3", "0.11.0");
print(heard.take());
print(heard.take());
print("version " + Manager.version() + ", started: " + Manager.wasStarted());
var policy = Manager.getPrivacyPolicy();
print("privacy policy: subject to GDPR " + policy.isSubjectToGDPR() + ", GDPR consent " + policy.isPlayerGDPRConsent()
        + ", CCPA consent " + policy.isPlayerCCPAConsent());
var info = Manager.getAdsNetworkInfo();
print("network info: mediator " + info.getMediator() + ", networks " + info.getNetworks());
print("EOS assignments: " + Manager.getEOSAssignments());
print("blocking UI thread: " + Manager.getInstance().useBlockingUiThread());
Manager.pause(activity);
print("paused: " + Manager.isPaused());
Manager.resume(activity);
print("paused after resume: " + Manager.isPaused());

// The network disable switch, as a mediation adapter asks it.
var Switch = com.google.ads.mediation.ironsource.ZadeAdNetworkDisableSwitchUtils;
print("disabled networks: " + Manager.getInstance().getNetworkDisableList());
print("IronSourceMediationAdapter blocked: " + Switch.isBlockedByZade("IronSourceMediationAdapter"));
print("AppLovinMediationAdapter blocked: " + Switch.isBlockedByZade("AppLovinMediationAdapter"));

// Ad quality: started with the SDK; a new player id is passed on.
print("ad quality: " + Manager.getAdQualityAdapter().getAqInitStatus());
Manager.getZadeContext().getUserContext().setPlayerId("24:player-42");
sleep(500);
